package com.ralrevio.support.map;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.crux.fit.CruxFitParser;
import com.ralrevio.crux.location.CruxCheapBreadcrumb;
import com.ralrevio.crux.route.CruxRouteId;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.location.StdPolylineCodec;
import com.ralrevio.support.routes.StdCrumbDefn;
import com.ralrevio.support.routes.StdRouteManager;
import com.ralrevio.support.routes.StdRouteTask_BuildRouteFromCloudRouteDao;
import com.ralrevio.support.routes.model.RouteImplem;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutId;
import com.ralrevio.support.stdworkout.StdWorkoutLiveStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the wanted markers and polylines and reconciles them with the MapboxMap through
 * syncMarkers and syncPolylines. Until the map exists, additions are only recorded, and the next
 * sync after the map is ready puts them on it.
 */
public abstract class StdMapViewObjectManager {

    private static final String TAG = "StdMapViewObjectManager";

    private static final String KEY_USER_MARKER = "#UserMarker#";
    private static final String KEY_CURRENT_WORKOUT = "#CurrentWorkout#";
    private static final String KEY_SELECTED_ROUTE = "#SelectedRoute#";

    private final StdMapViewMarker mUserMarker;
    private final List<StdMapViewMarker> mMarkers;
    /**
     * Each value's getPolyline() is how the sync methods match an entry to a polyline already on
     * the map. Putting new options under an existing key makes the next sync remove the old
     * polyline.
     */
    private final Map<String, PolylineOptions> mPolylines;   // String is polyline id

    private boolean mShowCurrentLocationMarker;
    private boolean mShowLiveWorkout;
    private boolean mShowSelectedRoute;

    /**
     * Guards the MustLock fields, which the fit parser callback writes in doInBackground and
     * onComplete reads.
     */
    private final MustLock lock = new MustLock();

    StdMapViewObjectManager() {
        mUserMarker = new StdMapViewMarker(KEY_USER_MARKER, new MarkerOptions());
        mMarkers = new ArrayList<>();
        mPolylines = new HashMap<>();
    }

    //
    // PUBLIC
    //

    /**
     * Add a marker to the map.
     * 
     * @param marker
     * @param animate
     */
    public void addMarker(@NonNull StdMapViewMarker marker, boolean animate) {
        // A marker with the same id at the same position makes this call a no-op. At a different
        // position, the old one is only flagged unwanted, and a later syncMarkers takes it off the
        // map and out of mMarkers.
        for (StdMapViewMarker m : mMarkers) {
            if (m.getMarkerId().equals(marker.getMarkerId())) {
                if (m.isSamePosition(marker)) {
                    Log.v(TAG, "addMarker same location", marker);
                    return;
                } else {
                    m.setWanted(false);
                }
            }
        }
        
        mMarkers.add(marker);
        // With animate false the map is not touched here. The caller must run syncMarkers itself,
        // as the polyline methods do after adding both end markers.
        if (animate) syncMarkers(false);
    }

    /**
     * Add a marker to the map.
     *
     * @param context
     * @param markerId
     * @param lat
     * @param lon
     * @param iconId
     */
    public void addMarker(@NonNull Context context, @NonNull String markerId, double lat, double lon, int iconId) {
        final LatLng position = new LatLng(lat, lon);
        final StdMapViewMarker marker = createMarker(context, markerId, iconId, position, null);
        addMarker(marker, true);
    }
    
    /**
     * Add a polyline using a path. Paths with fewer than two points are rejected and reported through onMapPathAdded.
     * 
     * @param polylineId
     * @param path
     * @param startMarker
     * @param endMarker
     */
    @Deprecated
    public void addPolyline(@NonNull String polylineId, @NonNull PolylineOptions path, @DrawableRes int startMarker, @DrawableRes int endMarker) {
        final List<LatLng> pathPoints = path.getPoints();
        if (pathPoints == null) {
            Log.e(TAG, "addPolyline null points", polylineId);
            onMapPathAdded(polylineId, false);
            return;
        }
        int pointCount = pathPoints.size();
        // A polyline needs at least two points, and the end markers read the first and last
        // points. A one-point path is rejected rather than drawn.
        if (pointCount < 2) {
            Log.e(TAG, "addPolyline no points", polylineId, pointCount);
            onMapPathAdded(polylineId, false);
            return;
        }

        mPolylines.put(polylineId, path);
        syncPolylines();

        // An icon id of 0 means no marker. The ids polylineId-0 and polylineId-1 are the ones
        // removePolyline and reverseStartEndMarkers look up.
        if (startMarker != 0 || endMarker != 0) {
            Context context = getContext();
            if (startMarker != 0) {
                final StdMapViewMarker marker = createMarker(context, polylineId + "-" + 0, startMarker, pathPoints.get(0), null);
                addMarker(marker, false);
            }
            if (endMarker != 0) {
                final StdMapViewMarker marker = createMarker(context, polylineId + "-" + 1, endMarker, pathPoints.get(pointCount - 1), null);
                addMarker(marker, false);
            }
            syncMarkers(false);
        }
    }

    /**
     * Draws each path as its own polyline. The first keeps polylineId and the rest are stored as
     * polylineId + "seg-" + i, so for id "w" with three paths the keys are "w", "wseg-1" and
     * "wseg-2".
     */
    public void addPolylineNoPauses(@NonNull String polylineId, @NonNull List<PolylineOptions> paths, @DrawableRes int startMarker, @DrawableRes int
            endMarker) {
        for(int i = 0; i < paths.size(); i++) {
            PolylineOptions path = paths.get(i);
            final List<LatLng> pathPoints = path.getPoints();
            if (null == pathPoints) {
                Log.e(TAG, "addPolyline null points", polylineId);
                onMapPathAdded(polylineId, false);
                // Segments stored before a rejected one stay in mPolylines and on the map.
                return;
            }
            int pointCount = pathPoints.size();
            if (pointCount < 2) {
                Log.e(TAG, "addPolyline no points", polylineId, pointCount);
                onMapPathAdded(polylineId, false);
                return;
            }

            if (i == 0) {
                mPolylines.put(polylineId, path);
                // Only the first segment is reported through onPolylineAdded. Passing true
                // suppresses the callback for the extra segments.
                syncPolylinesNoPauses(false);
            } else {
                String segPolyLineId = polylineId + "seg-" + i;
                mPolylines.put(segPolyLineId, path);
                syncPolylinesNoPauses(true);
            }

            if (startMarker != 0 || endMarker != 0) {
                Context context = getContext();
                if (startMarker != 0) {
                    // Every segment reuses the same two marker ids, so a marker from a later
                    // segment at a different position replaces the earlier one.
                    final StdMapViewMarker marker = createMarker(context, polylineId + "-" + 0, startMarker, pathPoints.get(0), null);
                    addMarker(marker, false);
                }
                if (endMarker != 0) {
                    final StdMapViewMarker marker = createMarker(context, polylineId + "-" + 1, endMarker, pathPoints.get(pointCount - 1), null);
                    addMarker(marker, false);
                }
                syncMarkers(false);
            }
        }
    }

    /**
     * Add a polyline to the map view. If the polyline already exists it is replaced.
     * 
     * @param polylineId
     * @param polylineEncoded
     */
    public void addPolyline(@NonNull final String polylineId, @NonNull final String polylineEncoded) {
        // Removes the old polyline and its end markers first. If decoding gives no valid path,
        // nothing is left under this id and onMapPathAdded is not called.
        removePolyline(polylineId);
        final StdMapPath.Builder builder = new StdMapPath.Builder();
        StdPolylineCodec.decode(polylineEncoded, new StdPolylineCodec.PolylineLatLonCallback() {
            @Override public void onPolylineLatLon(double lat, double lon) {
                builder.add(lat, lon);
            }
        });
        final StdMapPath stdMapPath2 = builder.build();
        if (stdMapPath2 == null) {
            Log.e(TAG, "addPolyline invalid stdMapPath");
            return;
        }

        addStdMapPath(polylineId, stdMapPath2);
    }

    /**
     * Add a route to the map.
     *
     * @param routeId
     * @param showMarkers Show start and end markers.
     * @param animateAdd
     */
    public void addRoute(@NonNull CruxRouteId routeId, boolean showMarkers, boolean animateAdd) {
        Log.v(TAG, "addRoute", routeId);
        final String polylineId = getPolylineId(routeId);
        addRoute(polylineId, routeId, false, showMarkers, animateAdd);
    }

    /**
     * @param polylineId
     * @param stdMapPath
     */
    public void addStdMapPath(@NonNull String polylineId, @NonNull StdMapPath stdMapPath) {
        addPolyline(polylineId, stdMapPath.getPolyline(), stdMapPath.getStartMarker(), stdMapPath.getEndMarker());
    }

    /**
     * @param polylineId
     * @param stdMapPath
     */
    public void addStdMapPathNoPauses(@NonNull String polylineId, @NonNull StdMapPath stdMapPath) {

        // Splits the track into pieces by active type so that the excluded points are not joined
        // by straight lines. For types 0,0,1,2,0,3 the result is two pieces: the first three
        // points, then the last two, with the type 2 point dropped.
        final CruxCheapBreadcrumb cruxCheapBreadcrumb = stdMapPath.getCruxCheapBreadcrumb();
        final List<PolylineOptions> polylines = new ArrayList<>();

        StdMapPath.Builder mapPathBuilder = new StdMapPath.Builder();

        for (int i = 0; i < cruxCheapBreadcrumb.size(); i++) {
            final int activeType = cruxCheapBreadcrumb.getActiveType(i);
            final double lat = cruxCheapBreadcrumb.getLat(i);
            final double lon = cruxCheapBreadcrumb.getLon(i);

            switch (activeType) {
                // continue the current trip
                case 0:
                case 3:
                    mapPathBuilder.add(lat, lon);
                    break;

                // end the current trip
                case 1:
                    // The point that ends a piece belongs to that piece; the next piece starts
                    // with a fresh builder.
                    mapPathBuilder.add(lat, lon);
                    StdMapPath trip = mapPathBuilder.build();
                    // Pieces are drawn without start or end markers. A one-point piece can't be
                    // drawn as a line and is dropped.
                    trip.setStartMarker(0);
                    trip.setEndMarker(0);
                    if (trip.getPolyline().getPoints().size() > 1) polylines.add(trip.getPolyline());
                    mapPathBuilder = new StdMapPath.Builder();
                    break;

                // other points are skipped
                default:
                    break;
            }
        }

        // Points left after the last type 1 form a final piece. If the track ended exactly on a
        // type 1, the builder is empty and nothing is added; a single point left is dropped too.
        if (mapPathBuilder.getLastLocation() != null) {
            StdMapPath trip = mapPathBuilder.build();
            trip.setStartMarker(0);
            trip.setEndMarker(0);
            if (trip.getPolyline().getPoints().size() > 1) polylines.add(trip.getPolyline());
        }

        // If no piece of two or more points was left, the whole path is drawn as given, with its
        // own markers.
        if (polylines.isEmpty()) {
            addStdMapPath(polylineId, stdMapPath);
        } else {
            addPolylineNoPauses(polylineId, polylines, 0, 0);
        }
    }

    /**
     * Add a workout to the map.
     *
     * @param workoutId
     * @param sessionIndex If -1 adds entire workout, otherwise adds specific session
     * @param showMarkers Show start and end markers.
     * @param animateAdd
     * @param overlay
     * @param showPaused
     */
    public void addWorkout(@NonNull StdWorkoutId workoutId, int sessionIndex, boolean showMarkers, boolean animateAdd, final boolean overlay, final boolean showPaused) {
        Log.v(TAG, "addWorkout", workoutId);
        String polylineId = StdMapUtils.getStdWorkoutMapId(workoutId, sessionIndex);
        addWorkout(polylineId, sessionIndex, workoutId, showMarkers, animateAdd, overlay, showPaused);
    }
    
    

    /**
     * State shared between the background parse and its completion callback. Read or write it only
     * while holding the lock.
     */
    private static class MustLock {

        /**
         * One-element array holding the swim flag of the last session whose period record was
         * found.
         */
        private final boolean[] isSwim = new boolean[] { false };

        /**
         * The full workout path used as an overlay. It is built at most once per manager and
         * reused by every later overlay call.
         */
        private StdMapPath workoutPath;

    }
    
    /**
     * Add a workout to the map.
     *
     * @param polylineId
     * @param sessionIndex If -1 adds entire workout, otherwise adds specific session
     * @param stdWorkoutId
     * @param showMarkers  Show start and end markers.
     * @param animateAdd
     * @param showPaused
     */
    public void addWorkout(@NonNull final String polylineId, final int sessionIndex, @NonNull final StdWorkoutId stdWorkoutId,
                           final boolean showMarkers, boolean animateAdd, final boolean overlayWorkout, final boolean showPaused) {
        Log.v(TAG, "addWorkout", polylineId, stdWorkoutId);
        
        File fitFolder = StdFileManager.get().getFitFolder();
        if (fitFolder == null) {
            Log.e(TAG, "addWorkout FS error");
            onMapPathAdded(polylineId, false);
            return;
        }

        final StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, stdWorkoutId);
        if (stdFitFile == null) {
            Log.e(TAG, "addWorkout no stdFitFile", stdWorkoutId);
            onMapPathAdded(polylineId, false);
            return;
        }

        final String workoutFitFilePath = stdFitFile.getFile().getPath();
        final String sessionFitFilePath;

        // A session index other than -1 uses the session file when one exists and falls back to
        // the whole workout file otherwise.
        if (sessionIndex != -1) {
            File file = StdFileManager.get().getSessionFile(workoutFitFilePath, stdWorkoutId, sessionIndex);
            sessionFitFilePath = file != null ? file.getPath() : workoutFitFilePath;
        } else {
            sessionFitFilePath = workoutFitFilePath;
        }

        if (sessionFitFilePath == null) {
            Log.e(TAG, "addWorkout FS error");
            onMapPathAdded(polylineId, false);
            return;
        }

        final StdMapPath.Builder builder = new StdMapPath.Builder();
        // Only collects points, paused ones included. Pauses are split out later by
        // addStdMapPathNoPauses when showPaused is false.
        final CruxFitParser mFitParser = new CruxFitParser(sessionFitFilePath) {
            @Override
            protected void onLocation(long t_ms, boolean paused, double lat_degs, double lng_degs) {
                builder.add(t_ms, paused, lat_degs, lng_degs);
            }
        };


        Log.v(TAG, ">> CruxFitParser parseAsync in addWorkout");


        mFitParser.parseAsync(new CruxFitParser.CruxFitParserCallback() {

            public void doInBackground() {

                Log.v(TAG, "<< CruxFitParser doInBackground");

                synchronized (lock) {
                    // Parses the whole workout file synchronously in the background step, only on
                    // the first overlay request. After that the cached path is reused, even for a
                    // different workout.
                    if (overlayWorkout && lock.workoutPath == null) {
                        Log.v(TAG, "addWorkout CruxFitParser doInBackground getting mWorkoutPath");
                        final StdMapPath.Builder builder1 = new StdMapPath.Builder();
                        CruxFitParser mFitParser2 = new CruxFitParser(workoutFitFilePath) {
                            @Override
                            protected void onLocation(long t_ms, boolean paused, double lat_degs, double lng_degs) {
                                builder1.add(t_ms, paused, lat_degs, lng_degs);
                            }
                        };

                        mFitParser2.parseSync();

                        lock.workoutPath = builder1.build();
                        if (lock.workoutPath != null) {
                            // The overlay is drawn black without markers, so the coloured session
                            // stands out on top of it.
                            lock.workoutPath.setPolylineColor(Color.rgb(0, 0, 0));
                            lock.workoutPath.setEndMarker(0);
                            lock.workoutPath.setStartMarker(0);
                        }
                    }


                    final StdPeriodDao lapDao = StdPeriodDao.querySession(stdWorkoutId.getAppToken(), stdWorkoutId.getWorkoutNum(), sessionIndex);
                    // With no period record found, isSwim keeps the value from an earlier call.
                    if (lapDao != null)
                        lock.isSwim[0] = CruxWorkoutType.isSwim(lapDao.getCruxWorkoutType());


                }
            }
            @Override
            public void onComplete(boolean parsed) {

                Log.v(TAG, "<< CruxFitParser onComplete ", ToString.ok(parsed));

                final StdMapPath stdMapPath2 = builder.build();
                if (stdMapPath2 == null) {
                    Log.w(TAG, "addWorkout no stdMapPath", stdWorkoutId);
                    onMapPathAdded(polylineId, false);
                    return;

                }

                // Markers are cleared before the path is added, because addPolyline creates
                // markers from whatever icons the path carries.
                if (!showMarkers) {
                    stdMapPath2.setStartMarker(0);
                    stdMapPath2.setEndMarker(0);
                }

                // Clears every polyline and marker on the map, including a previous overlay,
                // before this workout is drawn.
                if (animateAdd) removeAllPolyline();

                synchronized (lock) {
                    if (overlayWorkout && lock.workoutPath != null) {
                        // The overlay always uses the fixed id "MasterWorkoutPolyline", so a later
                        // overlay replaces it instead of stacking.
                        addStdMapPath("MasterWorkoutPolyline", lock.workoutPath);
                        stdMapPath2.setPolylineColor(ContextCompat.getColor(StdMapViewObjectManager.this.getContext(), lock.isSwim[0] ? R.color.multisport_swim_leg : R.color.wahoo_blue));
                    }
                }

                if (!showPaused) {
                    addStdMapPathNoPauses(polylineId, stdMapPath2);
                } else {
                    addStdMapPath(polylineId, stdMapPath2);
                }

            }
        });
    }

    public void addWorkoutLap(@NonNull String polylineId, @NonNull StdMapPath stdMapPath2) {
        // Clears all polylines and markers, so only the lap is shown.
        removeAllPolyline();
        stdMapPath2.setStartMarker(0);
        stdMapPath2.setEndMarker(0);
        addStdMapPath(polylineId, stdMapPath2);
    }

    /**
     * @return Number of polylines currently on the map.
     */
    public int getPolylineCount() {
        return mPolylines.size();
    }
    
    /**
     * @return true if live workouts will be shown
     */
    public boolean getShowLiveWorkouts() {
        return mShowLiveWorkout;
    }
    
    /**
     * @param polylineId
     * @return true if the map already contains a polyline with this id
     */
    public boolean hasPolyline(String polylineId) {
        return mPolylines.containsKey(polylineId);
    }
    
    /**
     * @return true if the current location marker will be shown
     */
    public boolean isShowCurrentLocationMarker() {
        return mShowCurrentLocationMarker;
    }

    /**
     * Controls whether the current location marker is shown. If true the current location marker is shown and update with the users location. If false the
     * current marker is removed.
     *
     * @param showCurrentLocation
     */
    public void setShowCurrentLocationMarker(boolean showCurrentLocation) {
        mShowCurrentLocationMarker = showCurrentLocation;
        refreshUserMarker();
    }
    
    /**
     * @return the mapbox map, or null if not initialized
     */
    @Nullable
    protected abstract MapboxMap getMapBoxMap();

    /**
     * @return the current location, or null if unknown
     */
    protected abstract LatLng getLocation();

    /**
     * @return the context associated with the view and its map
     */
    @NonNull protected abstract Context getContext();

    /**
     * The polyline has been added to the map.
     * 
     * @param polylineId
     * @param polylineOptions
     */
    protected abstract void onPolylineAdded(@NonNull String polylineId, PolylineOptions polylineOptions);

    /**
     * Objects on the map have changed without any being added or removed.
     */
    protected abstract void onObjectsUpdated();

    /**
     * An event has occurred that has changed the number of objects on the map (markers & polylines).
     */
    protected abstract void onObjectsAddRemoved();

    /**
     * A route has been decoded.
     * 
     * @param polylineId
     * @param crumbDefn
     */
    protected abstract void onRouteDecoded(@NonNull String polylineId, @NonNull RouteImplem crumbDefn);
    
    /**
     * Reports whether the path could be added to the map.
     * 
     * @param polylineId
     * @param success
     */
    protected abstract void onMapPathAdded(@NonNull String polylineId, boolean success);

    /**
     * Register a progress client for a given id.
     * 
     * @param clientId
     */
    protected abstract void registerProgressClient(String clientId);

    /**
     * Deregister a progress client for a given id.
     * 
     * @param clientId
     */
    protected abstract void deregisterProgressClient(String clientId);
    
    public void removeAllMarkers() {
        Log.v(TAG, "removeAllMarkers");
        removeAllMarkers(true);
    }
    
    public void removeAllMarkers(boolean animate) {
        for (StdMapViewMarker m : mMarkers) {
            m.setWanted(false);
        }
        if (animate) syncMarkers(false);
    }
    
    /**
     * Remove a marker from the map.
     *
     * @param markerId
     * @param animate
     */
    public void removeMarker(String markerId, boolean animate) {
        for (StdMapViewMarker m : mMarkers) {
            if (m.getMarkerId().equals(markerId)) {
                m.setWanted(false);
            }
        }
        if (animate) syncMarkers(false);
    }
    
    /**
     * Remove a polyline from the map.
     * 
     * @param polylineId
     */    
    protected void removePolyline(String polylineId) {
        mPolylines.remove(polylineId);
        // Also drops the companion entry stored under the "-buffered" suffix, the extra segments
        // addPolylineNoPauses stores under "seg-1", "seg-2"..., and the two end markers.
        mPolylines.remove(polylineId + "-buffered");
        for (int i = 1; mPolylines.remove(polylineId + "seg-" + i) != null; i++) { }
        syncPolylines();
        removeMarker(polylineId + "-0", false);
        removeMarker(polylineId + "-1", false);
        syncMarkers(false);
    }

    /**
     * Remove the route from the map.
     * 
     * @param routeId
     */
    public void removeRoute(CruxRouteId routeId) {
        Log.v(TAG, "removeRoute", routeId);
        final String polylineId = getPolylineId(routeId);
        removePolyline(polylineId);
    }
    
    /**
     * Switch the start and end markers for the route.
     *
     * @param routeId
     * @return Success
     */
    public boolean reverseStartEndMarkers(CruxRouteId routeId) {
        // The marker ids must match the ones addPolyline builds from getPolylineId.
        final String polylineId = getPolylineId(routeId);
        final String startId = polylineId + "-" + 0;
        final String endId = polylineId + "-" + 1;

        Marker startMarker = null;
        Marker endMarker = null;
        Icon startIcon = null;
        Icon endIcon = null;

        // Ids are compared ignoring case. Each marker's icon is saved for the other one.
        for (StdMapViewMarker m : mMarkers) {
            final String markerId = m.getMarkerId();
            if (markerId.equalsIgnoreCase(startId)) {
                startMarker = m.getMarker();
                if (startMarker != null) {
                    endIcon = startMarker.getIcon();
                }
            }
            if (markerId.equalsIgnoreCase(endId)) {
                endMarker = m.getMarker();
                if (endMarker != null) {
                    startIcon = endMarker.getIcon();
                }
            }
        }

        // Only the icons are swapped; the positions stay. Both markers must already be on the map,
        // meaning getMarker() is non-null, or nothing changes.
        if (startMarker != null && endMarker != null) {
            startMarker.setIcon(startIcon);
            endMarker.setIcon(endIcon);
            // Nothing is added or removed, so true forces onObjectsAddRemoved to report the icon
            // change.
            syncMarkers(true);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Set the on marker click listener.
     * 
     * @param listener
     */
    public void setOnMarkerClickListener( MapboxMap.OnMarkerClickListener listener ) {
        MapboxMap mapBoxMap = getMapBoxMap();
        if (mapBoxMap == null) {
            // The listener is not kept for later, so calling again after the map is ready is
            // required.
            Log.w(TAG, "setOnMarkerClickListener called before StdMapViewParent.onMapReady()");
            return;
        }
        mapBoxMap.setOnMarkerClickListener(listener);
    }

    /**
     * Set whether to show the live workout.
     *
     * @param showLiveWorkout
     */
    public void setShowLiveWorkout(boolean showLiveWorkout) {
        Log.v(TAG, "setShowLiveWorkout", showLiveWorkout);
        mShowLiveWorkout = showLiveWorkout;
        refreshLiveWorkout(false, "setShowLiveWorkout");
    }

    /**
     * Set whether to show the selected route.
     *
     * @param showSelectedRoute
     */
    public void setShowSelectedRoute(boolean showSelectedRoute) {
        Log.v(TAG, "setShowSelectedRoute", showSelectedRoute);
        mShowSelectedRoute = showSelectedRoute;
        refreshSelectedRoute();
    }

    //
    // INTERNAL
    //

    void init(@NonNull Context context) {
        final Icon locationIcon = IconFactory.getInstance(context).fromResource(R.drawable.blue_marker);
        mUserMarker.setIcon(locationIcon);
    }
    
    void onPoll() {
        // Polling passes false, so an ELEMNT workout is never re-parsed from its fit file here,
        // and its polyline is left as it is.
        refreshLiveWorkout(false, "onPoll");
        refreshUserMarker();
    }

    void refreshLiveWorkout(boolean add, String reason) {
        if (getMapBoxMap() == null) {
            Log.w(TAG, "refreshLiveWorkout no map", reason);
            return;
        }
        
        if (mShowLiveWorkout == false) {
            removePolyline(KEY_CURRENT_WORKOUT);
            return;
        }
        
        final StdWorkoutLiveStateManager workoutLiveStateManager = StdWorkoutLiveStateManager.get();

        final StdSessionWorkout localStdSessionWorkout = StdSessionManager.get().getLiveWorkout();
        if (localStdSessionWorkout != null) {
            // A workout recorded on this device takes precedence over an ELEMNT one.
            final StdMapPath stdMapPath = localStdSessionWorkout.getStdMapPath();
            if (stdMapPath != null) {
                Log.v(TAG, "refreshLiveWorkout local", reason);
                // The end marker is cleared and the start marker kept. Re-adding under the same
                // key replaces the previous path on each refresh.
                stdMapPath.setEndMarker(0);
                addStdMapPath(KEY_CURRENT_WORKOUT, stdMapPath);
            } else {
                Log.w(TAG, "refreshLiveWorkout live workout has no stdMapPath", reason);
                removePolyline(KEY_CURRENT_WORKOUT);
            }
            return;
        }
        
        final StdWorkoutId elemntStdWorkoutId = workoutLiveStateManager.getLiveStdWorkoutId(StdWorkoutLiveStateManager.StdWorkoutLiveSource.ELEMNT);
        if (elemntStdWorkoutId != null) {
            if (add) {
                Log.v(TAG, "refreshLiveWorkout elemnt", reason);
                // Draws the whole workout with no markers and no overlay. Because showPaused is
                // false, the pauses are split out.
                addWorkout(KEY_CURRENT_WORKOUT, -1, elemntStdWorkoutId, false, false, false, false);
            }
            return;
        }

        removePolyline(KEY_CURRENT_WORKOUT);
    }

    void refreshSelectedRoute() {
        if (getMapBoxMap() == null) {
            Log.w(TAG, "refreshSelectedRoute no map");
            return;
        }

        if (mShowSelectedRoute == false) {
            removePolyline(KEY_SELECTED_ROUTE);
            return;
        }

        final StdRouteManager stdRouteManager = StdRouteManager.get();

        final CruxRouteId routeId = stdRouteManager.getSelectedRouteId();
        if (routeId == null) {
            removePolyline(KEY_SELECTED_ROUTE);
            return;
        }
        
        // route type 2 is rendered reversed
        final boolean renderReversed = stdRouteManager.getSelectedRouteType() == 2;
        Log.v(TAG, "refreshSelectedRoute", routeId, "renderReversed=" + renderReversed);
        // The selected route always uses one fixed key, so selecting another route replaces the
        // previous one. Start and end markers are shown.
        addRoute(KEY_SELECTED_ROUTE, routeId, renderReversed, true, false);
    }

    private void refreshUserMarker() {
        if (mShowCurrentLocationMarker == false) {
            // Sets the flag only. The sync drops the user marker from mMarkers, and the addMarker
            // call below is what brings it back.
            mUserMarker.setWanted(false);
            syncMarkers(false);
            return;
        }
        
        final LatLng location = getLocation();
        // With no known location, the marker keeps its current state.
        if (location == null)
            return;
        
        mUserMarker.setWanted(true);
        // A marker not on the map, new or taken off by a sync, goes through addMarker so it is
        // added and synced. One already on the map is moved in place and the client notified.
        if (mUserMarker.setLocation(location)) {
            addMarker(mUserMarker, true);
        } else {
            onObjectsUpdated();
        }
    }

    /**
     * This will add or remove markers based on their wanted status.  This is called by onPoll, or when manually adding/removing markers.
     * 
     * @param animate
     */
    private void syncMarkers( boolean animate ) {
        final MapboxMap mapBoxMap = getMapBoxMap();
        if (mapBoxMap == null) {
            Log.w(TAG, "syncMarkers called before StdMapViewParent.onMapReady()");
            return;
        }

        // A true argument makes the client notification happen even when nothing was added or
        // removed.
        boolean modified = animate;
        final Iterator<StdMapViewMarker> iter = mMarkers.iterator();
        while (iter.hasNext()) {
            final StdMapViewMarker next = iter.next();
            Marker marker = next.getMarker();
            if (next.isWanted()) {
                if (marker == null) {
                    Log.v(TAG, "syncMarkers adding", next);
                    // The Marker returned by the map is stored so later passes treat this entry as
                    // already added.
                    marker = mapBoxMap.addMarker(next.getMarkerOptions());
                    next.setMarker(marker);
                } else {
                    // already added
                    continue;
                }
            } else {
                Log.v(TAG, "syncMarkers removing", next);
                if (marker != null) {
                    mapBoxMap.removeMarker(marker);
                    next.setMarker(null);
                }
                // Unwanted entries leave mMarkers for good. To show one again it must be passed to
                // addMarker.
                iter.remove();
            }
            modified = true;
        }
        
        // notify client
        if (modified) {
            onObjectsAddRemoved();
        }
    }

    /**
     * This will add or remove polylines based on the map objects.  This is called by onPoll, or when manually adding/removing polylines.
     */
    @Deprecated
    private void syncPolylines() {
        final MapboxMap mapBoxMap = getMapBoxMap();
        if (mapBoxMap == null) {
            Log.w(TAG, "syncPolylines called before StdMapViewParent.onMapReady()");
            return;
        }
        
        final List<Polyline> actualPolylines = new ArrayList<>(mapBoxMap.getPolylines());
        final List<Polyline> wantedPolylines = new ArrayList<>();
        
        boolean modified = false;

        // look for new polylines
        for (Map.Entry<String, PolylineOptions> entry : mPolylines.entrySet()) {
            final String polylineId = entry.getKey();
            final PolylineOptions polylineOptions = entry.getValue();

            final Polyline polyline = polylineOptions.getPolyline();
            
            // Matching uses the Polyline object that the stored options produced, not the id.
            if (actualPolylines.contains(polyline)) {
                // already added
            } else {
                Log.v(TAG, "syncPolylines adding", polylineOptions);
                mapBoxMap.addPolyline(polylineOptions);
                onPolylineAdded(polylineId, polylineOptions);
                modified = true;
            }

            wantedPolylines.add(polyline);
        }

        // look for obsolete polylines
        for (Polyline polyline : actualPolylines) {
            if (wantedPolylines.contains(polyline)) {
                // still used
            } else {
                Log.v(TAG, "syncPolylines removing", polyline);
                mapBoxMap.removePolyline(polyline);
                modified = true;
            }
        }

        // notify client
        if (modified) {
            onObjectsAddRemoved();
        }
    }

    private void syncPolylinesNoPauses(boolean isSeg) {
        final MapboxMap mapBoxMap = getMapBoxMap();
        if (mapBoxMap == null) {
            Log.w(TAG, "syncPolylinesNoPauses called before StdMapViewParent.onMapReady()");
            return;
        }

        final List<Polyline> actualPolylines = new ArrayList<>(mapBoxMap.getPolylines());
        final List<Polyline> wantedPolylines = new ArrayList<>();

        boolean modified = false;

        // look for new polylines
        for (Map.Entry<String, PolylineOptions> entry : mPolylines.entrySet()) {
            final String polylineId = entry.getKey();
            final PolylineOptions polylineOptions = entry.getValue();

            final Polyline polyline = polylineOptions.getPolyline();

            if (actualPolylines.contains(polyline)) {
                // already added
            } else {
                Log.v(TAG, "syncPolylinesNoPauses adding", polylineOptions);
                mapBoxMap.addPolyline(polylineOptions);
                // When isSeg is true, nothing added in this pass is reported through
                // onPolylineAdded.
                if (!isSeg) {
                    onPolylineAdded(polylineId, polylineOptions);
                }
                modified = true;
            }

            wantedPolylines.add(polyline);
        }

        // look for obsolete polylines
        for (Polyline polyline : actualPolylines) {
            if (wantedPolylines.contains(polyline)) {
                // still used
            } else {
                Log.v(TAG, "syncPolylinesNoPauses removing", polyline);
                mapBoxMap.removePolyline(polyline);
                modified = true;
            }
        }

        // notify client
        if (modified) {
            onObjectsAddRemoved();
        }
    }
    
    /**
     * @param routeId
     * @param polylineId
     * @param assumeReversed
     * @param showMarkers Show start and end markers.
     * @param animateAdd
     */
    void addRoute(@NonNull String polylineId, @NonNull CruxRouteId routeId, final boolean assumeReversed, final boolean showMarkers, final boolean animateAdd) {
        Log.v(TAG, "addRoute", polylineId, routeId);

        final String clientId = "addRoute-" + polylineId;
        // The progress client is registered before the background work starts. onComplete
        // deregisters it on every outcome.
        registerProgressClient(clientId);
        
        new AsyncTask<Void, Void, RouteImplem>(TAG, "addRoute") {
            @Override
            protected RouteImplem onBackground(Void[] params) {
                final CloudRouteDao cloudRouteDao = CloudRouteDao.query(routeId);
                if (cloudRouteDao == null) {
                    return null;
                }
                // The reversed flag is applied while building the route, before it is converted to
                // a path.
                final RouteImplem route = StdRouteTask_BuildRouteFromCloudRouteDao.buildRouteFromCloudRouteDao(cloudRouteDao, assumeReversed, null).getRoute();
                return route;
            }
            
            @Override
            protected void onComplete(RouteImplem route, boolean success) {
                deregisterProgressClient(clientId);
                if (route == null) {
                    Log.e(TAG, "addRoute no route");
                    // A route that cannot be loaded also clears whatever was drawn under this id
                    // before.
                    removePolyline(polylineId);
                    return;
                }
                
                onRouteDecoded(polylineId, route);
                // Starts a second asynchronous step, which uses its own progress client id.
                addStdCrumbDefn(polylineId, route, showMarkers, animateAdd);
            }
        }.start();
    }
    

    /**
     * Convert the crumb definition to a map path asynchronously and add it to the map.
     * 
     * @param polylineId
     * @param stdCrumbDefn
     * @param showMarkers Show start and end markers.
     * @param animateAdd
     */
    void addStdCrumbDefn(@NonNull final String polylineId, @NonNull StdCrumbDefn stdCrumbDefn, final boolean showMarkers, final boolean animateAdd) {

        Log.v(TAG, ">> StdMapUtils convertStdCrumbDefnToStdMapPathAsync in addStdCrumbDefn");
        registerProgressClient("addStdCrumbDefn-" + polylineId);
        StdMapUtils.convertStdCrumbDefnToStdMapPathAsync(stdCrumbDefn, new StdMapUtils.StdMapPathCallback() {
            @Override
            public void onStdMapPath(StdMapPath stdMapPath) {

                deregisterProgressClient("addStdCrumbDefn-" + polylineId);

                Log.ve(TAG, stdMapPath != null, "<< StdMapUtils onStdMapPath in addStdCrumbDefn", stdMapPath);


                if (stdMapPath == null) {
                    // A failed conversion removes the old polyline under this id instead of
                    // keeping a stale path.
                    removePolyline(polylineId);
                    return;
                }

                if (!showMarkers) {
                    stdMapPath.setStartMarker(0);
                    stdMapPath.setEndMarker(0);
                }

                // Clears every polyline and marker first, so the route is shown alone.
                if (animateAdd) removeAllPolyline();

                addStdMapPath(polylineId, stdMapPath);
            }
        });
    }

    static StdMapViewMarker createMarker(@NonNull Context context, @NonNull String markerId, @DrawableRes int markerIcon, @Nullable LatLng location,
                                         @Nullable String title) {
        final Icon icon = IconFactory.getInstance(context).fromResource(markerIcon);

        final MarkerOptions options = new MarkerOptions();
        options.icon(icon);
        // A null location leaves the marker options without a position.
        if (location != null) {
            options.position(location);
        }
        if (title != null) {
            options.setTitle(title);
        }
        return new StdMapViewMarker(markerId, options);
    }

    private static String getPolylineId(CruxRouteId routeId) {
        // Route polylines and their end markers are keyed by the route id string, so add, remove
        // and reverse stay in step.
        return routeId.toString();
    }

    /**
     * Remove all polylines from the map.
     */
    private void removeAllPolyline() {
        mPolylines.clear();
        // Clearing all polylines also removes every marker, including the user marker.
        syncPolylines();
        removeAllMarkers();
    }

    List<PolylineOptions> copyPolylines() {
        // Returns a snapshot, so callers can iterate while polylines are being added or removed.
        return new ArrayList<>(mPolylines.values());
    }

    List<StdMapViewMarker> copyMarkers(String markerIdFilter) {
        if (markerIdFilter != null) {
            final List<StdMapViewMarker> copy = new ArrayList<>();
            for (StdMapViewMarker m: mMarkers) {
                // Keeps the markers whose id does not start with the given text. A null argument
                // copies every marker.
                if (!m.getMarkerId().startsWith(markerIdFilter)) {
                    copy.add(m);
                }
            }
            return copy;
        } else {
            return new ArrayList<>(mMarkers);
        }
    }

    public Polyline getPolylineById(@NonNull String polyLineId) {
        final PolylineOptions polylineOptions = mPolylines.get(polyLineId);
        return polylineOptions.getPolyline();
    }
}
