/*
 * Produces the sine wave by reducing time to a phase within one period and shifting sin from [-1,
 * 1] into [min, max].
 */
package com.ralrevio.common.test.valuegenerators;

/**
 * A sine wave between min and max with the given period: min + (max - min) × (1 + sin(2π t /
 * period)) / 2. At t = 0 it is midway and rising; it peaks at a quarter period.
 */
public class SineWaveGenerator implements IValueGenerator {

    private final double mMin;

    private final double mMax;

    private final long mPeriodMs;

    public SineWaveGenerator(double min, double max, long periodMs) {
        if (periodMs <= 0) {
            throw new IllegalArgumentException("period must be positive " + periodMs);
        }
        mMin = min;
        mMax = max;
        mPeriodMs = periodMs;
    }

    @Override
    public double get(long timeMs) {
        // Reducing by the period first keeps the sin argument small for large times and makes
        // negative times wrap; e.g. period 4000 and t 3000 give phase 3π/2 and the value min.
        double phase = 2.0 * Math.PI * Math.floorMod(timeMs, mPeriodMs) / mPeriodMs;
        return mMin + (mMax - mMin) * (1.0 + Math.sin(phase)) / 2.0;
    }
}
