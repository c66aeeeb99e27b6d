/*
 * A subclass supplies onInterpolatedValue, which add calls synchronously, in increasing time
 * order. Only the last accepted sample (its time and value) is kept between calls. No method is
 * synchronized.
 */
package com.ralrevio.common.avg;

/**
 * Resamples a series onto a fixed time grid: the multiples of intervalMs. Each add gives
 * onInterpolatedValue for every grid time after the previous sample up to and including this
 * one, the value interpolated linearly between the two samples. A gap longer than
 * maxInterpolationMs is not bridged: the series starts again at the new sample (which gives its
 * own grid time only when it falls on the grid).
 */
public abstract class Interpolator {

    private final int mIntervalMs;

    private final int mMaxInterpolationMs;

    private boolean mHasLast;

    private long mLastTimeMs;

    private double mLastValue;

    public Interpolator(int intervalMs, int maxInterpolationMs) {
        mIntervalMs = intervalMs;
        mMaxInterpolationMs = maxInterpolationMs;
    }

    /**
     * A grid point of the series.
     *
     * @param d the slope between the two samples around it, in value per second
     */
    protected abstract void onInterpolatedValue(long timeMs, double value, double d);

    /**
     * Adds a sample; samples not newer than the last one are ignored.
     */
    public void add(long timeMs, double value) {
        if (mHasLast && timeMs <= mLastTimeMs) {
            return;
        }
        // Both the first sample and one after a gap longer than maxInterpolationMs restart the
        // series. Its callback has slope 0, because there is no previous sample to take a slope
        // from.
        if (!mHasLast || timeMs - mLastTimeMs > mMaxInterpolationMs) {
            mHasLast = true;
            mLastTimeMs = timeMs;
            mLastValue = value;
            if (Math.floorMod(timeMs, (long) mIntervalMs) == 0) {
                onInterpolatedValue(timeMs, value, 0);
            }
            return;
        }
        long spanMs = timeMs - mLastTimeMs;
        // spanMs is always positive here, because equal or older times were rejected above, so
        // this cannot divide by zero.
        double slopePerMs = (value - mLastValue) / spanMs;
        // first grid time after the last sample
        long gridMs = Math.floorDiv(mLastTimeMs, (long) mIntervalMs) * mIntervalMs + mIntervalMs;
        for (; gridMs <= timeMs; gridMs += mIntervalMs) {
            double gridValue = mLastValue + slopePerMs * (gridMs - mLastTimeMs);
            onInterpolatedValue(gridMs, gridValue, slopePerMs * 1000.0);
        }
        mLastTimeMs = timeMs;
        mLastValue = value;
    }
}
