/*
 * Measures the longest gap between successive poll calls using uptime, and reports it under the
 * manufacturer key as a bucketed duration when tracked. Each tracking call takes the maximum and
 * resets both fields, so each report covers only the polls since the previous one.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

public class StdAnalyticsEvent_PollerAccuracy extends StdAnalyticsEvent {

    private static final String TAG = "StdAnalyticsEvent_PollerAccuracy";

    private long mLastUpTimeMs = -1;
    private long mMaxDurationBetweenPollsMs = 0;

    public StdAnalyticsEvent_PollerAccuracy(String id) {
        super(1, "PollerAccuracy-" + id);
    }

    public void onPoll() {
        final long currentUpTimeMs = TimePeriod.upTimeMs();
        // On the first poll after construction or a reset the gap is forced to 0, so only later
        // polls can raise the maximum.
        if (mLastUpTimeMs == -1)
            mLastUpTimeMs = currentUpTimeMs;
        final long durationBetweenPollsMs  = currentUpTimeMs - mLastUpTimeMs;
        mMaxDurationBetweenPollsMs = Math.max(mMaxDurationBetweenPollsMs, durationBetweenPollsMs);
        mLastUpTimeMs = currentUpTimeMs;
    }

    @Override
    public boolean onPreTrack() {
        final long maxDurationBetweenPollsMs = mMaxDurationBetweenPollsMs;
        mLastUpTimeMs = -1;
        mMaxDurationBetweenPollsMs = 0;

        Log.v(TAG, "onPreTrack mMaxDurationBetweenPollsMs=" + maxDurationBetweenPollsMs);

        putProperty(getManufacturer(), getDurationStr(maxDurationBetweenPollsMs, DURATION_BOUNDARIES_MS));

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static long sec_to_ms(double sec) {
        return (long) (sec * 1000);
    }

    private static long min_to_ms(double min) {
        return (long) (min * 60000);
    }

    /**
     * Ascending bucket bounds in milliseconds, from 0 through 900, 1100 and 2000 up to 1800000 (30
     * minutes), passed to getDurationStr at tracking time.
     */
    private static long[] DURATION_BOUNDARIES_MS = new long[]{
            sec_to_ms(0.0),
            sec_to_ms(0.9),
            sec_to_ms(1.1),
            sec_to_ms(2.0),
            sec_to_ms(5.0),
            sec_to_ms(10.0),
            sec_to_ms(30.0),
            min_to_ms(1.0),
            min_to_ms(2.0),
            min_to_ms(5.0),
            min_to_ms(10.0),
            min_to_ms(30.0),
    };
}
