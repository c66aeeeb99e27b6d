/*
 * Keeps running statistics of one series in two separate sets of fields. add(x, y) updates the
 * count, sum, minimum and maximum of y and x, and the first y. add_Dx_Dy updates running totals of
 * x and y. Both paths overwrite mLastX and mLastY, so after mixing them lasty reflects whichever
 * call came last. Every public method is synchronized on the instance, so one thread can feed the
 * series while another reads consistent values. get maps a CruxAvgType onto these fields and gives
 * null where the series has no data for it.
 */
package com.ralrevio.common.avg;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.track.CruxAvgType;

/**
 * Running statistics of one series, kept two ways:
 * <ul>
 * <li>instants, add(x, y): a value y at x (a time in ms, or any x); it keeps the count, mean,
 * minimum, maximum, first and last y, and the last x;</li>
 * <li>deltas, add_Dx_Dy(dx, dy): an amount dy over an interval dx ms (work over time, revolutions
 * over time); it keeps their totals, so accumAvg gives the amount per second.</li>
 * </ul>
 * Made with a starting total (x0, y0) it is an accumulating series whose total is known (0)
 * before the first delta.
 */
public class AvgMinMax {

    /**
     * The number of instants added; while it is 0 the min, max and first fields are unset, and
     * readers return their default or null instead.
     */
    private long mCount;
    private double mSumY;
    private double mMinY;
    private double mMaxY;
    private double mMinX;
    private double mMaxX;
    private double mFirstY;
    private double mLastX;
    private double mLastY;

    /**
     * Set by the starting-totals constructor or by the first delta; once true, LAST and ACCUM
     * answer from the totals even when there are no instants.
     */
    private boolean mAccumulating;
    private double mAccumX;
    private double mAccumY;

    public AvgMinMax() {
    }

    /**
     * An accumulating series starting from the totals accumX (ms) and accumY.
     */
    public AvgMinMax(double accumX, double accumY) {
        mAccumulating = true;
        mAccumX = accumX;
        mAccumY = accumY;
        // Until the first delta, lastx and lasty give the starting totals.
        mLastX = accumX;
        mLastY = accumY;
    }

    /**
     * Adds the instant value y at x.
     */
    public synchronized void add(double x, double y) {
        // The first instant seeds min, max and first from itself; without this the
        // zero-initialised fields would give a minimum of 0 for an all-positive series.
        if (mCount == 0) {
            mMinY = y;
            mMaxY = y;
            mFirstY = y;
            mMinX = x;
            mMaxX = x;
        } else {
            mMinY = Math.min(mMinY, y);
            mMaxY = Math.max(mMaxY, y);
            mMinX = Math.min(mMinX, x);
            mMaxX = Math.max(mMaxX, x);
        }
        mCount++;
        mSumY += y;
        mLastX = x;
        mLastY = y;
    }

    /**
     * Adds the amount dy over dx ms to the totals.
     */
    public synchronized void add_Dx_Dy(long dx, double dy) {
        mAccumulating = true;
        mAccumX += dx;
        mAccumY += dy;
        // After a delta, the last x and y are the running totals, replacing whatever add(x, y)
        // last stored.
        mLastX = mAccumX;
        mLastY = mAccumY;
    }

    /**
     * @return the mean of the instants, NaN when there are none
     */
    public synchronized double avg() {
        return mCount == 0 ? Double.NaN : mSumY / mCount;
    }

    public synchronized double min(double defaultValue) {
        return mCount == 0 ? defaultValue : mMinY;
    }

    public synchronized double max(double defaultValue) {
        return mCount == 0 ? defaultValue : mMaxY;
    }

    /**
     * @return the smallest x of the instants (for points added as (x, y), e.g. a longitude)
     */
    public synchronized double minx(double defaultValue) {
        return mCount == 0 ? defaultValue : mMinX;
    }

    public synchronized double maxx(double defaultValue) {
        return mCount == 0 ? defaultValue : mMaxX;
    }

    /**
     * @return the x of the last instant (for a delta series, the total time)
     */
    public synchronized double lastx() {
        return mLastX;
    }

    /**
     * @return the last instant value (for a delta series, the total)
     */
    public synchronized double lasty() {
        return mLastY;
    }

    /**
     * @return the total amount per second over the total time of the deltas, 0 with no time
     */
    public synchronized double accumAvg() {
        return perSecond(mAccumY, mAccumX);
    }

    /**
     * @return the total amount per second over durationMs (e.g. the active time), 0 for none
     */
    public synchronized double accumAvg(long durationMs) {
        return perSecond(mAccumY, durationMs);
    }

    private static double perSecond(double amount, double ms) {
        // For example, 5000 J over 10000 ms gives 5000 × 1000 / 10000 = 500 per second. A zero or
        // negative time gives 0 rather than infinity or NaN.
        return ms > 0 ? amount * 1000.0 / ms : 0;
    }

    /**
     * @return the statistic, or null when the series has no data for it
     */
    @Nullable
    public synchronized Number get(@NonNull CruxAvgType avgType) {
        switch (avgType) {
            case AVG:
                return mCount == 0 ? null : mSumY / mCount;
            case MAX:
                return mCount == 0 ? null : mMaxY;
            case MIN:
                return mCount == 0 ? null : mMinY;
            case RANGE:
                return mCount == 0 ? null : mMaxY - mMinY;
            case FIRST:
                return mCount == 0 ? null : mFirstY;
            case LAST:
                // An accumulating series answers LAST with its total even without instants.
                return (mCount == 0 && !mAccumulating) ? null : mLastY;
            case ACCUM:
                // The delta total takes precedence; the sum of instants is used only when no
                // deltas were added and the series was not made with starting totals.
                if (mAccumulating) return mAccumY;
                return mCount == 0 ? null : mSumY;
            case ACCUM_OVER_TIME:
                // Unlike accumAvg, this gives null rather than 0 when there is no accumulated
                // time.
                return mAccumX > 0 ? perSecond(mAccumY, mAccumX) : null;
            default:
                // ACCUM_PLUS_TIME is not kept by this series.
                return null;
        }
    }
}
