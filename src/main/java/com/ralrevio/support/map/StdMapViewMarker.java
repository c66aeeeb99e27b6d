/*
 * Pairs one marker's options with the Marker the map built from them, if any, so its position can
 * change before or after it is on the map. Position reads prefer the live Marker and fall back to
 * the options. mWanted marks whether the marker should stay, and setLocation refuses to move an
 * unwanted one.
 */
package com.ralrevio.support.map;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.common.log.Log;

class StdMapViewMarker {

    private static final String TAG = "StdMapViewMarker";
    /**
     * Replaced in the constructor with the id appended. For example, id "a" gives
     * "StdMapViewMarker-a", so log lines name the marker.
     */
    private String mTag = TAG;

    private final String mMarkerId;
    private final MarkerOptions mMarkerOptions;

    /**
     * Stays null until setMarker receives the map's Marker; until then getPosition reads from
     * mMarkerOptions.
     */
    private Marker mMarker = null;

    private boolean mWanted = true;

    StdMapViewMarker(final String markerId, final MarkerOptions markerOptions) {
        mMarkerId = markerId;
        mMarkerOptions = markerOptions;
        mTag = TAG +"-"+markerId;
    }

    public Icon getIcon() {
        return mMarkerOptions.getIcon();
    }

    public void setIcon(Icon icon) {
        mMarkerOptions.setIcon(icon);
    }

    public Marker getMarker() {
        return mMarker;
    }

    public void setMarker(Marker marker) {
        mMarker = marker;
    }

    public String getMarkerId() {
        return mMarkerId;
    }

    public MarkerOptions getMarkerOptions() {
        return mMarkerOptions;
    }

    public boolean isWanted() {
        return mWanted;
    }

    public void setWanted(boolean wanted) {
        mWanted = wanted;
    }

    /**
     * @return true if need to re-add
     */
    public boolean setLocation(LatLng newLocation) {
        if (!mWanted) {
            Log.e(mTag, "setLocation called on unwanted marker");
            return false;
        }
        // The options are updated first so a later re-add uses the new spot. Only a wanted marker
        // not yet on the map returns true.
        mMarkerOptions.setPosition(newLocation);
        if (mMarker == null) {
            return true;
        } else {
            mMarker.setPosition(newLocation);
            return false;
        }
    }

    @Override
    public String toString() {
        //noinspection StringBufferReplaceableByString
        StringBuilder sb = new StringBuilder("StdMapViewMarker [");
        sb.append(mMarkerId);
        sb.append(" ");
        sb.append(getPosition());
        sb.append("]");
        return sb.toString();
    }

    LatLng getPosition() {
        return mMarker != null ? mMarker.getPosition() : mMarkerOptions.getPosition();
    }

    boolean isSamePosition(StdMapViewMarker other) {
        LatLng pos = getPosition();
        // Returns false when this marker has no position, even if the other has none either.
        return pos != null && pos.equals(other.getPosition());
    }

}
