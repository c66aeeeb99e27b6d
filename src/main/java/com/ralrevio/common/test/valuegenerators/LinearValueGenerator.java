/*
 * Produces the sawtooth by mapping time to a fraction of the period and scaling it between min and
 * max, optionally snapped down to whole steps.
 */
package com.ralrevio.common.test.valuegenerators;

/**
 * A sawtooth: the value climbs linearly from min to max over each period, in steps of step, then
 * starts again at min. With min 0, max 100, period 60000 and step 2 it goes 0, 2, 4 ... 98 over a
 * minute (a value every 1.2 s), then back to 0.
 */
public class LinearValueGenerator implements IValueGenerator {

    private final double mMin;

    private final double mMax;

    private final long mPeriodMs;

    private final double mStep;

    public LinearValueGenerator(double min, double max, long periodMs, double step) {
        if (periodMs <= 0) {
            throw new IllegalArgumentException("period must be positive " + periodMs);
        }
        mMin = min;
        mMax = max;
        mPeriodMs = periodMs;
        mStep = step;
    }

    @Override
    public double get(long timeMs) {
        // floorMod keeps the fraction in [0, 1) even for negative times, e.g. -1 ms gives
        // 59999/60000, so max itself is never returned.
        double fraction = (double) Math.floorMod(timeMs, mPeriodMs) / mPeriodMs;
        double value = mMin + (mMax - mMin) * fraction;
        if (mStep > 0) {
            // E.g. at 1300 ms the raw value 2.17 snaps to 2; a step of 0 or less leaves the ramp
            // smooth.
            value = mMin + Math.floor((value - mMin) / mStep) * mStep;
        }
        return value;
    }
}
