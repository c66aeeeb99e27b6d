/*
 * Owns one android.os.HandlerThread and its handler, both made by start and dropped by stop under
 * mLock. post, postDelayed and startPolling therefore work only between those calls and return
 * false or log outside them. Polling is a single self-rescheduling runnable on that thread that
 * calls the overridable onPoll; stop ends it by zeroing mPollTimeMs. The poster can be started
 * again after stop, which makes a new thread and handler.
 */
package com.ralrevio.common.threading;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

/**
 * A worker thread with a looper (android.os.HandlerThread) to post work to, and optionally a poll:
 * after startPolling, onPoll runs on the thread every poll period. Posts made before start or
 * after stop are dropped (and logged).
 */
public class HandlerThreadPoster {

    @NonNull
    private final String mName;

    private final int mPriority;

    private final Object mLock = new Object();

    @Nullable
    private HandlerThread mThread;

    @Nullable
    private android.os.Handler mHandler;

    /**
     * Zero or less means no polling; the poll runnable checks this before each reschedule.
     */
    private int mPollTimeMs;

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mLock) {
                // A run already taken off the queue when stop ran finds mHandler null or the poll
                // time zeroed and ends here without calling onPoll.
                if (mHandler == null || mPollTimeMs <= 0) {
                    return;
                }
                // Rescheduled under the lock and before onPoll, while onPoll runs outside it, so a
                // slow onPoll never blocks posts or stop from other threads.
                mHandler.postDelayed(this, mPollTimeMs);
            }
            onPoll(TimePeriod.upTimeMs());
        }
    };

    public HandlerThreadPoster(@NonNull String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * @param priority an android.os.Process thread priority (e.g. 10, THREAD_PRIORITY_BACKGROUND)
     */
    public HandlerThreadPoster(@NonNull String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    /**
     * Starts the thread; does nothing if already started.
     *
     * @return itself for convenience
     */
    @NonNull
    public HandlerThreadPoster start() {
        synchronized (mLock) {
            if (mThread == null) {
                mThread = new HandlerThread(mName, mPriority);
                // A daemon, so a poster nobody stopped never keeps the process from ending.
                mThread.setDaemon(true);
                mThread.start();
                // HandlerThread.getLooper waits until the new thread has prepared its looper, so
                // the handler is ready once start returns.
                mHandler = new android.os.Handler(mThread.getLooper());
            }
        }
        return this;
    }

    /**
     * Runs onPoll on the thread every pollTimeMs, the first one period from now. The thread must
     * be started.
     */
    public void startPolling(int pollTimeMs) {
        synchronized (mLock) {
            if (mHandler == null) {
                Log.e(mName, "startPolling not started");
                return;
            }
            mPollTimeMs = pollTimeMs;
            // Removed first so calling startPolling again replaces the poll rather than running
            // two. A pollTimeMs of 0 or less posts one run at once that returns without polling.
            mHandler.removeCallbacks(mPollRunnable);
            mHandler.postDelayed(mPollRunnable, pollTimeMs);
        }
    }

    /**
     * Called on the thread every poll period after startPolling, with the uptime in ms.
     */
    protected void onPoll(long upTimeMs) {
    }

    /**
     * Stops polling and ends the thread once the work already queued is done.
     */
    public void stop() {
        synchronized (mLock) {
            mPollTimeMs = 0;
            if (mHandler != null) {
                mHandler.removeCallbacks(mPollRunnable);
            }
            if (mThread != null) {
                // quitSafely lets messages already due run, but drops those posted with a delay
                // still in the future, including the next poll.
                mThread.quitSafely();
            }
            mThread = null;
            mHandler = null;
        }
    }

    public boolean post(@NonNull Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public boolean postDelayed(@NonNull Runnable runnable, long delayMs) {
        synchronized (mLock) {
            if (mHandler == null) {
                Log.e(mName, "post not started, dropped", runnable);
                return false;
            }
            // Gives false also when the looper is quitting.
            return mHandler.postDelayed(runnable, delayMs);
        }
    }

    /**
     * @return the thread's handler, or null when not started
     */
    @Nullable
    public android.os.Handler getHandler() {
        // A handler kept from before stop still points at the quit looper, and posts through it
        // then return false.
        synchronized (mLock) {
            return mHandler;
        }
    }

    /**
     * @return the thread's looper, or null when not started
     */
    @Nullable
    public Looper getLooper() {
        synchronized (mLock) {
            return mThread == null ? null : mThread.getLooper();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "HandlerThreadPoster[" + mName + "]";
    }
}
