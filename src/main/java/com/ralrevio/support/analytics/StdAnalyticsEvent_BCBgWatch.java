/*
 * Reports background-delivery health as APP_CENTER events named "BCBgWatchV2". Each static sender
 * builds a fresh event and adds properties whose names come from the broadcast action or from
 * fixed prefixes. It then hands the event to StdAnalyticsManager.trackEvent. Durations are first
 * collapsed into coarse text buckets by the two helpers at the bottom.
 */
package com.ralrevio.support.analytics;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_BCBgWatch extends StdAnalyticsEvent {

    private String keyFromIntentAction(String intentAction) {
        // Takes the text after the last dot as the key, e.g. "x.y.PING" gives "PING". An action
        // with no dot gives null, and one ending in a dot gives an empty key.
        int lastDotIndex = intentAction.lastIndexOf(".");
        if (lastDotIndex == -1) return null;
        int keyStartIndex = lastDotIndex + 1;
        if (keyStartIndex > intentAction.length()) return null;
        return intentAction.substring(keyStartIndex);
    }

    public StdAnalyticsEvent_BCBgWatch() {
        super(StdAnalyticsEventType.APP_CENTER, "BCBgWatchV2");
    }

    public static void sendEvent_OnProcessPendingBGIntent(String intentAction, long intentDelayMs, boolean isScrambled) {
        StdAnalyticsEvent_BCBgWatch event = new StdAnalyticsEvent_BCBgWatch();
        String key = event.keyFromIntentAction(intentAction);
        // Without a key, no event is tracked at all.
        if (key == null) return;

        String delayStr = getDurationSecsStr(intentDelayMs);
        event.putProperty(key + "-" + "OnProcessPendingBGIntentDelayMs", delayStr);

        // A scrambled delivery records the same delay bucket a second time under a separate name,
        // so scrambled cases can be viewed apart from the combined figure.
        if (isScrambled) {
            event.putProperty(key + "-" + "OnProcessPendingBGIntentDelayMs-Scrambled", delayStr);
        }

        StdAnalyticsManager.trackEvent(event);
    }

    public static void sendEvent_OnBGProcessKillDetected(int processAliveTimeMins, boolean hasDetectorProcessEverBeenLoaded, boolean sdkIsInactive) {
        StdAnalyticsEvent_BCBgWatch event = new StdAnalyticsEvent_BCBgWatch();
        String aliveTime = getDurationMinsStr(processAliveTimeMins);

        event.putProperty("OnBGProcessKillDetected" + "-" + "AliveTime", aliveTime);
        // Booleans go through toString and arrive as "true" or "false".
        event.putProperty("OnBGProcessKillDetected" + "-" + "WasIdle", sdkIsInactive);

        // Both figures are recorded once overall and again under a FromForeground or FromNoProcess
        // prefix, depending on whether the detector process had ever been loaded.
        if (hasDetectorProcessEverBeenLoaded) {
            event.putProperty("OnBGProcessKillDetected" + "-" + "FromForeground-AliveTime", aliveTime);
            event.putProperty("OnBGProcessKillDetected" + "-" + "FromForeground-WasIdle", sdkIsInactive);
        } else {
            event.putProperty("OnBGProcessKillDetected" + "-" + "FromNoProcess-AliveTime", aliveTime);
            event.putProperty("OnBGProcessKillDetected" + "-" + "FromNoProcess-WasIdle", sdkIsInactive);
        }

        StdAnalyticsManager.trackEvent(event);
    }

    public static void sendEvent_OnHandleBroadcastIntent(String intentAction, String detectorState) {
        StdAnalyticsEvent_BCBgWatch event = new StdAnalyticsEvent_BCBgWatch();
        String key = event.keyFromIntentAction(intentAction);
        if (key == null) return;

        event.putProperty(key + "-" + "OnHandleBroadcastIntent-State", detectorState);

        StdAnalyticsManager.trackEvent(event);
    }

    //-------------------------------------------------------------------------------------

    public static String getDurationMinsStr(int processAliveTimeMins) {

        // Up to 5 the exact count is kept, e.g. 3 gives "3 mins". Larger values fall into fixed
        // ranges checked in ascending order, so 45 gives "31-60 mins" and 200 gives "> 3 hours".
        if (processAliveTimeMins <= 5) {
            return processAliveTimeMins + " mins";
        }
        if (processAliveTimeMins <= 10) {
            return "6-10 mins";
        }
        if (processAliveTimeMins <= 15) {
            return "11-15 mins";
        }
        if (processAliveTimeMins <= 20) {
            return "16-20 mins";
        }
        if (processAliveTimeMins <= 25) {
            return "21-25 mins";
        }
        if (processAliveTimeMins <= 30) {
            return "15-30 mins";
        }
        if (processAliveTimeMins <= TimeUnit.HOURS.toMinutes(1)) {
            return "31-60 mins";
        }
        if (processAliveTimeMins <= TimeUnit.HOURS.toMinutes(3)) {
            return "1-3 hours";
        }
        return "> 3 hours";
    }

    public static String getDurationSecsStr(long delayMs) {

        // The first two thresholds are exclusive and the rest are inclusive. 4000 ms gives "< 5
        // secs", exactly 10000 ms gives "5-10 secs", and 10001 ms gives "11-15 secs".
        if (delayMs < TimeUnit.SECONDS.toMillis(3)) {
            return "< 3 secs";
        }
        if (delayMs < TimeUnit.SECONDS.toMillis(5)) {
            return "< 5 secs";
        }
        if (delayMs <= TimeUnit.SECONDS.toMillis(10)) {
            return "5-10 secs";
        }
        if (delayMs <= TimeUnit.SECONDS.toMillis(15)) {
            return "11-15 secs";
        }
        if (delayMs <= TimeUnit.SECONDS.toMillis(20)) {
            return "16-20 secs";
        }
        if (delayMs <= TimeUnit.SECONDS.toMillis(25)) {
            return "21-25 secs";
        }
        if (delayMs <= TimeUnit.SECONDS.toMillis(30)) {
            return "25-30 secs";
        }
        if (delayMs <= TimeUnit.MINUTES.toMillis(1)) {
            return "30-60 secs";
        }
        if (delayMs <= TimeUnit.MINUTES.toMillis(10)) {
            return "1-10 mins";
        }
        if (delayMs <= TimeUnit.MINUTES.toMillis(30)) {
            return "11-30 mins";
        }
        if (delayMs <= TimeUnit.HOURS.toMillis(1)) {
            return "30 -60 mins";
        }
        if (delayMs <= TimeUnit.HOURS.toMillis(3)) {
            return "1-3 hours";
        }
        return "> 3 hours";
    }
}
