/*
 * Wraps a native workout period editor behind a long handle. Each instance method passes that
 * handle and its own arguments to the matching static native method, and returns the native result
 * unchanged. A wrapper either owns its handle, which finalize then destroys, or borrows it and
 * leaves destruction to the owner. The nested classes hold plain int codes for period levels and
 * period events. Times are whole seconds, named absolute, FIT or from-start, and are passed
 * through without conversion.
 */
package com.ralrevio.cruxjni.crux.workout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWorkoutPeriodEditor {
    /**
     * Period level codes, numbered 0 to 4. They are plain ints, not an enum, so a period argument
     * is never range-checked in Java and an out-of-range value reaches native code as is.
     */
    public static class CruxWorkoutPeriodEditorPeriodType {
        public static final int WORKOUT = 0;
        public static final int SESSION = 1;
        public static final int LAP = 2;
        public static final int LENGTH = 3;
        public static final int INTERVAL = 4;

        /**
         * SOURCE retention means the compiler drops this annotation from class files. It can only
         * tag ints in source and enforces nothing at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutPeriodEditorPeriodTypeEnum {}
    }

    /**
     * Event codes are not consecutive: 4 and 6 are absent and the largest is 9. Compare them by
     * name, not by position or count.
     */
    public static class CruxWorkoutPeriodEditorPeriodEvent {
        public static final int START_WORKOUT = 0;
        public static final int STOP_WORKOUT = 1;
        public static final int NEW_SESSION = 2;
        public static final int NEW_LAP = 3;
        public static final int NEW_LENGTH = 5;
        public static final int RESUME = 7;
        public static final int PAUSE = 8;
        public static final int SET_LENGTH_IDLE = 9;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutPeriodEditorPeriodEventEnum {}
    }

    /**
     * Native handle passed as the first argument of every native call below except create and
     * get_fit_lap_trigger_str. It is final, so one wrapper stays tied to one native object for its
     * whole life.
     */
    private final long instance;
    private final boolean instance_is_owned; // Always true unless this is a WRAPPER around a borrowed instance

    /**
     * Hands out the raw handle without giving up ownership, so the caller must not destroy it. If
     * this wrapper owns the handle, the wrapper must stay reachable while the handle is used,
     * because finalize destroys it once the wrapper is collected.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private, so wrappers are made only through the three factories below, and those decide
     * ownership.
     */
    private CruxWorkoutPeriodEditor(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }


    /**
     * Use only for a handle nothing else destroys. Wrapping one handle as owned twice, or
     * destroying it elsewhere as well, would call destroy on it more than once.
     */
    public static CruxWorkoutPeriodEditor createWrapperFromOwnedInstance(final long instance) {
        return new CruxWorkoutPeriodEditor(instance, true); // Takes ownership of instance
    }

    /**
     * The native object must outlive this wrapper, since finalize skips destroy for borrowed
     * handles and nothing here tracks the real owner.
     */
    public static CruxWorkoutPeriodEditor createWrapperFromBorrowedInstance(final long instance) {
        return new CruxWorkoutPeriodEditor(instance, false);
    }

    /**
     * Creates a fresh native object via create and marks it owned, so finalize frees it.
     */
    public static CruxWorkoutPeriodEditor createWrapper() {
        return new CruxWorkoutPeriodEditor(create(), true);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes the wrapper, so an owned handle is freed
        // at an unpredictable time. A borrowed handle is never freed here, and there is no
        // explicit close method.
        super.finalize();
        if (instance_is_owned) destroy(instance);
    }

    //============================================================================================
    // CruxWorkoutPeriodEditor methods
    //--------------------------------------------------------------------------------------------

    public void buildFromFit(final String fitFilePath) {
        // Returns nothing, so this call cannot tell whether the FIT file was read.
        build_from_fit(instance, fitFilePath);
    }

    public void buildFromFitComplete() {
        build_from_fit_complete(instance);
    }

    /**
     * The boolean comes straight from native code, as it does for every edit method here. Java
     * adds no check of period or time.
     */
    public boolean deleteBoundaryAt(final int period, final long absTimeSec) {
        return delete_boundary_at(instance, period, absTimeSec);
    }

    public boolean deleteLapBoundaryAndScaleDistance(final long absTimeSec,
                                                       final float ts1DistCm,
                                                       final float te3DistCm,
                                                       final float dsDistCm) {
        // Three float distances, in centimetres by their names, go through with the time. Nothing
        // here relates them to each other or validates them.
        return delete_lap_boundary_and_scale_distance(instance, absTimeSec, ts1DistCm, te3DistCm, dsDistCm);
    }

    /**
     * Selects the boundary by child index rather than by time, unlike deleteBoundaryAt, which
     * takes absolute seconds.
     */
    public boolean deleteRhsBoundary(final int period, final int childIndex) {
        return delete_rhs_boundary(instance, period, childIndex);
    }

    /**
     * The index getters below take an index per period level. Java does no bounds check, so an
     * index at or beyond this count reaches native code unchanged.
     */
    public int getPeriodCount(final int period) {
        return get_period_count(instance, period);
    }

    public long getPeriodDurationSec(final int period, final int index) {
        return get_period_duration_sec(instance, period, index);
    }

    public long getPeriodEndAbsTimeSec(final int period, final int index) {
        return get_period_end_abs_time_sec(instance, period, index);
    }

    public long getPeriodStartAbsTimeSec(final int period, final int index) {
        return get_period_start_abs_time_sec(instance, period, index);
    }

    public int getWorkoutTypeSession(final int index) {
        return get_workout_type_session(instance, index);
    }

    public int getWorkoutTypeWorkout() {
        return get_workout_type_workout(instance);
    }

    public boolean hasEdits() {
        return has_edits(instance);
    }

    public boolean insertBoundaryAt(final int period, final long absTimeSec) {
        return insert_boundary_at(instance, period, absTimeSec);
    }

    /**
     * Same arguments as insertBoundaryAt except that the time is on the FIT time scale rather than
     * absolute seconds. Any conversion between the two happens in native code.
     */
    public boolean insertBoundaryAtFitTimeSec(final int period, final long fitTimeSec) {
        return insert_boundary_at_fit_time_sec(instance, period, fitTimeSec);
    }

    /**
     * Takes four distances, against three for deleteLapBoundaryAndScaleDistance. Argument order
     * matters: all are floats, so a swap still compiles.
     */
    public boolean insertLapBoundaryAndScaleDistances(final long absTimeSec,
                                                        final float ts1DistCm,
                                                        final float te2DistCm,
                                                        final float ts3DistCm,
                                                        final float dsDistCm) {
        return insert_lap_boundary_and_scale_distances(instance, absTimeSec, ts1DistCm, te2DistCm, ts3DistCm, dsDistCm);
    }

    /**
     * Looks up by child index, while setIntervalActive and setLengthActive select by time. A read
     * and a write of the same item therefore use different keys.
     */
    public boolean isIntervalActive(final int childIndex) {
        return is_interval_active(instance, childIndex);
    }

    public boolean isLengthActive(final int childIndex) {
        return is_length_active(instance, childIndex);
    }

    public void logStructure(final String tag) {
        log_structure(instance, tag);
    }

    /**
     * Pause and resume return nothing, so a call at a time that does not fit the current state
     * gives no signal in Java.
     */
    public void pauseWorkout(final long absTimeSec) {
        pause_workout(instance, absTimeSec);
    }

    public void resumeWorkout(final long absTimeSec) {
        resume_workout(instance, absTimeSec);
    }

    /**
     * Time is measured from the workout start, not absolute as in setLengthActive. Passing the
     * wrong base goes through without any error.
     */
    public boolean setIntervalActive(final long timeFromStartSec, boolean active) {
        return set_interval_active(instance, timeFromStartSec, active);
    }

    public void setLapMotionType(final long timeFromStartSec, final int motionType) {
        set_lap_motion_type(instance, timeFromStartSec, motionType);
    }

    public boolean setLengthActive(final long absTimeSec, final boolean active) {
        return set_length_active(instance, absTimeSec, active);
    }

    public boolean setWorkoutTypeSession(final int index, final int workoutType) {
        return set_workout_type_session(instance, index, workoutType);
    }

    /**
     * Moves a boundary from one absolute time to another. shiftLhsBoundary and shiftRhsBoundary
     * instead pick it by child index and move it by a relative offset.
     */
    public boolean shiftBoundary(final int period, final long fromAbsTimeSec, final long toAbsTimeSec) {
        return shift_boundary(instance, period, fromAbsTimeSec, toAbsTimeSec);
    }

    public boolean shiftLhsBoundary(final int period, final int childIndex, final long offsetSec) {
        return shift_lhs_boundary(instance, period, childIndex, offsetSec);
    }

    /**
     * Has no period argument, unlike shiftLhsBoundary, and takes five float distances that are
     * easy to misorder, as with the other scale methods.
     */
    public boolean shiftLhsBoundaryAndScaleDistances(final int    childIndex,
                                                     final long   offsetSec,
                                                     final float  ts2DistCm,
                                                     final float  te3DistCm,
                                                     final float  ts4DistCm,
                                                     final float  dsDistCm,
                                                     final float  msDistCm) {
        return shift_lhs_boundary_and_scale_distances(instance, childIndex, offsetSec,
                ts2DistCm, te3DistCm, ts4DistCm, dsDistCm, msDistCm);
    }

    public boolean shiftRhsBoundary(final int period, final int childIndex, final long offsetSec) {
        return shift_rhs_boundary(instance, period, childIndex, offsetSec);
    }

    /**
     * lapTrigger is a raw int code. get_fit_lap_trigger_str takes such a code and returns a String
     * without needing an instance.
     */
    public boolean startLapV2(final int motionType, final long absTimeSec, final int lapTrigger) {
        return start_lap_v2(instance, motionType, absTimeSec, lapTrigger);
    }

    public void startWorkout(final long absTimeSec) {
        start_workout(instance, absTimeSec);
    }

    public void stopWorkout(final long absTimeSec) {
        stop_workout(instance, absTimeSec);
    }

    /**
     * Both trimEnd and trimStart take absolute seconds and return the boolean from native code.
     */
    public boolean trimEnd(final long absTimeSec) {
        return trim_end(instance, absTimeSec);
    }

    public boolean trimStart(final long absTimeSec) {
        return trim_start(instance, absTimeSec);
    }

    //============================================================================================
    // Native Methods
    //--------------------------------------------------------------------------------------------

    public static native void build_from_fit(final long instance, final String fitFilePath);

    public static native void build_from_fit_complete(final long instance);

    public static native long clone(final long instance);

    public static native long create();

    public static native boolean delete_boundary_at(final long instance, final int period, final long absTimeSec);

    public static native boolean delete_lap_boundary_and_scale_distance(final long instance,
                                                                        final long absTimeSec,
                                                                        final float ts1DistCm,
                                                                        final float te3DistCm,
                                                                        final float dsDistCm);

    public static native boolean delete_rhs_boundary(final long instance, final int period, final int childIndex);

    /**
     * finalize calls this for owned handles. Calling it directly on a wrapped handle leaves that
     * wrapper holding a destroyed handle, and an owned wrapper would destroy it again.
     */
    public static native void destroy(final long instance);

    /**
     * Static and needs no instance, so it can be used before any editor exists.
     */
    public static native String get_fit_lap_trigger_str(final int lapTrigger);

    public static native int get_period_count(final long instance, final int period);

    public static native long get_period_duration_sec(final long instance, final int period, final int index);

    public static native long get_period_end_abs_time_sec(final long instance, final int period, final int index);

    public static native long get_period_start_abs_time_sec(final long instance, final int period, final int index);

    public static native int get_workout_type_session(final long instance,final int index);

    public static native int get_workout_type_workout(final long instance);

    public static native boolean has_edits(final long instance);

    public static native boolean insert_boundary_at(final long instance, final int period, final long absTimeSec);

    public static native boolean insert_boundary_at_fit_time_sec(final long instance, final int period, final long fitTimeSec);

    public static native boolean insert_lap_boundary_and_scale_distances(final long instance,
                                                                        final long absTimeSec,
                                                                        final float ts1DistCm,
                                                                        final float te2DistCm,
                                                                        final float ts3DistCm,
                                                                        final float dsDistCm);

    public static native boolean is_interval_active(final long instance, final int childIdx);

    public static native boolean is_length_active(final long instance, final int childIdx);

    public static native void log_structure(final long instance, final String logprefix);

    public static native void pause_workout(final long instance, final long absTimeSec);

    public static native void resume_workout(final long instance, final long absTimeSec);

    public static native boolean set_interval_active(final long instance, final long timeFromStartSec, boolean active);

    public static native void set_lap_motion_type(final long instance, final long timeFromStartSec, final int motionType);

    public static native boolean set_length_active(final long instance, final long absTimeSec, final boolean active);

    public static native boolean set_workout_type_session(final long instance, final int index, final int workoutType);

    public static native boolean shift_boundary(final long instance, final int period, final long fromAbsTimeSec, final long toAbsTimeSec);

    public static native boolean shift_lhs_boundary(final long instance, final int period, final int childIndex, final long offsetSec);

    public static native boolean shift_lhs_boundary_and_scale_distances(final long instance,
                                                                         final int    childIndex,
                                                                         final long   offsetSec,
                                                                         final float  ts2DistCm,
                                                                         final float  te3DistCm,
                                                                         final float  ts4DistCm,
                                                                         final float  dsDistCm,
                                                                         final float  msDistCm);

    public static native boolean shift_rhs_boundary(final long instance, final int period, final int childIndex, final long offsetSec);

    public static native boolean start_lap_v2(final long instance, final int motionType, final long absTimeSec, final int lapTrigger);

    public static native void start_workout(final long instance, final long absTimeSec);

    public static native void stop_workout(final long instance, final long absTimeSec);

    public static native boolean trim_end(final long instance, final long absTimeSec);

    public static native boolean trim_start(final long instance, final long absTimeSec);
}
