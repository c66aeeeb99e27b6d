/*
 * Turns a wrapping device counter into a running device time. Each add folds the counter into one
 * period and takes the forward difference from the previous value, in ms. When the gap in receive
 * time exceeds a period, add also counts the whole periods the counter could not show. The result
 * feeds both the running total and the last delta. The first add only records a baseline.
 */
package com.ralrevio.connector.util;

import com.ralrevio.common.log.Log;

/**
 * Accumulates a device time that a sensor sends as a coded counter which rolls over, e.g. an
 * elapsed time in 1/4 s ticks held in one byte (rolls over every 64 s). Each new counter value
 * adds the ticks since the previous one, rollover included. When more real time has passed since
 * the previous value than one rollover period, the counter may have rolled over more than once;
 * the whole periods missed are added too, worked out from the real time.
 */
public class CodedTimeAccumulator {

    private final String mTag;

    /** Ticks per second of the coded counter. */
    private final int mTicksPerSec;

    /** Ticks after which the counter rolls over. */
    private final long mRolloverTicks;

    /** The rollover period in ms. */
    private final long mRolloverMs;

    private boolean mHasLast = false;
    private long mLastCodedTime;
    private long mLastTimeMs;

    private long mAccumDeviceTimeMs = 0;
    private long mDeltaDeviceTimeMs = 0;

    /**
     * @param rolloverMs  the period after which the counter rolls over, in ms (e.g. 64000)
     * @param ticksPerSec the counter's ticks per second (e.g. 4 for 1/4 s)
     * @param tag         log tag of the owner
     */
    public CodedTimeAccumulator(long rolloverMs, int ticksPerSec, String tag) {
        if (rolloverMs <= 0 || ticksPerSec <= 0) {
            throw new IllegalArgumentException("rolloverMs and ticksPerSec must be positive");
        }
        mRolloverMs = rolloverMs;
        mTicksPerSec = ticksPerSec;
        // Example: 64000 ms at 4 ticks per second gives 256 ticks, the range of a one-byte
        // counter. Integer division rounds a period that is not a whole number of ticks down.
        mRolloverTicks = rolloverMs * ticksPerSec / 1000;
        mTag = tag;
    }

    /**
     * Adds a new counter value.
     *
     * @param codedTime the counter value sent by the device
     * @param timeMs    the real time the value was received, in ms
     */
    public void add(long codedTime, long timeMs) {
        // Folds any value, whether negative or past one period, into 0 to mRolloverTicks - 1. The
        // double modulo is needed because Java's % keeps the sign of a negative operand; for
        // example, -1 becomes 255 for 256 ticks.
        final long coded = ((codedTime % mRolloverTicks) + mRolloverTicks) % mRolloverTicks;

        if (!mHasLast) {
            // The first value only sets the baseline.
            mHasLast = true;
            mLastCodedTime = coded;
            mLastTimeMs = timeMs;
            mDeltaDeviceTimeMs = 0;
            return;
        }

        long deltaTicks = coded - mLastCodedTime;
        // Example with 256 ticks: previous 250, new 4, so 4 - 250 = -246, plus 256 gives 10 ticks,
        // which is 2500 ms at 4 ticks per second.
        if (deltaTicks < 0) {
            deltaTicks += mRolloverTicks;
        }
        long deltaMs = deltaTicks * 1000 / mTicksPerSec;

        final long realDeltaMs = timeMs - mLastTimeMs;
        if (realDeltaMs > mRolloverMs) {
            // Whole rollover periods the counter went through while nothing was received.
            final long missedPeriods = Math.round((double) (realDeltaMs - deltaMs) / mRolloverMs);
            if (missedPeriods > 0) {
                Log.w(mTag, "CodedTimeAccumulator add missed rollovers", missedPeriods);
                deltaMs += missedPeriods * mRolloverMs;
            }
        }

        mAccumDeviceTimeMs += deltaMs;
        mDeltaDeviceTimeMs = deltaMs;
        mLastCodedTime = coded;
        mLastTimeMs = timeMs;
    }

    /**
     * @return the device time accumulated since the first value, in ms.
     */
    public long getAccumDeviceTimeMs() {
        return mAccumDeviceTimeMs;
    }

    /**
     * @return the device time the last value added, in ms; 0 after the first value.
     */
    public long getDeltaDeviceTimeMs() {
        return mDeltaDeviceTimeMs;
    }

    @Override
    public String toString() {
        return "CodedTimeAccumulator [" + mTag + " accumMs=" + mAccumDeviceTimeMs + " deltaMs=" + mDeltaDeviceTimeMs + "]";
    }
}
