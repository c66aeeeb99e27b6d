/*
 * Subclasses implement migrate and end it by calling migrateSuccess or migrateFailedGiveUp, both
 * of which go through complete to log the key and pass the result to the manager's callback.
 */
package com.ralrevio.support.migration;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.migration.StdMigrationManager.StdMigrationCallback;
import com.ralrevio.support.migration.StdMigrationManager.StdMigrationTaskResult;

/**
 * One data migration run by StdMigrationManager. Its key names it in the stored results, so a
 * task that has succeeded (or given up) never runs again. Tasks run one at a time, lowest
 * priority first; a task with a negative priority may run before all managers have started. Each
 * task reports its result exactly once through the callback, using the migrate* helpers.
 */
public abstract class StdMigrationTask {

    private static final String TAG = "StdMigrationTask";

    public abstract void migrate(Context context, StdMigrationCallback callback);

    public abstract boolean requiresNetwork();

    public abstract int getPriority();

    /**
     * @return the key the result is stored under; it must never change.
     */
    protected abstract String getKey();

    /**
     * @return how many times a FAILED_RETRY task is run again before giving up.
     */
    public int getMaxRetryCount() {
        // Default of three retries; a subclass overrides it for a different limit.
        return 3;
    }

    protected void migrateSuccess(StdMigrationCallback callback) {
        complete(callback, StdMigrationTaskResult.SUCCESS);
    }

    protected void migrateFailedGiveUp(StdMigrationCallback callback) {
        complete(callback, StdMigrationTaskResult.FAILED_GIVE_UP);
    }

    /**
     * The single exit point for results: getKey is read here for the log, so it must already be
     * valid when the task completes.
     */
    private void complete(StdMigrationCallback callback, StdMigrationTaskResult result) {
        Log.i(TAG, "complete", getKey(), result);
        callback.onComplete(this, result);
    }

    @Override
    public String toString() {
        // Calls both abstract methods; for example, key "x" with priority 2 prints "x
        // [priority=2]".
        return getKey() + " [priority=" + getPriority() + "]";
    }
}
