/*
 * Wraps a native plan object built from a plan file and pairs it with a Java-side CruxPlanEditor.
 * Simple attributes such as name, plan type and scheduled date are read straight from the native
 * object by action code. Description, distance, duration, intervals, graph points and scale come
 * from the editor, which load() fills by reading the native path and then exploding it. Values
 * delivered through putCruxResponseValue are routed by callback id to overridable hooks for string
 * actions, numeric actions and plan events, while start(), setValue() and fastForward() drive the
 * native plan.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.CallSuper;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CruxPlan is the superclass for all Crux plans.
 */
public class CruxPlan extends CruxObject {
    private static final String TAG = "CruxPlan";

    /**
     * Callback ids that putCruxResponseValue switches on; any id outside these three is handed to
     * the superclass unchanged.
     */
    static class CallbackId {
        static final int ON_ACTION_VALUE_STRING = 1;
        static final int ON_ACTION_VALUE_DOUBLE = 2;
        static final int ON_EVENT = 3;

        @IntDef({
                ON_ACTION_VALUE_STRING,
                ON_ACTION_VALUE_DOUBLE,
                ON_EVENT,
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface CallbackIdEnum {
        }
    }

    /**
     * Kept for the lifetime of the plan and reused by copy(), getNameNonNull(),
     * getCruxPlanProviderType() and getQaJson().
     */
    private final CruxPlanId mCruxPlanId;
    private final File mFile;
    /**
     * Holds the loaded and exploded form of the plan, separate from the native object in mCppObj;
     * only load() fills it, so every editor-backed getter reflects the last load() call.
     */
    private final CruxPlanEditor mCruxPlanEditor = new CruxPlanEditor();

    public CruxPlan(@NonNull CruxPlanId cruxPlanId, @NonNull File file) {
        this.mCruxPlanId = cruxPlanId;
        this.mFile = file;
        // The native object is created from the absolute path right away, but nothing is loaded
        // into the editor here; call load() before relying on description, distance, duration,
        // intervals or graph points.
        initCppObj(create_cpp_obj(mFile.getAbsolutePath()));
    }

    /**
     * This will create a shallow copy of this CruxPlan, discarding any in memory representation.
     *
     * @return A shallow copy of this plan.
     */
    public CruxPlan copy() {
        // A new native object is created from the same file, and the copy gets its own empty
        // editor, so load() must be called on the copy before its editor-backed values are read.
        return new CruxPlan(mCruxPlanId, mFile);
    }

    /**
     * Get the value of any action in the plan {@link CruxPlanActionType}. If the action is not
     * present then a default value will be returned.
     *
     * @param actionType   to retrieve.
     * @param defaultValue to returned if the actionType does not exist in the plan.
     * @return the numeric value of the action type.
     */
    public double getActionValueNum(final @CruxPlanActionType.CruxPlanActionTypeEnum int actionType, final double defaultValue) {
        return get_action_value_num(mCppObj, actionType, defaultValue);
    }

    /**
     * Get the value of any action in the plan {@link CruxPlanActionType}.
     *
     * @param actionType to retrieve.
     * @return the value of the action type or null.
     */
    public String getActionValueStr(final @CruxPlanActionType.CruxPlanActionTypeEnum int actionType) {
        String str = get_action_value_str(mCppObj, actionType);
        // Null and empty both become null, so callers test only for null; literal two-character
        // backslash-n sequences are turned into real line breaks, so a stored "Warm\nup" written
        // with an escaped backslash comes back as two lines.
        return str == null || str.isEmpty() ? null : str.replace("\\n", "\n");
    }

    public CruxPlanId getCruxPlanId() {
        return mCruxPlanId;
    }

    public @CruxPlanProviderId.CruxPlanProviderEnum
    int getCruxPlanProviderType() {
        return mCruxPlanId.getCruxPlanProviderType();
    }

    /**
     * Get the plan type as defined by {@link CruxPlanRunType} or
     * {@link CruxPlanWorkoutType}
     *
     * @return the type of plan this is.
     */
    @CruxPlanRunType.CruxPlanRunTypeEnum
    @CruxPlanWorkoutType.CruxPlanWorkoutTypeEnum
    public int getCruxPlanType() {
        // When the plan has no PLAN_TYPE action, 7 is used; the double from native is truncated by
        // the cast, so 2.0 gives 2 and 2.9 would also give 2.
        return (int) getActionValueNum(CruxPlanActionType.PLAN_TYPE, 7);
    }

    /**
     * Get the workout type as defined by {@link CruxPlanWorkoutType}
     *
     * @return the workout type of this plan.
     */
    public
    @CruxPlanWorkoutType.CruxPlanWorkoutTypeEnum
    int getCruxPlanWorkoutType() {
        // Same lookup as getCruxPlanType but for WORKOUT_TYPE, with the same default of 7 and the
        // same truncation.
        return (int) getActionValueNum(CruxPlanActionType.WORKOUT_TYPE, 7);
    }

    public String getDescription() {
        return mCruxPlanEditor.getDescription();
    }

    public double getDistanceM(boolean maxSpeedFilter) {
        return mCruxPlanEditor.getExplodedDistanceM(maxSpeedFilter);
    }

    public long getDurationMs(boolean maxSpeedFilter) {
        double durationSec = getDurationSec(maxSpeedFilter);

        // Any negative duration is reported as -1; otherwise seconds are scaled and truncated, so
        // 90.5 s gives 90500 ms and 0.0004 s gives 0 ms.
        return durationSec < 0 ? -1 : (long) (durationSec * 1000);
    }

    public double getDurationSec(boolean maxSpeedFilter) {
        return mCruxPlanEditor.getExplodedDurationSec(maxSpeedFilter);
    }

    public CruxPlanIntervalEditor getExplodedInterval(int intervalNum) {
        return mCruxPlanEditor.getExplodedInterval(intervalNum);
    }

    public int getExplodedIntervalCount() {
        return mCruxPlanEditor.getExplodedIntervalCount();
    }

    public File getFile() {
        return mFile;
    }

       public CruxPlanGraphPoint getGraphPoint(int intervalNum) {
        return mCruxPlanEditor.getGraphPoint(intervalNum);
    }

     public int getGraphPointCount() {
        return mCruxPlanEditor.getGraphPointCount();
    }

    public String getName() {
        return getActionValueStr(CruxPlanActionType.NAME);
    }

    /**
     * Gets the name or the providerId if no name is available.
     *
     * @return name or providerId
     */
    public String getNameNonNull() {
        final String name = getActionValueStr(CruxPlanActionType.NAME);

        // Falls back to the provider id both when NAME is missing and when it is empty, since
        // getActionValueStr maps empty to null.
        return name == null ? mCruxPlanId.getProviderId() : name;
    }

    public String getPath() {
        final String path = get_path(mCppObj);

        // A null native path is turned into an empty string, so load() always passes a non-null
        // path to the editor.
        return (path != null) ? path : "";
    }

    public @CruxTriggerType.CruxTriggerTypeEnum
    int getPrimaryActionType() {
        return mCruxPlanEditor.getPrimaryActionType();
    }

    public @CruxTriggerType.CruxTriggerTypeEnum
    int getProgressType() {
        return mCruxPlanEditor.getProgressType();
    }

    public JSONObject getQaJson() throws JSONException {
        JSONObject obj = new JSONObject();

        // Only the plan id is written, nested under the "id" key.
        obj.put("id", mCruxPlanId.getQaJson());

        return obj;
    }

    public int getScalePercent() {
        return mCruxPlanEditor.getScalePercent();
    }

    public void setScalePercent(int scalePercent) {
        mCruxPlanEditor.setScalePercent(scalePercent);
    }

    public @Nullable
    TimeInstant getScheduledStartTimeFromPlan() {
        final String scheduledStr = getActionValueStr(CruxPlanActionType.SCHEDULED);

        // Null when the plan has no SCHEDULED action; an unparseable value also yields null
        // because the helper returns null after logging a warning.
        return scheduledStr == null ? null :
                CruxPlanActionType.getScheduledStartTimeAsLocalMidnight(scheduledStr);
    }

    public @Nullable
    TimeInstant getScheduledStartTimeFromPlanEditor() {
        return mCruxPlanEditor.getScheduledStartTime();
    }

    public long getScheduledStartTimeMs() {
        TimeInstant scheduledStartTime = getScheduledStartTimeFromPlan();

        // Returns 0 both when there is no schedule and when the SCHEDULED text cannot be parsed.
        return scheduledStartTime == null ? 0 : scheduledStartTime.asMs();
    }

    public void load() {
        // Throws or flags through ThreadChecker unless called on a worker thread, since loading
        // and exploding read the plan file.
        ThreadChecker.assertWorker();
        long startTimeMs = TimePeriod.upTimeMs();
        final String path = getPath();

        // The editor must load the file before explode(); the exploded interval, distance and
        // duration getters read what explode() produces.
        mCruxPlanEditor.load(path);
        mCruxPlanEditor.explode();

        Log.v(TAG, "load took", TimePeriod.upTimeElapsedMs(startTimeMs), "ms");
    }

    /**
     * Empty hook for subclasses; putCruxResponseValue calls it with string action values whose key
     * parsed to an action code other than NONE.
     */
    protected void onActionValue(int actionType, String actionValue) {
    }

    protected void onActionValue(int actionType, double actionValue) {
    }

    @Override
    protected
    @CallSuper
    int putCruxResponseValue(final @CallbackId.CallbackIdEnum int callbackId, final String key,
                             final Object value) {
        Log.v(TAG, "<< putCruxResponseValue", callbackId, key, value);

        // Each branch validates the key and value type, logs and drops anything unexpected, and
        // never rethrows, so a bad value only produces a log line.
        switch (callbackId) {
            case CallbackId.ON_ACTION_VALUE_STRING: {
                if (key != null && value instanceof String) {
                    // fromCodeStr maps non-numeric keys to NAME, so only the key "0" reaches the
                    // invalid-action branch; a numeric key such as "99" is passed on to the hook
                    // as 99.
                    int actionType = CruxPlanActionType.fromCodeStr(key);

                    if (actionType != CruxPlanActionType.NONE) {
                        onActionValue(actionType, (String) value);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", key);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected key/val", key, value);
                }

                break;
            }

            case CallbackId.ON_ACTION_VALUE_DOUBLE: {
                // Only boxed Double values are accepted; an Integer or Float value is logged as an
                // unexpected type and dropped.
                if (key != null && value instanceof Double) {
                    int actionType = CruxPlanActionType.fromCodeStr(key);


                    if (actionType != CruxPlanActionType.NONE) {
                        onActionValue(actionType, (Double) value);
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid actionType", key);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", key, value);
                }

                break;
            }

            case CallbackId.ON_EVENT: {
                // The value must be a pair whose first element is the event code and second the
                // event parameter, both truncated to int, so (4.0, 12.7) becomes code 4 with
                // parameter 12.
                if (value instanceof PairNonNull) {
                    //noinspection unchecked
                    PairNonNull<Double, Double> pnn = (PairNonNull<Double, Double>) value;

                    CruxPlanEventType eventType =
                            CruxPlanEventType.fromCode(pnn.first.intValue());

                    // fromCode returns null for codes it does not know, and such events are logged
                    // instead of dispatched.
                    if (eventType != null) {
                        onCruxPlanEvent(eventType, pnn.second.intValue());
                    } else {
                        Log.e(TAG, "putCruxResponseValue invalid CruxPlanEventType", key, value);
                    }
                } else {
                    Log.e(TAG, "putCruxResponseValue unexpected type", key, value);
                }

                break;
            }

            default: {
                super.putCruxResponseValue(callbackId, key, value);
                break;
            }
        }

        // Always 0 whatever branch ran, including after a value was rejected.
        return 0;
    }

    /**
     * Empty hook for subclasses, called only from the ON_EVENT branch with a recognised event
     * type.
     */
    protected void onCruxPlanEvent(CruxPlanEventType eventType, int eventParam) {
    }

    public void setValue(CruxTriggerType cruxTriggerType, double value) {
        // The trigger is sent to native as its integer code from getCode().
        set_value(mCppObj, cruxTriggerType.getCode(), value);
    }

    public int start() {
        Log.i(TAG, "start");
        // The native result is returned unchanged.
        return start(mCppObj);
    }

    public boolean fastForward(double startSec, double travelM) {
        return fast_forward(mCppObj, startSec, travelM);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public String toString() {
        return "CruxPlan [" + mCruxPlanId + "]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Frees the native object passed in by CruxObject.
        destroy_cpp_obj(cppObj);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // NATIVE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private native String get_action_value_str(long cppObj, int actionType);

    private native double get_action_value_num(long cppObj, int actionType, double defaultVal);

    private native long create_cpp_obj(String path);

    private native void destroy_cpp_obj(long cppObj);

    private native boolean fast_forward(long cppObj, double startSec, double travelM);

    private native String get_path(long cppObj);

    private native int start(long cppObj);

    private native void set_value(long cppObj, int cruxTriggerType, double value);

}
