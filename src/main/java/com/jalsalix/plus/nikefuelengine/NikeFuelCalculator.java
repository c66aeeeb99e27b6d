/*
 * Entry point of the fuel engine. For a single sample it checks the sample with SampleValidation
 * and hands it to FuelRate for a per-minute rate. For interval samples it merges them with
 * IntervalMerger and adds each piece's rate times its length in minutes.
 */
package com.jalsalix.plus.nikefuelengine;

import com.jalsalix.plus.nikefuelengine.formula.FuelRate;
import com.jalsalix.plus.nikefuelengine.formula.IntervalMerger;
import com.jalsalix.plus.nikefuelengine.formula.SampleValidation;

/**
 * Turns samples into NikeFuel: a rate per minute for one sample, or the total of samples that
 * hold over (possibly overlapping) intervals.
 */
public final class NikeFuelCalculator {

    private static final double MILLIS_PER_MINUTE = 60000.0D;

    private NikeFuelCalculator() {
    }

    /**
     * Fuel per minute for the sample. A bad data point (see SampleValidation) throws
     * NikeFuelException.
     */
    public static double nikeFuelRate(ActivityType activityType, BodyMetrics bodyMetrics, SampleMetrics sample)
            throws NikeFuelException {
        // The SampleMetrics overload of isBadDataPoint is chosen here even for interval pieces, so
        // only values are checked, not start and end times.
        if (SampleValidation.isBadDataPoint(sample)) {
            throw new NikeFuelException("bad data point");
        }
        return FuelRate.perMinute(activityType, bodyMetrics, sample);
    }

    /**
     * Total fuel of samples over intervals in ms. IntervalMerger splits overlapping intervals into
     * pieces carrying the highest values of the samples covering them, so each stretch of time
     * counts once; bad data points are left out.
     */
    public static double nikeFuel(ActivityType activityType, BodyMetrics bodyMetrics, SampleMetricsForInterval[] samples)
            throws NikeFuelException {
        SampleMetricsForInterval[] pieces = new IntervalMerger(samples, 0, Long.MAX_VALUE).getMergedIntervals();
        double fuel = 0;
        for (SampleMetricsForInterval piece : pieces) {
            // Example: a piece from 0 to 30000 ms at 4 per minute adds 4 * 30000 / 60000 = 2. Any
            // bad piece throws, which ends the whole sum.
            fuel += nikeFuelRate(activityType, bodyMetrics, piece) * (piece.endTime - piece.startTime) / MILLIS_PER_MINUTE;
        }
        return fuel;
    }
}
