/*
 * Builds LiveTrack analytics events in three forms. The first records link and email outcomes and
 * skips whichever is null. The second records a battery optimisation flag, and the third is a
 * share event under a separate event name with the notification type fixed to Email.
 */
package com.ralrevio.support.analytics;

public class StdAnalyticsEvent_LiveTrack extends StdAnalyticsEvent {

    public StdAnalyticsEvent_LiveTrack(String createLink, String sendEmail) {
        super(1, "LiveTrack");
        if (createLink != null)
            putProperty("CreateLink", createLink);
        if (sendEmail != null)
            putProperty("SendEmail", sendEmail);
    }

    public StdAnalyticsEvent_LiveTrack(boolean sendEmail) {
        super(1, "LiveTrack");
        putProperty("LiveTrackStarted-BatteryOptimisationExcluded", sendEmail);
    }

    public StdAnalyticsEvent_LiveTrack() {
        super(0, "LiveTrackUrlShares");
        putProperty("NotificationType", "Email");
    }

}
