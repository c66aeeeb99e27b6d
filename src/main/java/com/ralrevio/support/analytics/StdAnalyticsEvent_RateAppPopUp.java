/*
 * Builds a RateAppPopUp analytics event recording the selection made in the pop-up.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_RateAppPopUp extends StdAnalyticsEvent {

    public StdAnalyticsEvent_RateAppPopUp(String selection) {
        super(1, "RateAppPopUp");
        putProperty("selection", selection);
    }
}
