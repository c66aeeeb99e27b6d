/*
 * Holds the one in-memory selected route and runs the background tasks that produce it, and owns
 * the route sync manager and its providers. Each selectRoute_ method cancels any pending task,
 * stores a new StdRouteTask under mustLock and starts it. When the task finishes,
 * onStdRouteTaskResult keeps the result only if that task is still the current one, then sets the
 * selected route, which broadcasts a change to Listener instances. onStart registers providers and
 * receivers, onAllStarted starts the startup sync, and onStop undoes the registration and cancels
 * any pending task. Share-site auth changes start a sync or delete a provider's routes.
 */
package com.ralrevio.support.routes;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.route.CruxRouteProviderType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.location.StdPolylineCodec;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.routes.provider.BBSCourseProvider;
import com.ralrevio.support.routes.provider.BBSRaceProvider;
import com.ralrevio.support.routes.provider.FolderRouteProvider;
import com.ralrevio.support.routes.provider.KomootRouteProvider;
import com.ralrevio.support.routes.provider.MTBProjectRouteProvider;
import com.ralrevio.support.routes.provider.RWGPSRouteProvider;
import com.ralrevio.support.routes.provider.RouteProvider;
import com.ralrevio.support.routes.provider.SingleTracksRouteProvider;
import com.ralrevio.support.routes.provider.StravaRouteProvider;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager to allow simple selection and retrieval of a route.
 * The selected route is RAM based and not persisted across processes.
 * The actual source of the RouteImplem:
 * <pre>
 *     The last workout has a fit file which is converted to a route
 * 	   A route stored in the cloud route database
 * 	   A route synced from a route provider such as BBS.
 * </pre>
 */
public class StdRouteManager extends StdManager {

    //**********************************************************************************************
    // LISTENER
    //**********************************************************************************************

    /**
     * Register your instance of Listener to receive intents when the selected route changes.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Both action strings share this prefix so the broadcast action is unique to this manager;
         * the test receiver below declares its own copy of the same prefix.
         */
        private final static String PREFIX = "com.ralrevio.support.routes.StdRouteManager.";
        private final static String SELECTED_ROUTE_CHANGED = PREFIX + "SELECTED_ROUTE_CHANGED";

        /**
         * Called when the selected route changes
         */
        protected void onSelectedRouteChanged() {}


        /**
         * Dispatches only the selected-route action; any other action that reaches this listener
         * is ignored.
         */
        @Override
        protected void onReceive(String action, Intent intent) {
            if (action.equals(SELECTED_ROUTE_CHANGED)) {
                onSelectedRouteChanged();
            }
        }

        /**
         * Only this action is registered, so onReceive sees nothing else unless a subclass adds
         * more actions here.
         */
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(SELECTED_ROUTE_CHANGED);
        }

        /**
         * Static so that setSelectedRoute can notify every registered Listener without holding
         * references to them; the intent carries no extras, so receivers must call
         * getSelectedRoute to learn the new value.
         */
        public static void notifySelectedRoutedChanged(Context context) {
            final Intent intent = new Intent(SELECTED_ROUTE_CHANGED);
            sendLocalBroadcast(context, intent);
        }
    }

    //**********************************************************************************************
    // CALLBACK
    //**********************************************************************************************

    /**
     * Call-back made by selectRoute_....
     */
    public interface SelectRouteCallback {

        /**
         * Called when the route has loaded.
         * @param route the route which is now the selected route.
         */
        void onComplete(RouteImplem route);

        /**
         * Called when the route could not be loaded.
         * @param failureId cause of failure
         */
        void onFail(int failureId);
    }

    //**********************************************************************************************
    // STATIC
    //**********************************************************************************************

    private static final String TAG = "StdRouteManager";

    /**
     * Cached after the first non-null lookup; get() is synchronized so concurrent first calls
     * perform a single lookup and see the same instance.
     */
    private static StdRouteManager sInstance;

    public synchronized static StdRouteManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdRouteManager.class);
        }
        return sInstance;
    }

    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************

    private static class MustLock {
        /**
         * Set while a select task is pending and cleared when that task's result is accepted or
         * the task is cancelled; isSelectRouteInProgress reports on this field.
         */
        StdRouteTask selectRouteTask;
        /**
         * Read and written only while synchronized on mustLock; null means no route is selected.
         */
        RouteImplem selectedRoute;
    }

    /**
     * Its monitor guards both fields. Java monitors are reentrant, so methods such as
     * cancelSelectedRoute can call setSelectedRoute while already holding it.
     */
    private final MustLock mustLock = new MustLock();

    /**
     * Created once per manager; providers are added to it in onStart, so provider lookups made
     * before onStart find none.
     */
    private final StdRouteSyncManager mStdRouteSyncManager;

    public StdRouteManager(Context context) {
        super(context);
        mStdRouteSyncManager = new StdRouteSyncManager(context);
    }

    /**
     * Only the provider sync is cancelled here; the selected route and any pending select task are
     * left in memory.
     */
    @Override
    public void onLowMemory(int level) {
        Log.w(TAG, "onLowMemory", ToString.trimMemoryLevel(level));
        mStdRouteSyncManager.cancelSync();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Like the other getters, this reads the field under the lock, so it sees the latest value
     * written by a task completion on another thread.
     */
    public boolean hasSelectedRoute() {
        synchronized (mustLock) {
            return mustLock.selectedRoute != null;
        }
    }

    public boolean isSelectRouteInProgress() {
        synchronized (mustLock) {
            return mustLock.selectRouteTask != null;
        }
    }

    /**
     * Returns 0 when no route is selected, so callers cannot tell "no route" apart from a route
     * whose own type is 0.
     */
    public int getSelectedRouteType() {
        synchronized (mustLock) {
            if (mustLock.selectedRoute != null) {
                return mustLock.selectedRoute.getCruxRouteType();
            }
            return 0;
        }
    }

    /**
     * Returns null when nothing is selected; getQaJson relies on this to write a JSON null.
     */
    public CruxRouteId getSelectedRouteId() {
        synchronized (mustLock) {
            if (mustLock.selectedRoute != null) {
                return mustLock.selectedRoute.getCruxRouteId();
            }
            return null;
        }
    }

    public RouteImplem getSelectedRoute() {
        synchronized (mustLock) {
            return mustLock.selectedRoute;
        }
    }

    /**
     * Callers such as the share-site listener use this to check isSyncing before starting another
     * sync.
     */
    public StdRouteSyncManager getStdRouteSyncManager() {
        return mStdRouteSyncManager;
    }
    
    //**********************************************************************************************
    // HANDLE STD VALUE
    //**********************************************************************************************

    public StdValue getValue(CruxDefn defn) {
        // Always reports the value as not sourced, whatever the definition asked for.
        return StdValue.NotSourced(defn);
    }
    
    //**********************************************************************************************
    // QA
    //**********************************************************************************************

    public JSONObject getQaJson() throws JSONException {
        final JSONObject json = new JSONObject();
        final CruxRouteId routeId = getSelectedRouteId();
        // JSONObject.NULL keeps the key present even with no selection, so QA output always has
        // the same shape.
        json.put("selectedRouteId", (routeId != null) ? routeId.getQaJson() : JSONObject.NULL);
        return json;
    }

    //**********************************************************************************************
    // STATE
    //**********************************************************************************************

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");

        final Context context = getContext();

        // Started here and stopped in onStop; each start must be paired with a stop so the
        // receiver is not left registered.
        mTestReceiver.start(context);

        // Each start adds a fresh provider instance for every source; checkDeleteProviderRoutes
        // later looks these up by provider type number.
        mStdRouteSyncManager.addProvider(new StravaRouteProvider(context));             // STRAVA
        mStdRouteSyncManager.addProvider(new RWGPSRouteProvider(context));              // RWGPS
        mStdRouteSyncManager.addProvider(new BBSRaceProvider(context));                 // BBSRace
        mStdRouteSyncManager.addProvider(new BBSCourseProvider(context));               // BBSCourse
        mStdRouteSyncManager.addProvider(new KomootRouteProvider(context));             // KOMOOT
        mStdRouteSyncManager.addProvider(new SingleTracksRouteProvider(context));       // SINGLE_TRACKS
        mStdRouteSyncManager.addProvider(new MTBProjectRouteProvider(context));         // MTB_PROJECT

        // Unlike the others, this provider is built without a context.
        mStdRouteSyncManager.addProvider(new FolderRouteProvider());                    // FOLDER

        // Registered after the providers exist, since its callbacks may look up a provider or
        // start a sync.
        mShareSiteDataStoreListener.start(context);
    }

    @Override
    public void onAllStarted() {
        Log.i(TAG, "onAllStarted");

        // The base class runs first, before the temporary-route cleanup and the optional sync.
        super.onAllStarted();

        // Runs asynchronously and is not awaited, so it can overlap with the sync started just
        // below.
        CloudRouteDao.deleteWahooTmpRoutesAsync();

        // Subclasses can override syncRoutesOnStartup to skip this; the base version always
        // returns true.
        if (syncRoutesOnStartup()) {
            Log.v(TAG, "onAllStarted startup route sync enabled");
            syncRoutes("onAllStarted");
        } else {
            Log.v(TAG, "onAllStarted startup route sync disabled");
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");

        mTestReceiver.stop();
        mShareSiteDataStoreListener.stop();

        // Cancels under the lock and clears the field, so when that task completes its result
        // fails the identity check in onStdRouteTaskResult and is dropped without any callback.
        synchronized (mustLock) {
            if (mustLock.selectRouteTask != null) {
                Log.i(TAG, "onStop cancelling task");
                mustLock.selectRouteTask.cancel(true);
                mustLock.selectRouteTask = null;
            }
        }
    }
    
    //**********************************************************************************************
    // SELECT ROUTE ACTION
    //**********************************************************************************************

    /**
     * Clear any existing route selection.
     */
    public void cancelSelectedRoute() {
        // Cancelling the task and clearing the route happen in one locked block, so no completing
        // task can set a route between the two steps.
        Log.i(TAG, "cancelSelectedRoute");
        synchronized (mustLock) {
            if (mustLock.selectRouteTask != null) {
                mustLock.selectRouteTask.cancel(true);
                mustLock.selectRouteTask = null;
            }
            setSelectedRoute(null);
        }
    }

    /**
     * Asynchronously generate the selected route from the FIT file of the back to start workout.
     * @return error code if failed, else 0.
     * @param generator provides the route from the set of crumbs.
     * @param selectRouteCallback will be called upon completion.
     */
    public int selectRoute_GenerateRetraceBackToStart(
            StdRouteTurnByTurnGenerator generator,
            final SelectRouteCallback selectRouteCallback) {

        // The whole setup runs under the lock, and any onFail callback here runs synchronously on
        // the caller's thread while the lock is held, before the method returns.
        synchronized (mustLock) {

            // A pending task is cancelled and forgotten first, so even an early failure return
            // below leaves no task in progress.
            if (mustLock.selectRouteTask != null) {
                Log.i(TAG, "selectRoute_GenerateRetraceBackToStart cancelling task");
                mustLock.selectRouteTask.cancel(true);
                mustLock.selectRouteTask = null;
            }

            // With no FIT folder the method fails with code 3, reported both through onFail and as
            // the return value.
            final File fitFolder = StdFileManager.get().getFitFolder();
            if (fitFolder == null) {
                Log.e(TAG, "selectRoute_GenerateRetraceBackToStart FS error");
                selectRouteCallback.onFail(3);
                return 3;
            }

            // Finds the back-to-start workout for this device's app token; code 4 is used both
            // when that workout is missing and when its FIT file is missing.
            final StdPeriodDao backToStartStdPeriodDao = StdPeriodDao.queryBackToStartWorkout(StdDeviceIdManager.get().getAppToken());
            if (backToStartStdPeriodDao == null) {
                Log.i(TAG, "selectRoute_GenerateRetraceBackToStart no back to start workout");
                selectRouteCallback.onFail(4);
                return 4;
            }

            final StdWorkoutId stdWorkoutId = backToStartStdPeriodDao.getStdWorkoutId();
            final StdFitFile backToStartStdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum());

            if (backToStartStdFitFile == null) {
                Log.i(TAG, "selectRoute_GenerateRetraceBackToStart no back to start workout FIT file");
                selectRouteCallback.onFail(4);
                return 4;
            }

            // The generated route is named from a string resource rather than from the workout.
            String backToStartCruxRouteName = getContext().getString(R.string.last_ride);

            Log.i(TAG, ">> StdRouteTask_GenerateRouteFromFit executeOnExecutor in selectRoute_GenerateRetraceBackToStart");
            // The task stores itself as current before start(); its onComplete passes `this`,
            // which must match the stored value for the result to be accepted.
            mustLock.selectRouteTask =
                    new StdRouteTask_GenerateRouteFromFit(TAG, backToStartStdFitFile,
                            backToStartCruxRouteName,
                            4, true,
                            generator) {

                        @Override
                        protected void onComplete(StdRouteTaskResult result) {
                            Log.i(TAG, "<< StdRouteTask_GenerateRouteFromFit onComplete in selectRoute_GenerateRetraceBackToStart", result);
                            onStdRouteTaskResult(this, result, selectRouteCallback);
                        }
                    }.start();

            // Zero means the task was started; the real outcome arrives later through the
            // callback.
            return 0;
        }
    }

    /**
     * Asynchronously build the selected route from a CloudRouteDao.
     * @param cloudRouteDao the database item to build from
     * @param generator provides the route from the list of input coordinates
     * @param selectRouteCallback will be called upon completion.
     */
    public void selectRoute_BuildRouteFromCloudRouteDao(final CloudRouteDao cloudRouteDao,
                                                        final boolean navigrate,
                                                        final StdRouteTurnByTurnGenerator generator,
                                                        final SelectRouteCallback selectRouteCallback) {
        // Unlike the retrace method, this always starts a task and has no synchronous failure
        // path; every outcome comes through onStdRouteTaskResult.
        synchronized (mustLock) {
            if (mustLock.selectRouteTask != null) {
                Log.i(TAG, "selectRoute_BuildRouteFromCloudRouteDao cancelling task");
                // The field is not cleared here because it is overwritten just below under the
                // same lock.
                mustLock.selectRouteTask.cancel(true);
            }

            Log.i(TAG, ">> StdRouteTask_BuildRouteFromCloudRouteDao executeOnExecutor in selectRoute_BuildRouteFromCloudRouteDao");
            mustLock.selectRouteTask =
                    new StdRouteTask_BuildRouteFromCloudRouteDao(TAG, cloudRouteDao, navigrate, generator) {

                        @Override
                        protected void onComplete(StdRouteTaskResult result) {
                            Log.i(TAG, "<< StdRouteTask_BuildRouteFromCloudRouteDao onComplete in selectRoute_BuildRouteFromCloudRouteDao", result);
                            onStdRouteTaskResult(this, result, selectRouteCallback);
                        }
                    }.start();
        }
    }

    /**
     * Asynchronously build the selected route for the given CruxRouteId, with an import check.
     * @param routeId of the route to load
     * @param generator provides the route from the list of input coordinates
     * @param selectRouteCallback will be called upon completion.
     */
    public void selectRoute_BuildRouteWithImportCheck(final CruxRouteId routeId, final boolean navigrate,
                                                      final long timeoutMs,
                                                      final StdRouteTurnByTurnGenerator generator,
                                                      final SelectRouteCallback selectRouteCallback) {
        // The timeout is passed straight to the task; this method does no waiting of its own and
        // returns as soon as the task is started.
        synchronized (mustLock) {
            if (mustLock.selectRouteTask != null) {
                Log.i(TAG, "selectRoute_BuildRouteWithImportCheck cancelling task");
                mustLock.selectRouteTask.cancel(true);
            }

            Log.i(TAG, ">> StdRouteTask_BuildRouteWithImportCheck executeOnExecutor in selectRoute_BuildRouteWithImportCheck");
            // Same pattern as the other selectors: whichever task was stored last is the only one
            // whose result reaches its callback.
            mustLock.selectRouteTask =
                    new StdRouteTask_BuildRouteWithImportCheck(TAG, routeId, timeoutMs, navigrate, generator) {

                        @Override
                        protected void onComplete(StdRouteTaskResult result) {
                            Log.i(TAG, "<< StdRouteTask_BuildRouteWithImportCheck onComplete in selectRoute_BuildRouteWithImportCheck", result);
                            onStdRouteTaskResult(this, result, selectRouteCallback);
                        }
                    }.start();
        }
    }

    //**********************************************************************************************
    // SYNC PROVIDER ROUTES
    //**********************************************************************************************

    public void syncRoutes(java.lang.String why) {
        // The reason is used only for logging; every call syncs all providers in the same way.
        java.lang.String reason = why;
        Log.i(TAG, "syncRoutes reason=" + reason);
        mStdRouteSyncManager.syncAllProviders();
    }

    /**
     * @return true if syncRoutes should be started by onAllStarted.
     */
    protected boolean syncRoutesOnStartup() {
        // Returning true here makes onAllStarted start a sync; a subclass returning false leaves
        // syncing to auth events or explicit calls.
        return true;
    }

    /**
     * Cancel any sync of the given route provider and delete all of its routes.
     * @param providerType the CruxRouteProviderType of the provider
     */
    protected void checkDeleteProviderRoutes(int providerType) {
        Log.v(TAG, "checkDeleteProviderRoutes", CruxRouteProviderType.toString(providerType));

        // Returns early with an error log when no provider of this type was added in onStart.
        final RouteProvider routeProvider = mStdRouteSyncManager.getProvider(providerType);

        if (routeProvider == null) {
            Log.e(TAG, "checkDeleteProviderRoutes no routeProvider", CruxRouteProviderType.toString(providerType));
            return;
        }

        // The sync is cancelled before deletion so a running sync for this provider is stopped
        // before its routes are removed.
        routeProvider.cancelSync();
        routeProvider.deleteAllRoutes();
    }

    //**********************************************************************************************
    // INTERNALS
    //**********************************************************************************************

    protected boolean setSelectedRoute(RouteImplem route) {
        // The broadcast is sent only when the new route differs by equals(), so setting the same
        // route twice, or null when nothing is selected, returns false and notifies no one.
        Log.i(TAG, "setSelectedRoute", route);

        synchronized (mustLock) {
            // Objects.equals handles null on either side, so clearing a selection counts as a
            // change only if a route was set.
            final boolean changed = !Objects.equals(mustLock.selectedRoute, route);
            mustLock.selectedRoute = route;
            if (changed) {
                // Sent while still holding the lock; the broadcast itself is sent through
                // LocalIntentListener.sendLocalBroadcast.
                Listener.notifySelectedRoutedChanged(getContext());
            }
            return changed;
        }
    }
    
    /**
     * For tasks built outside the selectRoute_ methods. start() must return the same instance that
     * later passes itself to onStdRouteTaskResult, or its result will be treated as stale.
     */
    protected void startRoutingTask(StdRouteTask routeTask) {
        synchronized (mustLock) {
            if (mustLock.selectRouteTask != null) {
                Log.i(TAG, "startRoutingTask cancelling task");
                mustLock.selectRouteTask.cancel(true);
            }
            mustLock.selectRouteTask = routeTask.start();
        }
    }

    /**
     * Runs when a task finishes. Stale results are dropped silently, with no callback. Otherwise a
     * route needs at least two crumbs to become selected. For example, a one-crumb route fails
     * with code 5 and a null route fails with the task's result type.
     */
    protected void onStdRouteTaskResult(StdRouteTask task, StdRouteTaskResult result,
                                        SelectRouteCallback selectRouteCallback) {

        Log.i(TAG, "onStdRouteTaskResult", result);

        synchronized (mustLock) {
            // Accepts only the task currently stored. If a newer selectRoute_ call or onStop
            // replaced or cleared it, this completion returns here and its callback is never
            // called.
            if (task.equals(mustLock.selectRouteTask)) {
                mustLock.selectRouteTask = null;
            } else {
                Log.e(TAG, "onStdRouteTaskResult the completed task was previously cancelled");
                return;
            }
        }

        // Everything after the locked block runs without the lock, so the callbacks below are not
        // called while holding it; setSelectedRoute takes the lock again itself.
        final RouteImplem route = result.getRoute();

        if (route != null) {
            final int numCrumbs = route.getStdCrumbCount();
            if (numCrumbs >= 2) { // A route with 0 or 1 crumbs is worthless
                setSelectedRoute(route);
                // Callers may pass a null callback; every callback use below is guarded.
                if (selectRouteCallback != null) {
                    selectRouteCallback.onComplete(route);
                }
            } else {
                Log.e(TAG, "onStdRouteTaskResult route has insufficient number of crumbs", numCrumbs);
                if (selectRouteCallback != null) {
                    selectRouteCallback.onFail(5);
                }
            }
        } else {
            if (selectRouteCallback != null) {
                // The task's result type is passed through as the failure id, alongside the codes
                // 3, 4 and 5 used by this class.
                selectRouteCallback.onFail(result.getResultType());
            }
        }
    }

    //**********************************************************************************************
    // ShareSiteDataStore.Listener
    //**********************************************************************************************

    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {

        @Override
        protected void onAuthDel(ShareSiteType type) {
            Log.v(TAG, "<< ShareSiteDataStore onAuthDel", type);

            switch (type) {
                case BEST_BIKE_SPLIT:
                    checkDeleteProviderRoutes(1003);
                    checkDeleteProviderRoutes(1002);
                    break;
                case WAHOO_CLOUD:
                    checkDeleteProviderRoutes(12);
                    checkDeleteProviderRoutes(13);
                    checkDeleteProviderRoutes(10);
                    break;
                case KOMOOT:
                    checkDeleteProviderRoutes(18);
                    break;
                case SINGLE_TRACKS:
                    checkDeleteProviderRoutes(32);
                    break;
                case MTB_PROJECT:
                    checkDeleteProviderRoutes(33);
                    break;
                case STRAVA:
                    checkDeleteProviderRoutes(8);
                    break;
                case RIDE_WITH_GPS:
                    checkDeleteProviderRoutes(11);
                    break;
                // Other share-site types have no provider routes to delete.
                default:
                    break;
            }
        }

        @Override
        protected void onAuthNew(ShareSiteType type) {
            Log.v(TAG, "<< ShareSiteDataStore onAuthNew", type);
            onAuthNewOrSet(type);
        }

        @Override
        protected void onAuthSet(ShareSiteType type) {
            Log.v(TAG, "<< ShareSiteDataStore onAuthSet", type);
            onAuthNewOrSet(type);
        }

        // Shared by new and updated auth. Only route-provider site types start a sync, and not
        // while one is already running, so repeated auth events do not start overlapping syncs.
        private void onAuthNewOrSet(ShareSiteType type) {

            if (type.isRoutesProvider()) {
                // Checking and then starting are not atomic, so two auth events arriving together
                // could both see no sync running.
                if (getStdRouteSyncManager().isSyncing()) {
                    Log.i(TAG, "onAuthNewOrSet", type, "ignoring because sync in progress");
                } else {
                    Log.i(TAG, "onAuthNewOrSet", type);
                    syncRoutes("onAuthNewOrSet");
                }
            }
        }
    };

    //**********************************************************************************************
    // TEST
    //**********************************************************************************************

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Test-only actions; each one handled in onReceive must also be added in populateFilter to
        // be delivered.
        static private final String PREFIX = "com.ralrevio.support.routes.StdRouteManager.";
        static final String CSV_FILTERED = PREFIX + "CSV_FILTERED";
        static final String CSV = PREFIX + "CSV";
        static final String SYNC = PREFIX + "SYNC";
        static final String SYNC_ALL = PREFIX + "SYNC_ALL";
        static final String CANCEL_SYNC = PREFIX + "CANCEL_SYNC";

        @Override
        protected void onReceive(final String action, Intent intent) {
            Log.w(TAG, "onReceive", action);

            switch (action) {

                case CANCEL_SYNC:
                    mStdRouteSyncManager.cancelSync();
                    break;

                case SYNC_ALL:
                    // Deletes the contents of the routes folder, keeping the folder itself if the
                    // false flag means that, then syncs all providers from scratch.
                    FileHelper.deleteFolder(StdFileManager.get().getRoutesFolder(), false);
                    syncRoutes("ADB-SYNC_ALL");
                    break;

                case SYNC:
                    syncRoutes("ADB-SYNC");
                    break;

                case CSV_FILTERED: {
                    // The extra is an int, and only the value 1 turns on the unfiltered export; a
                    // missing extra reads as 0 and exports only the filtered file.
                    final boolean unfiltered = intent.getIntExtra("unfiltered", 0) == 1;

                    // The lock is held for the whole export so the selected route cannot change
                    // between writing rows; other callers block on mustLock until the files are
                    // written.
                    synchronized (mustLock) {
                        if (mustLock.selectedRoute == null) {
                            return;
                        }

                        new File("sdcard/DistElevRoutes/").mkdir();
                        // String.valueOf turns a null name into "null", and slashes become
                        // underscores so the name cannot add path parts. For example, "A/B\C"
                        // gives "A_B_C-Filtered-Dist-Elev.csv".
                        final String fileName = String.valueOf(mustLock.selectedRoute.getName())
                                .replace('/', '_')
                                .replace('\\', '_');
                        final File filteredFile = new File("sdcard/DistElevRoutes/" + fileName + "-Filtered-Dist-Elev.csv");

                        final CsvLogger.Builder filteredBuilder = new CsvLogger.Builder(filteredFile, false);
                        filteredBuilder.addColumn("distanceM");
                        filteredBuilder.addColumn("elevationM");

                        // If building the logger throws, the error is printed and the filtered
                        // file is skipped, but the unfiltered export below still runs.
                        CsvLogger filteredCsvLogger = null;
                        try {
                            filteredCsvLogger = filteredBuilder.build();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Without filtered elevations no rows are written and the logger is not
                        // closed here.
                        if (filteredCsvLogger != null
                                && mustLock.selectedRoute.hasFilteredElevations()) {
                            final int numElevationPoints = mustLock.selectedRoute.getFilteredElevationsCount();
                            for (int ref = 0; ref < numElevationPoints; ref++) {
                                final StdRouteElevationPoint routeElevationPoint = mustLock.selectedRoute.getFilteredElevation(ref);
                                // Null elevation points are skipped, so the file can have fewer
                                // rows than getFilteredElevationsCount.
                                if (routeElevationPoint != null) {
                                    filteredCsvLogger.setCell("distanceM", routeElevationPoint.getDistanceM());
                                    filteredCsvLogger.setCell("elevationM", routeElevationPoint.getElevationM());
                                    filteredCsvLogger.newLine();
                                }
                            }
                            filteredCsvLogger.close();
                        }

                        if (unfiltered) {
                            final File unfilteredFile = new File("sdcard/DistElevRoutes/" + fileName + "-Unfiltered-Dist-Elev.csv");
                            final CsvLogger.Builder unfilteredBuilder = new CsvLogger.Builder(unfilteredFile, false);
                            unfilteredBuilder.addColumn("distanceM");
                            unfilteredBuilder.addColumn("elevationM");

                            CsvLogger unfilteredCsvLogger = null;
                            try {
                                unfilteredCsvLogger = unfilteredBuilder.build();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (unfilteredCsvLogger != null) {
                                // One row per crumb, in crumb order, giving the raw distance and
                                // elevation beside the filtered file.
                                int crumbCount = mustLock.selectedRoute.getStdCrumbCount();
                                for (int crumbRef = 0;crumbRef < crumbCount; crumbRef++) {
                                    final StdCrumb crumb = mustLock.selectedRoute.getStdCrumb(crumbRef);
                                    unfilteredCsvLogger.setCell("distanceM", crumb.getDistanceM(0));
                                    unfilteredCsvLogger.setCell("elevationM", crumb.getElevationM(0.0));
                                    unfilteredCsvLogger.newLine();
                                }
                                unfilteredCsvLogger.close();
                            }
                        }
                    }
                }
                break;

                case CSV: {
                    final boolean includePolyline = intent.getIntExtra("includePolyline", 0) == 1;
                    // The query result arrives in a callback, and the file writing is then moved
                    // onto a separate background task.
                    CloudRouteDao.queryAll(0L, true, new CloudRouteDao.CloudRouteDaosCallback() {
                        @Override
                        public void onComplete(final List<CloudRouteDao> cloudRouteDaos) {

                            new AsyncTask<Void, Void, Void>(TAG, "ADB-CSV") {
                                @Override
                                protected Void onBackground(Void[] voids) {

                                    // The file is written from scratch on each run using this
                                    // fixed absolute path; the polyline column is only added when
                                    // requested, keeping headers and cells aligned.
                                    final CsvLogger.Builder builder = new CsvLogger.Builder(new File("/sdcard/CloudRouteDao.csv"), false);
                                    builder.addColumn("ProviderName");
                                    builder.addColumn("StdRouteId");
                                    builder.addColumn("Name");
                                    builder.addColumn("File");
                                    builder.addColumn("hasElevations");

                                    if (includePolyline) {
                                        builder.addColumn("polyline");
                                    }

                                    try {
                                        // An IOException while building the logger ends the whole
                                        // export, and no rows are written.
                                        final CsvLogger csvLogger = builder.build();
                                        // Counts rows only for the per-row log line.
                                        int i = 0;

                                        for (CloudRouteDao cloudRouteDao : cloudRouteDaos) {
                                            final CruxRouteId cruxRouteId = cloudRouteDao.getCruxRouteId();
                                            final File file = StdFileManager.get().getRouteFile(cruxRouteId);
                                            final String providerName = CruxRouteProviderTypeUtils.getName(getContext(), cloudRouteDao.getCruxRouteProviderType());
                                            Log.i(TAG, "CSV", i, providerName, cloudRouteDao.getProviderId());

                                            // Newlines and commas are removed so each route stays
                                            // one CSV row with the expected columns. For example,
                                            // "Loop, North\nRide" becomes "Loop NorthRide".
                                            String routeName = cloudRouteDao.getName();
                                            routeName = routeName.replace("\n", "");
                                            routeName = routeName.replace(",", "");
                                            csvLogger.setCell("ProviderName", providerName);
                                            csvLogger.setCell("StdRouteId", cruxRouteId);
                                            csvLogger.setCell("Name", routeName);
                                            // True only when a route file exists and is a regular
                                            // file; a null path from getRouteFile gives false.
                                            csvLogger.setCell("File", file != null && file.isFile());
                                            csvLogger.setCell("hasElevations", cloudRouteDao.hasElevations());


                                            if (includePolyline) {
                                                // Rebuilds each route on this background thread with
                                                // navigrate false and no generator, only to read its
                                                // crumb coordinates.
                                                final StdRouteTaskResult result = StdRouteTask_BuildRouteFromCloudRouteDao.buildRouteFromCloudRouteDao(cloudRouteDao, false, null);
                                                final RouteImplem route = result.getRoute();
                                                // When the rebuild gives no route, the polyline cell
                                                // is left unset for that row.
                                                if (route != null) {
                                                    // The adapter reads crumbs lazily by index from the
                                                    // rebuilt route, so the encoded points keep crumb
                                                    // order.
                                                    String polyline = StdPolylineCodec.encode(new StdPolylineCodec.PointProvider() {
                                                        @Override
                                                        public int getSize() {
                                                            return route.getStdCrumbCount();
                                                        }

                                                        @Override
                                                        public double getLatitude(int i) {
                                                            return route.getStdCrumb(i).getLatDeg();
                                                        }

                                                        @Override
                                                        public double getLongitude(int i) {
                                                            return route.getStdCrumb(i).getLonDeg();
                                                        }
                                                    });

                                                    csvLogger.setCell("polyline", polyline);
                                                }
                                            }

                                            // Each route ends its row here, whether or not the
                                            // polyline was filled.
                                            csvLogger.newLine();
                                            i++;
                                        }

                                        csvLogger.close();

                                        Log.i(TAG, "CSV FINISHED");

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }


                                    return null;
                                }
                            }.start();


                        }
                    });

                }
                break;
            }
        }

        // These five actions match the cases in onReceive.
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(CSV);
            intentFilter.addAction(CSV_FILTERED);
            intentFilter.addAction(SYNC);
            intentFilter.addAction(SYNC_ALL);
            intentFilter.addAction(CANCEL_SYNC);
        }
    };
}
