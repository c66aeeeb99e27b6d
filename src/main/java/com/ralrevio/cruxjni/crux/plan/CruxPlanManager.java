/*
 * Exposes a native plan manager through an opaque long handle, built by create or create_v2 from
 * two other native handles named library and datastore. Every instance method is a one-line
 * forward of the stored handle plus its arguments to a static native call. The Java side therefore
 * keeps only the handle and its ownership flag, and selection, progress, interval and scale values
 * all live natively. Plans are looked up with queryPlans, chosen with selectPlan or selectPlanV2
 * and cleared with deselectPlan. The getters read whatever the native side currently holds.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanManager {

    // @formatter:off
    private final long instance;
    /**
     * Set once by the private constructor; when true, finalize passes the handle to destroy.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() { return instance; }
    private CruxPlanManager(long i, boolean o) { instance = i; instance_is_owned = o; }
     public static CruxPlanManager createWrapperFromOwnedInstance(long i) { return new CruxPlanManager(i, true); }
     public static CruxPlanManager createWrapperFromBorrowedInstance(long i) { return new CruxPlanManager(i, false); }
     /**
      * Both create factories take the same two handles and return owned wrappers; they differ only
      * in which native constructor, create or create_v2, builds the instance.
      */
     public static CruxPlanManager createWrapper(long library, long datastore) { long i = create(library, datastore); return new CruxPlanManager(i, true); }
     public static CruxPlanManager createWrapperV2(long library, long datastore) { long i = create_v2(library, datastore); return new CruxPlanManager(i, true); }
 
    @Override protected void finalize() throws Throwable { super.finalize(); if (instance_is_owned) { destroy(instance); } }
    /**
     * Work and time arrive as floats, in joules and seconds as the parameter names state, and are
     * passed through with no check or conversion here.
     */
    public void addDeltaWork(float work_j, float time_s) { add_delta_work(instance, work_j, time_s); }
    /**
     * The long results of cloneSelectedPlanId, getSelectedPlan, queryPlans and the select methods
     * come back as raw longs; no wrapper is built around them here.
     */
    public long cloneSelectedPlanId() { return clone_selected_plan_id(instance); }
    public boolean deselectPlan() { return deselect_plan(instance); }
    public String getActionValueStr(int action_type) { return get_action_value_str(instance, action_type); }
    public float getIntervalDistanceM() { return get_interval_distance_m(instance); }
    public float getIntervalDistanceRemainingM() { return get_interval_distance_remaining_m(instance); }
    public float getIntervalDurationRemainingSec() { return get_interval_duration_remaining_sec(instance); }
    public float getIntervalDurationSec() { return get_interval_duration_sec(instance); }
    public String getPath() { return get_path(instance); }
    public float getProgressSec() { return get_progress_sec(instance); }
    public float getScaleFactor() { return get_scale_factor(instance); }
    public long getSelectedPlan() { return get_selected_plan(instance); }
    public boolean isActive() { return is_active(instance); }
    public boolean isLive() { return is_live(instance); }
    /**
     * Each nullable argument is a native handle forwarded unchanged alongside the manager handle.
     */
    public long queryPlans(long criteria_nullable, long order_nullable, long user_id_nullable) { return query_plans(instance, criteria_nullable, order_nullable, user_id_nullable); }
    public void registerFolder(String dir_path) { register_folder(instance, dir_path); }
    public long selectPlan(String path) { return select_plan(instance, path); }
    /**
     * Unlike selectPlan, which takes only a path, this variant takes a plan id plus a path that
     * may be null, and passes both to select_plan_v2.
     */
    public long selectPlanV2(long plan_id, String path_nullable) { return select_plan_v2(instance, plan_id, path_nullable); }
    public boolean setScaleFactor(float scale_factor) { return set_scale_factor(instance, scale_factor); }
    public void setValue(int action_type, float action_value) { set_value(instance, action_type, action_value); }
    public boolean skipInterval() { return skip_interval(instance); }
    /**
     * dst_s is forwarded as given, and the boolean reports what skip_to_progress_sec returned.
     */
    public boolean skipToProgressSec(float dst_s) { return skip_to_progress_sec(instance, dst_s); }   
    // @formatter:on

    public static native long create(long library, long datastore);

    public static native long create_v2(long library, long datastore);

    public static native void destroy(long instance);

    public static native void add_delta_work(long instance, float work_j, float time_s);

    public static native long clone_selected_plan_id(long instance);

    public static native boolean deselect_plan(long instance);

    public static native String get_action_value_str(long instance, int action_type);

    public static native float get_interval_distance_m(long instance);

    public static native float get_interval_distance_remaining_m(long instance);

    public static native float get_interval_duration_remaining_sec(long instance);

    public static native float get_interval_duration_sec(long instance);

    public static native String get_path(long instance);

    public static native float get_progress_sec(long instance);

    public static native float get_scale_factor(long instance);

    public static native long get_selected_plan(long instance);

    public static native boolean is_active(long instance);

    public static native boolean is_live(long instance);

    public static native long query_plans(long instance, long criteria_nullable, long order_nullable,
            long user_id_nullable);

    public static native void register_folder(long instance, String dir_path);

    public static native long select_plan(long instance, String path);

    public static native long select_plan_v2(long instance, long plan_id, String path_nullable);

    public static native boolean set_scale_factor(long instance, float scale_factor);

    public static native void set_value(long instance, int action_type, float action_value);

    public static native boolean skip_interval(long instance);

    public static native boolean skip_to_progress_sec(long instance, float dst_s);
}
