/*
 * Runs route syncs for registered RouteProvider objects, one provider at a time in a background
 * runnable. The public sync methods filter providers by whether they need the network and queue
 * them, without duplicates, in a pending list. syncPendingProviders then starts a single
 * background pass that pops providers until the list is empty, so providers queued during a pass
 * join that pass. The provider lists, the current provider and the syncing flag all live in one
 * MustLock object and are touched only while holding its monitor. Progress is announced through
 * local broadcasts sent by Listener, whose subclasses override its hooks to react.
 */
package com.ralrevio.support.routes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.provider.RouteProvider;

import java.util.ArrayList;
import java.util.List;

public class StdRouteSyncManager extends StdManager {

    private static final String TAG = "StdRouteSyncManager";

    /**
     * Groups every field shared between callers and the background pass so that a single monitor,
     * ML, guards them together.
     */
    private static class MustLock {
        final List<RouteProvider> allProviders = new ArrayList<>();
        /**
         * Providers waiting for the current or next pass; addUnique keeps each provider in the
         * list at most once.
         */
        final Array<RouteProvider> pendingProviders = new Array<>();
        /**
         * The provider being synced now, or null between providers and when idle; cancelSync uses
         * it to stop the running sync.
         */
        RouteProvider syncingProvider;
        /**
         * True from when a pass is posted until its onComplete runs; while true, no second pass is
         * started.
         */
        boolean syncing = false;
    }

    private final MustLock ML = new MustLock();

    private final Context mContext;

    private final Prefs mPrefs;

    public StdRouteSyncManager(Context context) {
        super(context);
        mContext = context;
        // Names the preferences store that holds lastSyncDate.
        mPrefs = new Prefs(mContext, "RouteSyncManager");
    }

    public void addProvider(RouteProvider provider) {
        Log.i(TAG, "addProvider", provider);
        synchronized (ML) {
            ML.allProviders.add(provider);
        }
    }

    /**
     * Drops every queued provider and asks the current one to cancel; the background loop then
     * finds the pending list empty and ends the pass, which still sends SYNC_COMPLETE.
     */
    public void cancelSync() {
        Log.v(TAG, "cancelSync");
        synchronized (ML) {
            ML.pendingProviders.clear();

            if (ML.syncingProvider != null) {
                ML.syncingProvider.cancelSync();
                // Stop the syncingProvider
            }
        }
    }

    /**
     * @return long UTC date of last sync or -1 if never sync'ed
     */
    public long getLastSyncTimeMs() {
        synchronized (ML) {
            // The background pass writes this after each successful provider sync, so it reflects
            // the latest success of any single provider rather than of a whole pass.
            return mPrefs.getLong("lastSyncDate", -1);
        }
    }

    /**
     * Returns the first registered provider with the given type, or null if none matches.
     */
    public RouteProvider getProvider(int providerType) {
        synchronized (ML) {
            for (RouteProvider provider : ML.allProviders) {
                if (provider.getCruxRouteProviderType() == providerType) {
                    return provider;
                }
            }
            return null;
        }
    }

    public List<RouteProvider> getProviders() {
        synchronized (ML) {
            return new ArrayList<>(ML.allProviders);
        }
    }

    /**
     * Returns 65535 whenever no provider is syncing at the moment, which includes the gap between
     * two providers of the same pass.
     */
    public int getSyncingProviderType() {
        synchronized (ML) {
            if (ML.syncingProvider != null) {
                return ML.syncingProvider.getCruxRouteProviderType();
            }
            return 65535;
        }
    }

    /**
     * True as soon as one registered provider both needs the network and is authenticated.
     */
    public boolean hasAuthenticatedNetworkProviders() {
        synchronized (ML) {
            for (RouteProvider provider : ML.allProviders) {
                if (provider.requiresNetwork() && provider.isAuthenticated()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only the first provider with a matching type is checked; no match returns false.
     */
    public boolean isProviderAuthenticated(int routeProviderType) {
        synchronized (ML) {
            for (RouteProvider provider : ML.allProviders) {
                if (provider.getCruxRouteProviderType() == routeProviderType) {
                    return provider.isAuthenticated();
                }
            }
            return false;
        }
    }

    public boolean isSyncing() {
        synchronized (ML) {
            return ML.syncing;
        }
    }

    @Override
    protected void onStart() {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public void syncAllProviders() {
        syncAllProviders(null); // Sync all services
    }

    public void syncNetworkProviders() {
        syncAllProviders(true); // Sync network services
    }

    public void syncNonNetworkProviders() {
        syncAllProviders(false); // Sync non-network services
    }

    /**
     * A null network selects every provider, true selects only those that require the network, and
     * false only those that do not. Matching providers are queued and a pass is started; if one is
     * already running, that pass picks the queued providers up.
     */
    private void syncAllProviders(Boolean network) {
        synchronized (ML) {
            for (RouteProvider provider : ML.allProviders) {
                boolean addProvider = true;
                if (network != null) {
                    boolean providerRequiresNetwork = provider.requiresNetwork();
                    if (network != providerRequiresNetwork) {
                        addProvider = false;
                    }
                }

                if (addProvider) {
                    // addUnique returns false when the provider is already pending, so repeated
                    // sync calls do not sync a provider twice in one pass.
                    if (ML.pendingProviders.addUnique(provider)) {
                        Log.i(TAG, "syncAllProviders added", provider);
                    } else {
                        Log.i(TAG, "syncAllProviders already added", provider);
                    }
                }
            }
            // Called while still holding ML, which syncPendingProviders relies on because it reads
            // and sets ML.syncing without taking the lock itself.
            syncPendingProviders();
        }
    }

    /**
     * Must be called with ML held.
     */
    private void syncPendingProviders() {
        if (ML.syncing) {
            Log.w(TAG(), "syncAllProviders already syncing");
            return;
        }

        ML.syncing = true;

        // ML.syncing stays true until onComplete clears it, so every sync request in the meantime
        // only adds to the pending list.
        post(new StdRunnable<Void>(TAG() + "-syncAllProviders") {

            @Override
            protected Void onBackground() {

                Listener.notifySyncStarted(mContext);

                RouteProvider syncingProvider;

                {
                    synchronized (ML) {
                        // The provider is popped and published in syncingProvider under the lock
                        // so that cancelSync can reach it.
                        ML.syncingProvider = ML.pendingProviders.popFirst();
                        syncingProvider = ML.syncingProvider;
                    }
                }

                while (syncingProvider != null) {
                    final int rpt;
                    final String rps;

                    {
                        rpt = syncingProvider.getCruxRouteProviderType();
                        rps = CruxRouteProviderType.toString(rpt);
                    }

                    // An unauthenticated provider is not synced; its stored routes are deleted
                    // instead, and no per-provider start or complete broadcast is sent for it.
                    if (!syncingProvider.isAuthenticated()) {
                        syncingProvider.deleteAllRoutes();
                        Log.i(TAG, "syncPendingProviders not authorized", rps);
                    } else {
                        Listener.notifyProviderSyncStarted(mContext, rpt);
                        final long start = TimePeriod.upTimeMs();

                        Log.i(TAG, "syncAllProviders sync", Integer.valueOf(rpt));
                        // The sync itself runs outside the lock, so other callers can queue
                        // providers or cancel while it runs.
                        final boolean success = syncingProvider.sync(mContext);

                        Log.ie(TAG, success, "syncAllProviders sync", rps, ToString.ok(success),
                                "took " + TimePeriod.upTimeElapsedMs(start) + "ms");

                        // PROVIDER_SYNC_COMPLETE is sent whether or not the sync succeeded; only a
                        // success updates lastSyncDate.
                        Listener.notifyProviderSyncComplete(mContext, rpt);

                        if (success) {
                            mPrefs.putLong("lastSyncDate", TimeInstant.nowMs());
                        }
                    }

                    // Popping under the lock picks up providers queued while the previous one was
                    // syncing; an empty list yields null and ends the loop.
                    synchronized (ML) {
                        ML.syncingProvider = ML.pendingProviders.popFirst();
                        syncingProvider = ML.syncingProvider;
                    }
                }

                return null;
            }

            @Override
            protected void onComplete(Void result) {
                synchronized (ML) {
                    // Clearing the flag lets the next sync call start a fresh pass.
                    ML.syncing = false;
                }

                Listener.notifySyncComplete(mContext);
            }

        });
    }

    /**
     * Receives the four sync broadcasts and forwards each to an overridable no-op hook; the static
     * notify methods are the senders used by the sync pass.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Action names carry the class's full name as a prefix to keep them apart from other local
         * broadcasts.
         */
        private static final String PREFIX = "com.ralrevio.support.routes.StdRouteSyncManager.";

        private static final String SYNC_STARTED = PREFIX + "SYNC_STARTED";
        private static final String SYNC_COMPLETE = PREFIX + "SYNC_COMPLETE";

        private static final String PROVIDER_SYNC_STARTED = PREFIX + "PROVIDER_SYNC_STARTED";
        private static final String PROVIDER_SYNC_COMPLETE = PREFIX + "PROVIDER_SYNC_COMPLETE";

        public static void notifyProviderSyncComplete(Context context, int routeProviderType) {
            Intent intent = new Intent(PROVIDER_SYNC_COMPLETE);
            // The provider type travels in the providerType extra, which onReceive reads back.
            intent.putExtra("providerType", routeProviderType);
            sendLocalBroadcast(context, intent);
        }

        public static void notifyProviderSyncStarted(Context context, int routeProviderType) {
            Intent intent = new Intent(PROVIDER_SYNC_STARTED);
            intent.putExtra("providerType", routeProviderType);
            sendLocalBroadcast(context, intent);
        }

        public static void notifySyncComplete(Context context) {
            sendLocalBroadcast(context, new Intent(SYNC_COMPLETE));
        }

        public static void notifySyncStarted(Context context) {
            sendLocalBroadcast(context, new Intent(SYNC_STARTED));
        }

        protected void onProviderSyncComplete(int routeProviderType) {

        }

        protected void onProviderSyncStarted(int routeProviderType) {

        }

        protected void onSyncComplete() {

        }

        protected void onSyncStarted() {

        }

        /**
         * Declared final so that subclasses react to events only through the hooks.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case SYNC_STARTED:
                    onSyncStarted();
                    break;
                case SYNC_COMPLETE:
                    onSyncComplete();
                    break;
                case PROVIDER_SYNC_STARTED: {
                    // A provider event without providerType reads as -1 and is dropped without
                    // calling the hook.
                    final int routeProviderType = intent.getIntExtra("providerType", -1);
                    if (routeProviderType == -1) {
                        return;
                    } else {
                        onProviderSyncStarted(routeProviderType);
                    }
                    break;
                }
                case PROVIDER_SYNC_COMPLETE: {
                    final int routeProviderType = intent.getIntExtra("providerType", -1);
                    if (routeProviderType == -1) {
                        return;
                    } else {
                        onProviderSyncComplete(routeProviderType);
                    }
                    break;
                }
            }
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            // Registers all four actions, so one listener receives both whole-pass and
            // per-provider events.
            filter.addAction(SYNC_STARTED);
            filter.addAction(SYNC_COMPLETE);
            filter.addAction(PROVIDER_SYNC_COMPLETE);
            filter.addAction(PROVIDER_SYNC_STARTED);
        }

    }

}
