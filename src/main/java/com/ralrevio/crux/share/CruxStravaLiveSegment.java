/*
 * Holds one native decoder per object, made in the constructor and freed through onDestroyCppObj.
 * Every loop call decodes the file again, then reads counts and values from the decoder by index.
 * It hands them to the callbacks synchronously on the calling thread, so all callbacks have run
 * when loop returns.
 */
package com.ralrevio.crux.share;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.io.File;

/**
 * Reads a Strava live segment file (the segment's points, and the efforts to race on it: KOM,
 * personal record and the like, with their times) with the native decoder, and walks through it
 * with callbacks. Subclasses give the log tag.
 */
public abstract class CruxStravaLiveSegment extends CruxObject {

    /**
     * Each effort of the segment.
     */
    public interface CruxStravaLiveSegmentLoopEffortsCallback {

        /**
         * @param name    the athlete (or the goal) the effort is of
         * @param type    the kind of effort
         * @param timeSec the time of the effort over the whole segment, null if unknown
         */
        void onEffort(@NonNull String name, int type, @Nullable Integer timeSec);
    }

    /**
     * Each point of each effort.
     */
    public interface CruxStravaLiveSegmentLoopPointEffortsCallback {

        /**
         * @param i          index of the point
         * @param effortCode the kind of effort
         * @param p          the effort's time in seconds at the point, null if unknown
         */
        void onPointEffort(Integer i, int effortCode, Integer p);
    }

    /**
     * Each point of the segment, in order.
     */
    public interface CruxStravaLiveSegmentLoopPointsCallback {

        /**
         * @param elev elevation in metres, null if the segment has none
         */
        void onPoint(Integer i, Double lat, Double lon, Double elev);
    }

    /**
     * The native decoder is made only when checkLoadCrux succeeds.
     */
    public CruxStravaLiveSegment() {
        if (checkLoadCrux()) {
            initCppObj(create_cpp_obj());
        }
    }

    /**
     * Reads the file, then calls each given callback for every effort, point effort and point.
     *
     * @return false if the file could not be read (or the native library is not loaded)
     */
    public boolean loop(@NonNull File file,
                        @Nullable CruxStravaLiveSegmentLoopEffortsCallback effortsCallback,
                        @Nullable CruxStravaLiveSegmentLoopPointEffortsCallback pointEffortsCallback,
                        @Nullable CruxStravaLiveSegmentLoopPointsCallback pointsCallback) {
        if (mCppObj == 0) {
            return false;
        }
        // Decoding happens on every call, so calling loopEfforts and then loopPoints on one file
        // reads and decodes it twice. Use loop with several callbacks to read it once.
        if (!decode(mCppObj, file.getAbsolutePath())) {
            Log.e(TAG(), "loop decode FAILED", file);
            return false;
        }

        // The effort count is read even without an efforts callback, because the point efforts
        // loop below needs it.
        final int effortCount = get_effort_count(mCppObj);
        // All efforts are reported before any point.
        if (effortsCallback != null) {
            for (int e = 0; e < effortCount; e++) {
                final String name = get_effort_name(mCppObj, e);
                // A null native name becomes the empty string to keep the NonNull contract; a
                // negative time becomes null through seconds.
                effortsCallback.onEffort(name != null ? name : "", get_effort_type(mCppObj, e),
                        seconds(get_effort_time_sec(mCppObj, e)));
            }
        }

        final int pointCount = get_point_count(mCppObj);
        // Points and their efforts interleave: with 2 efforts and 3 points the order is
        // onPoint(0), onPointEffort(0, e0), onPointEffort(0, e1), onPoint(1), and so on.
        for (int i = 0; i < pointCount; i++) {
            if (pointsCallback != null) {
                // NaN marks a missing elevation and is passed on as null; latitude and longitude
                // are passed on without such a check.
                final double elev = get_point_elevation_m(mCppObj, i);
                pointsCallback.onPoint(i, get_point_lat_deg(mCppObj, i), get_point_lon_deg(mCppObj, i),
                        Double.isNaN(elev) ? null : elev);
            }
            if (pointEffortsCallback != null) {
                for (int e = 0; e < effortCount; e++) {
                    // The effort is identified by its type code, not its index, so two efforts of
                    // one type give callbacks that look alike.
                    pointEffortsCallback.onPointEffort(i, get_effort_type(mCppObj, e),
                            seconds(get_point_effort_time_sec(mCppObj, i, e)));
                }
            }
        }
        return true;
    }

    /**
     * Reads the file and calls the callback for every effort.
     *
     * @return false if the file could not be read (or the native library is not loaded)
     */
    public boolean loopEfforts(@NonNull File file, @Nullable CruxStravaLiveSegmentLoopEffortsCallback callback) {
        // A null callback makes loop skip that part; with all three null it still decodes and
        // returns true on success.
        return loop(file, callback, null, null);
    }

    /**
     * Reads the file and calls the callback for every effort at every point.
     *
     * @return false if the file could not be read (or the native library is not loaded)
     */
    public boolean loopPointEfforts(@NonNull File file, @Nullable CruxStravaLiveSegmentLoopPointEffortsCallback callback) {
        return loop(file, null, callback, null);
    }

    /**
     * Reads the file and calls the callback for every point.
     *
     * @return false if the file could not be read (or the native library is not loaded)
     */
    public boolean loopPoints(@NonNull File file, @Nullable CruxStravaLiveSegmentLoopPointsCallback callback) {
        return loop(file, null, null, callback);
    }

    @Nullable
    private static Integer seconds(int timeSec) {
        // Negative means unknown and becomes null; 0 is a valid time and stays 0.
        return timeSec >= 0 ? timeSec : null;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Frees the native decoder; the decoded data goes with it.
        destroy_cpp_obj(cppObj);
    }

    private static native long create_cpp_obj();

    private static native void destroy_cpp_obj(long cppObj);

    private static native boolean decode(long cppObj, String path);

    private static native int get_effort_count(long cppObj);

    private static native String get_effort_name(long cppObj, int effort);

    private static native int get_effort_type(long cppObj, int effort);

    /**
     * Negative when unknown.
     */
    private static native int get_effort_time_sec(long cppObj, int effort);

    private static native int get_point_count(long cppObj);

    private static native double get_point_lat_deg(long cppObj, int point);

    private static native double get_point_lon_deg(long cppObj, int point);

    /**
     * NaN when unknown.
     */
    private static native double get_point_elevation_m(long cppObj, int point);

    /**
     * Negative when unknown.
     */
    private static native int get_point_effort_time_sec(long cppObj, int point, int effort);
}
