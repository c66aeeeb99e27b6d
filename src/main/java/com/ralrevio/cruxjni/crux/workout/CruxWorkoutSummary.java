/*
 * Wraps a native workout summary behind a long handle, with the same owned or borrowed scheme as
 * the period editor: finalize destroys the native object only for owned handles. createWrapper
 * builds a native summary from a workout type and a path. Each instance method forwards the handle
 * and its arguments to the matching static native method and returns the result unchanged.
 */
package com.ralrevio.cruxjni.crux.workout;

public class CruxWorkoutSummary {
    /**
     * Native handle passed to every instance native call. It is final, so the wrapper stays bound
     * to one native object.
     */
    private final long instance;
    private final boolean instance_is_owned; // Always true unless this is a WRAPPER around a borrowed instance

    /**
     * If this wrapper owns the handle, it must stay reachable while the raw handle is used,
     * because finalize destroys the handle once the wrapper is collected.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxWorkoutSummary(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }


    /**
     * Use only for a handle that nothing else destroys, or destroy would run twice.
     */
    public static CruxWorkoutSummary createWrapperFromOwnedInstance(final long instance) {
        return new CruxWorkoutSummary(instance, true); // Takes ownership of instance
    }

    public static CruxWorkoutSummary createWrapperFromBorrowedInstance(final long instance) {
        return new CruxWorkoutSummary(instance, false);
    }

    public static CruxWorkoutSummary createWrapper(final int workout_type,
                                                   final String path) {
        // The handle from create is wrapped as owned without any inspection in Java.
        final long instance = create(workout_type, path);
        return new CruxWorkoutSummary(instance, true);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs only on garbage collection, so an owned native summary is freed at an unpredictable
        // time.
        if (instance_is_owned) destroy(instance);
    }

    //============================================================================================
    // CruxWorkoutSummary methods
    //--------------------------------------------------------------------------------------------
    
    public void debugLog() {
    	debug_log(instance);
    }

    public String getPath() {
        return get_path(instance);
    }

    /**
     * Reads address values by a single long key, while setValue addresses them by period, timer,
     * field number and field type. Reading and writing therefore use different addressing.
     */
    public double getValueDef(final long key, final double def_value) {
        return get_value_def(instance, key, def_value);
    }

    public long getWorkoutNum() {
        return get_workout_num(instance);
    }

    public boolean load(final String path) {
        return load(instance, path);
    }

    /**
     * save takes no path, unlike load; getPath reports the path the native object holds.
     */
    public boolean save() {
        return save(instance);
    }

    public void scaleSpeedDistance(final float scale_factor) {
        scale_speed_distance(instance, scale_factor);
    }

    public boolean setValue(final int period_idx,
                            final int timer_idx,
                            final int field_num,
                            final int field_type,
                            final double field_value) {
        return set_value(instance, period_idx, timer_idx, field_num, field_type, field_value);
    }

    /**
     * These times are in milliseconds, unlike the whole seconds the period editor uses.
     */
    public void updatePeriods(final long active_time_ms,
                              final long cumulative_timer_ms,
                              final long cumulative_stops_ms) {
        update_periods(instance, active_time_ms, cumulative_timer_ms, cumulative_stops_ms);
    }

    //--------------------------------------------------------------------------------------------
    
    //============================================================================================
    // Native methods
    //--------------------------------------------------------------------------------------------

    public static native long create(int workout_type, String path);

    public static native void debug_log(long instance);

    public static native void destroy(long instance);

    public static native String get_path(long instance);

    public static native double get_value_def(long instance, long key, double def_value);

    public static native long get_workout_num(long instance);

    public static native boolean load(long instance, String path);

    public static native boolean save(long instance);

    public static native void scale_speed_distance(long instance, float scale_factor);

    public static native boolean set_value(long instance,
                                            int  period_idx,
                                            int  timer_idx,
                                            int  field_num,
                                            int  field_type,
                                            double field_value);

    public static native void update_periods(long instance,
                                              long active_time_ms,
                                              long cumulative_timer_ms,
                                              long cumulative_stops_ms);

    
    //--------------------------------------------------------------------------------------------
}
