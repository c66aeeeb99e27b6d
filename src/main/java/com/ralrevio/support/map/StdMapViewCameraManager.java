/*
 * Keeps a Mapbox map's camera either following the device location or framing every marker and
 * polyline, and switches between these modes on button taps, map scrolls and object changes.
 * Subclasses supply the map, the current location and the object manager. Every move goes through
 * moveCamera, which drops the update while the map is null and makes the first real move jump
 * rather than animate. Framing gathers object positions on a background task and applies the
 * bounds only if that task is still the latest one started. Following is turned off by a scroll or
 * by a framing that produced bounds.
 */
package com.ralrevio.support.map;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.avg.AvgMinMax;
import com.ralrevio.common.log.Log;

import java.util.List;

public abstract class StdMapViewCameraManager {

    private static final String TAG = "StdMapViewCameraManager";

    // If true then camera will be updated to stay centred at the current location
    boolean mIsFollowCurrentLocation;

    /**
     * Passed to the object manager's copyMarkers when framing; null until setCustomMarkerIdText is
     * called.
     */
    private String mCustomMarkersID = null;

    // Will be true once first camera move done.
    private boolean mCameraInitialised;

    /**
     * Latest framing task started; a finishing task compares itself with this to decide whether
     * its bounds are still wanted, and only the matching task clears it.
     */
    private AsyncTask<Void, Void, LatLngBounds> mMoveCameraTask;

    StdMapViewCameraManager() {
    }

    public void setCustomMarkerIdText(String str)
    {
        mCustomMarkersID = str;
    }

    /**
     * The first tap with location permitted turns following on and animates to the location at the
     * default zoom. A tap while already following, or without permission, frames all objects if
     * any marker exists. For example, permitted, already following, with 3 markers gives zoom to
     * all.
     */
    protected void onGoToClicked(boolean isLocationPermitted,
                                 int markerCount) {
        if (isLocationPermitted && !mIsFollowCurrentLocation) {
            Log.v(TAG, "onGoToClicked enabling camera tracking");
            mIsFollowCurrentLocation = true;
            moveCameraToCurrentLocation(0, true);
        } else if (markerCount > 0) {
            Log.v(TAG, "onGoToClicked zoom to all");
            mIsFollowCurrentLocation = false;
            moveCameraToIncludeRoute(true);
        } else {
            Log.v(TAG, "onGoToClicked nothing to do");
        }
    }

    protected void setFollowCurrentLocation(boolean followCurrentLocation) {
        mIsFollowCurrentLocation = followCurrentLocation;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // Sub-classes should implement these methods
    ///////////////////////////////////////////////////////////////////////////////////////

    protected abstract MapboxMap getMapboxMap();

    protected abstract LatLng getLocation();

    protected abstract StdMapViewObjectManager getObjectManager();

    /**
     * A null map means the update is dropped, not queued. The first call that reaches the map sets
     * mCameraInitialised and forces a plain move, so the initial position appears at once; later
     * calls honour animate.
     */
    void moveCamera(CameraUpdate update, boolean animate) {
        MapboxMap mapboxMap = getMapboxMap();
        if (mapboxMap == null) {
            Log.w(TAG, "moveCamera MapboxMap not ready yet");
        } else {
            if (!mCameraInitialised) {
                mCameraInitialised = true;
                animate = false;
            }

            if (animate) {
                mapboxMap.animateCamera(update);
            } else {
                mapboxMap.moveCamera(update);
            }
        }
    }

    /**
     * A user scroll stops following, so the next location-driven update does not pull the camera
     * back.
     */
    void onMapScroll() {
        if (mIsFollowCurrentLocation) {
            Log.v(TAG, "onMapScroll disabling camera tracking");
            mIsFollowCurrentLocation = false;
        }
    }

    /**
     * When following, re-centres without animation at the default zoom. If there is no location,
     * it falls back to framing, which also turns following off once bounds arrive.
     */
    void onObjectsAddRemoved() {
        Log.v(TAG, "onObjectsAddRemoved mIsFollowCurrentLocation=" + mIsFollowCurrentLocation);
        if (mIsFollowCurrentLocation) {
            if (!moveCameraToCurrentLocation(0, false)) {
                Log.w(TAG, "onObjectsAddRemoved moveCameraToCurrentLocation FAILED, revert to moveCameraToIncludeRoute");
                moveCameraToIncludeRoute(true);
            }
        } else {
            moveCameraToIncludeRoute(true);
        }
    }

    /**
     * Unlike add or remove, a mere update never reframes; it only re-centres while following.
     */
    void onObjectsUpdated() {
        Log.v(TAG, "onObjectsUpdated mIsFollowCurrentLocation=" + mIsFollowCurrentLocation);
        if (mIsFollowCurrentLocation) {
            moveCameraToCurrentLocation(0, false);
        }
    }

    /**
     * @param zoomRequired
     *          if positive will force that zoom level
     *          if zero will use the default zoom level
     *          if negative will leave the zoom unchanged
     * @return true if succeeded.
     */
    private boolean moveCameraToCurrentLocation(int zoomRequired, boolean animate) {
        Log.v(TAG, "moveCameraToCurrentLocation", zoomRequired);
        LatLng latLng = getLocation();
        if (latLng == null) {
            Log.e(TAG, "moveCameraToCurrentLocation no location");
            return false;
        } else {
            CameraUpdate update;

            // Zoom choice traced: -1 keeps the current zoom, 0 gives 15.0, and 12 gives 12. Every
            // caller in this class passes 0.
            if (zoomRequired < 0)
                update = CameraUpdateFactory.newLatLng(latLng);

            else if (zoomRequired == 0)
                update = CameraUpdateFactory.newLatLngZoom(latLng, 15.0);

            else
                update = CameraUpdateFactory.newLatLngZoom(latLng, zoomRequired);

            moveCamera(update, animate);
            return true;
        }
    }

    private void moveCameraToIncludeRoute(final boolean animate) {
        // The markers and polylines are fetched on the calling thread before the task starts, and
        // the task captures these lists.
        StdMapViewObjectManager objectManager = getObjectManager();

        final List<StdMapViewMarker> markers = objectManager.copyMarkers(mCustomMarkersID);
        final List<PolylineOptions> polylines = objectManager.copyPolylines();

        mMoveCameraTask = new AsyncTask<Void, Void, LatLngBounds>(TAG, "moveCameraToIncludeRoute") {

            @Override
            protected LatLngBounds onBackground(Void[] nothings) {
                AvgMinMax avgMinMax = new AvgMinMax();

                for (StdMapViewMarker marker : markers) {
                    LatLng latLng = marker.getPosition();
                    if (latLng != null) {
                        // Longitude goes first and latitude second, the order
                        // convertAvgMinMaxToLatLngBounds reads back. Markers without a position
                        // are skipped.
                        avgMinMax.add(latLng.getLongitude(), latLng.getLatitude());
                    }
                }

                for (PolylineOptions polyline : polylines) {
                    List<LatLng> points = polyline.getPoints();
                    if (points != null) {
                        for (LatLng point : points) {
                            if (point != null)
                                avgMinMax.add(point.getLongitude(), point.getLatitude());
                        }
                    }
                }

                return StdMapUtils.convertAvgMinMaxToLatLngBounds(avgMinMax);
            }

            @Override
            protected void onComplete(LatLngBounds latLngBounds, boolean isCancelled) {
                // If another framing started after this one, this result is dropped and the newer
                // task's field is left untouched.
                if (!equals(mMoveCameraTask)) {
                    Log.w(TAG(), "moveCameraToIncludeRoute task superseded");
                    return;
                }
                mMoveCameraTask = null;

                Log.ve(TAG(), latLngBounds != null, "moveCameraToIncludeRoute latLngBounds=" + latLngBounds);
                // A null bounds result leaves both the camera and the follow flag unchanged.
                if (latLngBounds == null)
                    return;

                // Framing ends following, so later onObjectsUpdated calls will not re-centre.
                mIsFollowCurrentLocation = false;

                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
                moveCamera(update, animate);
            }
        };

        mMoveCameraTask.start();
    }

    /**
     * Unlike framing, this leaves the follow flag alone, so while following the next object update
     * re-centres the camera.
     */
    public void moveCameraToLatLngBounds(LatLngBounds latLngBounds, boolean animate,
                                         int edgePadding) {
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latLngBounds, edgePadding);
        moveCamera(update, animate);
    }
}
