/*
 * Wraps a native list of custom alerts tied to a plan path, behind an opaque long handle. An owned
 * instance is built either from a path and a plan id or from a path and an alert type, and each
 * instance method then forwards the handle to a static native call. Individual alerts are
 * addressed by an int index, counted by getCustomAlertCount, and their fields are read and written
 * one at a time. Load and save act on the whole list, and their boolean results come straight from
 * native code.
 */
package com.ralrevio.cruxjni.crux.plan.custom_alerts;

public class CruxPlanCustomAlertList {

    // @formatter:off
    private final long instance;
    /**
     * Fixed at construction; an owned handle is destroyed in finalize, and a borrowed one is left
     * to its owner.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() { return instance; }
    private CruxPlanCustomAlertList(long i, boolean o) { instance = i; instance_is_owned = o; }
     public static CruxPlanCustomAlertList createWrapperFromOwnedInstance(long i) { return new CruxPlanCustomAlertList(i, true); }
     public static CruxPlanCustomAlertList createWrapperFromBorrowedInstance(long i) { return new CruxPlanCustomAlertList(i, false); }
     /**
      * Both path-based factories hand the native create result to an owned wrapper, so the handle
      * lives until this wrapper is finalized.
      */
     public static CruxPlanCustomAlertList createWrapperFromPlanId(String path, long plan_id) { long i = create_from_plan_id(path, plan_id); return new CruxPlanCustomAlertList(i, true); }
     public static CruxPlanCustomAlertList createWrapperWahoo(String path, int alert_type) { long i = create_wahoo(path, alert_type); return new CruxPlanCustomAlertList(i, true); }
 
    /**
     * super.finalize runs first, and destroy follows only for owned handles, never for borrowed
     * ones.
     */
    @Override protected void finalize() throws Throwable { super.finalize(); if (instance_is_owned) { destroy(instance); } }
    /**
     * Unlike insertCustomAlert, this takes no index and returns an int from the native side rather
     * than a success flag.
     */
    public int addCustomAlert(String title, long created_abs_time_ms) { return add_custom_alert(instance, title, created_abs_time_ms); }
    public long clonePlanId() { return clone_plan_id(instance); }
    /**
     * alert_index is forwarded unchecked, so bound it by getCustomAlertCount before calling.
     */
    public boolean deleteCustomAlert(int alert_index) { return delete_custom_alert(instance, alert_index); }
    public float getCaloriesKcal(int alert_index) { return get_calories_kcal(instance, alert_index); }
    /**
     * The creation time is a long in milliseconds, as the name states, matching the value given to
     * addCustomAlert or insertCustomAlert.
     */
    public long getCreatedAbsTimeMs(int alert_index) { return get_created_abs_time_ms(instance, alert_index); }
    public int getCustomAlertCount() { return get_custom_alert_count(instance); }
    public float getDistanceM(int alert_index) { return get_distance_m(instance, alert_index); }
    public float getDurationSec(int alert_index) { return get_duration_sec(instance, alert_index); }
    public String getPlanPath() { return get_plan_path(instance); }
    public String getTitle(int alert_index) { return get_title(instance, alert_index); }
    /**
     * Takes the target index first, then the same title and creation time that addCustomAlert
     * takes, and returns a boolean.
     */
    public boolean insertCustomAlert(int alert_index, String title, long created_abs_time_ms) { return insert_custom_alert(instance, alert_index, title, created_abs_time_ms); }
    public boolean isEnabled(int alert_index) { return is_enabled(instance, alert_index); }
    public boolean isRepeating(int alert_index) { return is_repeating(instance, alert_index); }
    /**
     * load and save both report success as a boolean from the native side.
     */
    public boolean load() { return load(instance); }
    public void reset() { reset(instance); }
    public boolean save() { return save(instance); }
    /**
     * These setters return void, so no success flag comes back to Java.
     */
    public void setCaloriesKcal(int alert_index, float calories_k_cal) { set_calories_kcal(instance, alert_index, calories_k_cal); }
    public void setDistanceM(int alert_index, float distance_m) { set_distance_m(instance, alert_index, distance_m); }
    public void setDurationSec(int alert_index, float duration_s) { set_duration_sec(instance, alert_index, duration_s); }
    public void setEnabled(int alert_index, boolean enabled) { set_enabled(instance, alert_index, enabled); }
    public void setRepeating(int alert_index, boolean repeating) { set_repeating(instance, alert_index, repeating); }
    public void setTitle(int alert_index, String title) { set_title(instance, alert_index, title); }   
    // @formatter:on

    public static native int add_custom_alert(long instance, String title, long created_abs_time_ms);

    public static native long clone_plan_id(long instance);

    /**
     * Has no instance method: it is a static call that takes JSON text and a plan path and returns
     * a boolean, and it can be used without any wrapper.
     */
    public static native boolean convert_json_to_plan(String custom_alert_json, String plan_path);

    public static native long create_from_plan_id(String path, long plan_id);

    public static native long create_wahoo(String path, int alert_type);

    public static native boolean delete_custom_alert(long instance, int alert_index);

    public static native void destroy(long instance);

    public static native float get_calories_kcal(long instance, int alert_index);

    public static native long get_created_abs_time_ms(long instance, int alert_index);

    public static native int get_custom_alert_count(long instance);

    public static native float get_distance_m(long instance, int alert_index);

    public static native float get_duration_sec(long instance, int alert_index);

    public static native String get_plan_path(long instance);

    public static native String get_title(long instance, int alert_index);

    public static native boolean insert_custom_alert(long instance, int alert_index, String title,
            long created_abs_time_ms);

    public static native boolean is_enabled(long instance, int alert_index);

    public static native boolean is_repeating(long instance, int alert_index);

    public static native boolean load(long instance);

    public static native void reset(long instance);

    public static native boolean save(long instance);

    public static native void set_calories_kcal(long instance, int alert_index, float calories_k_cal);

    public static native void set_distance_m(long instance, int alert_index, float distance_m);

    public static native void set_duration_sec(long instance, int alert_index, float duration_s);

    public static native void set_enabled(long instance, int alert_index, boolean enabled);

    public static native void set_repeating(long instance, int alert_index, boolean repeating);

    public static native void set_title(long instance, int alert_index, String title);
}
