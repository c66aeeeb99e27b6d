/*
 * Accumulates LiveTrack publisher connection quality over a session and reports it as bucketed
 * analytics properties. A poller calls the 10-second tick, which adds time to the connected or
 * not-connected total according to the current state, and each exit from the connected state
 * counts as a drop. At tracking time the totals become a connected percentage and an average time
 * between drops. Both are bucketed and recorded plain and under the battery optimisation prefix.
 * The tick, setters and tracking hook are synchronized on the instance because they share these
 * counters.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.log.Log;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_LiveTrackFayePublisher extends StdAnalyticsEvent {

    private static final String TAG = "StdAnalyticsEvent_LiveTrackFayePublisher";

    /**
     * Current connection state, which starts at 0, so ticks before any setState count as not
     * connected; values outside 0 to 3 add no time.
     */
    private int mState;

    private int mDurationNotConnectedSec = 0;

    private int mDurationConnectedSec = 0;

    private int mConnectionLossCount = 0;

    /**
     * Stays empty until setBatteryOptimizationExcluded is called; until then the prefixed keys
     * start with a bare hyphen, such as -PercentConnected.
     */
    private String mBatteryOptimizationPrefix = "";

    public StdAnalyticsEvent_LiveTrackFayePublisher() {
        super(1, "LiveTrackFayePublisher");
    }

    public synchronized void onPoll10Sec() {
        // States 0-2 are not yet connected, state 3 is connected
        switch (mState) {
            case 0:
            case 1:
            case 2:
                mDurationNotConnectedSec += 10;
                break;
            case 3:
                mDurationConnectedSec += 10;
                break;
            default:
                break;
        }

        Log.v(TAG, "onPoll10Sec", getPercentConnected() + "% " + getAvgDurationBetweenDropsSec() + "sec/drop");
    }

    @Override
    public synchronized boolean onPreTrack() {
        // Each tick adds 10 seconds, so at least 30 ticks in states 0 to 3 are needed to reach 300
        // seconds; shorter sessions return false and add no properties.
        if ((mDurationConnectedSec + mDurationNotConnectedSec) < TimeUnit.MINUTES.toSeconds(5)) {
            Log.v(TAG, "onPreTrack skip, workout too short");
            return false;
        }

        final int percentConnected = getPercentConnected();
        final int avgDurationBetweenDropsSec = getAvgDurationBetweenDropsSec();

        Log.v(TAG, "onPreTrack", percentConnected + "% " + avgDurationBetweenDropsSec + " sec/drop");

        putProperty("PercentConnected", getPercentStr(percentConnected));
        putProperty("AvgDurationBetweenDrops", getDurationStr(avgDurationBetweenDropsSec));
        putProperty(mBatteryOptimizationPrefix + "-" + "PercentConnected", getPercentStr(percentConnected));
        putProperty(mBatteryOptimizationPrefix + "-" + "AvgDurationBetweenDrops", getDurationStr(avgDurationBetweenDropsSec));

        return true;
    }

    public synchronized void setBatteryOptimizationExcluded(boolean excluded) {
        mBatteryOptimizationPrefix = excluded ? "BatteryOpExcluded" : "BatteryOpNotExcluded";
    }

    public synchronized void setState(int connectionState) {
        // Leaving the connected state counts as a connection loss
        if (mState == 3 && connectionState != 3) {
            mConnectionLossCount++;
        }

        mState = connectionState;
    }

    private int getAvgDurationBetweenDropsSec() {
        if (mConnectionLossCount == 0)
            return 0;

        // Total session time, connected or not, divided by drops; 600 seconds with 2 drops gives
        // 300, which buckets as 5-10min.
        return (int) ((mDurationConnectedSec + mDurationNotConnectedSec) / (double) mConnectionLossCount);
    }

    private int getPercentConnected() {
        // With 540 of 600 seconds connected this gives 90, the 90-95% bucket. If both totals are 0
        // the division yields NaN, which the int cast turns into 0.
        return (int) (mDurationConnectedSec * 100.0 / (mDurationNotConnectedSec + mDurationConnectedSec));
    }

    /**
     * 0 is reported as NoDrops, the value the average returns when no drop was counted; the other
     * bounds are lower bounds, so 1800 seconds is 30-40min.
     */
    private static String getDurationStr(int durationSec) {
        if (durationSec == 0)
            return "NoDrops";

        if (durationSec >= TimeUnit.MINUTES.toSeconds(60))
            return "60min+";

        if (durationSec >= TimeUnit.MINUTES.toSeconds(50))
            return "50-60min";

        if (durationSec >= TimeUnit.MINUTES.toSeconds(40))
            return "40-50min";

        if (durationSec >= TimeUnit.MINUTES.toSeconds(30))
            return "30-40min";

        if (durationSec >= TimeUnit.MINUTES.toSeconds(20))
            return "20-30min";

        if (durationSec >= TimeUnit.MINUTES.toSeconds(10))
            return "10-20min";

        if (durationSec >= TimeUnit.MINUTES.toSeconds(5))
            return "5-10min";

        return "0-5min";
    }

    /**
     * Each bound is a lower bound, so 95 is 95-100% and 9 is 0-10%; any value of 100 or more maps
     * to 100%.
     */
    public static String getPercentStr(int percent) {
        if (percent >= 100)
            return "100%";

        if (percent >= 95)
            return "95-100%";

        if (percent >= 90)
            return "90-95%";

        if (percent >= 80)
            return "80-90%";

        if (percent >= 70)
            return "70-80%";

        if (percent >= 60)
            return "60-70%";

        if (percent >= 50)
            return "50-60%";

        if (percent >= 40)
            return "40-50%";

        if (percent >= 30)
            return "30-40%";

        if (percent >= 20)
            return "20-30%";

        if (percent >= 10)
            return "10-20%";

        return "0-10%";
    }
}
