/*
 * Static checks that decide whether a sample may be turned into fuel; NikeFuelCalculator throws
 * for any sample these flag.
 */
package com.jalsalix.plus.nikefuelengine.formula;

import com.jalsalix.plus.nikefuelengine.SampleMetrics;
import com.jalsalix.plus.nikefuelengine.SampleMetricsForInterval;

/**
 * Tells bad data points apart: a known value that cannot be measured (negative or infinite
 * calorie rate, METs, speed, VO2 or power; a heart rate outside 0..250 bpm), or an interval that
 * ends before it starts or starts before time 0. Unknown values (NaN, a heart rate of -1) are
 * not bad, nor is any grade, since the formulas clamp it.
 */
public final class SampleValidation {

    /** Highest heart rate taken as measured, in bpm. */
    private static final int MAX_HEART_RATE = 250;

    private SampleValidation() {
    }

    public static boolean isBadDataPoint(SampleMetrics sample) {
        // Example: a heart rate of 251 or -5 is bad, while -1 means unknown and passes. A speed of
        // NaN passes, but -0.1 fails.
        return isBadAmount(sample.calorieRate)
                || isBadAmount(sample.mets)
                || isBadAmount(sample.speed)
                || isBadAmount(sample.vo2)
                || isBadAmount(sample.watts)
                || (sample.heartRate != -1 && (sample.heartRate < 0 || sample.heartRate > MAX_HEART_RATE));
    }

    public static boolean isBadDataPoint(SampleMetricsForInterval interval) {
        // A zero-length interval, with end equal to start, passes.
        return interval.startTime < 0 || interval.endTime < interval.startTime
                || isBadDataPoint((SampleMetrics) interval);
    }

    private static boolean isBadAmount(double value) {
        // NaN stays allowed as the unknown mark, and negative infinity fails through value < 0.
        return !Double.isNaN(value) && (value < 0 || Double.isInfinite(value));
    }
}
