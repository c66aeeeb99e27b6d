/*
 * Queues registered sync providers and syncs them one at a time on a background runnable.
 * syncAllProviders picks providers by optional filters and adds them to a pending queue, then
 * starts a run unless one is already active. The run pops providers until the queue is empty. For
 * each one it deletes local data if the provider is unauthenticated, or else syncs it, records a
 * result code and, for some successes, a last-sync time in per-app preferences. getSyncState and
 * populateCruxBoltSyncStatus report these stored values, and the protected hooks let subclasses
 * react to each run and each provider.
 */
package com.ralrevio.support.net;

import android.content.Context;

import com.ralrevio.common.android.PowerHelper;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSyncStatus.CruxBoltSyncResult;
import com.ralrevio.crux.codecs.bolt.CruxBoltSyncStatus;
import com.ralrevio.support.analytics.StdAnalyticsEvent;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.managers.StdManager;

/**
 * Syncs the registered providers one after another in the background.
 * 
 */
public class StdSyncManager extends StdManager {

    /**
     * State shared between callers and the background loop; code reads and changes it inside
     * synchronized (ML) blocks.
     */
    private static class MustLock {
        /**
         * Every provider added; addProvider does not filter duplicates.
         */
        final Array<StdSyncProvider> allProviders = new Array<>();

        /**
         * Providers waiting to sync; addUnique keeps each one at most once, and the loop takes
         * from the front.
         */
        final Array<StdSyncProvider> pendingProviders = new Array<>();

        /**
         * Provider the loop is working on, set to null when the queue runs empty.
         */
        StdSyncProvider syncingProvider;

        /**
         * True from when a run is posted until its onComplete, so only one loop runs at a time.
         */
        boolean syncing = false;
    }

    private static final String TAG = "StdSyncManager";

    private static final String KEY_LAST_SYNC_TIME_MS = "lastSyncTimeMs";

    private static final String KEY_LAST_SYNC_RESULT = "lastSyncResult";

    private final MustLock ML = new MustLock();

    private final Prefs mPrefs;

    private final Logger L;

    public StdSyncManager(Context context, String appCodeName) {
        super(context);

        // Preferences are keyed by the app code name, so managers for different apps keep separate
        // last-sync time and result.
        mPrefs = new Prefs(context, TAG + "-" + appCodeName);

        String SUFFIX = "-" + appCodeName;

        L = new Logger(TAG + SUFFIX);
    }

    public void addProvider(StdSyncProvider provider) {
        L.i("addProvider", provider);

        synchronized (ML) {
            ML.allProviders.add(provider);
        }
    }

    public void deleteAllNetworkProviderLocal() {
        Array<StdSyncProvider> allProviders;

        synchronized (ML) {
            allProviders = ML.allProviders;
        }

        for (StdSyncProvider provider : allProviders) {
            // Only providers that need network lose their local data; the others keep theirs.
            if (provider.requiresNetwork()) {
                L.i("deleteAllNetworkProviderLocal deleting", provider);
                provider.deleteAllLocal();
            }
        }
    }

    /**
     * @return -1 if sync hasn't completed successfully since install
     */
    public long getLastSyncTimeMs() {
        return mPrefs.getLong(KEY_LAST_SYNC_TIME_MS, -1);
    }

    /**
     * @return CruxBoltSyncResult
     */
    public int getLastSyncResult() {
        // Returns 0 when nothing is stored, a value the loop never writes, since it stores only 1,
        // 2 or 3.
        return mPrefs.getInt(KEY_LAST_SYNC_RESULT, 0);
    }

    /**
     * Returns 2 while a run is active, else 3 if a successful sync time is stored, else 1; a fresh
     * install with the default -1 gives 1.
     */
    public int getSyncState() {
        if (isSyncing()) {
            return 2;
        } else if (getLastSyncTimeMs() > 0) {
            return 3;
        } else {
            return 1;
        }
    }

    public StdSyncProvider getSyncingProvider() {
        synchronized (ML) {
            return ML.syncingProvider;
        }
    }

    public boolean hasAuthenticatedNetworkProviders() {
        synchronized (ML) {
            for (StdSyncProvider provider : ML.allProviders) {
                if (provider.requiresNetwork() && provider.isAuthenticated()) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isSyncing() {
        synchronized (ML) {
            return ML.syncing;
        }
    }

    public void populateCruxBoltSyncStatus(CruxBoltSyncStatus syncStatus) {
        syncStatus.setHttpSyncState(getSyncState());

        final long httpLastSucessSyncTimeMs = getLastSyncTimeMs();
        // The sync state is always set, but the result and time are copied only after a recorded
        // success, so the default -1 leaves them untouched.
        if (httpLastSucessSyncTimeMs > 0) {
            syncStatus.setHttpLastSyncResult(getLastSyncResult());
            syncStatus.setHttpLastSyncTimeMs(httpLastSucessSyncTimeMs);
        }
    }

    /**
     * A null filter skips that check, and a non-null one keeps only providers whose property
     * matches. For example (TRUE, null) queues every network provider whatever its startup flag.
     */
    public void syncAllProviders(Boolean filterOnNetwork,
            Boolean filterOnStartup) {
        L.i("syncAllProviders onlyNetwork=" + filterOnNetwork,
                "onlyStartup=" + filterOnStartup);

        synchronized (ML) {
            for (StdSyncProvider provider : ML.allProviders) {
                boolean add = true;

                if (filterOnNetwork != null
                        && filterOnNetwork != provider.requiresNetwork()) {
                    add = false;
                }

                if (filterOnStartup != null
                        && filterOnStartup != provider.isSyncOnStartup()) {
                    add = false;
                }

                if (add) {
                    if (ML.pendingProviders.addUnique(provider)) {
                        L.i("syncAllProviders added", provider);
                    } else {
                        L.i("syncAllProviders already added", provider);
                    }
                }
            }

            syncPendingProviders();
        }
    }

    private void syncPendingProviders() {
        synchronized (ML) {
            // A second loop is not started; the active one pops from the same queue, so it can
            // pick up providers just queued.
            if (ML.syncing) {
                L.w("syncPendingProviders sync already in progress");
                return;
            }

            ML.syncing = true;
        }

        post(new StdRunnable<Void>(
                TAG + "-" + "syncPendingProviders") {

            @Override
            protected Void onBackground() {
                onSyncStarted();

                while (true) {
                    StdSyncProvider syncingProvider = null;

                    synchronized (ML) {
                        // A null pop means the queue is empty and ends the loop, which leaves
                        // syncingProvider null.
                        ML.syncingProvider = ML.pendingProviders.popFirst();
                        syncingProvider = ML.syncingProvider;
                    }

                    if (syncingProvider == null) {
                        // No more providers to sync
                        break;
                    }

                    // Unauthenticated providers have their local data deleted and are skipped,
                    // with no result or time recorded.
                    if (!syncingProvider.isAuthenticated()) {
                        Log.v(TAG, "syncPendingProviders not authenticated, deleting all local plans");
                        syncingProvider.deleteAllLocal();
                        continue;
                    }

                    onProviderSyncStarted(syncingProvider);

                    final long t1 = TimePeriod.upTimeMs();
                    L.i("syncPendingProviders sync", syncingProvider);

                    boolean syncOk = syncingProvider.sync();

                    L.ie(syncOk, "syncPendingProviders sync",
                            syncingProvider, ToString.ok(syncOk),
                            "took", TimePeriod.upTimeElapsedMs(t1), "ms");

                    onProviderSyncComplete(syncingProvider);

                    // Only successes of non-startup providers update the last sync time, so
                    // startup-only successes do not change getSyncState.
                    if (syncOk && !syncingProvider.isSyncOnStartup()) {
                        mPrefs.putLong(KEY_LAST_SYNC_TIME_MS,
                                TimeInstant.nowMs());
                    }

                    final int lastSyncResult;
                    // Stores 1 on success, 3 on failure while in doze mode, otherwise 2. The value
                    // is logged, sent as an analytics event and stored, replacing the previous
                    // provider's result.
                    if (syncOk) {
                        lastSyncResult = 1;
                    } else {
                        if (PowerHelper.isDozeMode(getContext())) {
                            lastSyncResult = 3;
                        } else {
                            lastSyncResult = 2;
                        }
                    }

                    final String lastSyncResultString = CruxBoltSyncResult.toString(lastSyncResult);

                    Log.v(TAG, "syncPendingProviders lastSyncResult=" + lastSyncResultString);

                    StdAnalyticsManager.trackEvent(StdAnalyticsEvent.appCenter(TAG,
                            "SyncResult-" + TAG(), lastSyncResultString));

                    mPrefs.putInt(KEY_LAST_SYNC_RESULT, lastSyncResult);
                }

                return null;
            }

            @Override
            protected void onComplete(Void result) {
                synchronized (ML) {
                    // syncing is cleared before onSyncComplete runs, so the hook can start a new
                    // run through syncAllProviders.
                    ML.syncing = false;
                }

                onSyncComplete();
            }

        });
    }

    @Override
    protected void onStart() {
        // OVERRIDE
    }

    @Override
    protected void onStop() {
        // OVERRIDE
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    protected void onSyncStarted() {
        // OVERRIDE
    }

    protected void onSyncComplete() {
        // OVERRIDE
    }

    protected void onProviderSyncStarted(StdSyncProvider syncingProvider) {
        // OVERRIDE
    }

    protected void onProviderSyncComplete(StdSyncProvider syncingProvider) {
        // OVERRIDE
    }
}
