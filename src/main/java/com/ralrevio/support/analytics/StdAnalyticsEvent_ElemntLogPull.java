/*
 * Builds a log pull analytics event. It records the result plain, under a key suffixed with the
 * device type name, and under both keys again with a Foreground or Background prefix.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntLogPull extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntLogPull(int crux_bolt_type, String result, boolean foreground) {
        super(1, "ElemntLogPull");

        final String elemnt = CruxBoltType.toString(crux_bolt_type);

        putProperty("ELEMNT", elemnt);
        putProperty("Result", result);
        putProperty("Result-" + elemnt, result);

        final String state = foreground ? "Foreground" : "Background";
        putProperty(state + "-" + "Result", result);
        putProperty(state + "-" + "Result-" + elemnt, result);
    }
}
