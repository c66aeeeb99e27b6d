/*
 * Runs onPoll periodically by posting one runnable to a handler on the chosen looper, which
 * reposts itself each time while mPolling is true. mLock guards the period, the polling flag and
 * the counters. start, stop, restart and setPollTimeMs can therefore come from any thread while
 * the runnable reads them on the looper's thread. Every poller is registered in the static
 * sPollers map at construction, and dumpStats reads that map to report them all.
 */
package com.ralrevio.common.threading;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimePeriod;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Calls onPoll every poll period on a looper's thread (the main thread unless a looper is given)
 * while started. The poll count counts the polls since start (or resetPollCount); it goes up just
 * before each onPoll, so the first poll sees 1. Start, stop and the rest may be called from any
 * thread.
 */
public abstract class Poller {

    /**
     * Every poller made, for dumpStats. Weak, so pollers that are dropped go away.
     */
    private static final Map<Poller, Boolean> sPollers = Collections.synchronizedMap(new WeakHashMap<Poller, Boolean>());

    @NonNull
    private final String mName;

    @NonNull
    private final android.os.Handler mHandler;

    private final Object mLock = new Object();

    private int mPollTimeMs;

    private boolean mPolling;

    /**
     * Reset to 0 by start and resetPollCount; stop leaves it, so it still shows the last run's
     * count.
     */
    private long mPollCount;

    /**
     * Never reset: counts polls across every start, for dumpStats.
     */
    private long mTotalPollCount;

    /**
     * 0 until the first poll, which dumpStats prints as -.
     */
    private long mLastPollUpTimeMs;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLock) {
                // Covers a run already being dispatched when stop removed the pending callbacks.
                if (!mPolling) {
                    return;
                }
                mPollCount++;
                mTotalPollCount++;
                mLastPollUpTimeMs = TimePeriod.upTimeMs();
                // Scheduled before onPoll, so a stop() from inside onPoll cancels the next poll.
                mHandler.postDelayed(this, mPollTimeMs);
            }
            onPoll();
        }
    };

    public Poller(int pollTimeMs, @NonNull String name) {
        this(pollTimeMs, Looper.getMainLooper(), name);
    }

    public Poller(int pollTimeMs, @NonNull Looper looper, @NonNull String name) {
        mPollTimeMs = pollTimeMs;
        mName = name;
        mHandler = new android.os.Handler(looper);
        // While a poll is queued, the posted runnable, an inner class holding this poller, keeps
        // it reachable, so it stays in the weak map while polling.
        sPollers.put(this, Boolean.TRUE);
    }

    /**
     * Called on the looper's thread once per poll period while polling.
     */
    protected abstract void onPoll();

    /**
     * Starts polling, the first poll one period from now. Does nothing if already polling.
     */
    public void start() {
        start(false);
    }

    /**
     * Starts polling with the poll count at zero; with pollNow the first poll is posted at once,
     * else one period from now. Does nothing if already polling.
     */
    public void start(boolean pollNow) {
        synchronized (mLock) {
            if (mPolling) {
                return;
            }
            mPolling = true;
            mPollCount = 0;
            if (pollNow) {
                // Posted rather than run here, so onPoll still happens on the looper's thread and
                // outside this lock; the first poll then sees a count of 1.
                mHandler.post(mPollRunnable);
            } else {
                mHandler.postDelayed(mPollRunnable, mPollTimeMs);
            }
        }
    }

    public void stop() {
        synchronized (mLock) {
            mPolling = false;
            mHandler.removeCallbacks(mPollRunnable);
        }
    }

    /**
     * Stops and starts again, so the count starts from zero and the next poll is a full period
     * away.
     */
    public void restart() {
        restart(false);
    }

    public void restart(boolean pollNow) {
        synchronized (mLock) {
            // synchronized is reentrant, so stop and start take mLock again inside this block;
            // holding it throughout means no other thread sees the poller stopped between the two.
            stop();
            start(pollNow);
        }
    }

    public boolean isPolling() {
        synchronized (mLock) {
            return mPolling;
        }
    }

    /**
     * Sets the poll period; a running poller moves its next poll to one new period from now.
     */
    public void setPollTimeMs(int pollTimeMs) {
        synchronized (mLock) {
            // While stopped, the new period is only stored, and the next start uses it.
            mPollTimeMs = pollTimeMs;
            if (mPolling) {
                mHandler.removeCallbacks(mPollRunnable);
                mHandler.postDelayed(mPollRunnable, mPollTimeMs);
            }
        }
    }

    /**
     * Polls since start or the last resetPollCount.
     */
    public long getPollCount() {
        synchronized (mLock) {
            return mPollCount;
        }
    }

    /**
     * The poll count as the time it spans: count × period, in ms.
     */
    public long getPollCountMs() {
        synchronized (mLock) {
            // Uses the current period for every poll counted, even if the period changed during
            // the run; e.g. 30 polls at 2000 ms give 60000 ms, and 60 s from getPollCountSec.
            return mPollCount * mPollTimeMs;
        }
    }

    /**
     * The poll count as the time it spans, in whole seconds.
     */
    public long getPollCountSec() {
        return getPollCountMs() / 1000;
    }

    public void resetPollCount() {
        synchronized (mLock) {
            mPollCount = 0;
        }
    }

    /**
     * Appends one line per poller: name, period, polling or not, polls in all, and the time since
     * the last poll.
     */
    public static void dumpStats(@NonNull StringBuilder sb) {
        Poller[] pollers;
        // A synchronizedMap must be locked by hand while iterated, so the keys are copied under
        // its lock and each poller is then read under its own lock, one at a time.
        synchronized (sPollers) {
            pollers = sPollers.keySet().toArray(new Poller[0]);
        }
        // E.g. a line could read sync,1000,true,42,350.
        sb.append("Name,PeriodMs,Polling,Polls,SinceLastPollMs\n");
        for (Poller poller : pollers) {
            synchronized (poller.mLock) {
                sb.append(poller.mName).append(',')
                        .append(poller.mPollTimeMs).append(',')
                        .append(poller.mPolling).append(',')
                        .append(poller.mTotalPollCount).append(',')
                        .append(poller.mLastPollUpTimeMs == 0 ? "-"
                                : String.valueOf(TimePeriod.upTimeElapsedMs(poller.mLastPollUpTimeMs)))
                        .append('\n');
            }
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "Poller[" + mName + "]";
    }
}
