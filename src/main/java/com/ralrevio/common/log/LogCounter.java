/*
 * Counts items currently in use across threads, along with the total ever added and the highest
 * count seen, and logs them at verbose level under the given tag plus "-LogCount". increment and
 * decrement update all three under one lock and log only when the current count is a multiple of
 * limit, or is 1 after an increment; limit must not be zero.
 */
package com.ralrevio.common.log;

public class LogCounter {

    private static class MustLock {

        long total = 0;

        long current = 0;

        long max = 0;

    }

    private final MustLock ML = new MustLock();

    private final int mLimit;

    private final String TAG;

    public LogCounter(String tag, int limit) {
        this.TAG = tag + "-LogCount";
        this.mLimit = limit;
    }

    public void decrement() {
        synchronized (ML) {
            ML.current--;

            if ((ML.current % mLimit) == 0) {
                Log.v(TAG, "decrement current=" + ML.current, "max=" + ML.max, "total=" + ML.total);
            }
        }
    }

    public long getCurrent() {
        synchronized (ML) {
            return ML.current;
        }
    }

    public long getMax() {
        synchronized (ML) {
            return ML.max;
        }
    }

    public long getTotal() {
        synchronized (ML) {
            return ML.total;
        }
    }

    public void increment() {
        synchronized (ML) {
            ML.current++;
            ML.total++;

            if (ML.current > ML.max) {
                ML.max = ML.current;
            }

            // With limit 100, increments log at 1, 100 and 200, and decrements log at 100 and 0.
            if ((ML.current == 1) || ((ML.current % mLimit) == 0)) {
                Log.v(TAG, "increment current=" + ML.current, "max=" + ML.max, "total=" + ML.total);
            }
        }
    }

}
