/*
 * Holds one Window per period, and each Window keeps its instant and delta data independently. add
 * and add_Dt_Dy fan out to every window, while get and getIfFull find the window by an exact
 * period in ms. Inside a Window NaN marks "no data", and the public getters turn it into the
 * caller's defaultValue. All public methods are synchronized on the set. Periods are always given
 * to get in ms, even for a set made by fromSeconds.
 */
package com.ralrevio.common.avg;

import androidx.annotation.NonNull;

import com.ralrevio.crux.track.CruxAvgType;

import java.util.ArrayDeque;

/**
 * Moving statistics over several windows at once (e.g. 3 s, 5 s, 20 s, 30 s), each named by its
 * length in ms. Fed either with instants, add(time, value), or with deltas, add_Dt_Dy(dt, dy): an
 * amount dy over dt ms, such as work per interval, read back as the amount per second
 * (ACCUM_OVER_TIME: joules to watts).
 * <p>
 * An instant window holds the samples newer than the last sample's time minus its length. A delta
 * window holds the latest deltas whose times add up to its length (the oldest one may straddle
 * the start). A window is full once its data spans its whole length.
 */
public class MovAvgSet {

    private static class Entry {
        final long timeMs;
        final double value;

        Entry(long timeMs, double value) {
            this.timeMs = timeMs;
            this.value = value;
        }
    }

    private static class Window {
        final int periodMs;
        final ArrayDeque<Entry> instants = new ArrayDeque<>();
        /**
         * Becomes true the first time an instant is evicted, which means the instants have spanned
         * the whole period; it stays true until reset.
         */
        boolean instantsFull;
        final ArrayDeque<Entry> deltas = new ArrayDeque<>(); // timeMs is dt
        /**
         * Running totals of the durations and amounts held in deltas, kept so that reads need no
         * scan.
         */
        long deltaSumMs;
        double deltaSumY;

        Window(int periodMs) {
            this.periodMs = periodMs;
        }

        void addInstant(long timeMs, double value) {
            instants.addLast(new Entry(timeMs, value));
            // With a positive periodMs the entry just added always stops this loop. For example,
            // with period 3000 and samples at 0, 1000, 2000 and 3000, the sample at 3000 evicts
            // the one at 0 (0 <= 0), and the window becomes full.
            while (instants.peekFirst().timeMs <= timeMs - periodMs) {
                instants.pollFirst();
                instantsFull = true;
            }
        }

        void addDelta(long dtMs, double dy) {
            deltas.addLast(new Entry(dtMs, dy));
            deltaSumMs += dtMs;
            deltaSumY += dy;
            // Keep the shortest run of latest deltas that still covers the period.
            while (deltas.size() > 1 && deltaSumMs - deltas.peekFirst().timeMs >= periodMs) {
                Entry old = deltas.pollFirst();
                deltaSumMs -= old.timeMs;
                deltaSumY -= old.value;
            }
        }

        boolean isFull() {
            // The delta side counts as full once its total time reaches the period, with no
            // eviction needed.
            return instantsFull || (!deltas.isEmpty() && deltaSumMs >= periodMs);
        }

        void reset() {
            instants.clear();
            instantsFull = false;
            deltas.clear();
            deltaSumMs = 0;
            deltaSumY = 0;
        }

        /**
         * @return the statistic, or NaN when there is no data for it
         */
        double get(CruxAvgType avgType) {
            switch (avgType) {
                case ACCUM_OVER_TIME:
                    // Comes from deltas only; for example, 1800 over 6000 ms gives 300 per second.
                    return deltaSumMs > 0 ? deltaSumY * 1000.0 / deltaSumMs : Double.NaN;
                case ACCUM:
                    // ACCUM prefers the delta total and falls through to the sum of instants only
                    // when no deltas are held.
                    if (!deltas.isEmpty()) return deltaSumY;
                    break;
                default:
                    break;
            }
            if (instants.isEmpty()) {
                return Double.NaN;
            }
            double sum = 0;
            // These seeds are always replaced, because instants is known to be non-empty here.
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Entry e : instants) {
                sum += e.value;
                min = Math.min(min, e.value);
                max = Math.max(max, e.value);
            }
            switch (avgType) {
                case AVG:
                    return sum / instants.size();
                case MAX:
                    return max;
                case MIN:
                    return min;
                case RANGE:
                    return max - min;
                case ACCUM:
                    return sum;
                case FIRST:
                    return instants.peekFirst().value;
                case LAST:
                    return instants.peekLast().value;
                // Any type not listed gives NaN, which the caller turns into defaultValue.
                default:
                    return Double.NaN;
            }
        }
    }

    private final Window[] mWindows;

    /**
     * -1 means no instant has been added since creation or reset.
     */
    private long mLastAddTimeMs = -1;

    private MovAvgSet(int[] periodsMs) {
        mWindows = new Window[periodsMs.length];
        for (int i = 0; i < periodsMs.length; i++) {
            mWindows[i] = new Window(periodsMs[i]);
        }
    }

    /**
     * Windows of the given lengths in ms.
     */
    @NonNull
    public static MovAvgSet fromMs(int... periodsMs) {
        return new MovAvgSet(periodsMs.clone());
    }

    /**
     * Windows of the given lengths in seconds.
     */
    @NonNull
    public static MovAvgSet fromSeconds(int... periodsSec) {
        int[] periodsMs = new int[periodsSec.length];
        for (int i = 0; i < periodsSec.length; i++) {
            // For example, fromSeconds(3, 30) makes windows of 3000 and 30000 ms, and get must
            // then be asked for 3000, not 3.
            periodsMs[i] = periodsSec[i] * 1000;
        }
        return new MovAvgSet(periodsMs);
    }

    /**
     * Adds an instant value at timeMs to every window.
     */
    public synchronized void add(long timeMs, double value) {
        // Only instants set this time; deltas never do.
        mLastAddTimeMs = timeMs;
        for (Window window : mWindows) {
            window.addInstant(timeMs, value);
        }
    }

    /**
     * Adds the amount dy over dtMs to every window.
     */
    public synchronized void add_Dt_Dy(long dtMs, double dy) {
        for (Window window : mWindows) {
            window.addDelta(dtMs, dy);
        }
    }

    /**
     * @return the time of the last add(time, value), -1 when none since made or reset
     */
    public synchronized long lastAddTimeMs() {
        return mLastAddTimeMs;
    }

    /**
     * @return the statistic of the window of length periodMs, or defaultValue when there is no such
     *         window or no data for it
     */
    public synchronized double get(@NonNull CruxAvgType avgType, int periodMs, double defaultValue) {
        Window window = find(periodMs);
        if (window == null) {
            return defaultValue;
        }
        double value = window.get(avgType);
        // NaN from the window is the "no data" marker, replaced here by defaultValue.
        return Double.isNaN(value) ? defaultValue : value;
    }

    /**
     * As get, but defaultValue until the window's data spans its whole length.
     */
    public synchronized double getIfFull(@NonNull CruxAvgType avgType, int periodMs, double defaultValue) {
        Window window = find(periodMs);
        // The fullness check comes first; get then repeats the lookup to read the value.
        if (window == null || !window.isFull()) {
            return defaultValue;
        }
        return get(avgType, periodMs, defaultValue);
    }

    public synchronized void reset() {
        mLastAddTimeMs = -1;
        for (Window window : mWindows) {
            window.reset();
        }
    }

    /**
     * The first window with a matching period wins. If periods repeat, the later copies still
     * receive every add but are never read.
     */
    private Window find(int periodMs) {
        for (Window window : mWindows) {
            if (window.periodMs == periodMs) {
                return window;
            }
        }
        return null;
    }
}
