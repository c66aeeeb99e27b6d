/*
 * Keeps one score per spin in a map and turns each beat delta into a bpm. It weights the delta's
 * minutes by zone and calls the subclass whenever the rounded score moves.
 */
package com.ralrevio.crux.processors;

import java.util.HashMap;
import java.util.Map;

/**
 * Relative effort: how hard a workout was on the heart, as a score that grows with the time spent
 * at each heart rate (a zone weighted training impulse). Each minute counts with the weight of its
 * heart rate zone, by percent of the maximum heart rate: 50-60% 1, 60-70% 2, 70-80% 3, 80-90% 4,
 * 90% and above 5; below 50% does not count. Heart rates on the bike run lower than running for
 * the same effort, so for bike workouts the zones are taken from BIKE_HR_MAX_FACTOR of the maximum.
 * <p>
 * The heart rate comes from heart beat deltas: beats over the time since the previous delta of the
 * same period (spin). Each period keeps its own score, reported through onRelativeEffort whenever
 * its whole-number value changes.
 */
public abstract class CruxProcessorRelativeEffort {

    /**
     * With isBike, a 190 bpm maximum puts the zones on 180.5 bpm, so 165 bpm is 91.4% and weight 5
     * rather than 86.8% and weight 4.
     */
    private static final double BIKE_HR_MAX_FACTOR = 0.95;

    /**
     * Longer gaps between deltas are not counted (sensor dropped out).
     */
    private static final long MAX_DELTA_MS = 60000;

    /**
     * A lastEndMs of -1 marks a spin with no delta yet. A reported value of -1 makes the first
     * rounded score get reported, even when it is 0.
     */
    private static class Period {
        long lastEndMs = -1;
        double score;
        int reported = -1;
    }

    private final double mZoneHrMaxBpm;

    private final Map<Integer, Period> mPeriods = new HashMap<>();

    public CruxProcessorRelativeEffort(int hrMaxBpm, boolean isBike) {
        mZoneHrMaxBpm = isBike ? hrMaxBpm * BIKE_HR_MAX_FACTOR : hrMaxBpm;
    }

    /**
     * Adds a heart beat delta.
     *
     * @param spin  the period the delta belongs to
     * @param epoch passed back with the score
     * @param endMs end time of the delta
     * @param beats heart beats in the delta
     */
    public synchronized void addHeartrateData(int spin, long epoch, long endMs, double beats) {
        Period period = mPeriods.get(spin);
        if (period == null) {
            period = new Period();
            mPeriods.put(spin, period);
        }
        final long lastEndMs = period.lastEndMs;
        period.lastEndMs = endMs;
        // The first delta of a spin only sets its start time. A zero or negative maximum gives no
        // usable percent, so nothing is scored.
        if (lastEndMs < 0 || mZoneHrMaxBpm <= 0) {
            return;
        }
        final long deltaMs = endMs - lastEndMs;
        // The end time is already stored, so after a gap over a minute, or a time that does not
        // increase, scoring resumes from this delta's end.
        if (deltaMs <= 0 || deltaMs > MAX_DELTA_MS || beats < 0) {
            return;
        }
        // Example: 12 beats over 5000 ms is 0.0833 min and 144 bpm. With a 180 bpm maximum that is
        // 80%, weight 4, which adds 0.333 to the score.
        final double minutes = deltaMs / 60000.0;
        final double hrBpm = beats / minutes;
        period.score += minutes * zoneWeight(hrBpm * 100.0 / mZoneHrMaxBpm);

        // Because of rounding, a score going from 2.4 to 2.6 reports 3, while a score going from
        // 2.4 to 2.49 reports nothing.
        final int relEffort = (int) Math.round(period.score);
        if (relEffort != period.reported) {
            period.reported = relEffort;
            onRelativeEffort(spin, epoch, relEffort);
        }
    }

    private static int zoneWeight(double hrPercent) {
        if (hrPercent < 50) return 0;
        if (hrPercent < 60) return 1;
        if (hrPercent < 70) return 2;
        if (hrPercent < 80) return 3;
        if (hrPercent < 90) return 4;
        return 5;
    }

    /**
     * The score of a period changed.
     */
    protected abstract void onRelativeEffort(int spin, long epoch, int relEffort);
}
