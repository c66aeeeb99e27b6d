/*
 * Runs one background job per instance. start checks that it is the first call, records the
 * schedule time and queues a runnable on a shared cached pool. That runnable registers the task
 * with TaskStatsTracker and calls onBackground; deliver then posts the result to the main looper,
 * where the task is deregistered with its elapsed times and onComplete is called. The pool and
 * main handler are static and shared by every task. A RuntimeException from onBackground becomes
 * onComplete(null, true).
 */
package com.ralrevio.common.android;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background task that does not build on android.os.AsyncTask: onBackground runs on a pooled
 * worker thread, then onComplete on the main thread. Each task runs once. Runs are counted in
 * TaskStatsTracker.ASYNC under "parentTag-taskName", like AsyncTask.
 */
public abstract class AsyncTaskV2<Params, Progress, Result> {

    private static final String TAG = "AsyncTaskV2";

    /**
     * A cached pool makes a new thread whenever all are busy, so tasks never queue behind one
     * another; idle threads are reused.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Daemons, so idle pool threads never keep the process from ending.
            Thread thread = new Thread(r, "AsyncTaskV2-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Bound to the main looper when the class loads, so deliveries reach the main thread whichever
     * thread started the task.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    private final String mParentTag;

    @NonNull
    private final String mTaskName;

    @NonNull
    private final String mTag;

    /**
     * Guards start: compareAndSet lets only one caller through, even when two threads start the
     * task at once.
     */
    private final AtomicBoolean mStarted = new AtomicBoolean(false);

    public AsyncTaskV2(@NonNull String parentTag, @NonNull String taskName) {
        mParentTag = parentTag;
        mTaskName = taskName;
        // Example: parent "Sync" and task "upload" give "Sync-upload", the key used by the tracker
        // and the logs.
        mTag = parentTag + "-" + taskName;
    }

    /**
     * Runs on a worker thread.
     */
    @Nullable
    @WorkerThread
    public abstract Result onBackground(@NonNull Params... params);

    /**
     * Runs on the main thread after onBackground; cancelled is true (and result null) when
     * onBackground did not run to its end because it threw.
     */
    @MainThread
    public void onComplete(@Nullable Result result, boolean cancelled) {
    }

    /**
     * Starts the task.
     *
     * @throws IllegalStateException if it was started before
     * @return itself for convenience
     */
    @SafeVarargs
    @NonNull
    public final AsyncTaskV2<Params, Progress, Result> start(final Params... params) {
        if (!mStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("AsyncTaskV2 already started " + mTag);
        }
        Log.v(mParentTag, ">> AsyncTaskV2", mTaskName, "start");
        // Taken before queuing, so the total time reported later includes any wait for a pool
        // thread.
        final long scheduledMs = TimePeriod.upTimeMs();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final long runStartMs = TimePeriod.upTimeMs();
                TaskStatsTracker.ASYNC.registerTask(TAG, mTag);
                Result result;
                try {
                    result = onBackground(params);
                } catch (RuntimeException e) {
                    Log.e(mParentTag, "AsyncTaskV2", mTaskName, "onBackground exception", e);
                    e.printStackTrace();
                    deliver(null, true, scheduledMs, runStartMs);
                    return;
                }
                deliver(result, false, scheduledMs, runStartMs);
            }
        });
        return this;
    }

    private void deliver(final Result result, final boolean cancelled, final long scheduledMs,
            final long runStartMs) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                long now = TimePeriod.upTimeMs();
                // Both times end when this runs on the main thread, so they include the wait for
                // the main looper. The run time counts from onBackground's start, and the total
                // counts from start.
                TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(mTag, now - runStartMs, now - scheduledMs);
                // The logged time is taken before onComplete runs, so it is the run time passed to
                // the tracker.
                Log.v(mParentTag, "<< AsyncTaskV2", mTaskName, "onComplete took", (now - runStartMs) + "ms");
                onComplete(result, cancelled);
            }
        });
    }

    @NonNull
    @Override
    public String toString() {
        return "AsyncTaskV2[" + mTag + "]";
    }
}
