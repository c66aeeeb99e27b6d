/*
 * Wraps a native plan handle and exposes the plan's progress, totals, remaining amounts, interval
 * figures and control operations to Java. Every instance method passes the stored handle and its
 * arguments straight to a matching static native function and returns that result unchanged. All
 * plan state therefore lives on the native side, and the wrapper holds only the handle and an
 * ownership flag. A plan is either created here from a plan id, a path and a starting progress, or
 * wrapped around a handle obtained elsewhere. Owned handles are destroyed when the wrapper is
 * finalized.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlan {

    /** @hide */
    private final long instance;
    /**
     * True when this wrapper must destroy the handle on finalization; false for handles that other
     * code owns.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the raw handle without handing over ownership. For an owned wrapper the handle is
     * destroyed once this object is finalized, so callers must keep the wrapper reachable while
     * they use the value and must not destroy it themselves.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlan(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlan createWrapperFromOwnedInstance(long instance) {
        return new CruxPlan(instance, true);
    }

    public static CruxPlan createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlan(instance, false);
    }

    /**
     * Creates a new native plan and always marks it owned. progress_ms is forwarded unchanged as
     * the native plan_progress_ms argument, in milliseconds.
     */
    public static CruxPlan createWrapper(long planId, String path, long progress_ms) {
        long instance = create(planId, path, progress_ms);
        return new CruxPlan(instance, true);
    }

    /**
     * A handle must be wrapped as owned at most once, because each owned wrapper destroys it on
     * finalization.
     */
    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void addDeltaWork(float add_distance_m, float add_duration_s) {
        add_delta_work(instance, add_distance_m, add_duration_s);
    }

    public long clonePlanId() {
        return clone_plan_id(instance);
    }

    public boolean fastForwardToValues(float seek_m, float seek_s) {
        return fast_forward_to_values(instance, seek_m, seek_s);
    }

    public String getActionValueStr(int trigger_type) {
        return get_action_value_str(instance, trigger_type);
    }

    /**
     * add_standby_offset is passed through, so the native side decides whether the returned
     * integer includes that offset.
     */
    public int getCruxKickrErg(boolean add_standby_offset) {
        return get_crux_kickr_erg(instance, add_standby_offset);
    }

    public int getCruxKickrLevel() {
        return get_crux_kickr_level(instance);
    }

    public float getDistanceM() {
        return get_distance_m(instance);
    }

    public float getDistanceRemainingM() {
        return get_distance_remaining_m(instance);
    }

    public float getDurationRemainingSec() {
        return get_duration_remaining_sec(instance);
    }

    public float getDurationSec() {
        return get_duration_sec(instance);
    }

    public float getIntervalDistanceM() {
        return get_interval_distance_m(instance);
    }

    public float getIntervalDistanceRemainingM() {
        return get_interval_distance_remaining_m(instance);
    }

    public float getIntervalDurationRemainingSec() {
        return get_interval_duration_remaining_sec(instance);
    }

    public float getIntervalDurationSec() {
        return get_interval_duration_sec(instance);
    }

    public int getKickrMode() {
        return get_kickr_mode(instance);
    }

    public String getPath() {
        return get_path(instance);
    }

    public float getProgressM() {
        return get_progress_m(instance);
    }

    public float getProgressSec() {
        return get_progress_sec(instance);
    }

    public float getScaleFactor() {
        return get_scale_factor(instance);
    }

    public int getStreamCount() {
        return get_stream_count(instance);
    }

    public boolean isActive() {
        return is_active(instance);
    }

    public boolean isLive() {
        return is_live(instance);
    }

    public boolean loadHeader() {
        return load_header(instance);
    }

    public void setPlanId(long plan_id) {
        set_plan_id(instance, plan_id);
    }

    public boolean setScaleFactor(float scale_factor) {
        return set_scale_factor(instance, scale_factor);
    }

    /**
     * Takes the same kind of int trigger_type code as getActionValueStr, paired with a float
     * value.
     */
    public void setTriggerValue(int trigger_type, float value) {
        set_trigger_value(instance, trigger_type, value);
    }

    public void setWorkoutState(int workout_state) {
        set_workout_state(instance, workout_state);
    }

    public boolean skipInterval() {
        return skip_interval(instance);
    }

    /**
     * delegate_opt is a raw native value passed as a long next to this plan's handle; the wrapper
     * does not check or keep it.
     */
    public void skipSetCallback(long delegate_opt) {
        skip_set_callback(instance, delegate_opt);
    }

    public int start() {
        return start(instance);
    }


    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native void add_delta_work(long instance, float add_distance_m, float add_duration_s);

    public static native long clone_plan_id(long instance);

    public static native long create(long plan_id, String plan_path, long plan_progress_ms);

    public static native void destroy(long instance);

    public static native boolean fast_forward_to_values(long instance, float seek_m, float seek_s);

    public static native String get_action_value_str(long instance, int trigger_type);

    public static native int get_crux_kickr_erg(long instance, boolean add_standby_offset);

    public static native int get_crux_kickr_level(long instance);

    /**
     * Takes an action type instead of a plan handle, so it can be called without any plan
     * instance.
     */
    public static native int get_data_type_for_action_type(int action_type);

    public static native float get_distance_m(long instance);

    public static native float get_distance_remaining_m(long instance);

    public static native float get_duration_remaining_sec(long instance);

    public static native float get_duration_sec(long instance);

    public static native float get_interval_distance_m(long instance);

    public static native float get_interval_distance_remaining_m(long instance);

    public static native float get_interval_duration_remaining_sec(long instance);

    public static native float get_interval_duration_sec(long instance);

    public static native int get_kickr_mode(long instance);

    public static native String get_path(long instance);

    public static native float get_progress_m(long instance);

    public static native float get_progress_sec(long instance);

    public static native float get_scale_factor(long instance);

    public static native int get_stream_count(long instance);

    public static native boolean is_active(long instance);

    public static native boolean is_live(long instance);

    public static native boolean load_header(long instance);

    public static native void set_plan_id(long instance, long plan_id);

    public static native boolean set_scale_factor(long instance, float scale_factor);

    public static native void set_trigger_value(long instance, int trigger_type, float value);

    public static native void set_workout_state(long instance, int workout_state);

    public static native boolean skip_interval(long instance);

    public static native void skip_set_callback(long instance, long delegate_opt);

    public static native int start(long instance);
}
