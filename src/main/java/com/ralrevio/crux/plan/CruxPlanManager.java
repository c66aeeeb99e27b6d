/*
 * Wraps a native plan manager object, forwarding each call with the handle mCppObj, and keeps a
 * Java-side copy of the selected plan and of per-plan scale percents. Selecting a plan is
 * asynchronous: selectPlanAsync runs selectPlanSync on a worker thread, which checks the file,
 * selects the plan natively, applies any scale other than 100 and only then records the plan, and
 * the result code reaches the caller's callback on the UI thread. Native code pushes values back
 * through putCruxResponseValue, which routes string and double action values and plan events to
 * overridable hooks that do nothing here. The Java state sits in one lock object shared across
 * threads, and the numeric getters turn a sentinel default into null.
 */
package com.ralrevio.crux.plan;

import android.annotation.SuppressLint;

import androidx.annotation.AnyThread;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.codecs.bolt.CruxBoltRiderProfile;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.track.CruxDataType;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulation of Crux C++ CruxPlanManager
 */
public class CruxPlanManager extends CruxObject {

    private static final String TAG = "CruxPlanManager";

    /**
     * Sentinel default passed to the native getters; a result equal to it is read as unset and
     * returned as null, so a genuine Double.MAX_VALUE cannot be told apart from no value.
     */
    private static final double UNSETD = Double.MAX_VALUE;

    /**
     * Receives the selection result code on the UI thread after the background selection finishes.
     */
    public interface CruxPlanManagerSelectPlanCallback {
        @SuppressLint("SwitchIntDef")
        @UiThread
        void onComplete(@CruxPlanManagerSelectPlanResult.CruxPlanManagerSelectPlanResultEnum int result);
    }

    /**
     * Result codes returned by selectPlanSync and delivered through the callback; toString names
     * any unlisted code as "UNKNOWN_" plus the number.
     */
    public static class CruxPlanManagerSelectPlanResult {
        public static final int SUCCESS = 0;
        public static final int FAILED = 1;
        public static final int PLAN_NOT_FOUND = 2;

        public static String toString(@CruxPlanManagerSelectPlanResultEnum int selectPlanResult) {
            switch (selectPlanResult) {
                case SUCCESS:
                    return "SUCCESS";
                case FAILED:
                    return "FAILED";
                case PLAN_NOT_FOUND:
                    return "PLAN_NOT_FOUND";
                default:
                    return "UNKNOWN_" + selectPlanResult;
            }
        }

        @IntDef(value = {SUCCESS, FAILED, PLAN_NOT_FOUND})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxPlanManagerSelectPlanResultEnum {
        }
    }

    /**
     * Groups the state shared by the UI thread, the worker thread and native callbacks; every read
     * and write of it synchronizes on the ML instance.
     */
    private static class MustLock {
        @Nullable
        CruxPlan selectedPlan;

        /**
         * Holds a scale per plan id whether or not that plan is selected; a plan with no entry
         * reads as 100.
         */
        final Map<CruxPlanId, Integer> scalePercents = new HashMap<>();
    }

    @NonNull
    private final MustLock ML = new MustLock();

    /**
     * Creates the native object only when the library loads; otherwise initCppObj is not called.
     */
    public CruxPlanManager() {
        if (checkLoadCrux())
            initCppObj(create_cpp_obj());
    }

    @UiThread
    public boolean deselectPlan() {
        // Clears the Java copy before the native deselect, so getSelectedPlan reports no plan even
        // if the native call returns false.
        synchronized (ML) {
            ML.selectedPlan = null;
        }
        return deselect_plan(mCppObj);
    }

    public boolean isLive() {
        return is_live(mCppObj);
    }

    public void addDeltaWork(long ts, double delta) {
        add_delta_work(mCppObj, ts, delta);
    }

    public void onWorkoutStateChanged(int workoutState, int totalTimeSec, int totalTimeElapsedSec) {
        // Adds the current uptime in milliseconds as the event timestamp before forwarding the
        // call.
        on_workout_state_changed(mCppObj, TimePeriod.upTimeMs(), workoutState, totalTimeSec, totalTimeElapsedSec);
    }

    public void set4dp(@NonNull CruxBoltRiderProfile profile) {
        // Returns silently when the native library cannot be loaded; setFtp follows the same rule.
        if (!checkLoadCrux())
            return;
        // Passes the profile's 5 s, 1 min, 5 min and 20 min power values, in that order.
        set_4dp(mCppObj, profile.getPower_5s(), profile.getPower_1m(), profile.getPower_5m(), profile.getPower_20m());
    }

    public void setFtp(int ftp) {
        if (!checkLoadCrux())
            return;
        set_ftp(mCppObj, ftp);
    }

    public void registerFolder(@NonNull File folder) {
        // A path that is not an existing directory is logged and never reaches native code.
        if (!folder.isDirectory()) {
            Log.e(TAG, "registerFolder not a folder", folder);
            return;
        }
        String cppPath = folder.getPath();
        register_folder(mCppObj, cppPath);
    }

    /**
     * Selects the plan on the native side.
     *
     * @return a CruxPlanManagerSelectPlanResult code
     */
    @WorkerThread
    @CruxPlanManagerSelectPlanResult.CruxPlanManagerSelectPlanResultEnum
    private int selectPlanSync(@NonNull CruxPlan plan, int scalePercent) {
        Log.v(TAG, "selectPlanSync", plan, "scalePercent=" + scalePercent);
        // Asserts that the caller is a worker thread, which selectPlanAsync arranges.
        ThreadChecker.assertWorker();

        String path = plan.getPath();
        // Checks for the file first, so a missing plan returns PLAN_NOT_FOUND rather than a
        // generic FAILED from the native side.
        if (!new File(path).isFile()) {
            Log.e(TAG, "selectPlanSync file not found", plan);
            return CruxPlanManagerSelectPlanResult.PLAN_NOT_FOUND;
        }

        boolean selected = select_plan(mCppObj, path);
        if (!selected) {
            Log.e(TAG, "selectPlanSync select_plan FAILED");
            return CruxPlanManagerSelectPlanResult.FAILED;
        }

        // 100 is the neutral scale and is not sent; any other value, such as 90, is applied right
        // after the native selection succeeds.
        if (scalePercent != 100) {
            set_scale_percent(mCppObj, scalePercent);
        }

        // The plan is recorded only after native success, so the Java copy never names a plan that
        // the native side rejected.
        synchronized (ML) {
            ML.selectedPlan = plan;
        }

        return CruxPlanManagerSelectPlanResult.SUCCESS;
    }

    @UiThread
    public void selectPlanAsync(@NonNull final CruxPlan plan, final int scalePercent, @NonNull final CruxPlanManagerSelectPlanCallback selectPlanCallback) {
        // onBackground returns the code from selectPlanSync, and AsyncTaskV2 passes it to
        // onComplete, which calls the caller's callback.
        AsyncTaskV2<Void, Void, Integer> task = new AsyncTaskV2<Void, Void, Integer>("CruxPlanManager", "selectPlanAsync") {

            @WorkerThread
            @Override
            public Integer onBackground(Void[] params) {
                return selectPlanSync(plan, scalePercent);
            }

            @SuppressLint("SwitchIntDef")
            @UiThread
            @Override
            public void onComplete(@CruxPlanManagerSelectPlanResult.CruxPlanManagerSelectPlanResultEnum Integer selectPlanResult, boolean postExecuted) {
                selectPlanCallback.onComplete(selectPlanResult);
            }
        };

        //noinspection unchecked
        task.start();
    }

    @UiThread
    public boolean setScalePercent(int scalePercent) {
        // Applies the scale to whichever plan is currently selected natively and leaves the
        // per-plan map unchanged.
        return set_scale_percent(mCppObj, scalePercent);
    }

    @UiThread
    public void setScalePercent(@NonNull CruxPlanId cruxPlanId, int scalePercent) {
        Log.d(TAG, "setScalePercent", cruxPlanId, scalePercent);

        synchronized (ML) {
            // Stored first, so a later getScalePercent for this id returns the value even when the
            // plan is not selected.
            ML.scalePercents.put(cruxPlanId, scalePercent);
        }

        CruxPlan selectedPlan = getSelectedPlan();
        // Example: with plan A selected, setScalePercent(A, 90) stores 90 and also sets it
        // natively; for an unselected plan B the value is only stored.
        if (selectedPlan != null && selectedPlan.getCruxPlanId().equals(cruxPlanId)) {
            Log.d(TAG, "setScalePercent", cruxPlanId, scalePercent, "setting in current plan");
            setScalePercent(scalePercent);
        }
    }

    public void setActive(boolean active) {
        Log.d(TAG, "setActive", active);
        // Encodes the flag as 1 for true and 0 for false on the ACTIVE trigger.
        setValue(CruxTriggerType.ACTIVE, active ? 1 : 0);
    }

    public void setValue(@NonNull CruxTriggerType cruxTriggerType, double value) {
        set_value(mCppObj, cruxTriggerType.getCode(), value);
    }

    public boolean isSelected(@NonNull CruxPlanId cruxPlanId) {
        CruxPlan selectedPlan = getSelectedPlan();
        // False when nothing is selected; otherwise the ids are compared by provider type and
        // provider id.
        return selectedPlan != null && selectedPlan.getCruxPlanId().equals(cruxPlanId);
    }

    @Nullable
    public CruxPlan getSelectedPlan() {
        synchronized (ML) {
            // Reads under the lock, so a selection written on the worker thread is visible here.
            return ML.selectedPlan;
        }
    }

    public int getCruxPlanProgressType() {
        // The cast truncates toward zero, so 2.9 becomes 2; with no value the default 0 is
        // returned.
        return (int) getActionValueNum(36, 0.0);
    }

    /**
     * Call skip_to_progress_sec
     */
    @UiThread
    public void skipToProgressSec(int progressSec) {
        Log.d(TAG, "skipToProgressSec", progressSec);
        skip_to_progress_sec(mCppObj, progressSec);
    }

    public double getProgressSec() {
        return get_progress_sec(mCppObj);
    }

    /**
     * @return scale percent. ie 100 is 100%.
     */
    public int getScalePercent() {
        return get_scale_percent(mCppObj);
    }

    @UiThread
    public int getScalePercent(@NonNull CruxPlanId cruxPlanId) {
        synchronized (ML) {
            Integer integer = ML.scalePercents.get(cruxPlanId);
            // Returns the stored per-plan value, or 100 when none was set; this value does not
            // depend on the native current scale.
            return integer != null ? integer : 100;
        }
    }

    public Double getPrimaryActionValue() {
        int primaryActionType = getPrimaryActionType1();
        // Type 0 comes back when no plan is selected or the plan reports none, and in that case
        // the method returns null instead of looking up a midpoint.
        if (primaryActionType == 0)
            return null;
        return getActionValueMidPoint(primaryActionType);
    }

    public int getPrimaryActionType1() {
        CruxPlan selectedPlan = getSelectedPlan();
        return selectedPlan != null ? selectedPlan.getPrimaryActionType() : 0;
    }

    @Nullable
    public Double getActionValueNum(int actionType) {
        double actionValue = get_action_value_num(mCppObj, actionType, UNSETD);
        return actionValue == UNSETD ? null : actionValue;
    }

    public double getActionValueNum(int actionType, double defaultValue) {
        return get_action_value_num(mCppObj, actionType, defaultValue);
    }

    @Nullable
    public Double getActionValueMidPoint(int actionType) {
        // Uses the same null mapping as getActionValueNum but asks the native side for the
        // action's midpoint value.
        double actionValue = get_action_value_num_mid(mCppObj, actionType, UNSETD);
        return actionValue == UNSETD ? null : actionValue;
    }

    public double getActionValueMidPoint(int actionType, double defaultValue) {
        return get_action_value_num_mid(mCppObj, actionType, defaultValue);
    }

    @Nullable
    public String getActionValueStr(int actionType) {
        String actionValue = get_action_value_str(mCppObj, actionType);
        // An empty native string is treated like null, so callers only need to check for null.
        return (actionValue == null || actionValue.isEmpty()) ? null : actionValue;
    }

    public double getValue(@NonNull CruxDataType cruxTriggerType, double defaultValue) {
        return get_value(mCppObj, cruxTriggerType.getCode(), defaultValue);
    }

    @Nullable
    public Double getValue(@NonNull CruxDataType cruxTriggerType) {
        double value = getValue(cruxTriggerType, UNSETD);
        return value == UNSETD ? null : value;
    }

    public long getIntervalDurationRemainingMs() {
        double intervalDurationRemainingSec = get_interval_duration_remaining_sec(mCppObj);
        // Negative native seconds give -1; otherwise 12.5 s becomes 12500 ms, truncated toward
        // zero.
        return intervalDurationRemainingSec < 0 ? -1 : (long) (intervalDurationRemainingSec * 1000L);
    }

    public double getIntervalDistanceRemainingM() {
        double intervalDistanceRemainingM = get_interval_distance_remaining_m(mCppObj);
        // Any negative native distance becomes exactly -1.
        return intervalDistanceRemainingM < 0 ? -1 : intervalDistanceRemainingM;
    }

    public int getIntervalIndex() {
        // The default -1 stays -1 after rounding, so callers get -1 when no value is available; a
        // value of 3.6 rounds to 4.
        return toInt(getActionValueNum(27, -1));
    }

    public int getIntervalCount() {
        return toInt(getActionValueNum(28, -1));
    }

    @Nullable
    public CruxPlanIntervalEditor getExplodedInterval(int index) {
        CruxPlan selectedPlan = getSelectedPlan();
        // Reads the selected plan once, so a concurrent deselect cannot cause a null dereference
        // between the check and the use.
        return selectedPlan == null ? null : selectedPlan.getExplodedInterval(index);
    }

    public int getExplodedIntervalCount() {
        CruxPlan selectedPlan = getSelectedPlan();
        return selectedPlan == null ? 0 : selectedPlan.getExplodedIntervalCount();
    }

    /**
     * Hook for subclasses, empty here; putCruxResponseValue calls it on whatever thread the native
     * code uses.
     */
    @AnyThread
    protected void onActionValue(int actionType, @NonNull String actionValue) {
    }

    @AnyThread
    protected void onActionValue(int actionType, double actionValue) {
    }

    /**
     * Process trig output from C++, could be called by any thread.
     */
    @AnyThread
    protected void onCruxPlanEvent(@NonNull CruxPlanEventType eventType, int secondsUntilEvent) {
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Frees the native object for the given handle.
        destroy_cpp_obj(cppObj);
    }

    /**
     * callback from native to give java a typed value.
     *
     * @param respClass - the response class indicating the data type
     * @param id        - the op id that the value is for
     * @param value     - the actual value
     * @return always 0
     */
    @Override
    protected int putCruxResponseValue(int respClass, String id, Object value) {
        Log.v(TAG, "<< putCruxResponseValue", respClass, id, value);

        // Codes -1 to -3 are handled here; any other response class is passed to the superclass.
        switch (respClass) {

            case -1: { // OP (string) value
                if (id != null && value instanceof String) {
                    // An id that maps to no known action type gives 0, and that case is logged
                    // instead of dispatched.
                    int actionType = CruxPlanActionType.fromCodeStr(id);
                    if (actionType != 0) {
                        onActionValue(actionType, (String) value);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", id);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected key/val", id, value);
                }
                break;
            }

            case -2: { // OP (double) value
                if (id != null && value instanceof Double) {
                    int actionType = CruxPlanActionType.fromCodeStr(id);
                    if (actionType != 0) {
                        onActionValue(actionType, (Double) value);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", id);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", id, value);
                }
                break;

            }

            case -3: { // CRUXPLANEVENT_TRIG
                if (value instanceof PairNonNull) {
                    //noinspection unchecked
                    PairNonNull<Double, Double> pnn = (PairNonNull<Double, Double>) value;
                    // The pair holds the event code first and the seconds until the event second,
                    // both doubles truncated by intValue, so 30.7 seconds becomes 30.
                    CruxPlanEventType eventType = CruxPlanEventType.fromCode(pnn.first.intValue());

                    // An unrecognised event code gives null and is only logged.
                    if (eventType != null) {
                        onCruxPlanEvent(eventType, pnn.second.intValue());
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid CruxPlanEventType", id, value);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", id, value);
                }
                break;
            }

            default:
                super.putCruxResponseValue(respClass, id, value);
                break;
        }

        return 0;
    }

    private native void query_plans(long cPtr, int planProvider, int planType, int flags);

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native boolean deselect_plan(long cppObj);

    private native boolean select_plan(long cppObj, String planPath);

    private native void register_folder(long cppObj, String folder);

    private native boolean set_scale_percent(long cppObj, int scalePercent);

    private native boolean skip_to_progress_sec(long cppObj, int progressSec);

    private native boolean is_live(long cppObj);

    private native void add_delta_work(long cppObj, long ts, double delta);

    private native void on_workout_state_changed(long cppObj, long ts, int workoutState, int totalTimeSec, int totalTimeElapsedSec);

    private native void set_4dp(long cppObj, int p5s, int p1m, int p5m, int p20m);

    private native void set_ftp(long cppObj, int ftp);

    private native String get_selected(long cppObj);

    private native double get_progress_sec(long cppObj);

    private native int get_scale_percent(long cppObj);

    private native double get_action_value_num(long cppObj, int actionType, double defaultVal);

    private native double get_action_value_num_mid(long cppObj, int actionType, double defaultVal);

    private native String get_action_value_str(long cppObj, int actionType);

    private native double get_interval_duration_remaining_sec(long cppObj);

    private native double get_interval_distance_remaining_m(long cppObj);

    private native double get_value(long cppObj, int code, double defaultValue);

    private native void set_value(long cppObj, int code, double value);

    private static int toInt(double value) {
        // Rounds to the nearest int with halves going up, so 2.5 gives 3 and -1.0 gives -1.
        return (int) Math.round(value);
    }
}
