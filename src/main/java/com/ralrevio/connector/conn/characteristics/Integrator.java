/*
 * Turns a series of timestamped rate samples into a running total of events and of elapsed time.
 * Each registerRate closes the interval since the previous sample, using the previous rate, and
 * records that interval's share as the delta. getAvgRate divides the total back into the
 * configured unit. reset clears the totals but keeps the last sample as the start of the next
 * interval.
 */
package com.ralrevio.connector.conn.characteristics;

/**
 * Integrates a rate over time: given rate samples and their times it accumulates the number of
 * events (beats, revolutions, joules...) and the time accumulated over. Between two samples the
 * earlier rate is taken to hold, so each sample adds rate x elapsed time.
 * <p>
 * Example (PER_MINUTE): 60 bpm at t=0 then 120 bpm at t=30000 ms adds 60 x 0.5 = 30 beats;
 * a sample at t=60000 adds 120 x 0.5 = 60 more, for an average of 90 bpm over the minute.
 * <p>
 * Not thread safe: callers hold their own lock.
 */
public class Integrator {

    /**
     * The unit of time the rates are given in.
     */
    public enum RateType {
        PER_SECOND(1000),
        PER_MINUTE(60000);

        /**
         * The length of the rate's unit in milliseconds. It divides elapsed milliseconds into unit
         * counts, for example 500 ms is 0.5 of a PER_SECOND unit.
         */
        private final long periodMs;

        RateType(long periodMs) {
            this.periodMs = periodMs;
        }

        public long getPeriodMs() {
            return periodMs;
        }
    }

    private final RateType mRateType;

    private double mLastRate;

    private long mLastTimeMs;

    private double mAccumulatedEvents = 0;

    private long mAccumulationTimeMs = 0;

    /**
     * mDeltaEvents and mDeltaMs describe only the latest registerRate call. They are zeroed when
     * that call added no time.
     */
    private double mDeltaEvents = 0;

    private long mDeltaMs = 0;

    /**
     * @param rateType the unit of the rates
     * @param rate     the first rate sample
     * @param timeMs   the time of the first sample
     */
    public Integrator(RateType rateType, double rate, long timeMs) {
        mRateType = rateType;
        mLastRate = rate;
        mLastTimeMs = timeMs;
    }

    /**
     * Adds a rate sample. The events of the interval since the previous sample are accumulated at
     * the previous rate. A sample not later than the previous one adds nothing, but its rate is
     * used from then on.
     */
    public void registerRate(double rate, long timeMs) {
        final long deltaMs = timeMs - mLastTimeMs;
        if (deltaMs > 0) {
            mDeltaMs = deltaMs;
            // For example, with PER_SECOND, a previous rate of 200 (watts) and 500 ms elapsed,
            // this adds 200 × 500 / 1000 = 100 events (joules).
            mDeltaEvents = mLastRate * deltaMs / mRateType.getPeriodMs();
            mAccumulatedEvents += mDeltaEvents;
            mAccumulationTimeMs += deltaMs;
            // The time moves forward only with time that is counted. An out-of-order sample
            // therefore does not shorten the next interval.
            mLastTimeMs = timeMs;
        } else {
            mDeltaMs = 0;
            mDeltaEvents = 0;
        }
        // The new rate is kept even when no time was added, so it prices the next interval.
        mLastRate = rate;
    }

    /**
     * @return the average rate over the accumulation time, or the last rate before any time has
     *         been accumulated
     */
    public double getAvgRate() {
        // Before any interval has been counted, the average would divide by zero, so the latest
        // rate stands in for it.
        if (mAccumulationTimeMs <= 0) {
            return mLastRate;
        }
        // For example, with PER_SECOND, 150 events over 1500 ms give 150 × 1000 / 1500 = 100 per
        // second.
        return mAccumulatedEvents * mRateType.getPeriodMs() / mAccumulationTimeMs;
    }

    public double getAccumulatedEvents() {
        return mAccumulatedEvents;
    }

    public long getAccumulationTimeMs() {
        return mAccumulationTimeMs;
    }

    /**
     * @return the events added by the last sample
     */
    public double getDeltaEvents() {
        return mDeltaEvents;
    }

    /**
     * @return the time covered by the last sample
     */
    public long getDeltaMs() {
        return mDeltaMs;
    }

    /**
     * Clears the accumulation. The last sample stays the start of the next interval.
     */
    public void reset() {
        // mLastRate and mLastTimeMs stay, so the next sample counts from the last one and no time
        // is lost or double-counted.
        mAccumulatedEvents = 0;
        mAccumulationTimeMs = 0;
        mDeltaEvents = 0;
        mDeltaMs = 0;
    }

    @Override
    public String toString() {
        return "Integrator [" + mRateType + " rate=" + mLastRate + " events=" + mAccumulatedEvents + " ms="
                + mAccumulationTimeMs + "]";
    }
}
