/*
 * Builds a workout pull analytics event holding the device type name and the result, plus a
 * combined value of the form <name>-<result>, so one property carries both.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.crux.product_specific.bolt.CruxBoltType;

public class StdAnalyticsEvent_ElemntWorkoutPull extends StdAnalyticsEvent {

    public StdAnalyticsEvent_ElemntWorkoutPull(int crux_bolt_type, String result) {
        super(1, "ElemntWorkoutPull");
        final String elemnt = CruxBoltType.toString(crux_bolt_type);
        putProperty("ELEMNT", elemnt);
        putProperty("Result", result);
        putProperty("ELEMNT-Result", elemnt + "-" + result);
    }
}
