/*
 * Turns a revolutions-per-minute curve into the count and time stamp a speed/cadence sensor would
 * report by integrating the rate between successive calls to next. The RPM source is either a sine
 * generator built from a minimum, a maximum and a period, or any IValueGenerator. getRpm only
 * samples that source. next keeps a fractional total, the whole count last reported and the time
 * of the previous call, so results depend on calling it with non-decreasing times.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.common.util.PairNonNull;

/**
 * Simulates a revolution counter (crank or wheel) the way a Bluetooth speed/cadence sensor reports
 * it: the cumulative revolution count and the time of the last revolution in 1/1024 s (16 bits,
 * wrapping every 64 s). The rate swings as a sine between a minimum and a maximum RPM.
 */
public class SIMRevsGenerator1024 {

    private final IValueGenerator mGeneratorRpm;

    /**
     * Fractional revolutions added up since the first call; only its floor is ever reported.
     */
    private double mRevs = 0;

    /**
     * The whole count last returned, so next reports only when the floor of mRevs moves.
     */
    private long mWholeRevs = 0;

    /**
     * Negative until the first call to next, which only records its time and returns null.
     */
    private long mLastTickMs = -1;

    /**
     * @param minRpm   lowest rate, revolutions per minute
     * @param maxRpm   highest rate, revolutions per minute
     * @param periodMs period of the swing between them
     */
    public SIMRevsGenerator1024(double minRpm, double maxRpm, long periodMs) {
        this(new SineWaveGenerator(minRpm, maxRpm, periodMs));
    }

    /**
     * @param generatorRpm the rate in revolutions per minute over the simulation's time
     */
    public SIMRevsGenerator1024(IValueGenerator generatorRpm) {
        mGeneratorRpm = generatorRpm;
    }

    /**
     * @return the rate at the given time, in revolutions per minute
     */
    public double getRpm(long tickMs) {
        return mGeneratorRpm.get(tickMs);
    }

    /**
     * Advances the simulation to the given time.
     *
     * @param tickMs time in ms since the start of the simulation, never decreasing
     * @return the cumulative revolutions and the time of the last one (1/1024 s, 16 bits), or null
     *         when no revolution was completed since the previous call
     */
    public synchronized PairNonNull<Long, Long> next(long tickMs) {
        if (mLastTickMs < 0) {
            mLastTickMs = tickMs;
            return null;
        }
        final long deltaMs = tickMs - mLastTickMs;
        // A repeated or earlier time adds nothing and keeps the stored time.
        if (deltaMs <= 0) {
            return null;
        }
        mLastTickMs = tickMs;

        // The rate sampled at the end of the interval is applied to the whole interval; e.g. 90
        // RPM gives 0.0015 revolutions per ms, and 500 ms adds 0.75.
        final double revsPerMs = getRpm(tickMs) / 60000.0;
        mRevs += revsPerMs * deltaMs;

        final long wholeRevs = (long) Math.floor(mRevs);
        if (wholeRevs == mWholeRevs) {
            return null;
        }
        mWholeRevs = wholeRevs;

        // The last revolution happened the fraction of a revolution before now.
        final double sinceLastRevMs = (revsPerMs > 0) ? (mRevs - wholeRevs) / revsPerMs : 0;
        // A zero or negative rate makes the offset 0, so the revolution is stamped at tickMs.
        final double lastRevTimeMs = tickMs - sinceLastRevMs;
        // Milliseconds become 1/1024 s by ×1024/1000 and truncation, and the mask wraps at 65536;
        // e.g. mRevs 1.55 at 0.0015 rev/ms and tickMs 10000 gives 10000 − 366.67 = 9633.33 ms,
        // which becomes 9864.
        final long lastRevTime1024 = ((long) (lastRevTimeMs * 1024 / 1000)) & 0xFFFF;
        return new PairNonNull<>(wholeRevs, lastRevTime1024);
    }
}
