/*
 * Base class for app managers. start and stop run the onStart and onStop hooks at most once per
 * transition, and post and postDelayed run StdRunnable tasks on a per-manager HandlerThreadPoster
 * created on first use. The thread reference lives in ML and is touched only while holding its
 * lock; stop ends the thread, and a later post builds a new one. A StdRunnable runs its background
 * work and onPreComplete on that thread, then posts onComplete to the shared MAIN_THREAD_HANDLER,
 * recording the task in TaskStatsTracker.ASYNC in between.
 */
package com.ralrevio.support.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.android.TaskStatsTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.HandlerThreadPoster;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class StdManager {

    /**
     * Marks code that may run on a manager's background thread.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
    public @interface BgThread {
    }

    /**
     * Marks code that may run on the main thread.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
    public @interface MainThread {
    }

    /**
     * Shared by every manager and every StdRunnable; used only to deliver onComplete.
     */
    private static final Handler MAIN_THREAD_HANDLER = new Handler("StdManager");

    // MUST BE INITED IN CONSTRUCTOR
    private final Context mContext;

    /**
     * Guards start and stop so that repeated calls do nothing.
     */
    private boolean mStarted;

    private static class MustLock {
        HandlerThreadPoster thread;
    }

    /**
     * Lock object and holder for the thread reference; getThread and stop both synchronize on it.
     */
    private final MustLock ML = new MustLock();

    protected StdManager(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getString(int id) {
        return getContext().getString(id);
    }

    protected void post(@NonNull StdRunnable<?> runnable) {
        getThread().post(runnable);
    }

    protected void postDelayed(@NonNull StdRunnable<?> runnable, int delayMs) {
        getThread().postDelayed(runnable, delayMs);
    }

    /* package */ final void start() {
        // mStarted is set only after onStart returns, so if onStart throws, the manager stays
        // unstarted and a later start tries again.
        if (!mStarted) {
            onStart();
            mStarted = true;
        }
    }

    /* package */ final void stop() {
        if (mStarted) {
            onStop();
            mStarted = false;
        }
        // Runs even when the manager was never started, so a thread created by an early post is
        // still stopped.
        synchronized (ML) {
            if (ML.thread != null) {
                ML.thread.stop();
                ML.thread = null;
            }
        }
    }

    /**
     * Lazily creates and starts the thread, named by TAG(), and reuses it until stop clears it.
     */
    private HandlerThreadPoster getThread() {
        synchronized (ML) {
            if (ML.thread == null) {
                Log.v(TAG(), "getThread creating HandlerThreadPoster");
                ML.thread = new HandlerThreadPoster(TAG());
                ML.thread.start();
            }
            return ML.thread;
        }
    }

    public void onPoll(long upTimeMs) {
    }

    protected void onPollBg(long upTimeMs) {
    }

    protected void getSystemInfoReport(@NonNull StringBuilder sb) {
    }

    protected abstract String TAG();

    protected abstract void onStart();

    protected abstract void onStop();

    public void onAllStarted() {
    }

    public void onLowMemory(int memoryLevel) {
    }

    public static abstract class StdRunnable<T> implements Runnable {

        private final String taskId;

        /**
         * Taken when the task is created rather than when it runs, so the gap to runStartUpTimeMs
         * is the queue wait; for example, a task built at 1000 ms and run at 1250 ms waited 250
         * ms.
         */
        private final long scheduledUpTimeMs;

        public StdRunnable(String taskId) {
            scheduledUpTimeMs = TimePeriod.upTimeMs();
            this.taskId = taskId;
        }

        protected abstract T onBackground();

        protected void onPreComplete(@Nullable T result) {
        }

        protected void onComplete(@Nullable T result) {
        }

        /**
         * Declared final so subclasses cannot skip the stats bookkeeping; they implement
         * onBackground and the two completion hooks instead.
         */
        @Override
        public final void run() {
            long start = TimePeriod.upTimeMs();

            final long runStartUpTimeMs = TimePeriod.upTimeMs();

            TaskStatsTracker.ASYNC.registerTask("StdManager", taskId);
            final T result = onBackground();
            // onPreComplete runs on the same thread as onBackground, before the result is handed
            // to onComplete.
            onPreComplete(result);

            MAIN_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Deregistration happens inside the posted runnable, so the tracked span
                    // includes the wait for the handler.
                    TaskStatsTracker.ASYNC.deregisterTaskWithStartUpTimes(taskId,
                            runStartUpTimeMs,
                            scheduledUpTimeMs);
                    onComplete(result);
                }
            });

            // The logged time covers onBackground and onPreComplete only; onComplete runs later
            // through the handler.
            Log.v("StdRunnable", taskId, "took", TimePeriod.upTimeElapsedMs(start), "ms");
        }
    }

}
