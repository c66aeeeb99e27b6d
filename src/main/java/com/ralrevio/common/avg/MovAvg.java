/*
 * Samples are kept oldest first in a deque, together with their running sum, so avg needs no scan;
 * min and max do scan the window. Samples are dropped only by add, so reading never removes stale
 * samples.
 */
package com.ralrevio.common.avg;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * A moving average over a time window: it holds the samples of the last windowMs (by their own
 * time stamps) and gives their mean, minimum and maximum. Samples are expected in time order.
 */
public class MovAvg {

    private static class Sample {
        final long timeMs;
        final double value;

        Sample(long timeMs, double value) {
            this.timeMs = timeMs;
            this.value = value;
        }
    }

    private final long mWindowMs;

    private final ArrayDeque<Sample> mSamples = new ArrayDeque<>();

    private double mSum;

    public MovAvg(long windowMs) {
        mWindowMs = windowMs;
    }

    /**
     * Adds a sample and drops the samples more than windowMs older than it.
     */
    public synchronized void add(long timeMs, double value) {
        mSamples.addLast(new Sample(timeMs, value));
        mSum += value;
        // Only the front is checked, so eviction depends on samples arriving in time order. For
        // example, with a 3000 ms window, a sample at 5000 drops one at 2000 but keeps one at
        // 2001. With a positive windowMs the new sample itself always stays.
        while (!mSamples.isEmpty() && mSamples.peekFirst().timeMs <= timeMs - mWindowMs) {
            mSum -= mSamples.pollFirst().value;
        }
    }

    /**
     * @return the mean of the samples in the window, or defaultValue when there are none
     */
    public synchronized double avg(double defaultValue) {
        return mSamples.isEmpty() ? defaultValue : mSum / mSamples.size();
    }

    /**
     * @return the largest sample in the window, or defaultValue when there are none
     */
    public synchronized double max(double defaultValue) {
        if (mSamples.isEmpty()) {
            return defaultValue;
        }
        // Starts from −MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double and
        // would wrongly win over an all-negative window.
        double max = -Double.MAX_VALUE;
        for (Iterator<Sample> it = mSamples.iterator(); it.hasNext(); ) {
            max = Math.max(max, it.next().value);
        }
        return max;
    }

    /**
     * @return the smallest sample in the window, or defaultValue when there are none
     */
    public synchronized double min(double defaultValue) {
        if (mSamples.isEmpty()) {
            return defaultValue;
        }
        double min = Double.MAX_VALUE;
        for (Iterator<Sample> it = mSamples.iterator(); it.hasNext(); ) {
            min = Math.min(min, it.next().value);
        }
        return min;
    }

    /**
     * @return the time from the oldest to the newest sample in the window, 0 with fewer than two
     */
    public synchronized long timeRangeMs() {
        if (mSamples.size() < 2) {
            return 0;
        }
        return mSamples.peekLast().timeMs - mSamples.peekFirst().timeMs;
    }

    public synchronized void reset() {
        mSamples.clear();
        // The sum is cleared together with the deque, so later averages do not carry old totals.
        mSum = 0;
    }
}
