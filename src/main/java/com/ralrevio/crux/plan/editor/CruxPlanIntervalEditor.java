/*
 * Edits one plan interval through a native object built from an interval pointer, which comes from
 * CruxPlanEditor or from a parent interval. The duration and distance getters treat a negative
 * native result as unset, and the name and description are stored as action values keyed by
 * number. Sub-intervals are CruxPlanIntervalEditor instances too, so nested intervals are walked
 * by calling getSubInterval or getSubIntervals at each level. Each such call wraps native pointers
 * in new Java objects.
 */
package com.ralrevio.crux.plan.editor;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.CruxObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Editor for a plan interval.
 */
public class CruxPlanIntervalEditor extends CruxObject {

    private static final String TAG = "CruxPlanIntervalEditor";

    /**
     * Shared empty result returned on every failure path of getSubIntervals.
     */
    private static final ReadOnlyArray<CruxPlanIntervalEditor> EMPTY_INTERVALS = new ReadOnlyArray<>();

    /**
     * Sentinel default for numeric action values; a returned value equal to it becomes null.
     */
    private static final double UNSET_DOUBLE = Double.MAX_VALUE;

    private final AtomicInteger mNextRequestId = new AtomicInteger(1);

    /**
     * The given pointer is passed to create_cpp_obj, and the object that call returns, not the
     * argument, is what this editor registers with initCppObj and later frees.
     */
    public CruxPlanIntervalEditor(long cppObj) {
        initCppObj(create_cpp_obj(cppObj));
    }

    /**
     * Subclasses that override this must call it so the native object made in the constructor is
     * destroyed.
     */
    @CallSuper
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    /**
     * First returns 2 and stays nonzero until the counter wraps, giving each getSubIntervals
     * request its own response id.
     */
    protected int nextRequestId() {
        return mNextRequestId.incrementAndGet();
    }

    public boolean setDurationSec(double durationSec) {
        return set_duration_sec(mCppObj, durationSec);
    }

    /**
     * A negative native result means unset: for example, -1 yields defaultVal, while 0 is returned
     * as a real zero duration.
     */
    public double getDurationSec(boolean inflate, double defaultVal) {
        double ret = get_duration_sec(mCppObj, inflate);
        return ret >= 0 ? ret : defaultVal;
    }

    @Nullable
    public Double getDurationSec(boolean inflate) {
        double ret = get_duration_sec(mCppObj, inflate);
        return ret >= 0 ? ret : null;
    }

    public boolean setDistanceM(double distanceM) {
        return set_distance_m(mCppObj, distanceM);
    }

    /**
     * Negative native results become null, the same rule as getDurationSec.
     */
    @Nullable
    public Double getDistanceM(boolean inflate) {
        double ret = get_distance_m(mCppObj, inflate);
        return ret >= 0 ? ret : null;
    }

    /**
     * @return name or null if no name
     */
    @Nullable
    public String getName() {
        return getActionValueStr(9);
    }

    public boolean setName(@NonNull String name) {
        return setActionValue(9, name);
    }

    /**
     * @return description or null if no descripton
     */
    @Nullable
    public String getDescription() {
        // Returns the stored text unchanged, without the tag stripping that CruxPlanEditor applies
        // to plan descriptions.
        return getActionValueStr(10);
    }

    public boolean setDescription(@NonNull String description) {
        return setActionValue(10, description);
    }

    public boolean setActionValue(int actionType, double value) {
        return set_action_value_num(mCppObj, actionType, value);
    }

    public boolean setActionValue(int actionType, @NonNull String str) {
        // Null is sent as an empty string, which getActionValueStr reads back as null.
        if (str == null) str = "";
        return set_action_value_str(mCppObj, actionType, str);
    }

    /**
     * @param actionType the action type
     * @return  value or null if unspecified
     */
    @Nullable
    public Double getActionValueNum(int actionType) {
        final double num = getActionValueNum(actionType, UNSET_DOUBLE);
        return num != UNSET_DOUBLE ? num : null;
    }

    /**
     * @param actionType the action type
     * @param defaultVal defaultVal returned if action not set
     * @return value or defaultVal if unspecified
     */
    public double getActionValueNum(int actionType,
            double defaultVal) {
        return get_action_value_num(mCppObj, actionType, defaultVal);
    }

    /**
     * @param actionType the action type
     * @return  value or null if unspecified
     */
    @Nullable
    public String getActionValueStr(int actionType) {
        final String str = get_action_value_str(mCppObj, actionType);
        // Empty and null both map to null.
        return !TextUtils.isEmpty(str) ? str : null;
    }

    /**
     * Logs the indices at verbose level before forwarding the move to native code.
     */
    public boolean moveSubInterval(int fromIndex, int toIndex) {
        Log.v(TAG, "moveSubInterval", fromIndex, toIndex);
        return move_sub_interval(mCppObj, fromIndex, toIndex);
    }

    /**
     * Returns null when the native side reports 0 instead of a new sub-interval pointer.
     */
    @Nullable
    public CruxPlanIntervalEditor addSubInterval() {
        final long subIntervalCppObj = add_new_sub_interval(mCppObj);
        return subIntervalCppObj != 0 ? new CruxPlanIntervalEditor(subIntervalCppObj) : null;
    }

    public boolean deleteSubInterval(int position) {
        return delete_sub_interval(mCppObj, position);
    }

    @Nullable
    public CruxPlanIntervalEditor getSubInterval(int position) {
        final long subIntervalCppObj = get_sub_interval(mCppObj, position);
        return subIntervalCppObj != 0 ? new CruxPlanIntervalEditor(subIntervalCppObj) : null;
    }

    public int getSubIntervalCount() {
        return get_sub_interval_count(mCppObj);
    }

    @NonNull
    public ReadOnlyArray<CruxPlanIntervalEditor> getSubIntervals() {
        // The native call fills a response under this id, which is then read back from the
        // base-class store under the key get_sub_intervals.
        final int requestId = nextRequestId();

        if (!get_sub_intervals(mCppObj, requestId)) {
            Log.e(TAG, "getSubIntervals get_sub_intervals FAILED");
            return EMPTY_INTERVALS;
        }

        final CruxResponse cruxResponse = getCruxResponse(requestId);
        if (cruxResponse == null) {
            Log.e(TAG, "getSubIntervals no cruxResponse", requestId);
            return EMPTY_INTERVALS;
        }

        final CruxResponseArray sl = cruxResponse.getArray("get_sub_intervals");
        if (sl == null) {
            Log.e(TAG, "getSubIntervals no sub intervals");
            return EMPTY_INTERVALS;
        }

        final Array<CruxPlanIntervalEditor> subIntervals = new Array<>();
        // Non-Long elements are logged and skipped. Each Long is a native sub-interval pointer
        // wrapped in a new editor.
        for (Object obj : sl) {
            if (!(obj instanceof Long)) {
                Log.e(TAG, "getSubIntervals not a long", obj);
                continue;
            }

            subIntervals.add(new CruxPlanIntervalEditor((Long) obj));
        }
        return new ReadOnlyArray<>(subIntervals);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private native long add_new_sub_interval
            (long cppObj);

    private native boolean delete_sub_interval
            (long cppObj, int position);

    private native boolean move_sub_interval
            (long cppObj, int fromIndex, int toIndex);

    private native boolean set_duration_sec
            (long cppObj, double durationSec);

    private native double get_duration_sec
            (long cppObj, boolean inflate);

    private native boolean set_distance_m
            (long cppObj, double distanceM);

    private native double get_distance_m
            (long cppObj, boolean inflate);

    private native boolean set_action_value_num
            (long cppObj, int actionType, double value);

    private native boolean set_action_value_str
            (long cppObj, int actionType, String value);

    private native double get_action_value_num
            (long cppObj, int actionType, double defaultVal);

    private native String get_action_value_str
            (long cppObj, int actionType);

    private native long create_cpp_obj
            (long intervalCppObj);

    private native void destroy_cpp_obj
            (long cppObj);

    private native long get_sub_interval
            (long cppObj, int position);

    private native int get_sub_interval_count
            (long cppObj);

    private native boolean get_sub_intervals
            (long cppObj, int requestId);

}
