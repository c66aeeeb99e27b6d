/*
 * Holds a finished path for the map, built through Builder. The builder keeps three parallel lists
 * (point, time, paused) that each add grows together under the builder's lock. Build copies the
 * points into an unmodifiable list and replays them into a new CruxCheapBreadcrumb, so points
 * added afterwards do not change a built path. The path itself hands out fresh PolylineOptions and
 * carries mutable colour and marker settings.
 */
package com.ralrevio.support.map;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.ralrevio.crux.location.CruxCheapBreadcrumb;
import com.ralrevio.support.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path to draw on the map: its points in order, the colour of its line and the icons of its
 * start and end markers (0 for none). The points are also kept in a CruxCheapBreadcrumb with
 * whether each was recorded while paused, from which the path can be split at pauses.
 */
public class StdMapPath {

    /**
     * Collects the points of a path.
     */
    public static class Builder {

        private final List<LatLng> mPoints = new ArrayList<>();

        /**
         * Same index as mPoints; 0 marks an unknown time.
         */
        private final List<Long> mTimesMs = new ArrayList<>();

        private final List<Boolean> mPaused = new ArrayList<>();

        /**
         * Adds a point with no time, recorded while active.
         */
        public synchronized Builder add(double latDeg, double lonDeg) {
            // Delegates with time 0 and paused false, so the point counts as active.
            return add(0, false, latDeg, lonDeg);
        }

        /**
         * @param timeMs time of the point in ms since 1970, 0 when unknown
         * @param paused true if the workout was paused when the point was recorded
         */
        public synchronized Builder add(long timeMs, boolean paused, double latDeg, double lonDeg) {
            mPoints.add(new LatLng(latDeg, lonDeg));
            mTimesMs.add(timeMs);
            mPaused.add(paused);
            return this;
        }

        /**
         * @return the last point added, or null when there is none
         */
        @Nullable
        public synchronized LatLng getLastLocation() {
            return mPoints.isEmpty() ? null : mPoints.get(mPoints.size() - 1);
        }

        /**
         * @return the path of the points added so far, or null when there are none
         */
        @Nullable
        public synchronized StdMapPath build() {
            // An empty builder gives null rather than an empty path, which StdMapPathCallback
            // receivers take as nothing to draw.
            if (mPoints.isEmpty()) {
                return null;
            }
            CruxCheapBreadcrumb cruxCheapBreadcrumb = new CruxCheapBreadcrumb();
            for (int i = 0; i < mPoints.size(); i++) {
                LatLng point = mPoints.get(i);
                // The breadcrumb receives the negation of paused, so a point added with paused
                // false arrives as true.
                cruxCheapBreadcrumb.add(mTimesMs.get(i), !mPaused.get(i), point.getLatitude(), point.getLongitude());
            }
            // The points are copied so the builder can keep growing without touching this path;
            // the breadcrumb is new for each build.
            return new StdMapPath(new ArrayList<>(mPoints), cruxCheapBreadcrumb);
        }
    }

    @NonNull
    private final List<LatLng> mPoints;

    @NonNull
    private final CruxCheapBreadcrumb mCruxCheapBreadcrumb;

    /** 0 draws the line in the map's default colour. */
    private int mPolylineColor;

    @DrawableRes
    private int mStartMarker = R.drawable.ic_action_play;

    @DrawableRes
    private int mEndMarker = R.drawable.ic_action_next;

    private StdMapPath(@NonNull List<LatLng> points, @NonNull CruxCheapBreadcrumb cruxCheapBreadcrumb) {
        // Wrapped over a private copy, so neither callers nor the builder can change the points.
        mPoints = Collections.unmodifiableList(points);
        mCruxCheapBreadcrumb = cruxCheapBreadcrumb;
    }

    @NonNull
    public CruxCheapBreadcrumb getCruxCheapBreadcrumb() {
        return mCruxCheapBreadcrumb;
    }

    /**
     * @return a new polyline through all the points, in the path's colour
     */
    @NonNull
    public PolylineOptions getPolyline() {
        // Each call builds new options, so the same path can be drawn several times, each polyline
        // added separately.
        PolylineOptions polylineOptions = new PolylineOptions().addAll(mPoints);
        // Zero skips the colour call rather than setting ARGB 0, which would be fully transparent.
        if (mPolylineColor != 0) {
            polylineOptions.color(mPolylineColor);
        }
        return polylineOptions;
    }

    public void setPolylineColor(int color) {
        mPolylineColor = color;
    }

    @DrawableRes
    public int getStartMarker() {
        return mStartMarker;
    }

    public void setStartMarker(@DrawableRes int startMarker) {
        mStartMarker = startMarker;
    }

    @DrawableRes
    public int getEndMarker() {
        return mEndMarker;
    }

    public void setEndMarker(@DrawableRes int endMarker) {
        mEndMarker = endMarker;
    }

    @NonNull
    @Override
    public String toString() {
        return "StdMapPath [" + mPoints.size() + " points]";
    }
}
