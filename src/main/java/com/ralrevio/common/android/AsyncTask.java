package com.ralrevio.common.android;

import android.annotation.SuppressLint;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogCounter;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.ThreadChecker;

/**
 * An extended android.os.AsyncTask with enhanced logging.
 * 
 * (Do not uses the regular android.os.AsyncTask!)
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    private static final String TAG = "AsyncTask";

    private static final LogCounter sLogCounter = new LogCounter(TAG, 20);

    private final String mParentTag;

    private final String mTaskName;

    private final String mTag;

    private final Handler mHandler = Handler.main(TAG);
    
    private long mScheduledStartTimeMs;
    
    private long mRunStartTimeMs;

    /**
     * mTag joins both names, e.g. "Sync" and "Upload" give "Sync-Upload". It is the stats id, so
     * tasks with the same pair share one entry.
     */
    public AsyncTask(@NonNull String parentTag, @NonNull String taskName) {
        mParentTag = parentTag;
        mTaskName = taskName;
        mTag = mParentTag + "-" + mTaskName;
    }

    /**
     * Starts the task in parallel with any other currently running tasks.
     * 
     * @throws IllegalStateException
     *             if the task is already running and/or was previously executed
     * @return itself for convenience
     */
    @SuppressLint("NewApi")
    @MainThread
    public final AsyncTask<Params, Progress, Result> start(final Params ... params) {
        Log.v(mParentTag, ">> AsyncTask", mTaskName, "start");
        
        // Recorded before any posting, so the wait logged in doInBackground includes time spent
        // queued on the main thread.
        mScheduledStartTimeMs = TimePeriod.upTimeMs();
        
        // Off the main thread the start is posted, so this returns before the task is queued. An
        // IllegalStateException from a repeated start is then thrown on the main thread, not to
        // the caller.
        if (ThreadChecker.isOnMainThread()) {
            // THREAD_POOL_EXECUTOR lets this task run alongside others, unlike startSerial.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            Log.w(TAG, "start posting executeOnExecutor to main thread", mTaskName);
            mHandler.post(new Runnable() { @Override public void run() {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params); 
            }});
        }
        return this;
    }

    /**
     * Starts the task in serial with any other currently running tasks.
     * 
     * @throws IllegalStateException
     *             if the task is already running and/or was previously executed
     * @return itself for convenience
     */
    @MainThread
    public final AsyncTask<Params, Progress, Result> startSerial(final Params ... params) {
        Log.v(mParentTag, ">> AsyncTask", mTaskName, "start");
        
        mScheduledStartTimeMs = TimePeriod.upTimeMs();
        
        if (ThreadChecker.isOnMainThread()) {
            // execute uses the framework's serial executor, so tasks started this way run one at a
            // time.
            execute(params);
        } else {
            Log.w(TAG, "start posting execute to main thread", mTaskName);
            mHandler.post(new Runnable() { @Override public void run() {
                execute(params); 
            }});
        }
        return this;
    }
   
    @NonNull
    protected final String TAG() { // combined parent tag and task name
        return mTag;
    }

    /**
     * Method called on a background thread to perform operations.
     * 
     * @param params
     *            params passed in start
     * @return result to be delivered to the main thread
     */
    @Nullable
    @WorkerThread
    protected abstract Result onBackground(@NonNull Params ... params);
    
    /**
     * Method called on the main thread on completion.
     * <p>
     * If the task itself was cancelled then onComplete is called with cancelled is true.
     * 
     * @param result
     *            result returned from onBackground
     */
    @MainThread
    protected void onComplete(@Nullable Result result, boolean cancelled) {
    }
    
    //
    // android.os.AsyncTask
    //
    @SuppressWarnings("unchecked")

    @Nullable
    @Override
    protected final Result doInBackground(Params ... params) { // final
        mRunStartTimeMs = TimePeriod.upTimeMs();
        // The wait is the gap from start or startSerial until a worker thread picks up the task.
        long waitedMs = mRunStartTimeMs - mScheduledStartTimeMs;
        Log.v(mParentTag, "<< AsyncTask", mTaskName, "onBackground waited", waitedMs + "ms");
        
        sLogCounter.increment();
        
        // Registered under mTag with type "AsyncTask". onPostExecute or onCancelled deregisters
        // the same id.
        TaskStatsTracker.ASYNC.registerTask(TAG, mTag);
        return onBackground(params);
    }

    @Override
    protected final void onCancelled(@Nullable Result result) { 
        // called after doInBackground completed 
        if (mScheduledStartTimeMs == 0)
            Log.assert_("Must be started with start/startSerial");
        
        long now = TimePeriod.upTimeMs();
        long runElapsedMs = now - mRunStartTimeMs;
        long scheduledElapsedMs = now - mScheduledStartTimeMs;
        Log.v(mParentTag, "<< AsyncTask", mTaskName, "onComplete (cancelled) waited", 
                (mRunStartTimeMs - mScheduledStartTimeMs) + " took " + runElapsedMs + "ms");
        
        TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(mTag, runElapsedMs, scheduledElapsedMs);
        
        // Subclasses get exactly one onComplete per run, and the cancelled flag tells the two
        // paths apart.
        onComplete(result, true);
    }
    
    @Override
    protected final void onPostExecute(@Nullable Result result) { 
        // called after doInBackground completed 
        if (mScheduledStartTimeMs == 0)
            Log.assert_("Must be started with start/startSerial");
        
        long now = TimePeriod.upTimeMs();
        long runElapsedMs = now - mRunStartTimeMs;
        long scheduledElapsedMs = now - mScheduledStartTimeMs;
        Log.v(mParentTag, "<< AsyncTask", mTaskName, "onComplete waited", 
                (mRunStartTimeMs - mScheduledStartTimeMs) + " took " + runElapsedMs + "ms");
        
        TaskStatsTracker.ASYNC.deregisterTaskWithElapsedTimes(mTag, runElapsedMs, scheduledElapsedMs);
        
        onComplete(result, false);
    }
    
}
