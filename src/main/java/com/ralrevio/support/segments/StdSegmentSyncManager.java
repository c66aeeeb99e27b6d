/*
 * Keeps a registry of segment providers and syncs queued providers one at a time in a posted task,
 * announcing progress through local broadcasts. Callers register providers with addProvider, then
 * syncProvider or syncAllProviders put providers on a pending queue with addUnique and start the
 * task unless one is already running. The task pops providers in order until the queue is empty,
 * deleting local data for unauthenticated ones and syncing the rest, and stores the wall-clock
 * time of each successful provider sync in preferences. All shared state lives in one SyncState
 * object, which also serves as the lock for every access to it.
 */
package com.ralrevio.support.segments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdManager;

import java.util.ArrayList;
import java.util.List;

public class StdSegmentSyncManager extends StdManager {
    
    /**
     * Shared mutable state; every shown read or write of its fields happens while synchronized on
     * this object, both in the public methods and inside the posted task.
     */
    private static class SyncState {
        
        /**
         * Every registered provider in registration order; add does not check for duplicates, so
         * one provider added twice appears twice here, although addUnique keeps it to one entry in
         * the pending queue.
         */
        final List<StdSegmentProvider>  allProviders     = new ArrayList<StdSegmentProvider>();

        /**
         * Providers waiting to sync; the task takes from the front with popFirst, and a null
         * result ends its loop.
         */
        final Array<StdSegmentProvider> pendingProviders = new Array<StdSegmentProvider>();
        
        /**
         * True from the moment syncPendingProviders claims the task until onComplete clears it;
         * while true, further sync requests only add to the queue.
         */
        boolean syncing = false;
        
        /**
         * Provider the task popped most recently; it becomes null when popFirst finds the queue
         * empty.
         */
        StdSegmentProvider syncingProvider = null; 
        
    }

    /**
     * Local broadcast receiver for sync progress: the static notify methods send the four actions,
     * and subclasses override the protected on hooks, which onReceive calls by action.
     */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX         = "com.ralrevio.support.segments.sync.";

        private static final String SYNC_STARTED           = PREFIX + "SYNC_STARTED";

        public static void notifySyncStarted(Context context) {
            sendLocalBroadcast(context, new Intent(SYNC_STARTED));
        }

        protected void onSyncStarted() {}

        private static final String SYNC_COMPLETE           = PREFIX + "SYNC_COMPLETE";


        public static void notifySyncComplete(Context context) {
            sendLocalBroadcast(context, new Intent(SYNC_COMPLETE));
        }

        protected void onSyncComplete() {}

        private static final String PROVIDER_SYNC_STARTED    = PREFIX + "PROVIDER_SYNC_STARTED";
        private static final String PROVIDER_SYNC_COMPLETE    = PREFIX + "PROVIDER_SYNC_COMPLETE";

        /**
         * The type travels as a serializable extra under providerType; onReceive reads it back
         * with getSerializableExtra and skips the hook if it is missing.
         */
        public static void notifyProviderSyncStarted(Context context, StdSegmentProviderType providerType) {
            Intent i = new Intent(PROVIDER_SYNC_STARTED);
            i.putExtra("providerType", providerType);
            sendLocalBroadcast(context, i);
        }

        public static void notifyProviderSyncComplete(Context context, StdSegmentProviderType providerType) {
            Intent i = new Intent(PROVIDER_SYNC_COMPLETE);
            i.putExtra("providerType", providerType);
            sendLocalBroadcast(context, i);
        }

        protected void onProviderSyncComplete(StdSegmentProviderType providerType) {}

        protected void onProviderSyncStarted(StdSegmentProviderType providerType) {}

        /**
         * Being final, this dispatch cannot be overridden, so subclasses react only through the
         * hooks; actions outside the switch are ignored.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case SYNC_COMPLETE:
                    onSyncComplete();
                    break;
                case SYNC_STARTED:
                    onSyncStarted();
                    break;
                case PROVIDER_SYNC_COMPLETE:
                    // A provider event without the extra is dropped instead of reaching the hook
                    // with null.
                    StdSegmentProviderType completeProviderType = (StdSegmentProviderType) intent.getSerializableExtra("providerType");
                    if  (completeProviderType != null) {
                        onProviderSyncComplete(completeProviderType);
                    }
                    break;
                case PROVIDER_SYNC_STARTED:
                    StdSegmentProviderType startProviderType = (StdSegmentProviderType) intent.getSerializableExtra("providerType");
                    if  (startProviderType != null) {
                        onProviderSyncStarted(startProviderType);
                    }
                    break;
            }
        }

        /**
         * Registers exactly the four actions that onReceive handles.
         */
        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(SYNC_STARTED);
            filter.addAction(SYNC_COMPLETE);
            filter.addAction(PROVIDER_SYNC_COMPLETE);
            filter.addAction(PROVIDER_SYNC_STARTED);
        }

    }

    private static final String TAG = "StdSegmentSyncManager";

    private final Prefs mPrefs;

    private final Context mContext;

    private final SyncState syncState = new SyncState();

    public StdSegmentSyncManager(Context context) {
        super(context);
        mContext = context;
        // These preferences are stored under the name SegmentSyncManager and hold lastSyncTimeMs.
        mPrefs = new Prefs(context, "SegmentSyncManager");
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        
    }

    @Override
    protected void onStop() {
        
    }
    
    /**
     * Registering does not start a sync; the provider is picked up by the next syncProvider or
     * syncAllProviders call.
     */
    public void addProvider(StdSegmentProvider provider) {
        Log.i(TAG, "addProvider",provider);
        synchronized (syncState) {
            syncState.allProviders.add(provider);
        }
    }

    /**
     * Returns -1 when no successful sync has been recorded; otherwise a wall-clock time from
     * TimeInstant.nowMs written by the task.
     */
    public long getLastSyncTimeMs() {
        synchronized (syncState) {
            return mPrefs.getLong("lastSyncTimeMs", -1);
        }
    }

    /**
     * False for an empty registry; true as soon as one provider reports isAllowed.
     */
    public boolean hasAllowedProvider() {
        synchronized (syncState) {
            for (StdSegmentProvider provider : syncState.allProviders) {
                if (provider.isAllowed()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A provider counts only if it needs the network and is also authenticated.
     */
    public boolean hasAuthenticatedNetworkProviders() {
        synchronized (syncState) {
            for (StdSegmentProvider provider : syncState.allProviders) {
                if (provider.requiresNetwork() && provider.isAuthenticated()) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isSyncing() {
        synchronized (syncState) {
            return syncState.syncing;
        }
    }

    /**
     * Sync a specific type of provider.
     * <p>
     * If already syncing then return true.
     */
    public boolean syncProvider(StdSegmentProviderType providerType) {
        synchronized (syncState) {
            for (StdSegmentProvider provider : syncState.allProviders) {
                // All registered providers of the type are queued; if none match,
                // syncPendingProviders still runs and, with an empty queue, the task only
                // broadcasts started and complete.
                if (provider.getStdSegmentProviderType() == providerType) {
                    if (syncState.pendingProviders.addUnique(provider)) {
                        Log.i(TAG, "syncProvider added",provider);
                    } else {
                        Log.i(TAG, "syncProvider already added",provider);
                    }
                }
            }
            // Called while this lock is held; Java monitors are reentrant, so syncPendingProviders
            // takes the same lock again and posts the task before it is released.
            return syncPendingProviders();
        }
    }

    /**
     * Sync all providers.
     * <p>
     * If already syncing then return true.
     */
    public boolean syncAllProviders() {
        synchronized (syncState) {
            for (StdSegmentProvider provider : syncState.allProviders) {
                // A provider that is still queued, for example from an earlier syncProvider call,
                // is not added again.
                if (syncState.pendingProviders.addUnique(provider)) {
                    Log.i(TAG, "syncAllProviders added",provider);
                } else {
                    Log.i(TAG, "syncAllProviders already added",provider);
                }
            }
            return syncPendingProviders() ;
        }
    }
    
    /**
     * @return true if started sync or already syncing.
     */
    private boolean syncPendingProviders() {

        // Checking and setting syncing in one locked block means at most one task is posted at a
        // time; a second caller gets true without posting.
        synchronized (syncState) {
            if (syncState.syncing) {
                Log.w(TAG, "syncPendingProviders sync already in progress");
                return true;
            } else {
                syncState.syncing = true;
            }
        }

        // The runnable's onBackground drains the queue, and its onComplete clears the syncing flag
        // and sends the completion broadcast.
        post(new StdRunnable<Void>("StdSegmentSyncManager-syncPendingProviders") {

            @Override
            protected Void onBackground() {
                Listener.notifySyncStarted(mContext);
                
                // Providers queued while the loop runs are synced in the same pass, because the
                // queue is read again under the lock on each iteration.
                while (true) { // loop until all providers have been synced
                    
                    final StdSegmentProvider syncingProvider;
                    
                    synchronized (syncState) {
                        // Popping and recording the current provider under the lock keeps them
                        // consistent with addUnique calls made at the same time.
                        syncState.syncingProvider = syncState.pendingProviders.popFirst();
                        syncingProvider = syncState.syncingProvider;
                    }

                    if (syncingProvider == null) {
                        return null; // finished syncing nothing left to sync
                    }

                    final StdSegmentProviderType syncingProviderType = syncingProvider.getStdSegmentProviderType();

                    // An unauthenticated provider is not synced: its local segments are deleted
                    // instead, and no per-provider broadcasts are sent for it.
                    if (!syncingProvider.isAuthenticated()) {
                        // skip sync
                        int deleteCount = syncingProvider.deleteAllLocal(mContext);
                        Log.i(TAG,"syncPendingProviders not authorized",syncingProviderType,"deleted",deleteCount,"segments");
                    } else {
                        Listener.notifyProviderSyncStarted(mContext, syncingProviderType);

                        // Uptime only measures how long the sync took for the log; the stored
                        // last-sync time below is wall-clock time.
                        long upTimeMs = TimePeriod.upTimeMs();
                        Log.i(TAG, "syncPendingProviders sync",syncingProviderType);
                        boolean success = syncingProvider.sync(mContext);
                        Log.ie(TAG, success, "syncPendingProviders sync "+syncingProviderType, ToString.ok(success), "took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");

                        // Completion is broadcast whether the sync succeeded or not; only success
                        // updates lastSyncTimeMs, so with three providers where one fails, the
                        // time still advances for the other two.
                        Listener.notifyProviderSyncComplete(mContext, syncingProviderType);

                        if (success) {
                            mPrefs.putLong("lastSyncTimeMs", TimeInstant.nowMs());
                        }
                    }
                }
            }

            @Override
            protected void onComplete(Void v) {
                synchronized (syncState) {
                    // Clearing the flag lets the next sync request post a new task.
                    syncState.syncing = false;
                }
                Listener.notifySyncComplete(mContext);
            }
        });

        return true;
    }

}
