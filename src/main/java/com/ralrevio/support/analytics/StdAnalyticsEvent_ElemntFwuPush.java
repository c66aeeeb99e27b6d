/*
 * Builds a firmware push analytics event. It records the result plain, under a key suffixed with
 * the device type name, and under both keys again prefixed with Foreground or Background.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntFwuPush extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntFwuPush(int crux_bolt_type, String result, boolean foreground) {
        super(1, "ElemntFwuPush");
        final String elemnt = CruxBoltType.toString(crux_bolt_type);

        putProperty("ELEMNT", elemnt);
        putProperty("Result", result);
        putProperty("Result-" + elemnt, result);

        final String state = foreground ? "Foreground" : "Background";
        putProperty(state + "-" + "Result", result);
        putProperty(state + "-" + "Result-" + elemnt, result);
    }
}
