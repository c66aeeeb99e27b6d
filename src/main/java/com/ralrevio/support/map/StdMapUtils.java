/*
 * Static helpers that turn app data into map inputs: a file-safe id for a workout's map drawing, a
 * path built from a route's crumbs on a background task, and map bounds from an AvgMinMax. Crumb
 * conversion runs off the main thread and reports its result through StdMapPathCallback.
 */
package com.ralrevio.support.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.avg.AvgMinMax;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.routes.StdCrumb;
import com.ralrevio.support.routes.StdCrumbDefn;
import com.ralrevio.support.stdworkout.StdWorkoutId;

/**
 * Conversions between the app's route and workout data and what the map draws.
 */
public class StdMapUtils {

    private static final String TAG = "StdMapUtils";

    private static final Logger L = new Logger(TAG);

    public interface StdMapPathCallback {
        /**
         * @param stdMapPath the path, or null when there was nothing to draw
         */
        void onStdMapPath(@Nullable StdMapPath stdMapPath);
    }

    /**
     * The id of a workout's drawing on the map, also used as the file name of its map image, so
     * it holds only letters, digits, '_' and '-'. A sessionIndex of -1 stands for the whole
     * workout.
     */
    @NonNull
    public static String getStdWorkoutMapId(@NonNull StdWorkoutId stdWorkoutId, int sessionIndex) {
        // Example: app token "a.b", workout 7, session 2 gives "workout_a.b_7_2", then
        // "workout_a_b_7_2" after the replacement; any negative sessionIndex drops the session
        // suffix, giving "workout_a_b_7".
        final String id = "workout_" + stdWorkoutId.getAppToken() + "_" + stdWorkoutId.getWorkoutNum()
                + (sessionIndex >= 0 ? "_" + sessionIndex : "");
        return id.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /**
     * Builds the path of the crumbs in the background and hands it to the callback on the main
     * thread (null for a definition without crumbs).
     */
    public static void convertStdCrumbDefnToStdMapPathAsync(@NonNull final StdCrumbDefn stdCrumbDefn,
                                                            @NonNull final StdMapPathCallback callback) {
        new AsyncTask<Void, Void, StdMapPath>(TAG, "convertStdCrumbDefnToStdMapPathAsync") {

            @Override
            protected StdMapPath onBackground(Void[] params) {
                final StdMapPath.Builder builder = new StdMapPath.Builder();
                final int count = stdCrumbDefn.getStdCrumbCount();
                for (int i = 0; i < count; i++) {
                    final StdCrumb stdCrumb = stdCrumbDefn.getStdCrumb(i);
                    // Null crumbs are skipped, so a definition whose crumbs are all null builds no
                    // path and the callback gets null.
                    if (stdCrumb != null) {
                        builder.add(stdCrumb.getGeoLocation().getLatDeg(), stdCrumb.getGeoLocation().getLonDeg());
                    }
                }
                return builder.build();
            }

            @Override
            protected void onComplete(StdMapPath stdMapPath, boolean cancelled) {
                L.ve(stdMapPath != null, "convertStdCrumbDefnToStdMapPathAsync onComplete", stdMapPath);
                // A cancelled task reports null as well, so the callback runs even then and sees
                // the same value as for an empty definition.
                callback.onStdMapPath(cancelled ? null : stdMapPath);
            }
        }.start();
    }

    /**
     * The bounds of points added as (longitude, latitude), or null when none were added.
     */
    @Nullable
    public static LatLngBounds convertAvgMinMaxToLatLngBounds(@NonNull AvgMinMax avgMinMax) {
        // NaN is passed as the value to fall back on, so any NaN among the four marks bounds that
        // cannot be formed.
        final double latSouth = avgMinMax.min(Double.NaN);
        final double latNorth = avgMinMax.max(Double.NaN);
        final double lonWest = avgMinMax.minx(Double.NaN);
        final double lonEast = avgMinMax.maxx(Double.NaN);
        if (Double.isNaN(latSouth) || Double.isNaN(latNorth) || Double.isNaN(lonWest) || Double.isNaN(lonEast)) {
            L.w("convertAvgMinMaxToLatLngBounds no points");
            return null;
        }
        // The y-range gives latitude and the x-range longitude; LatLngBounds.from takes north,
        // east, south, west in that order.
        return LatLngBounds.from(latNorth, lonEast, latSouth, lonWest);
    }
}
