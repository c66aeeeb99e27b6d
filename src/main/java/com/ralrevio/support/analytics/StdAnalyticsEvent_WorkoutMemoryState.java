/*
 * Tallies how long a workout spends at each system memory level and reports the split as bucketed
 * percentages. onPoll10Sec is meant to run every ten seconds; each call samples StdApp's memory
 * level and adds 10 to one of three counters. onPreTrack later turns those counters into three
 * properties, or declines when under 15 minutes were counted. Both methods are synchronized, so
 * they see the counters consistently.
 */
package com.ralrevio.support.analytics;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.managers.StdApp;

import java.util.concurrent.TimeUnit;

public class StdAnalyticsEvent_WorkoutMemoryState extends StdAnalyticsEvent {

    private static final String TAG = "StdAnalyticsEvent_WorkoutMemoryState";

    private int mDurationNormalSec = 0;
    private int mDurationLowSec = 0;
    private int mDurationCriticalSec = 0;

    public StdAnalyticsEvent_WorkoutMemoryState() {
        super(1, "WorkoutMemoryState");
    }

    public synchronized void onPoll10Sec() {
        int memoryLevel = StdApp.getStdSystemMemoryLevel();

        // 0 = normal, 1 = low, 2 = critical
        switch (memoryLevel) {
            case 0:
                mDurationNormalSec += 10;
                break;
            case 1:
                mDurationLowSec += 10;
                break;
            case 2:
                mDurationCriticalSec += 10;
                break;
            // An unknown level adds to no counter, so that interval drops out of the total behind
            // every percentage.
            default:
                Log.e(TAG, "onPoll10Sec UNKNOWN StdSystemMemoryLevel", memoryLevel);
                break;
        }

        Log.v(TAG, "onPoll10Sec memory Normal=" + getPercentNormal() + "% Low=" + getPercentLow() + "% Critical="+getPercentCritical()+"%");
    }

    @Override
    public synchronized boolean onPreTrack() {
        // 15 minutes is 900 seconds, so at least 90 counted polls are needed before anything is
        // reported.
        final double workoutDuration = mDurationNormalSec + mDurationLowSec + mDurationCriticalSec;

        if (workoutDuration < TimeUnit.MINUTES.toSeconds(15)) {
            Log.v(TAG, "onPreTrack skip, workout too short");
            return false;
        }

        putProperty("Memory Normal %", getPercentStr(getPercentNormal()));
        putProperty("Memory Low %", getPercentStr(getPercentLow()));
        putProperty("Memory Critical %", getPercentStr(getPercentCritical()));

        return true;
    }

    private int getPercentCritical() {
        // All three percentages truncate over the same total, so they can sum below 100: 600
        // normal and 300 low seconds give 66 and 33. With a zero total the division yields NaN,
        // which the int cast turns into 0.
        return (int) (100.0 * mDurationCriticalSec / (mDurationNormalSec + mDurationLowSec + mDurationCriticalSec));
    }

    private int getPercentLow() {
        return (int) (100.0 * mDurationLowSec / (mDurationNormalSec + mDurationLowSec + mDurationCriticalSec));
    }

    private int getPercentNormal() {
        return (int) (100.0 * mDurationNormalSec / (mDurationNormalSec + mDurationLowSec + mDurationCriticalSec));
    }

    public static String getPercentStr(int percent) {
        // Lower bounds are inclusive: 95 maps to "95-100%", 9 to "1-10%", and 0 or any negative
        // value to "0%".
        if (percent >= 100) return "100%";
        else if (percent >= 95) return "95-100%";
        else if (percent >= 90) return "90-95%";
        else if (percent >= 80) return "80-90%";
        else if (percent >= 70) return "70-80%";
        else if (percent >= 60) return "60-70%";
        else if (percent >= 50) return "50-60%";
        else if (percent >= 40) return "40-50%";
        else if (percent >= 30) return "30-40%";
        else if (percent >= 20) return "20-30%";
        else if (percent >= 10) return "10-20%";
        else if (percent >= 1) return "1-10%";
        else  return "0%";
    }
}
