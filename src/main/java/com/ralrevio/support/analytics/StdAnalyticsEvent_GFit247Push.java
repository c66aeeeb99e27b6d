/*
 * Builds a GFit247Push analytics event carrying the day code, a success flag and a free-text
 * message, each as its own property.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_GFit247Push extends StdAnalyticsEvent {

    public StdAnalyticsEvent_GFit247Push(boolean result, int dayCode, String message) {
        super(1, "GFit247Push");
        putProperty("dayCode", dayCode);
        putProperty("success", result);
        putProperty("message", message);
    }
}
