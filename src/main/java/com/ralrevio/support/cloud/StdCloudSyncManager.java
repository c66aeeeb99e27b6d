/*
 * Schedules and runs one-at-a-time background syncs for a cloud account, leaving the sync work
 * itself to subclasses through onSync. Cloud-id changes, network connection, onAllStarted and
 * matching broadcast intents all feed syncSoon. syncSoon debounces requests on a private handler
 * and later calls syncNowAsync. syncNowAsync checks onPreSync, claims the shared syncing flag
 * under mustLock and posts a StdRunnable: its background step calls onSync, and its completion
 * step clears the flag and hands the result to onPostSync. Per-user last sync times and fail
 * counts live in a Prefs store under prefixed keys, and static helpers take maximum update times
 * and remove matching DAOs from lists.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.support.database.StdDao;
import com.ralrevio.support.managers.StdManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StdCloudSyncManager extends StdManager {

    /**
     * The full key appends the user cloud id, so user 42 is stored under "lastSyncTimeMs-42".
     * resetLastSyncTimeMs relies on this shared prefix to find every user's entry.
     */
    private final static String KEY_LAST_SYNC_TIME_MS = "lastSyncTimeMs-"; // + userCloudId

    /**
     * Keyed by the string cloud id passed to incrementFailCount, not by the integer user cloud id.
     */
    private final static String KEY_FAIL_COUNT = "failCount-";

    private final Prefs mPrefs;

    private final Handler mSyncHandler;

    /**
     * True from the moment syncSoon posts a run until that run fires or is cancelled. It is
     * cleared in the posted runnable, in syncNowAsync and in onStop.
     */
    private final AtomicBoolean mSyncScheduled = new AtomicBoolean(false);

    /**
     * Forwards every cloud-id change to the overridable onCloudIdChanged, which by default
     * schedules a sync.
     */
    private final StdCloudIdManager.Listener mStdCloudManagerListener = new StdCloudIdManager.Listener() {

        @Override
        protected void onCloudIdChanged(boolean isLoggedOn) {
            Log.v(TAG(), "<< StdCloudManager onCloudIdChanged isLoggedOn=" + isLoggedOn);
            StdCloudSyncManager.this.onCloudIdChanged(isLoggedOn);
        }

    };

    private final NetworkIntentListener mNetworkIntentListener = new NetworkIntentListener() {

        @Override
        protected void onNetworkConnected() {
            Log.i(TAG(), "<< NetworkIntentListener onNetworkConnected");

            if (syncOnNetworkConnected()) {
                syncSoon("onNetworkConnected");

            } else {
                Log.v(TAG(), "onNetworkConnected syncOnNetworkConnected disabled");
            }
        }

    };

    /**
     * Handles the SYNC and SYNC_ALL broadcast actions, which call onSyncSoonFromAdb without and
     * with a reset of the stored sync times.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        static final String PREFIX = "com.ralrevio.support.cloud.StdCloudSyncManager.";

        private final static String SYNC = PREFIX + "SYNC";

        private final static String SYNC_ALL = PREFIX + "SYNC_ALL";

        @Override
        protected void onReceive(String action, Intent intent) {
            final String intentTag = intent.getStringExtra("tag");
            // An intent is ignored unless its "tag" extra is present and is a substring of TAG().
            // A partial tag therefore reaches every manager whose TAG() contains it.
            if ((intentTag == null) || !TAG().contains(intentTag)) return;

            Log.w(TAG(), "<< ADB", action);

            switch (action) {
                case SYNC:
                    onSyncSoonFromAdb(false);
                    break;
                case SYNC_ALL:
                    onSyncSoonFromAdb(true);
                    break;
                default:
                    Log.e(TAG(), "onReceive", action, "FAILED");
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(SYNC);
            filter.addAction(SYNC_ALL);
        }

    };

    /**
     * Integer codes 0 to 12 naming the outcome of syncing one item. This class itself only turns
     * them into text.
     */
    public static class SyncAction {

        public static final int NONE_MATCH = 0;

        public static final int PUSH_UPDATE_TIME = 1;

        public static final int PUSH_NO_FILE = 2;

        public static final int PUSH_CREATE = 3;

        public static final int PULL_UPDATE_TIME = 4;

        public static final int PULL_NO_FILE = 5;

        public static final int PULL_CREATE = 6;

        public static final int PULL_DELETION = 7;

        public static final int NONE_SKIP_DELETED = 8;

        public static final int NONE_ERROR = 9;

        public static final int PUSH_DELETION = 10;

        public static final int NONE_PULL_DISABLED = 11;

        public static final int NONE_MATCH_DELETED = 12;

        /**
         * With SOURCE retention this annotation is dropped by the compiler and has no effect at
         * run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SyncActionEnum {
        }

        public static String toString(int syncAction) {
            switch (syncAction) {
                case NONE_MATCH:
                    return "NONE_MATCH";
                case PUSH_UPDATE_TIME:
                    return "PUSH_UPDATE_TIME";
                case PUSH_NO_FILE:
                    return "PUSH_NO_FILE";
                case PUSH_CREATE:
                    return "PUSH_CREATE";
                case PULL_UPDATE_TIME:
                    return "PULL_UPDATE_TIME";
                case PULL_NO_FILE:
                    return "PULL_NO_FILE";
                case PULL_CREATE:
                    return "PULL_CREATE";
                case PULL_DELETION:
                    return "PULL_DELETION";
                case NONE_SKIP_DELETED:
                    return "NONE_SKIP_DELETED";
                case NONE_ERROR:
                    return "NONE_ERROR";
                case PUSH_DELETION:
                    return "PUSH_DELETION";
                case NONE_PULL_DISABLED:
                    return "NONE_PULL_DISABLED";
                case NONE_MATCH_DELETED:
                    return "NONE_MATCH_DELETED";
                default:
                    // For a value outside 0 to 12, such as 13, the value goes to Log.assert_ and
                    // the result is "UNKNOWN_13".
                    Log.assert_(syncAction);
                    return "UNKNOWN_" + syncAction;
            }
        }

    }

    /**
     * prefsName selects the Prefs store that holds this manager's sync times and fail counts.
     */
    protected StdCloudSyncManager(Context context, String prefsName) {
        super(context);

        mPrefs = new Prefs(context, prefsName);
        mSyncHandler = new Handler(TAG() + "-SyncHandler");
    }

    public long getLastSyncTimeMs(CloudId cloudId) {
        // A null cloudId maps to user id 0, so it shares its key with a real id of 0. A user never
        // synced reads as 0.
        final int userCloudId = cloudId != null ? cloudId.getUserCloudId() : 0;

        final String key = KEY_LAST_SYNC_TIME_MS + userCloudId;
        return mPrefs.getLong(key, 0);
    }

    /**
     * @return true if a sync is currently scheduled.
     */
    public boolean isSyncScheduled() {
        return mSyncScheduled.get();
    }

    /**
     * @return true if a sync is currently being performed.
     */
    public boolean isSyncing() {
        // Read under the same lock that syncNowAsync and the completion step use to set and clear
        // the flag.
        synchronized (mustLock) {
            return mustLock.syncing;
        }
    }

    /**
     * Called during onStart.
     */
    @Override
    protected void onStart() {
        final Context context = getContext();

        mStdCloudManagerListener.start(context);
        mNetworkIntentListener.start(context);
        mTestReceiver.start(context);
    }

    /**
     * Called during onStop.
     */
    @Override
    protected void onStop() {
        mStdCloudManagerListener.stop();
        mNetworkIntentListener.stop();
        mTestReceiver.stop();

        // Passing null removes every pending run, so a scheduled sync is dropped. A sync already
        // posted to StdRunnable is not stopped by this.
        mSyncHandler.removeCallbacksAndMessages(null);
        mSyncScheduled.set(false);
    }

    /**
     * Syncs if {@link #syncOnAllStarted()} is true.
     */
    @Override
    public void onAllStarted() {
        super.onAllStarted();

        if (syncOnAllStarted()) {
            syncSoon("onAllStarted");

        } else {
            Log.v(TAG(), "onAllStarted syncOnAllStarted disabled");
        }
    }

    public void syncSoon(final String reason) {
        syncSoon(reason, getSyncSoonDelayMs());
    }

    /**
     * Each call cancels any pending run and starts the delay again. With the default 10000 ms,
     * calls made 2 s apart produce one sync, 10 s after the last call.
     */
    public void syncSoon(final String reason, int delayMs) {
        Log.v(TAG(), "syncSoon", reason);

        mSyncHandler.removeCallbacksAndMessages(null);
        mSyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSyncScheduled.set(false);
                syncNowAsync(reason);
            }
        }, delayMs);
        mSyncScheduled.set(true);
    }

    protected NetworkInfo.State getNetworkConnectionState() {
        return mNetworkIntentListener.getState();
    }

    protected Prefs getPrefs() {
        return mPrefs;
    }

    protected int getSyncSoonDelayMs() {
        // Default debounce delay of 10 seconds. Subclasses may override it.
        return 10000;
    }

    /**
     * @return the new fail count
     */
    protected int incrementFailCount(String cloudId) {
        final String key = KEY_FAIL_COUNT + cloudId;
        // Counts up from 0 per cloud id, so the first call returns 1 and the next returns 2.
        final int failCount = mPrefs.getInt(key, 0) + 1;
        mPrefs.putInt(key, failCount);
        return failCount;
    }

    protected void onCloudIdChanged(boolean loggedOn) {
        // Runs for both log-on and log-off, since loggedOn is not checked.
        syncSoon("user login status change");
    }

    protected void onPostSync(Object data) {
    }

    /**
     * Always syncs soon.
     *
     * @param adbResetRequested if true then we should reset all the sync times.
     */
    protected void onSyncSoonFromAdb(boolean adbResetRequested) {
        Log.v(TAG(), "onSyncSoonFromAdb syncAll=" + adbResetRequested);

        if (adbResetRequested) {
            // After the reset, getLastSyncTimeMs returns 0 for every user until setLastSyncTimeMs
            // runs again.
            resetLastSyncTimeMs();
        }

        // A zero delay still goes through the handler, so the usual debouncing and scheduled flag
        // still apply.
        syncSoon("ADB-SYNC", 0);
    }

    /**
     * The details of this actual sync are sub class specific.
     */
    protected abstract Object onSync(String reason);

    /**
     * Override this to check/abort pre-conditions.
     */
    protected boolean onPreSync(String reason) {
        return true;
    }

    /**
     * Remove the last sync time for all the cloud ids.
     */
    protected void resetLastSyncTimeMs() {
        Log.v(TAG(), "resetLastSyncTimeMs");

        // Only keys that begin with the last-sync prefix are removed. Fail-count keys are kept.
        for (String key : mPrefs.keySet()) {
            if (key.startsWith(KEY_LAST_SYNC_TIME_MS)) {
                mPrefs.remove(key);
            }
        }
    }

    /**
     * A null cloudId is stored under user id 0, matching getLastSyncTimeMs.
     */
    protected void setLastSyncTimeMs(CloudId cloudId, long syncTimeMs) {
        final int userCloudId = cloudId != null ? cloudId.getUserCloudId() : 0;

        Log.v(TAG(), "setLastSyncTimeMs userCloudId=" + userCloudId, syncTimeMs);
        final String key = KEY_LAST_SYNC_TIME_MS + userCloudId;
        mPrefs.putLong(key, syncTimeMs);
    }

    /**
     * Override this to check if you want to sync.
     *
     * @return true to automatically synchronize when a new cloud ID is logged on.
     */
    protected boolean syncOnCloudLogOn() {
        return true;
    }

    /**
     * Override this to check if you want to sync.
     *
     * @return true to automatically synchronize when a new network is connected.
     */
    protected boolean syncOnNetworkConnected() {
        return true;
    }

    /**
     * Override this to check if you want to sync.
     *
     * @return true to automatically synchronize once onAllStarted.
     */
    protected boolean syncOnAllStarted() {
        return true;
    }

    private final MustLock mustLock = new MustLock();

    private static class MustLock {

        boolean syncing = false;

    }

    private void syncNowAsync(final String reason) {
        Log.v(TAG(), "syncNowAsync", reason);

        // Cancels any run queued since this one was scheduled, so those requests merge into this
        // sync.
        mSyncHandler.removeCallbacksAndMessages(null);
        mSyncScheduled.set(false);

        // The precondition is checked before the syncing flag is claimed, so an aborted sync
        // leaves the flag untouched.
        if (!onPreSync(reason)) {
            Log.v(TAG(), "syncNowAsync onPreSync aborted the sync", reason);
            return;
        }

        // Testing and setting the flag inside one lock lets only one caller start a sync. A call
        // that finds a sync running returns, and its request is dropped, not rescheduled.
        synchronized (mustLock) {
            if (mustLock.syncing) {
                Log.w(TAG(), "syncNowAsync already syncing");
                return;
            }
            mustLock.syncing = true;
        }

        // The flag is cleared only in onComplete, so it stays set until the subclass's onSync
        // result has been delivered.
        post(new StdRunnable<Object>(TAG() + "-syncNowAsync") {

            @Override
            protected Object onBackground() {
                return onSync(reason);
            }

            @Override
            protected void onComplete(Object data) {
                synchronized (mustLock) {
                    mustLock.syncing = false;
                }

                StdCloudSyncManager.this.onPostSync(data);
            }

        });
    }

    /**
     * Returns the largest update time among the seed and the list, and the seed alone for an empty
     * list. For example, seed 100 with times 50 and 200 gives 200.
     */
    protected static long getMaxUpdateAtTimeMs(long maxUpdateAtMs, List<? extends CloudObject> cloudObjects) {
        for (CloudObject cloudObject : cloudObjects) {
            long updateTimeMs = cloudObject.getUpdateTimeMs();
            if (updateTimeMs > maxUpdateAtMs) {
                maxUpdateAtMs = updateTimeMs;
            }
        }
        return maxUpdateAtMs;
    }

    /**
     * Counts both the summary's own update time and its fit-file update time. For example, seed
     * 100 with one summary at 150 and fit file at 300 gives 300.
     */
    protected static long getMaxSummaryUpdateAtTimeMs(long maxUpdateAtMs, List<CloudSummary> cloudObjects) {
        for (CloudSummary cloudObject : cloudObjects) {
            long updateTimeMs = cloudObject.getUpdateTimeMs();
            if (updateTimeMs > maxUpdateAtMs) {
                maxUpdateAtMs = updateTimeMs;
            }

            updateTimeMs = cloudObject.getFitFileUpdateTimeMs();
            if (updateTimeMs > maxUpdateAtMs) {
                maxUpdateAtMs = updateTimeMs;
            }
        }
        return maxUpdateAtMs;
    }

    /**
     * Removes every list element that has the same db id, or, when remove is a CloudDao with a
     * non-null token, the same token. Returns true if at least one element was removed.
     */
    protected static boolean remove(StdDao remove, List<? extends StdDao> daos) {

        boolean found = false;

        int dbId = remove.getDbId();
        // A non-CloudDao, or a null token, means matching falls back to db id only.
        String token = remove instanceof CloudDao ? ((CloudDao) remove).getToken() : null;

        for (Iterator<? extends StdDao> iter = daos.iterator(); iter.hasNext(); ) {
            StdDao dao = iter.next();

            if (dao.getDbId() == dbId) {
                iter.remove();
                found = true;
            } else if (token != null && dao instanceof CloudDao && token.equals(((CloudDao) dao).getToken())) {
                iter.remove();
                found = true;
            }
        }

        return found;
    }

}
