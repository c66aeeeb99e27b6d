/*
 * Owns a native period editor that the constructor creates and onDestroyCppObj frees. buildFromFit
 * loads a FIT file into it by path. The getters then read counts, start, end and duration times
 * and workout types of periods, and the commands insert, delete or shift period boundaries and set
 * interval and length activity. Periods are addressed by an int period type plus an index, and the
 * named helpers fix the type: 1 for sessions, 2 for laps, 3 for lengths, 4 for intervals, and the
 * pair type 0 with index 0 for the whole workout.
 */
package com.ralrevio.crux.workout;

import com.ralrevio.crux.CruxObject;

import java.io.File;

public class CruxWorkoutPeriodEditor extends CruxObject {

    private static final String TAG = "CruxWorkoutPeriodEditor";

    private static native long create_c_obj();

    private static native void destroy_c_obj(long c_obj);

    public CruxWorkoutPeriodEditor() {
        initCppObj(create_c_obj());
    }

    /**
     * Passes only the file's path string to native code and returns the native success flag. A
     * null file throws NullPointerException before any native call.
     */
    public boolean buildFromFit(File file) {
        return build_from_fit(getCObj(), file.getPath());
    }

    private static native boolean build_from_fit(long c_obj, String path);

    @Override
    protected void onDestroyCppObj(long cpp_obj) {
        destroy_c_obj(cpp_obj);
    }

    //
    // Getter
    //

    public long getCObj() {
        return mCppObj;
    }

    public int getIntervalCount() {
        return getPeriodCount(4);
    }

    public int getLapCount() {
        return getPeriodCount(2);
    }

    public int getLengthCount() {
        return getPeriodCount(3);
    }

    /**
     * period_type is the raw code the named count helpers pass, such as 2 from getLapCount, and no
     * range check happens on the Java side.
     */
    public int getPeriodCount(int period_type) {
        return get_period_count(getCObj(), period_type);
    }

    public int getPeriodDurationSec(int period_type, int period_index) {
        return get_period_duration_sec(getCObj(), period_type, period_index);
    }

    public int getPeriodEndAbsTimeSec(int period_type, int period_index) {
        return get_period_end_abs_time_sec(getCObj(), period_type, period_index);
    }

    public int getPeriodStartAbsTimeSec(int period_type, int period_index) {
        return get_period_start_abs_time_sec(getCObj(), period_type, period_index);
    }

    public int getSessionCount() {
        return getPeriodCount(1);
    }

    /**
     * Fixes the type to 1, the code getSessionCount also uses, so session_index counts sessions
     * only.
     */
    public int getSessionStartAbsTimeSec(int session_index) {
        return getPeriodStartAbsTimeSec(1, session_index);
    }

    /**
     * Unlike the other session helpers, this goes through its own native entry rather than the
     * generic period calls.
     */
    public int getSessionWorkoutType(int session_index) {
        return get_workout_type_session(getCObj(), session_index);
    }

    /**
     * Type 0 with index 0 addresses the workout-wide period; the workout start, end and shift
     * helpers use the same pair.
     */
    public int getWorkoutDurationSec() {
        return get_period_duration_sec(getCObj(), 0, 0);
    }

    public int getWorkoutEndAbsTimeSec() {
        return getPeriodEndAbsTimeSec(0, 0);
    }

    public int getWorkoutStartAbsTimeSec() {
        return getPeriodStartAbsTimeSec(0, 0);
    }

    public int getWorkoutWorkoutType() {
        return get_workout_type_workout(getCObj());
    }

    private static native int get_period_count(long c_obj, int period_type);

    private static native int get_period_duration_sec(long c_obj, int period_type, int period_index);

    private static native int get_period_end_abs_time_sec(long c_obj, int period_type, int period_index);

    private static native int get_period_start_abs_time_sec(long c_obj, int period_type, int period_index);

    private static native int get_workout_type_session(long c_obj, int index);

    private static native int get_workout_type_workout(long c_obj);

    private static native boolean insert_boundary_at(long c_obj, int period_type, int abs_time_sec);

    private static native boolean insert_lap_boundary_and_scale_distances(long c_obj, int period_index, float timeSec, float durationSec, float distanceMeters, float totalDistanceMeters);

    private static native boolean delete_boundary_at(long c_obj, int period_type, int abs_time_sec);

    private static native boolean delete_lap_boundary_and_scale_distance(long c_obj, int period_index, float timeSec, float durationSec, float distanceMeters);

    private static native boolean is_interval_active(long c_obj, int interval_index);

    private static native boolean is_length_active(long c_obj, int index);

    private static native boolean set_workout_type_session(long c_obj, int session_index, int workoutType);

    private static native boolean shift_lhs_boundary(long c_obj, int period_type, int index, int delta_sec);

    private static native boolean shift_rhs_boundary(long c_obj, int period_type, int index, int delta_sec);

    private static native boolean delete_rhs_boundary(long c_obj, int period_type, int index);

    private static native boolean set_length_active(long c_obj, long startTimeMs, boolean active);

    private static native boolean set_interval_active(long c_obj, long startTimeMs, boolean active);

    //
    // Commands
    //

    public void insertBoundaryAt(int period_type, int abs_time_sec) {
        // The native boolean result is dropped here, unlike insertLapBoundaryAndScaleDistances,
        // which returns it to the caller.
        insert_boundary_at(getCObj(), period_type, abs_time_sec);
    }

    public boolean insertLapBoundaryAndScaleDistances(int period_index, float timeSec, float durationSec, float distanceMeters, float totalDistanceMeters) {
        // Forwards the lap index and the time, duration and distance figures unchanged and returns
        // the native success flag.
        return insert_lap_boundary_and_scale_distances(getCObj(), period_index, timeSec, durationSec, distanceMeters, totalDistanceMeters);
    }

    public void deleteBoundaryAt(int period_type, int abs_time_sec) {
        // As with insertBoundaryAt, the native result is not passed back, whereas
        // deleteLapBoundaryAndScaleDistance returns it.
        delete_boundary_at(getCObj(), period_type, abs_time_sec);
    }

    public boolean deleteLapBoundaryAndScaleDistance(int period_index, float timeSec, float durationSec, float distanceMeters) {
        return delete_lap_boundary_and_scale_distance(getCObj(), period_index, timeSec, durationSec, distanceMeters);
    }

    public boolean isIntervalActive(int interval_index) {
        return is_interval_active(getCObj(), interval_index);
    }

    public boolean isLengthActive(int period_index) {
        return is_length_active(getCObj(), period_index);
    }

    public boolean setSessionWorkoutType(int session_index, int workout_type) {
        return set_workout_type_session(getCObj(), session_index, workout_type);
    }

    public boolean shiftLhsBoundary(int period_type, int index, int delta_sec) {
        return shift_lhs_boundary(getCObj(), period_type, index, delta_sec);
    }

    public boolean shiftRhsBoundary(int period_type, int index, int delta_sec) {
        return shift_rhs_boundary(getCObj(), period_type, index, delta_sec);
    }

    public void shiftWorkoutLhsBoundary(int delta_sec) {
        // Shifts the workout-wide period (type 0, index 0) by delta_sec through shiftLhsBoundary
        // and discards its boolean result; shiftWorkoutRhsBoundary does the same for the other
        // side.
        shiftLhsBoundary(0, 0, delta_sec);
    }

    public void shiftWorkoutRhsBoundary(int delta_sec) {
        shiftRhsBoundary(0, 0, delta_sec);
    }

    public boolean deleteRhsBoundary(int period_type, int index) {
        return delete_rhs_boundary(getCObj(), period_type, index);
    }

    public void setLengthActiveForStartTime(long startTimeMs, boolean active){
        // Selects the length by its start time in milliseconds rather than by index as
        // isLengthActive does; the native result is not returned.
        set_length_active(getCObj(), startTimeMs, active);
    }

    public void setIntervalActiveForStartTime(long startTimeMs, boolean active){
        set_interval_active(getCObj(), startTimeMs, active);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

}
