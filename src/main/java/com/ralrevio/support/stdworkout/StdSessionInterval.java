package com.ralrevio.support.stdworkout;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;

/**
 * Relates the Start&amp;Stop &amp; Pause&amp;Resumes of a single #StdSessionLap
 *
 */
class StdSessionInterval {
    /**
     * Prefix used for every log line from this class.
     */
    private static final String TAG = "StdSessionInterval";

    public interface Parent extends StdDataAvgMinMaxSet.Parent, StdSessionWorkoutTimeProvider {
    }

    private final Parent mParentLap;

    private final boolean mIsActive;

    private final long mStartTimeMs;

    /**
     * Only used in historical intervals.
     */
    private long mEndTimeMs;

    /**
     * A new interval starts out current, so its end time follows the parent's clock until
     * endInterval freezes it.
     */
    private boolean mIsCurrent = true;

    StdSessionInterval(Parent parentLap, boolean isActive, long startTimeMs) {
        mParentLap = parentLap;
        mIsActive = isActive;
        // The start is rounded down to a whole second, e.g. 12345 ms becomes 12000 ms, so it lines
        // up with the lap start rounded the same way.
        mStartTimeMs = NumberUtils.roundDownTo(startTimeMs, 1000);
    }

    /**
     * If we are currently recording, this method also reports partial durations.
     *
     * @return the duration of this interval in milliseconds if it is active, otherwise 0
     */
    public long getActiveDurationMs() {
        if (mIsActive) {
            return getDurationMs();
        } else {
            return 0;
        }
    }

    /**
     * @return the duration of this interval in milliseconds if it is paused, otherwise 0
     */
    public long getPausedDurationMs() {
        if (mIsActive) {
            return 0;
        } else {
            return getDurationMs();
        }
    }

    /**
     * @return the start time for this interval
     */
    public long getStartTimeMs() {
        return mStartTimeMs;
    }

    /**
     * If we are currently session recording, this method also reports partial durations.
     *
     * @return total duration for this interval in milliseconds
     */
    public long getTotalDurationMs() {
        return getDurationMs();
    }

    //
    // Live
    //

    /**
     * Only used in live laps.
     */
    void endInterval() {
        mIsCurrent = false;

    }

    /**
     * @return interval duration (end - start) in millis
     * @see #getStartTimeMs()
     * @see #getEndTimeMs()
     */
    long getDurationMs() {
        return getEndTimeMs() - getStartTimeMs();
    }

    void setEndTimeMs(long endTimeMs) {
        // Call this before endInterval. Once ended, the end time is fixed and further calls only
        // log.
        if (mIsCurrent) {
            mEndTimeMs = endTimeMs;
        } else {
            Log.e(TAG, "setEndTimeMs try to set end time of historical interval");
        }
    }

    //
    // StdSessionLap (internal API)
    //

    /**
     * @return the end time for this interval
     * @see #getDurationMs()
     */
    long getEndTimeMs() {
        // While current, the end is the parent's live time, so durations grow as recording goes on
        // and mEndTimeMs is not read.
        if (mIsCurrent) {
            return mParentLap.getTimeMs();
        } else {
            return mEndTimeMs;
        }
    }

    boolean isActive() {
        return mIsActive;
    }

    @Override
    public String toString() {
        return "StdSessionInterval []";
    }
}
