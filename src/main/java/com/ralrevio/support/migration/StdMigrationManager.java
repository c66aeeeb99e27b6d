/*
 * Runs registered migration tasks one at a time in ascending priority and stores each result in
 * Prefs, so finished tasks are not run again later. initMigration rebuilds the pending list from
 * registerTasks, dropping tasks recorded as done or out of retries. checkStartMigration then
 * chains tasks through checkStartNextMigrationTask, where each task's callback records its result
 * and picks the next one. Negative-priority tasks may run during onStart, while the rest wait for
 * onAllStarted. Tasks needing a network are skipped while offline and looked at again on
 * reconnect. Shared state lives in one lock object, and each completion is broadcast locally to
 * Listener subclasses.
 */
package com.ralrevio.support.migration;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.analytics.StdAnalyticsEvent_StdMigrationManager;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;

import java.util.Comparator;
import java.util.Iterator;

public abstract class StdMigrationManager extends StdManager {

    private static final String TAG = "StdMigrationManager";
    private static StdMigrationManager sInstance;

    /**
     *   SUCCESS - is saved to Prefs and StdAnalyticsEvent_StdMigrationManager sent
     *   FAILED_RETRY - is saved to Prefs and StdAnalyticsEvent_StdMigrationManager sent
     *     and may be retried
     *   FAILED_GIVE_UP -  is saved to Prefs and StdAnalyticsEvent_StdMigrationManager sent
     *   SKIP - is saved to Prefs but no StdAnalyticsEvent_StdMigrationManager is sent,
     *     as the task may be run again (and again).
     */
    public static enum StdMigrationTaskResult {
        SUCCESS(0), 
        FAILED_RETRY(1), 
        FAILED_GIVE_UP(2),
        SKIP(3);

        /**
         * Cached because values() builds a new array on every call, and fromCode loops over it.
         */
        public static final StdMigrationTaskResult[] VALUES = values();

        /**
         * Stored in Prefs under the task key and read back on later runs, so existing codes must
         * not change.
         */
        private final int code;

        StdMigrationTaskResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return toString(this);
        }

        public static String toString(StdMigrationTaskResult result) {
            switch (result) {
                case SUCCESS:
                    return "SUCCESS";

                case FAILED_RETRY:
                    return "FAILED_RETRY";

                case FAILED_GIVE_UP:
                    return "FAILED_GIVE_UP";

                case SKIP:
                    return "SKIP";

                default:
                    Log.assert_(result);
                    return "UNKNOWN_" + result;
            }
        }

        /**
         * An unknown code yields null, which initMigration treats as never run. For example, a
         * stored 7 means the task runs again.
         */
        public static StdMigrationTaskResult fromCode(int code) {
            for (StdMigrationTaskResult result : VALUES) {
                if (result.code == code) {
                    return result;
                }
            }

            return null;
        }

        /**
         * @return return true if the result should result in a StdAnalyticsEvent.
         */
        public static boolean shouldTrackEvent(StdMigrationTaskResult result) {
            switch (result) {
                case SUCCESS:
                case FAILED_RETRY:
                case FAILED_GIVE_UP:
                    return true;

                case SKIP:
                    return false;

                default:
                    Log.assert_(result);
                    return true;
            }
        }
    }

    /**
     * Subclasses override onMigrationTaskComplete to hear of each finished task; onReceive and
     * populateFilter are final so the action and the extra name stay fixed.
     */
    public static abstract class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdMigrationManager.";

        private static final String MIGRATION_TASK_COMPLETE = PREFIX + "MIGRATION_TASK_COMPLETE";

        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case MIGRATION_TASK_COMPLETE: {
                    String migrationTaskKey = intent.getStringExtra("migrationTaskKey");
                    // A broadcast without the key is logged and dropped.
                    if (migrationTaskKey == null) {
                        Log.e(TAG, "onReceive no migrationTaskKey");
                        return;
                    }
                    onMigrationTaskComplete(migrationTaskKey);
                    break;
                }
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(MIGRATION_TASK_COMPLETE);
        }

        /**
         * Sent from checkStartNextMigrationTask after the result has been handed to Prefs.
         */
        private static synchronized void notifyMigrationTaskComplete(Context appContext, String migrationTaskKey) {
            Intent intent = new Intent(MIGRATION_TASK_COMPLETE);
            intent.putExtra("migrationTaskKey", migrationTaskKey); // String
            sendLocalBroadcast(appContext, intent);
        }

        protected void onMigrationTaskComplete(String migrationTaskKey) {
        }
    }

    /**
     * Every read and write of these fields happens inside synchronized (state).
     */
    private final static class MustLock {
        // Non-negative priority migrations only run once the app is fully running [StdManager.onAllStarted]
        boolean allStarted;
        /**
         * Set by checkStartMigration and cleared when no task can run or on onStop; guards against
         * two chains at once.
         */
        boolean running;
        /**
         * Pending tasks, sorted by priority in initMigration; each finished task is removed and
         * not added back until initMigration runs again.
         */
        final Array<StdMigrationTask> tasks = new Array<>();
    }

    private final MustLock state = new MustLock();

    /**
     * A reconnect restarts the scan, so tasks skipped for lack of network get another chance.
     */
    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {
        @Override
        protected void onNetworkConnected() {
            Log.i(TAG, "<< NetworkIntentListener onNetworkConnected");
            checkStartMigration();
        }
    };

    /**
     * Test receiver
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        private static final String PREFIX = "com.ralrevio.support.migration.StdMigrationManager.";

        // For testing.
        private static final String MIGRATE_ALL = PREFIX + "MIGRATE_ALL";
        private static final String CLEAR_PARSE_USER_ID = PREFIX + "CLEAR_PARSE_USER_ID";
        private static final String RERUN = PREFIX + "RERUN";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);
            // Test commands are only honoured in debuggable builds.
            if (!AppEnv.isDebug(StdMigrationManager.this.getContext())) {
                return;
            }
            switch (action) {
                case MIGRATE_ALL: {
                    // Wipes every stored result and retry count and re-registers, so every task
                    // runs again. Refused while running.
                    if (isRunning()) {
                        Log.e(TAG, "onReceive cannot MIGRATE_ALL, busy");
                    } else {
                        mPrefs.clearAll();
                        initMigration();
                        checkStartMigration();
                    }
                    break;
                }
                case RERUN: {
                    String key = intent.getStringExtra("key");
                    if (key == null) {
                        Log.e(TAG, "onReceive invalid key");
                    } else {
                        rerunMigrationTasks(key);
                    }
                    break;
                }
            }
        }

        protected void populateFilter(IntentFilter filter) {
            filter.addAction(MIGRATE_ALL);
            filter.addAction(CLEAR_PARSE_USER_ID);
            filter.addAction(RERUN);
        }
    };

    public interface StdMigrationCallback {
        void onComplete(StdMigrationTask migrationTask, StdMigrationTaskResult result);
    }

    /**
     * Holds each task's result code under its key and the FAILED_RETRY count under key plus
     * "-retry".
     */
    protected final Prefs mPrefs;

    public StdMigrationManager(Context appContext) {
        super(appContext);

        mPrefs = getPrefs(appContext);

        // Calls the abstract registerTasks from the constructor, before a subclass constructor
        // body has run, so registerTasks must not depend on fields that body sets.
        initMigration();
    }

    public StdMigrationTaskResult getStdMigrationTaskResult(String key) {
        int code = mPrefs.getInt(key, -1);
        // -1 marks an absent key; null means never run or an unknown code.
        return code == -1 ? null : StdMigrationTaskResult.fromCode(code);
    }

    public boolean isRunning() {
        synchronized (state) {
            return state.running;
        }
    }

    @Override
    public void onAllStarted() {
        Log.i(TAG, "onAllStarted");
        super.onAllStarted();
        // The flag is set under the lock before scanning. If a chain is already running, it will
        // see the flag when it picks its next task.
        synchronized (state) {
            state.allStarted = true;
            checkStartMigration();
        }
    }

    protected abstract void registerTasks(Array<StdMigrationTask> tasks);

    /**
     * Only the result keys are removed; the "-retry" counters stay, so a task failing with
     * FAILED_RETRY again counts on from its old total.
     */
    public void rerunMigrationTasks(String... keys) {
        for (String key : keys) {
            mPrefs.remove(key);
        }
        initMigration();
        checkStartMigration();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");
        Context appContext = getContext();
        mNetworkIntentListener.start(appContext);
        mTestReceiver.start(appContext);
        // allStarted is false here, so only negative-priority tasks can start. The check below
        // expects them to call back before migrate returns.
        checkStartMigration();

        if (isRunning()) {  // Should not happen.
            Log.assert_("A task with negative priority has started an async task");
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        mNetworkIntentListener.stop();
        mTestReceiver.stop();
        synchronized (state) {
            state.allStarted = false;
            state.running = false;
            state.tasks.clear();
        }
    }

    /**
     * Only the first caller starts a chain; others return while running is true.
     */
    private void checkStartMigration() {
        synchronized (state) {
            if (state.running) {
                Log.i(TAG, "checkStartMigration already running");
            } else {
                state.running = true;
                checkStartNextMigrationTask(null, null);
            }
        }
    }

    /**
     * With null arguments it only picks a task. With a finished task it first removes it, records
     * its result and notifies listeners. Java monitors are reentrant, so a task that calls back
     * inside migrate recurses here while still holding the lock.
     */
    private void checkStartNextMigrationTask(StdMigrationTask lastMigrationTask,
                                             StdMigrationTaskResult migrationTaskResult) {
        Log.i(TAG, "checkStartNextMigrationTask", lastMigrationTask, migrationTaskResult);

        synchronized (state) {
            if (lastMigrationTask != null) {
                state.tasks.remove(lastMigrationTask);

                String taskKey = lastMigrationTask.getKey();
                mPrefs.putInt(taskKey, migrationTaskResult.getCode());

                // For example, a second FAILED_RETRY moves "K-retry" from 1 to 2.
                if (migrationTaskResult == StdMigrationTaskResult.FAILED_RETRY) {
                    String retryCount_key = getRetryCountKey(lastMigrationTask);
                    int retryCount = mPrefs.getInt(retryCount_key, 0);
                    mPrefs.putInt(retryCount_key, retryCount+1);
                }

                Listener.notifyMigrationTaskComplete(getContext() ,taskKey);
            }

            //////////////////////////////////////////////////////////////////////////////////////
            // Find next task
            //////////////////////////////////////////////////////////////////////////////////////

            Context appContext = getContext();
            StdMigrationTask nextMigrationTask = null;
            // Network is checked once per scan, not once per task.
            boolean networkAvailable = NetworkChecker.isNetworkAvailable(appContext);
            for (StdMigrationTask migrationTask : state.tasks) {
                // The list is sorted, so the first eligible task has the lowest priority value.
                // For example, with priorities -1, 0 and 1 before onAllStarted, only -1 may run.
                if (state.allStarted || migrationTask.getPriority() < 0) {
                    if (migrationTask.requiresNetwork() && !networkAvailable) {
                        Log.i(TAG, "checkStartNextMigrationTask skipping (network)", migrationTask);
                    } else {
                        nextMigrationTask = migrationTask;
                        break;
                    }
                } else {
                    // We are still starting (not allStarted) but this is a non-negative priority task.
                    Log.i(TAG, "checkStartNextMigrationTask skipping (priority)", migrationTask);
                }
            }

            if (nextMigrationTask == null) {
                int remaining = state.tasks.size();
                Log.i(TAG, "checkStartNextMigrationTask no task can be run", remaining, "tasks remaining");
                // remaining counts tasks skipped for priority or network as well as any never
                // reached.
                state.running = false;
                onMigrationComplete(remaining);
            } else {
                Log.i(TAG, ">> StdMigrationTask migrate in checkStartNextMigrationTask", nextMigrationTask);
                nextMigrationTask.migrate(appContext, new StdMigrationCallback() {
                    @Override
                    public void onComplete(StdMigrationTask migrationTask, StdMigrationTaskResult result) {
                        Log.i(TAG, "<< StdMigrationTask migrate onComplete in checkStartNextMigrationTask", migrationTask);
                        // The result is recorded and the next task chosen before the analytics
                        // event; SKIP results send no event.
                        checkStartNextMigrationTask(migrationTask, result);
                        if (StdMigrationTaskResult.shouldTrackEvent(result)) {
                            StdAnalyticsManager.trackEvent(new StdAnalyticsEvent_StdMigrationManager(migrationTask.getKey(), result));
                        }
                    }
                });
                // Fires after migrate returns, so for a task that completes inside migrate it
                // comes after that task and any following ones have already been handled.
                onMigrationTaskStarted(nextMigrationTask);
            }
        }
    }

    protected void onMigrationTaskStarted(StdMigrationTask migrationTask) {
    }

    protected void onMigrationComplete(int remaining) {
    }

    private void initMigration() {
        synchronized (state) {

            // Rebuilt from scratch, so calling this again re-adds every registered task not yet
            // done.
            state.tasks.clear();

            registerTasks(state.tasks);

            Iterator<StdMigrationTask> iter = state.tasks.iterator();

            while (iter.hasNext()) {
                StdMigrationTask migrationTask = iter.next();
                String key = migrationTask.getKey();

                StdMigrationTaskResult result = getStdMigrationTaskResult(key);
                if (result == null) {
                    // keep as not yet run
                } else {
                    Log.i(TAG, "initMigration", migrationTask, result);
                    switch (result) {
                        case SUCCESS:
                        case FAILED_GIVE_UP:
                            // remove from tasks (we never try to rerun these)
                            iter.remove();
                            break;

                        // maxRetries 0 means no retry. Otherwise a task is given up once its count
                        // exceeds the maximum. With maximum 2, counts 1 and 2 keep it, so it can
                        // run up to three times; count 3 writes FAILED_GIVE_UP and drops it.
                        case FAILED_RETRY:
                            int maxRetries = migrationTask.getMaxRetryCount();
                            int retryCount = mPrefs.getInt(getRetryCountKey(migrationTask), 0);
                            if (maxRetries == 0 || retryCount > maxRetries) {
                                Log.w(TAG, "initMigration no more retries ", key, retryCount, maxRetries);
                                mPrefs.putInt(key, StdMigrationTaskResult.FAILED_GIVE_UP.getCode());
                                iter.remove();
                            }
                            break;
                        // SKIP tasks stay pending and run again.
                        case SKIP:
                            // keep as not yet run
                            break;
                    }
                }
            }

            // The subtraction orders lower values first; for example, -1 sorts before 0, and 0
            // before 1.
            state.tasks.sortKeepDups(new Comparator<StdMigrationTask>() {
                @Override
                public int compare(StdMigrationTask lhs, StdMigrationTask rhs) {
                    // lowest priority value first
                    return lhs.getPriority() - rhs.getPriority();
                }
            });
        }
    }

    public synchronized static StdMigrationManager get() {
        // Looked up once from StdApp and cached.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdMigrationManager.class);
        }
        return sInstance;
    }

    private static Prefs getPrefs(Context appContext) {
        // A store named after TAG, separate from other Prefs.
        return new Prefs(appContext, TAG);
    }

    private static String getRetryCountKey(StdMigrationTask migrationTask) {
        // For example, "StdMigrationTask_CloudWorkoutUpload-retry".
        return migrationTask.getKey() + "-retry";
    }

}
