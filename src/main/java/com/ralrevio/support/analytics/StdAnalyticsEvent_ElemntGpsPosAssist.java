/*
 * Builds a GPS position-assist analytics event in one of two forms, a success flag or a result
 * string. Each form records its value plain and suffixed with the device type name, then records
 * both again with a Foreground or Background prefix.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntGpsPosAssist extends StdAnalyticsEvent {

    private static final String EVENT_NAME = "ElemntGpsPosAssist";

    public StdAnalyticsEvent_ElemntGpsPosAssist(int crux_bolt_type, boolean success, boolean foreground) {
        super(1, EVENT_NAME);
        final String elemnt = CruxBoltType.toString(crux_bolt_type);

        putProperty("ELEMNT", elemnt);
        putProperty("Success", success);
        putProperty("Success-" + elemnt, success);

        final String state = foreground ? "Foreground" : "Background";
        putProperty(state + "-" + "Success", success);
        putProperty(state + "-" + "Success-" + elemnt, success);
    }

    /**
     * Unlike the boolean form, this one sets no ELEMNT property; the device name appears only
     * inside the suffixed keys, such as Result-<name> and Background-Result-<name>.
     */
    public StdAnalyticsEvent_ElemntGpsPosAssist(int crux_bolt_type, String result, boolean foreground) {
        super(1, EVENT_NAME);
        final String elemnt = CruxBoltType.toString(crux_bolt_type);

        putProperty("Result", result);
        putProperty("Result-" + elemnt, result);

        final String state = foreground ? "Foreground" : "Background";
        putProperty(state + "-" + "Result", result);
        putProperty(state + "-" + "Result-" + elemnt, result);
    }

}
