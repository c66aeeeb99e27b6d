/*
 * Wraps a Mapbox MapView so a host screen can forward its lifecycle calls, configure the map from
 * a Bundle or Intent, and either show the map on screen or, in bitmap factory mode, return
 * snapshots. The view tracks its own lifecycle state and replays any super calls the host skipped.
 * Map content is handed to an object manager, and camera framing is handed to a camera manager.
 * When the object manager reports changes, they are posted on a handler to the camera manager.
 * Camera idle either makes the view visible or schedules a debounced snapshot for the bitmap
 * callback. Most setters need the map, so call them from StdMapViewParent.onMapReady or through
 * runWhenReady; the route, live-state and transfer listeners are active only between onStart and
 * onStop.
 */
package com.ralrevio.support.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.ralrevio.common.android.Screen;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.location.StdLocationManager;
import com.ralrevio.support.managers.StdLifeCycleListener;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;
import com.ralrevio.support.stdworkout.StdWorkoutTransferStateManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StdMapView extends MapView implements StdLifeCycleListener {
    /**
     * In bitmap factory mode, onPoll forwards to the object manager only when the poll count is a
     * multiple of this value, for example on calls 10, 20 and 30.
     */
    private final static int NUM_BITMAP_POLLS = 10;
    /**
     * Intent extra key under which populateIntent nests the whole configuration bundle, and from
     * which createBundle(Intent) reads it back.
     */
    private static final String CFG_BUNDLE = "bundle";
    private static final String CFG_SHOW_SELECTED_ROUTE = "showSelectedRoute";
    private static final String CFG_SHOW_LIVE_WORKOUT = "showLiveWorkout";
    /**
     * Holds the showUser flag; writers and readers must both use this constant, because the key
     * string is not the same as the field's name.
     */
    private static final String CFG_SHOW_USER1 = "setShowUser";
    private static final String CFG_SHOW_GO_TO_BUTTON = "showGoToButton";
    /**
     * The only flag that configure reads with a default of true when the key is absent.
     */
    private static final String CFG_SHOW_PAUSED = "showPaused";
    private static final String CFG_SET_GESTURES_ENABLED = "setGesturesEnabled";
    private static final String CFG_SHOW_MARKERS = "showMarkers";
    private static final String CFG_STD_WORKOUT_ID = "stdWorkoutId";
    private static final String CFG_SESSION_INDEX = "sessionIndex";
    private static final String CFG_CRUX_ROUTE_ID = "cruxRouteId";
    private static final String CFG_OVERLAY_WORKOUT = "overlayWorkout";
    /**
     * Null until the onMapReady callback registered in onCreate fires, and set back to null by
     * onDestroyMe; most methods treat null as "not ready or already destroyed" and return early.
     */
    private MapboxMap mMapBoxMap = null;
    /**
     * Names of clients that currently want the progress spinner. It is a set, so registering the
     * same name twice counts once and a single deregister removes it.
     */
    private final Set<String> mProgressClients = new HashSet<>();
    private ProgressBar mProgressView = null;
    /**
     * Runnables passed to runWhenReady before the map existed; they run in insertion order inside
     * the onMapReady callback.
     */
    private final List<Runnable> mRunWhenReady = new ArrayList<>();
    /**
     * Used to coalesce object-change notifications and to delay snapshot builds.
     */
    private final Handler mHandler = new Handler("StdMapView");
    /**
     * Posted by postObjectsAddRemoved, which removes any pending copy first, so a burst of
     * add/remove reports causes one camera update.
     */
    private final Runnable mObjectsAddRemovedRunnable = new Runnable() {
        @Override
        public void run() {
            mCameraManager.onObjectsAddRemoved();
        }
    };
    /**
     * Posted by postObjectsUpdated with the same remove-then-post coalescing as the add/remove
     * runnable.
     */
    private final Runnable mObjectsUpdatedRunnable = new Runnable() {
        @Override
        public void run() {
            mCameraManager.onObjectsUpdated();
        }
    };
    private FloatingActionButton mGoToMyLocationButton;
    private StdMapViewBitmapCallback mStdMapViewBitmapCallback = null;
    private StdMapViewPathAddedCallback mStdMapViewPathAddedCallback = null;
    /**
     * Records which MapView lifecycle calls have already reached super, so repeated calls are
     * ignored and skipped steps can be replayed.
     */
    private LifeCycleState mLifeCycleState = LifeCycleState.DESTROYED;
    /**
     * Defaults to a no-op parent, so callbacks to the parent need no null checks before init
     * supplies the real one.
     */
    private StdMapViewParent mStdMapViewParent = STUB;
    /**
     * Gives the camera manager this view's location source, the current map, which may be null,
     * and the object manager.
     */
    private final StdMapViewCameraManager mCameraManager = new StdMapViewCameraManager() {
        @Override
        protected LatLng getLocation() {
            return StdMapView.this.getLocation();
        }

        @Override
        protected MapboxMap getMapboxMap() {
            return mMapBoxMap;
        }

        @Override
        protected StdMapViewObjectManager getObjectManager() {
            return StdMapView.this.getObjectManager();
        }

    };
    /**
     * Not final because setLogTag replaces it. Field initializers run before the constructors call
     * init, so init always logs under the plain "StdMapView" tag.
     */
    private String TAG = "StdMapView";
    /**
     * Bridges the object manager to this view. Progress requests drive the spinner, change reports
     * are posted to the camera manager instead of being run inline, polyline and route events go
     * to the parent, and added paths go to the optional path callback.
     */
    private final StdMapViewObjectManager mObjectManager = new StdMapViewObjectManager() {
        @Override
        protected void deregisterProgressClient(@NonNull String clientName) {
            StdMapView.this.deregisterProgressClient(clientName);
        }

        @Override
        protected Context getContext() {
            return getContextNonNull();
        }

        @Override
        protected LatLng getLocation() {
            return StdMapView.this.getLocation();
        }

        @Override
        protected MapboxMap getMapBoxMap() {
            return mMapBoxMap;
        }

        @Override
        protected void onObjectsAddRemoved() {
            Log.v(TAG, "<< StdMapViewObjectManager onObjectsAddRemoved");
            // Posting defers the camera work until the current call stack unwinds, and merges
            // repeated reports into one run.
            postObjectsAddRemoved();
        }

        @Override
        protected void onObjectsUpdated() {
            Log.v(TAG, "<< StdMapViewObjectManager onObjectsUpdated");
            postObjectsUpdated();
        }

        @Override
        protected void onPolylineAdded(@NonNull String polylineName, @NonNull PolylineOptions polylineOptions) {
            mStdMapViewParent.onPolylineAdded(polylineName, polylineOptions);
        }

        @Override
        protected void onRouteDecoded(@NonNull String clientName, @NonNull RouteImplem route) {
            mStdMapViewParent.onRouteDecoded(clientName, route);
        }

        @Override
        protected void onMapPathAdded(@NonNull String name, boolean overlay) {
            // The path callback stays null unless setPathAddedCallback has been called.
            if (mStdMapViewPathAddedCallback != null) {
                mStdMapViewPathAddedCallback.onWorkoutAdded(name, overlay);
            }
        }

        @Override
        protected void registerProgressClient(@NonNull String clientName) {
            StdMapView.this.registerProgressClient(clientName);
        }

    };
    /**
     * Registered in onStart and unregistered in onStop, so route selection changes are ignored
     * while the view is stopped.
     */
    private final StdRouteManager.Listener mStdRouteManagerListener = new StdRouteManager.Listener() {
        @Override
        protected void onSelectedRouteChanged() {
            Log.v(TAG, "<< StdRouteManager onSelectedRouteChanged");
            mObjectManager.refreshSelectedRoute();
        }
    };
    /**
     * A state change and a drop out of live both refresh the live workout with false. The transfer
     * listener passes true instead.
     */
    private final StdWorkoutLiveStateManager.Listener mStdWorkoutLiveStateManagerListener = new StdWorkoutLiveStateManager.Listener() {
        @Override
        protected void onLiveWorkoutStateChanged(@NonNull StdWorkoutId sid, @NonNull StdWorkoutLiveStateManager.StdWorkoutLiveState stdWorkoutLiveState, @NonNull StdWorkoutLiveStateManager.StdWorkoutLiveSource source) {
            Log.v(TAG, "<< StdWorkoutLiveStateManager onLiveWorkoutStateChanged", sid);
            mObjectManager.refreshLiveWorkout(false, "onLiveWorkoutStateChanged");
        }

        @Override
        protected void onNotLive(@NonNull StdWorkoutId sid) {
            Log.v(TAG, "<< StdWorkoutLiveStateManager onNotLive", sid);
            mObjectManager.refreshLiveWorkout(false, "onNotLive");
        }
    };
    private boolean mAnimate;
    /**
     * Chooses which teardown call does the work: when true onDestroy destroys the map, and when
     * false onDestroyView does.
     */
    private boolean mIsOwnedByActivity = true;
    /**
     * Posted with a delay by checkBuildBitmapSoon, so that several triggers produce a single
     * snapshot.
     */
    private final Runnable mBuildBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            buildBitmapNow();
        }
    };
    private final StdWorkoutTransferStateManager.Listener mStdWorkoutTransferStateManagerListener = new StdWorkoutTransferStateManager.Listener() {
        @Override
        protected void onTransferPartComplete(@NonNull StdWorkoutId sid, boolean live, @NonNull String partName, int numPartsRemaining) {
            Log.v(TAG, "<< StdWorkoutTransferStateManager onTransferPartComplete", sid, "isComplete=" + live);
            mObjectManager.refreshLiveWorkout(true, "onTransferPartComplete");

            // If live workouts are hidden and the transfer belongs to the current live workout,
            // its path is filtered from the map, so no snapshot rebuild is scheduled.
            if (!mObjectManager.getShowLiveWorkouts() && sid.equals(StdWorkoutLiveStateManager.get().getLiveStdWorkoutId())) {
                // skip rebuild because it is filtered
                return;
            }

            // Has an effect only when the map exists and a bitmap callback is set; otherwise
            // checkBuildBitmapSoon does nothing.
            checkBuildBitmapSoon();
        }
    };
    /**
     * Counts the onPoll calls made once the map is ready; it is used only for the every-tenth-poll
     * throttle in bitmap factory mode.
     */
    private int mPollCount = 0;

    /**
     * Each constructor runs the private init, which hides the view and adds the spinner and the
     * go-to button as children.
     */
    public StdMapView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StdMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StdMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Constructor for creating the view in code. The map is not ready yet, so the parent's
     * onMapReady arrives later from the callback registered in onCreate.
     */
    public StdMapView(@NonNull Context context, boolean isOwnedByActivity, String tag, @NonNull StdMapViewParent stdMapViewParent) {
        super(context);
        init(context, null, 0);
        setLogTag(tag).init(isOwnedByActivity, stdMapViewParent);
    }

    /**
     * Configure with a Bundle typically obtained from an Intent by {@link #createBundle(Intent intent)}
     * 
     * @param bundle
     */
    public void configure(@NonNull Bundle bundle) {
        // Keys that are absent read as false. setShowUser and setAllGesturesEnabled need the map,
        // so calling configure before onMapReady logs assertions and leaves those settings
        // unchanged.
        final boolean showUser = bundle.getBoolean(CFG_SHOW_USER1, false);
        final boolean showSelectedRoute = bundle.getBoolean(CFG_SHOW_SELECTED_ROUTE, false);
        final boolean showLiveWorkout = bundle.getBoolean(CFG_SHOW_LIVE_WORKOUT, false);
        final boolean showGoToButton = bundle.getBoolean(CFG_SHOW_GO_TO_BUTTON, false);
        final boolean setGesturesEnabled = bundle.getBoolean(CFG_SET_GESTURES_ENABLED, false);
        final boolean showMarkers = bundle.getBoolean(CFG_SHOW_MARKERS, false);
        final StdWorkoutId stdWorkoutId = StdWorkoutId.fromBundle(bundle, CFG_STD_WORKOUT_ID);
        // Reads -1 when absent; createBundle writes a session index only together with a workout
        // id.
        final int sessionIndex = bundle.getInt(CFG_SESSION_INDEX, -1);
        final CruxRouteId cruxRouteId = CruxRouteId.fromBundle(bundle, CFG_CRUX_ROUTE_ID);
        final boolean overlayWorkout = bundle.getBoolean(CFG_OVERLAY_WORKOUT, false);
        final boolean showPaused = bundle.getBoolean(CFG_SHOW_PAUSED, true);

        Log.i(TAG, "configure showUser", showUser);
        Log.i(TAG, "configure showSelectedRoute", showSelectedRoute);
        Log.i(TAG, "configure showLiveWorkout", showLiveWorkout);
        Log.i(TAG, "configure showGoToButton", showGoToButton);
        Log.i(TAG, "configure setGesturesEnabled", setGesturesEnabled);
        Log.i(TAG, "configure showMarkers", showMarkers);
        Log.i(TAG, "configure stdWorkoutId", stdWorkoutId);
        Log.i(TAG, "configure sessionIndex", sessionIndex);
        Log.i(TAG, "configure cruxRouteId", cruxRouteId);
        Log.i(TAG, "configure overlayWorkout", overlayWorkout);
        Log.i(TAG, "configure showPaused", showPaused);

        // The user marker is set first, then the route and live visibility flags, then the button
        // and gestures, and finally any explicit workout or route content.
        setShowUser(showUser);
        mObjectManager.setShowSelectedRoute(showSelectedRoute);
        mObjectManager.setShowLiveWorkout(showLiveWorkout);
        showGoToButton(showGoToButton);
        setAllGesturesEnabled(setGesturesEnabled);

        // A bundle may carry both a workout and a route, and in that case both are added.
        if (stdWorkoutId != null)
            mObjectManager.addWorkout(stdWorkoutId, sessionIndex, showMarkers, true, overlayWorkout, false);
        if (cruxRouteId != null)
            mObjectManager.addRoute(cruxRouteId, showMarkers, true);
    }

    /**
     * Configure with an Intent typically created by {@link #populateIntent}
     * 
     * @param intent
     */
    public void configure(@NonNull Intent intent) {
        // If the intent has no configuration bundle, an empty one is used, so every flag takes its
        // default and no workout or route is added.
        configure(createBundle(intent));
    }

    public StdMapViewCameraManager getCameraManager() {
        return mCameraManager;
    }

    public StdMapViewObjectManager getObjectManager() {
        return mObjectManager;
    }

    /**
     * Can be called before or after the map is ready. If the map already exists, the new parent is
     * told at once, because the earlier onMapReady callback went to the previous parent.
     */
    public void init(boolean isOwnedByActivity, @NonNull StdMapViewParent stdMapViewParent) {
        mStdMapViewParent = stdMapViewParent;
        setIsOwnedByActivity(isOwnedByActivity);

        if (mMapBoxMap != null) {
            mStdMapViewParent.onMapReady(this);
        }
    }

    /**
     * Bitmap factory mode is on whenever a bitmap callback is set.
     */
    public boolean isBitmapFactoryMode() {
        return mStdMapViewBitmapCallback != null;
    }

    /**
     * Set the object into 'static tiles' mode.
     * 
     * @param stdMapViewBitmapCallback
     */
    public void setBitmapFactoryMode(@NonNull StdMapViewBitmapCallback stdMapViewBitmapCallback) {
        // Once set, camera idle schedules a snapshot instead of making the view visible, and
        // onPoll forwards only every tenth call.
        mStdMapViewBitmapCallback = stdMapViewBitmapCallback;
    }

    /**
     * Call from parent activity.
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");

        // Only the DESTROYED state forwards to super. The getMapAsync call below still runs in
        // every state, including the states that only log here.
        switch (mLifeCycleState) {
        case DESTROYED:
            super.onCreate(savedInstanceState);
            mLifeCycleState = LifeCycleState.CREATED;
            break;
        case CREATED:
        case STARTED:
        case RESUMED:
            Log.e(TAG, "onCreate unexpected state", mLifeCycleState);
            break;
        }

        Log.v(TAG, ">> MapView getMapAsync in onCreate");
        // The ready callback stores the map, hides the logo and attribution, and picks a style
        // from the dark mode setting. It then wires the click, move and idle listeners, tells the
        // parent, and finally drains the runWhenReady queue.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                Log.v(TAG, "<< MapView onMapReady in onCreate");
                // Stored first, so that setters called from the parent's onMapReady or from queued
                // runnables pass their null checks.
                mMapBoxMap = mapboxMap;

                // Disable the logo and the attribution
                UiSettings uiSettings = mapboxMap.getUiSettings();
                uiSettings.setLogoEnabled(false);
                uiSettings.setAttributionEnabled(false);

                String styleUrl = StdCfgManager.get().isAppDarkMode() ? "mapbox://styles/mapbox/dark-v10" : "mapbox://styles/mapbox/streets-v11";
                mMapBoxMap.setStyle(styleUrl);

                mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {
                    @Override
                    public boolean onMapClick(@NonNull LatLng point) {
                        StdMapView.this.onMapClick(point);
                        // Returning true marks the click as handled by this view.
                        return true;
                    }
                });

                mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
                    @Override
                    public void onMoveBegin(@NonNull MoveGestureDetector detector) {
                        // Only the start of a drag is reported, which lets the camera manager
                        // react to the user taking over the camera.
                        mCameraManager.onMapScroll();
                    }

                    @Override
                    public void onMove(@NonNull MoveGestureDetector detector) {
                    }

                    @Override
                    public void onMoveEnd(@NonNull MoveGestureDetector detector) {
                    }
                });

                mapboxMap.addOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // The first camera idle after the style loads is what makes the view
                        // visible in normal mode.
                        StdMapView.this.onMapCameraMoveComplete();
                    }

                });

                mStdMapViewParent.onMapReady(StdMapView.this);

                for (Runnable runnable : mRunWhenReady) {
                    runnable.run();
                }
            }
        });

        // Runs synchronously, before the map is ready; the object manager reads the map later
        // through getMapBoxMap.
        mObjectManager.init(getContextNonNull());
    }

    @Override
    public void onDestroy() {
        // Exactly one of onDestroy and onDestroyView tears the map down, depending on the
        // ownership flag; the other one does nothing.
        if (mIsOwnedByActivity) {
            Log.v(TAG, "onDestroy");
            onDestroyMe();
            Log.v(TAG, "onDestroy done");
        }
    }

    /**
     * Call this instead of {@link #onDestroy()} is you are managing the state of the {@link StdMapView} from a Fragment.
     */
    @Override
    public void onDestroyView() {
        if (!mIsOwnedByActivity) {
            Log.v(TAG, "onDestroyView");
            onDestroyMe();
            Log.v(TAG, "onDestroyView done");
        }
    }

    public void onGoToClicked() {
        // The camera manager frames the view based on whether the current location marker is shown
        // and on how many polylines are on the map.
        boolean userMarkers = mObjectManager.isShowCurrentLocationMarker();
        int polylines = mObjectManager.getPolylineCount();
        mCameraManager.onGoToClicked(userMarkers, polylines);
    }

    /**
     * Call from parent activity.
     */
    @Override
    public void onLowMemory() {
        // Not forwarded to super before the map is ready or after it has been destroyed.
        if (mMapBoxMap == null) {
            Log.w(TAG, "onLowMemory no map");
            return;
        }
        Log.v(TAG, "onLowMemory");
        super.onLowMemory();
    }

    /**
     * Call from parent activity.
     */
    @Override
    public void onPause() {
        Log.v(TAG, "onPause");

        // Only RESUMED moves back to STARTED; every other state just logs.
        switch (mLifeCycleState) {
        case DESTROYED:
        case CREATED:
        case STARTED:
            Log.e(TAG, "onPause unexpected state", mLifeCycleState);
            break;
        case RESUMED:
            super.onPause();
            mLifeCycleState = LifeCycleState.STARTED;
            break;
        }
    }

    /**
     * Driven periodically by the host; does nothing until the map is ready or after it has been
     * destroyed.
     */
    public void onPoll() {
        if (mMapBoxMap == null) {
            return;
        }

        // Pre-increment, so the first poll counts as 1 and the tenth poll is the first to reach
        // the object manager in bitmap mode.
        int pollCount = ++mPollCount;

        if (mStdMapViewBitmapCallback == null || pollCount % NUM_BITMAP_POLLS == 0) {
            // Normal on-screen operation
            mObjectManager.onPoll();
        }
    }

    /**
     * Call from parent activity.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");

        // The cases fall through on purpose. From DESTROYED the switch replays create, start and
        // resume in that order, and from CREATED it replays start and resume; both end in RESUMED.
        switch (mLifeCycleState) {
        case DESTROYED:
            Log.w(TAG, "onResume forgot to call onCreate()");
            super.onCreate(null);
        case CREATED:
            Log.w(TAG, "onResume forgot to call onStart()");
            super.onStart();
        case STARTED:
            super.onResume();
            mLifeCycleState = LifeCycleState.RESUMED;
            break;
        case RESUMED:
            Log.e(TAG, "onCreate unexpected state", mLifeCycleState);
            break;
        }

        // Reapplies the style so that a dark mode change made while the view was paused takes
        // effect. This also replaces a satellite style chosen by setShowSatelliteView.
        if (mMapBoxMap != null) {
            String styleUrl = StdCfgManager.get().isAppDarkMode() ? "mapbox://styles/mapbox/dark-v10" : "mapbox://styles/mapbox/streets-v11";
            mMapBoxMap.setStyle(styleUrl);
        }
    }

    /**
     * Call from parent activity.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Call from parent activity.
     */
    @Override
    public void onStart() {
        Log.v(TAG, "onStart");

        // Falls through from DESTROYED, so a missing create is replayed before start.
        switch (mLifeCycleState) {
        case DESTROYED:
            Log.w(TAG, "onStart forgot to call onCreate()");
            super.onCreate(null);
        case CREATED:
            super.onStart();
            mLifeCycleState = LifeCycleState.STARTED;
            break;
        case STARTED:
        case RESUMED:
            Log.e(TAG, "onCreate unexpected state", mLifeCycleState);
            break;
        }

        // The listeners are started whatever the lifecycle state was, including when the switch
        // only logged.
        Context context = getContextNonNull();
        mStdRouteManagerListener.start(context);
        mStdWorkoutLiveStateManagerListener.start(context);
        mStdWorkoutTransferStateManagerListener.start(context);
    }

    /**
     * Call from parent activity.
     */
    @Override
    public void onStop() {
        Log.v(TAG, "onStop");

        // A RESUMED state falls through to replay pause before stop; both paths end in CREATED.
        switch (mLifeCycleState) {
        case DESTROYED:
        case CREATED:
            Log.e(TAG, "onPause unexpected state", mLifeCycleState);
            break;
        case RESUMED:
            Log.e(TAG, "onStop forgot to call onPause");
            super.onPause();
        case STARTED:
            super.onStop();
            mLifeCycleState = LifeCycleState.CREATED;
            break;
        }

        // The listeners are stopped in every state, which matches the unconditional start in
        // onStart.
        mStdRouteManagerListener.stop();
        mStdWorkoutLiveStateManagerListener.stop();
        mStdWorkoutTransferStateManagerListener.stop();
    }

    /**
     * Runs immediately on the calling thread when the map exists; otherwise the runnable waits for
     * the onMapReady callback.
     */
    public void runWhenReady(@NonNull Runnable runnable) {
        if (mMapBoxMap != null) {
            runnable.run();
        } else {
            mRunWhenReady.add(runnable);
        }
    }

    /**
     * Each setter checks for the map on its own, so before onMapReady all four of them log an
     * assertion and change nothing.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setAllGesturesEnabled", enabled);
        setRotateGesturesEnabled(enabled);
        setTiltGesturesEnabled(enabled);
        setZoomGesturesEnabled(enabled);
        setScrollGesturesEnabled(enabled);
    }

    /**
     * Set to turn current location following on or off.
     * 
     * @param following
     */
    public void setFollowCurrentLocation(boolean following) {
        mCameraManager.setFollowCurrentLocation(following);
    }

    public void setIsOwnedByActivity(boolean isOwnedByActivity) {
        Log.v(TAG, "setIsOwnedByActivity", isOwnedByActivity);
        mIsOwnedByActivity = isOwnedByActivity;
    }

    /**
     * Returns this for chaining; only logging after this call uses the new tag.
     */
    public StdMapView setLogTag(@NonNull String tag) {
        TAG = "StdMapView-" + tag;
        return this;
    }

    /**
     * Turn rotate gestures on or off for this map
     * 
     * @param enabled
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setRotateGesturesEnabled", enabled);
        if (mMapBoxMap == null) {
            Log.assert_("Call after StdMapViewParent.onMapReady()");
            return;
        }
        mMapBoxMap.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    public void setPathAddedCallback(StdMapViewPathAddedCallback callback) {
        this.mStdMapViewPathAddedCallback = callback;
    }

    /**
     * Turn all scroll gestures on or off for this map.
     * 
     * @param enabled
     */
    public void setScrollGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setScrollGesturesEnabled", enabled);
        if (mMapBoxMap == null) {
            Log.assert_("Call after StdMapViewParent.onMapReady()");
            return;
        }
        mMapBoxMap.getUiSettings().setScrollGesturesEnabled(enabled);
    }

    /**
     * Follow mode is written straight into the camera manager's field before the marker is
     * toggled. The add/remove post then lets the camera reframe for the marker change.
     */
    public void setShowUser(boolean showUser) {
        Log.v(TAG, "setShowUser", showUser);
        if (mMapBoxMap == null) {
            Log.assert_("Call after StdMapViewParent.onMapReady()");
            return;
        }

        mCameraManager.mIsFollowCurrentLocation = showUser;

        mObjectManager.setShowCurrentLocationMarker(showUser);

        postObjectsAddRemoved();
    }

    /**
     * Turn all tilt gestures on or off for this map.
     * 
     * @param enabled
     */
    public void setTiltGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setTiltGesturesEnabled", enabled);
        if (mMapBoxMap == null) {
            Log.assert_("Call after StdMapViewParent.onMapReady()");
            return;
        }
        mMapBoxMap.getUiSettings().setTiltGesturesEnabled(enabled);
    }

    /**
     * Turn all zoom gestures on or off for this map
     * 
     * @param enabled
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        Log.v(TAG, "setZoomGesturesEnabled", enabled);
        if (mMapBoxMap == null) {
            Log.assert_("Call after StdMapViewParent.onMapReady()");
            return;
        }
        mMapBoxMap.getUiSettings().setZoomGesturesEnabled(enabled);
    }

    /**
     * Turn the {go to} button on or off for this map
     * 
     * @param show
     */
    public void showGoToButton(boolean show) {
        Log.v(TAG, "showGoToButton", show);
        // The button is created in init, so it is non-null after any constructor.
        if (mGoToMyLocationButton == null) {
            Log.w(TAG, "showGoToButton mGoToMyLocationButton is null");
            return;
        }
        if (show) {
            mGoToMyLocationButton.show();
        } else {
            mGoToMyLocationButton.hide();
        }

    }

    public void setGoToButtonMargins(int left, int top, int right, int bottom) {
        if (mGoToMyLocationButton == null) {
            Log.w(TAG, "setGoToButtonMargins mGoToMyLocationButton is null");
            return;
        }
        // Assumes the button's layout params are FrameLayout params; missing params are replaced
        // with wrap-content ones. Gravity is reset to bottom-end on every call, as it is in init.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGoToMyLocationButton.getLayoutParams();
        if (lp == null)
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        mGoToMyLocationButton.setLayoutParams(lp);
    }

    public void setShowSatelliteView(boolean satellite) {
        if (mMapBoxMap == null) {
            Log.e(TAG, "setShowSatelliteView no map");
            return;
        }

        // Same dark/light choice as in onCreate and onResume; the satellite style does not depend
        // on dark mode.
        final String defaultStyleUrl = StdCfgManager.get().isAppDarkMode() ? "mapbox://styles/mapbox/dark-v10"
                : "mapbox://styles/mapbox/streets-v11";

        mMapBoxMap.setStyle(satellite ? "mapbox://styles/mapbox/satellite-v9" : defaultStyleUrl);
    }

    /**
     * Called when a map is clicked.
     * 
     * @param point
     */
    protected void onMapClick(@NonNull LatLng point) {
        // Protected so that a subclass can intercept clicks; the default forwards them to the
        // parent.
        mStdMapViewParent.onMapClick(point);
    }

    // ----------------------------------------------------------------------------------
    // PRIVATE
    // ----------------------------------------------------------------------------------

    private static final StdMapViewParent STUB = new StdMapViewParent() {
        // No-op used until a real parent is supplied.
        @Override
        public void onMapReady(@NonNull StdMapView stdMapView) {
        }
    };

    /**
     * Declared in lifecycle order; the switches in the lifecycle methods step through these
     * states.
     */
    private enum LifeCycleState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED,
    }

    /**
     * Interface definition for a callback to be invoked when the Bitmap has been created in {@link StdMapView#setBitmapFactoryMode(StdMapViewBitmapCallback)} mode.
     */
    public interface StdMapViewBitmapCallback {
        void onBitmap(@NonNull Bitmap bitmap);
    }

    /**
     * Interface definition for a callback to be invoked when a path has been added to the map.
     */
    public interface StdMapViewPathAddedCallback {
        void onWorkoutAdded(@NonNull String name, boolean overlay);
    }

    /**
     * Only onMapReady must be implemented; the other callbacks default to doing nothing.
     */
    public static abstract class StdMapViewParent {
        /**
         * Called by the {@link StdMapView} when the map is ready.
         * 
         * @param stdMapView
         */
        public abstract void onMapReady(@NonNull StdMapView stdMapView);

        /**
         * Called when a new {@link RouteImplem} has been decoded.
         * 
         * @param clientName
         * @param route
         */
        public void onRouteDecoded(@NonNull String clientName, @NonNull RouteImplem route) {
        }

        /**
         * Called when a new polyline has been added.
         * 
         * @param clientName
         * @param polylineOptions
         */
        public void onPolylineAdded(@NonNull String clientName, @NonNull PolylineOptions polylineOptions) {
        }

        /**
         * Called when the map is clicked.
         * 
         * @param point
         */
        public void onMapClick(@NonNull LatLng point) {

        }
    }

    /**
     * The snapshot is asynchronous, so the callback checks the map again; onDestroyMe may have
     * cleared it in the meantime, and then the bitmap is dropped.
     */
    private void buildBitmapNow() {
        if (mMapBoxMap == null) {
            Log.e(TAG, "buildBitmapNow no map");
            return;
        }
        Log.v(TAG, ">> MapBoxMap snapshot in buildBitmapNow");

        mMapBoxMap.snapshot(new MapboxMap.SnapshotReadyCallback() {

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                Log.v(TAG, "<< MapBoxMap onSnapshotReady in buildBitmapNow");
                if (mMapBoxMap != null) { // check map not destroyed
                    if (mStdMapViewBitmapCallback != null) {
                        mStdMapViewBitmapCallback.onBitmap(snapshot);
                    }
                }
            }
        });
    }

    /**
     * Call to cancel any pending bitmap build and start another one soon.
     */
    private void checkBuildBitmapSoon() {
        // Debounces snapshot builds. For example, a camera idle at 0 s and a transfer part at 0.5
        // s produce one snapshot at about 1.5 s.
        if (mMapBoxMap != null && mStdMapViewBitmapCallback != null) {
            mHandler.removeCallbacks(mBuildBitmapRunnable);
            mHandler.postDelayed(mBuildBitmapRunnable, 1000);

        }

    }

    /**
     * Removing a name that is not registered changes nothing; the spinner hides once the last
     * client is gone.
     */
    private void deregisterProgressClient(@NonNull String string) {
        mProgressClients.remove(string);

        if (mProgressView != null) {
            mProgressView.setVisibility(mProgressClients.isEmpty() ? GONE : VISIBLE);
        }
    }

    private Context getContextNonNull() {
        return getContext();
    }

    /**
     * Prefers the live workout's reported location, then falls back to the device's last known
     * location, including altitude. Returns null when neither is available.
     */
    private LatLng getLocation() {
        final StdWorkoutLiveStateManager liveStateManager = StdWorkoutLiveStateManager.get();

        final StdWorkoutId isLive = liveStateManager.getLiveStdWorkoutId();

        if (isLive != null) {
            LatLng location = liveStateManager.getLiveLocation(isLive);
            if (location != null) {
                return location;
            }
        }

        Location location = StdLocationManager.get().getLastKnownLocation();
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        Log.v(TAG, "init");

        // Stays invisible until the first camera idle in normal mode; in bitmap factory mode
        // nothing here makes it visible.
        setVisibility(INVISIBLE); // Hide in constructor - we will show when we are ready to present in onMapCameraMoveComplete()

        // Indeterminate spinner centred over the map, hidden until a progress client registers.
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mProgressView.setLayoutParams(lp);
        addView(mProgressView);
        mProgressView.setVisibility(GONE);

        mGoToMyLocationButton = new FloatingActionButton(context);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Places the button 24 dp from the end edge and 50 dp from the bottom;
        // setGoToButtonMargins can change this later.
        lp.setMargins(0, 0, Screen.dpToPx(context, 24), Screen.dpToPx(context, 50));
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        mGoToMyLocationButton.setLayoutParams(lp);
        mGoToMyLocationButton.setImageResource(R.drawable.ic_location_searching_white_48px);
        mGoToMyLocationButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.gray1)));
        mGoToMyLocationButton.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
        addView(mGoToMyLocationButton);
        mGoToMyLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onGoToClicked();
            }
        });
        // Hidden until configure or showGoToButton(true) reveals it.
        mGoToMyLocationButton.hide();

    }

    private void onDestroyMe() {
        // The cases fall through. RESUMED replays pause and stop before destroy, and STARTED
        // replays stop; each ends in DESTROYED. A view already in DESTROYED is left alone.
        switch (mLifeCycleState) {
        case DESTROYED:
            Log.e(TAG, "onPause unexpected state", mLifeCycleState);
            break;
        case RESUMED:
            Log.e(TAG, "onDestroyMe forgot to call onPause");
            super.onPause();
        case STARTED:
            Log.e(TAG, "onDestroyMe forgot to call onStop");
            super.onStop();
        case CREATED:
            super.onDestroy();
            mLifeCycleState = LifeCycleState.DESTROYED;
            // Clearing the map makes pending snapshot callbacks, onPoll, onLowMemory and the
            // setters all skip their work afterwards.
            mMapBoxMap = null;
        }
    }

    // Called by the OnCameraIdleListener added in onCreate()
    private void onMapCameraMoveComplete() {

        if (mMapBoxMap == null) {
            Log.e(TAG, "onMapCameraMoveComplete no map");
            return;
        }

        // Normal mode reveals the view, while bitmap factory mode keeps it hidden and schedules a
        // snapshot of the settled camera instead.
        if (mStdMapViewBitmapCallback == null) {
            Log.v(TAG, "onMapCameraMoveComplete set VISIBLE");
            setVisibility(VISIBLE);
        } else {
            Log.v(TAG, "onMapCameraMoveComplete creating bitmap (soon)");
            checkBuildBitmapSoon();
        }
    }

    /**
     * Cancels any pending copy so that only one camera update runs for several reports.
     */
    private void postObjectsAddRemoved() {
        mHandler.removeCallbacks(mObjectsAddRemovedRunnable);
        mHandler.post(mObjectsAddRemovedRunnable);
    }

    private void postObjectsUpdated() {
        mHandler.removeCallbacks(mObjectsUpdatedRunnable);
        mHandler.post(mObjectsUpdatedRunnable);
    }

    /**
     * Adding a name that is already present leaves the set unchanged; the spinner is shown once
     * any client is registered.
     */
    private void registerProgressClient(@NonNull String string) {
        mProgressClients.add(string);

        if (mProgressView != null) {
            mProgressView.setVisibility(mProgressClients.isEmpty() ? GONE : VISIBLE);
        }
    }

    // ----------------------------------------------------------------------------------
    // HELPER METHODS
    // ----------------------------------------------------------------------------------

    /**
     * Creates a new Bundle for this configuration.
     * 
     * @param showSelectedRoute
     * @param showLiveWorkout
     * @param setShowUser
     * @param showGoToButton
     * @param setGesturesEnabled
     * @param showMarkers
     * @param stdWorkoutId
     * @param sessionIndex
     * @param cruxRouteId
     * @param overlayWorkout
     *            a workout has been loaded for overlay
     * @param showPaused
     *            marks if the paused alert should be shown
     * @return the bundle to pass to {@link #configure(Bundle)}
     */
    public static Bundle createBundle(boolean showSelectedRoute, boolean showLiveWorkout, boolean setShowUser, boolean showGoToButton, boolean setGesturesEnabled, boolean showMarkers,
                                       StdWorkoutId stdWorkoutId, int sessionIndex, CruxRouteId cruxRouteId, boolean overlayWorkout, boolean showPaused) {
        // The session index is written only together with a workout id, so configure reads -1 when
        // there is no workout.
        Bundle bundle = new Bundle();
        bundle.putBoolean(CFG_SHOW_SELECTED_ROUTE, showSelectedRoute);
        bundle.putBoolean(CFG_SHOW_LIVE_WORKOUT, showLiveWorkout);
        bundle.putBoolean(CFG_SHOW_GO_TO_BUTTON, showGoToButton);
        bundle.putBoolean(CFG_SHOW_USER1, setShowUser);
        bundle.putBoolean(CFG_SET_GESTURES_ENABLED, setGesturesEnabled);
        bundle.putBoolean(CFG_SHOW_MARKERS, showMarkers);
        bundle.putBoolean(CFG_OVERLAY_WORKOUT, overlayWorkout);
        bundle.putBoolean(CFG_SHOW_PAUSED, showPaused);

        if (stdWorkoutId != null) {
            stdWorkoutId.populateBundle(bundle, CFG_STD_WORKOUT_ID);
            bundle.putInt(CFG_SESSION_INDEX, sessionIndex);
        }

        if (cruxRouteId != null) {
            cruxRouteId.populateBundle(bundle, CFG_CRUX_ROUTE_ID);
        }

        return bundle;
    }

    /**
     * @param intent
     * @return will create a bundle if one is not found
     */
    public static Bundle createBundle(@NonNull Intent intent) {
        // Reads the nested bundle written by populateIntent and falls back to an empty bundle, so
        // configure never receives null.
        Bundle bundle = intent.getBundleExtra(CFG_BUNDLE);

        if (bundle == null) {
            bundle = new Bundle();
        }

        return bundle;
    }

    /**
     * Configure the intent for this configuration.
     * 
     * @param intent
     * @param showSelectedRoute
     * @param showLiveWorkout
     * @param setShowUser
     * @param showGoToButton
     * @param setGesturesEnabled
     * @param showMarkers
     * @param stdWorkoutId
     * @param sessionIndex
     * @param cruxRouteId
     * @param overlayWorkout
     *            a workout has been loaded for overlay
     * @param showPaused
     *            marks if the paused alert should be shown
     */
    public static void populateIntent(@NonNull Intent intent, boolean showSelectedRoute, boolean showLiveWorkout, boolean setShowUser, boolean showGoToButton, boolean setGesturesEnabled,
                                       boolean showMarkers, StdWorkoutId stdWorkoutId, int sessionIndex, CruxRouteId cruxRouteId, boolean overlayWorkout, boolean showPaused) {
        // Nests the configuration under one extra, so configure(Intent) can find all of its
        // settings with a single lookup.
        intent.putExtra(CFG_BUNDLE, createBundle(showSelectedRoute, showLiveWorkout, setShowUser, showGoToButton, setGesturesEnabled, showMarkers, stdWorkoutId, sessionIndex, cruxRouteId,
                overlayWorkout, showPaused));
    }

    // ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Returns a fixed string that does not include any state.
        return "StdMapView []";
    }
}
