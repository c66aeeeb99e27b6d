/*
 * Builds a HandledCrash analytics event whose only property is the given message.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_HandledCrash extends StdAnalyticsEvent {

    public StdAnalyticsEvent_HandledCrash(String message) {
        super(1, "HandledCrash");
        putProperty("message", message);
    }

}
