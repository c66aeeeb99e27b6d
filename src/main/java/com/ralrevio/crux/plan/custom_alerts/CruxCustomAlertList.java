package com.ralrevio.crux.plan.custom_alerts;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.CruxPlanId;

import java.io.File;

/**
 * Java handle for a native custom alert list kept as a plan file under a plan directory. Every
 * public method first calls checkLoadCrux. If the native library is unavailable it returns a
 * neutral value (false, 0, -1, null or "") instead of calling native code.
 */
public class CruxCustomAlertList extends CruxObject {
    private static final String TAG = "CruxCustomAlert";

    /**
     * Converts JSON plan into binary plan
     *
     * @param jsonPlan  a JSON plan
     * @param binPlan   converted binary plan file
     * @return true if succeed
     */
    public static boolean convertJSONToPlan(@NonNull File jsonPlan, @NonNull File binPlan) {
        // Returns false before any file is touched when the native library is unavailable.
        if (!checkLoadCrux()) return false;

        // Only the input file is checked here. The output file and its directory are left to the
        // native conversion.
        if (!jsonPlan.exists()) {
            Log.w(TAG, "convertJSONToPlan jsonFile does not exist", jsonPlan);
            return false;
        }

        return convert_json_to_plan(jsonPlan.getPath(), binPlan.getPath());
    }

    /**
     * Creates a RalreVio plan
     *
     * @param planDirectoryPath eg "/data/user/0/com.ralrevio.boltpro/files/plans"
     */
    public CruxCustomAlertList(int providerType, @NonNull String planDirectoryPath) {
        // On either early return initCppObj is never called, so the object has no native list
        // behind it. getPlanPath documents null for that case.
        if (!checkLoadCrux()) return;

        if (!new File(planDirectoryPath).isDirectory()) {
            Log.w(TAG, "CruxCustomAlertList planDirectoryPath is not a directory", planDirectoryPath);
            return;
        }

        // This path takes no provider id. Plans with a provider id must use the other constructor.
        initCppObj(create_wahoo(providerType, planDirectoryPath));
    }

    /**
     * Creates a 3rd party plan
     *
     * @param providerType the plan provider type
     * @param providerId id of the plan at the provider
     * @param planDirectoryPath eg "/data/user/0/com.ralrevio.boltpro/files/plans"
     */
    public CruxCustomAlertList(int providerType, @NonNull String providerId,
            @NonNull String planDirectoryPath) {
        if (!checkLoadCrux()) return;

        if (!new File(planDirectoryPath).isDirectory()) {
            Log.w(TAG, "CruxCustomAlertList planDirectoryPath is not a directory", planDirectoryPath);
            return;
        }

        initCppObj(create_for_provider(providerType, providerId, planDirectoryPath));
    }

    /**
     * Eg "/data/user/0/com.ralrevio.boltpro/files/plans/ralrevio/custom_alert_list.bin"
     *
     * @return planFilePath (null if not initialised)
     */
    public String getPlanPath() {
        if (!checkLoadCrux()) return null;
        return get_plan_path(mCppObj);
    }

    /**
     * @return unique id of the plan, null if crux is not loaded
     */
    public CruxPlanId getPlanId() {
        if (!checkLoadCrux()) return null;

        int providerType = get_provider_type(mCppObj);
        String providerId = get_provider_id(mCppObj);
        // Mapping a missing id to "" means CruxPlanId never receives null.
        if (providerId == null) providerId = "";
        return new CruxPlanId(providerType, providerId);
    }

    /**
     * @return number of custom alerts
     */
    public int getCount() {
        if (!checkLoadCrux()) return 0;
        return get_count(mCppObj);
    }

    /**
     * Load plan file
     *
     * @return yes if succeeded
     */
    public boolean load() {
        if (!checkLoadCrux()) return false;

        boolean ret = load_from_plan(mCppObj);
        // A failed load is only a warning because it is expected when a new list has no plan file
        // yet.
        if (!ret) Log.w(TAG, "load Could not load custom alert list plan (may be initialising a new list)");
        return ret;
    }

    /**
     * Save plan file
     *
     * @return yes if succeeded
     */
    public boolean save() {
        if (!checkLoadCrux()) return false;

        boolean ret = save_to_plan(mCppObj);
        if (!ret) Log.w(TAG, "save Could not save custom alert list plan");
        return ret;
    }

    /**
     * Adds a new custom alert with only a title
     *
     * @param title eg "first alert"
     * @return index of new custom alert, -1 if failed
     */
    public int addCustomAlert(@NonNull String title) {
        if (!checkLoadCrux()) return -1;
        // The creation time is stored as seconds since the TimeInstant reference, the same scale
        // getCreatedAt converts back from.
        TimeInstant createdAt = TimeInstant.now();
        return add_custom_alert(mCppObj, title, createdAt.asSecondsSinceRef());
    }

    /**
     * @param index a value >= 0 and < getCount()
     * @return true if successful
     */
    public boolean deleteCustomAlert(int index) {
        // The index is not range-checked here; that is left to native code. The getters and
        // setters below do the same.
        if (!checkLoadCrux()) return false;
        return delete_custom_alert(mCppObj, index);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    @NonNull
    public String getTitle(int index) {
        if (!checkLoadCrux()) return "";
        String title = get_title(mCppObj, index);
        return title != null ? title : "";
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public TimeInstant getCreatedAt(int index) {
        if (!checkLoadCrux()) return null;
        double createdAtSec = get_created_at_sec(mCppObj, index);
        // Zero or negative seconds count as not set and give null, so a time at or before the
        // reference instant cannot be read back.
        return createdAtSec <= 0 ? null : TimeInstant.fromSecondsSinceRef(createdAtSec);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public int getProgressType(int index) {
        if (!checkLoadCrux()) return 0;
        return get_progress_type(mCppObj, index);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public boolean isRepeating(int index) {
        if (!checkLoadCrux()) return false;
        return is_repeating(mCppObj, index);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public Float getDurationSec(int index) {
        if (!checkLoadCrux()) return null;
        // The native float is boxed, so null comes back only when the native library is
        // unavailable. The distance and calories getters work the same way.
        return get_duration_sec(mCppObj, index);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public Float getDistanceM(int index) {
        if (!checkLoadCrux()) return null;
        return get_distance_m(mCppObj, index);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public Float getCaloriesKcal(int index) {
        if (!checkLoadCrux()) return null;
        return get_calories_kcal(mCppObj, index);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public boolean isEnabled(int index) {
        if (!checkLoadCrux()) return false;
        return is_enabled(mCppObj, index);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public void setTitle(int index, @NonNull String title) {
        if (!checkLoadCrux()) return;
        set_title(mCppObj, index, title);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public void setProgressType(int index, int progressType) {
        if (!checkLoadCrux()) return;
        set_progress_type(mCppObj, index, progressType);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public void setIsRepeating(int index, boolean isRepeating) {
        if (!checkLoadCrux()) return;
        set_is_repeating(mCppObj, index, isRepeating);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public void setDurationSec(int index, float durationSec) {
        if (!checkLoadCrux()) return;
        set_duration_sec(mCppObj, index, durationSec);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public void setDistanceM(int index, float distanceM) {
        if (!checkLoadCrux()) return;
        set_distance_m(mCppObj, index, distanceM);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public void setCaloriesKcal(int index, float caloriesKcal) {
        if (!checkLoadCrux()) return;
        set_calories_kcal(mCppObj, index, caloriesKcal);
    }

    /**
     * @param index a value >= 0 and < getCount()
     */
    public void setIsEnabled(int index, boolean isEnabled) {
        if (!checkLoadCrux()) return;
        set_is_enabled(mCppObj, index, isEnabled);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Guarded so destruction does not call into a native library that failed to load.
        if (!checkLoadCrux()) return;
        destroy_cpp_obj(cppObj);
    }

    @SuppressWarnings("JniMissingFunction")
    private native static boolean convert_json_to_plan
            (String jsonPath, String binPath);

    @SuppressWarnings("JniMissingFunction")
    private native long create_wahoo // 3rd party use create_for_provider()
            (int ctype, String directoryPath);

    @SuppressWarnings("JniMissingFunction")
    private native long create_for_provider // wahoo does NOT use
            (int ctype, String plan, String directoryPath);

    @SuppressWarnings("JniMissingFunction")
    private native void destroy_cpp_obj
            (long cppObj);

    @SuppressWarnings("JniMissingFunction")
    private native String get_plan_path
            (long cppObj);

    @SuppressWarnings("JniMissingFunction")
    private native int get_provider_type
            (long cppObj);

    @SuppressWarnings("JniMissingFunction")
    private native String get_provider_id
            (long cppObj);

    @SuppressWarnings("JniMissingFunction")
    private native int get_count
            (long cppObj);

    @SuppressWarnings("JniMissingFunction")
    private native boolean load_from_plan
            (long cppObj);

    @SuppressWarnings("JniMissingFunction")
    private native boolean save_to_plan
            (long cppObj);

    @SuppressWarnings("JniMissingFunction")
    private native int add_custom_alert
            (long cppObj, String title, double createdAtSec);

    @SuppressWarnings("JniMissingFunction")
    private native boolean delete_custom_alert
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native String get_title
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native double get_created_at_sec
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native int get_progress_type
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native boolean is_repeating
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native float get_duration_sec
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native float get_distance_m
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native float get_calories_kcal
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native boolean is_enabled
            (long cppObj, int index);

    @SuppressWarnings("JniMissingFunction")
    private native void set_title
            (long cppObj, int index, String title);

    @SuppressWarnings("JniMissingFunction")
    private native void set_progress_type
            (long cppObj, int index, int progressType);

    @SuppressWarnings("JniMissingFunction")
    private native void set_is_repeating
            (long cppObj, int index, boolean isRepeating);

    @SuppressWarnings("JniMissingFunction")
    private native void set_duration_sec
            (long cppObj, int index, float durationSec);

    @SuppressWarnings("JniMissingFunction")
    private native void set_distance_m
            (long cppObj, int index, float distanceM);

    @SuppressWarnings("JniMissingFunction")
    private native void set_calories_kcal
            (long cppObj, int index, float caloriesKcal);

    @SuppressWarnings("JniMissingFunction")
    private native void set_is_enabled
            (long cppObj, int index, boolean isEnabled);

}
