/*
 * For each key of sensor id and data type, keeps the last sample and emits one value for every
 * whole second between it and the new sample, through the abstract onInterpolatedValue. add_Dy
 * keeps a running total per key and feeds that total to add. Both entry points hold the object's
 * lock, and add_Dy calls add while still holding it.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;

import com.ralrevio.crux.track.CruxDataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns sensor samples, which come at any time, into one value per whole second for each sensor
 * and data type, by linear interpolation between consecutive samples (onInterpolatedValue). An
 * accumulated type (add_Dy) is interpolated on its running total. Across a gap longer than the
 * maximum, nothing is interpolated: the sample after the gap starts afresh.
 */
abstract class StdDataInterpolator {

    private static final class Last {
        long timeMs;
        double value;

        Last(long timeMs, double value) {
            this.timeMs = timeMs;
            this.value = value;
        }
    }

    private final long mMaxGapMs;

    /**
     * Last sample (for accumulated types: running total) per sensor and data type.
     */
    private final Map<String, Last> mLast = new HashMap<>();

    /**
     * Running totals for add_Dy, keyed like mLast. An entry starts from 0 with its first
     * increment.
     */
    private final Map<String, Double> mTotals = new HashMap<>();

    StdDataInterpolator(long maxGapMs) {
        mMaxGapMs = maxGapMs;
    }

    /**
     * Keys join the sensor id and the type name, for example 3:POWER_BIKE, so the same type from
     * two sensors is kept apart.
     */
    private static String key(int sensorId, CruxDataType type) {
        return sensorId + ":" + type.name();
    }

    /**
     * Adds an instantaneous value.
     */
    synchronized void add(int sensorId, @NonNull CruxDataType type, long timeMs, double value) {
        final String key = key(sensorId, type);
        final Last last = mLast.get(key);

        if ((last == null) || (timeMs - last.timeMs > mMaxGapMs)) {
            // First sample, or after a gap: reported at its own second.
            mLast.put(key, new Last(timeMs, value));
            // Flooring to the second: a first sample at 1400 ms is reported at 1000 ms with its
            // own value. The gap check comes first, but a sample older than the last one has a
            // negative difference, skips this branch and is dropped below.
            onInterpolatedValue(sensorId, type, (timeMs / 1000) * 1000, value);
            return;
        }

        final long dtMs = timeMs - last.timeMs;
        if (dtMs <= 0) {
            return; // not newer than the last sample
        }

        // Example: last value 10 at 1400 ms, new value 32 at 3600 ms (dt 2200). Second 2000 gets
        // 16 and second 3000 gets 26. The loop starts after the last sample's own second, so no
        // second is emitted twice.
        for (long secMs = (last.timeMs / 1000) * 1000 + 1000; secMs <= timeMs; secMs += 1000) {
            final double fraction = (double) (secMs - last.timeMs) / dtMs;
            onInterpolatedValue(sensorId, type, secMs, last.value + (value - last.value) * fraction);
        }

        last.timeMs = timeMs;
        last.value = value;
    }

    /**
     * Adds an increment of an accumulated value; the running total is what is interpolated.
     */
    synchronized void add_Dy(int sensorId, @NonNull CruxDataType type, long timeMs, double deltaValue) {
        final String key = key(sensorId, type);
        final Double total = mTotals.get(key);
        // The increment is added before add runs, so it stays in the total even when add drops the
        // sample as not newer.
        final double newTotal = (total != null ? total : 0) + deltaValue;
        mTotals.put(key, newTotal);
        add(sensorId, type, timeMs, newTotal);
    }

    /**
     * @param timeMs a whole second
     */
    protected abstract void onInterpolatedValue(int sensorId, CruxDataType type, long timeMs, double value);
}
