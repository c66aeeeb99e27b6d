/*
 * Builds a session recovery analytics event holding the reason. Its toString shows that reason,
 * read back from the event's properties.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_StdSessionManagerRecovery extends StdAnalyticsEvent {

    public StdAnalyticsEvent_StdSessionManagerRecovery(String reason) {
        super(1, "StdSessionManagerRecovery");
        putProperty("reason", reason);
    }

    @Override
    public String toString() {
        return "StdAnalyticsEvent_StdSessionManagerRecovery [" + getProperty("reason") + "]";
    }
}
