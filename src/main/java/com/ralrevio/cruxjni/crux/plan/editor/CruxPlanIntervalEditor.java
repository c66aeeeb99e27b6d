/*
 * Wraps a borrowed native interval-editor handle and forwards each editing call to a static native
 * method with that handle as the first argument. The only public factory marks the handle as
 * borrowed and there is no destroy native, so this wrapper never frees anything; whoever handed
 * out the handle must keep it alive. Sub-intervals are addressed by index and come back as raw
 * longs, while addSubInterval and insertSubInterval take a second handle as a raw long, so values
 * move between wrapper classes through getBorrowedInstance and the borrowed factories. The numeric
 * getters take a flag choosing between two readings of the same quantity.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

import com.ralrevio.common.log.Log;

public class CruxPlanIntervalEditor {
    /**
     * Native handle given to every native call; this class never frees it.
     */
    private final long       instance;
    /**
     * False in every wrapper this class creates, since the private constructor is called only with
     * false.
     */
    private final boolean    instance_is_owned;

    /**
     * The handle stays owned by whoever supplied it; this wrapper does not extend its lifetime.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private and called only from createWrapperFromBorrowedInstance, so no owned wrapper of this
     * type can be built here.
     */
    private CruxPlanIntervalEditor(long instance,
                                  boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * The handle must stay valid while this wrapper is in use, because the wrapper neither owns
     * nor checks it.
     */
    public static CruxPlanIntervalEditor createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanIntervalEditor(instance, false);
    }

    /**
     * Nothing is freed here; an owned flag would only trigger the Log.assert_ message, because
     * this type has no destroy native to call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
        }
    }

    /**
     * Returns the new sub-interval as a raw long, not a wrapper.
     */
    public long addNewSubInterval() {
        return CruxPlanIntervalEditor.add_new_sub_interval(this.instance);
    }

    /**
     * Takes another native handle rather than a wrapper, so pass getBorrowedInstance() of the
     * editor being added; it returns nothing, so success cannot be checked here.
     */
    public void addSubInterval(long sub_interval_mesg_editor) {
        CruxPlanIntervalEditor.add_sub_interval(this.instance, sub_interval_mesg_editor);
    }

    /**
     * The boolean is the native result; a false value means nothing was deleted.
     */
    public boolean deleteSubInterval(int sub_interval_index) {
        return CruxPlanIntervalEditor.delete_sub_interval(this.instance, sub_interval_index);
    }

    public String getActionValueStr(int action_value_tag) {
        return CruxPlanIntervalEditor.get_action_value_str(this.instance, action_value_tag);
    }

    /**
     * interval_not_segment is forwarded unchanged; getDistanceM and getDurationSec take the same
     * flag, so use one value for all three when comparing totals.
     */
    public float getCaloriesKcal(boolean interval_not_segment) {
        return CruxPlanIntervalEditor.get_calories_kcal(this.instance, interval_not_segment);
    }

    public float getDistanceM(boolean interval_not_segment) {
        return CruxPlanIntervalEditor.get_distance_m(this.instance, interval_not_segment);
    }

    public float getDurationSec(boolean interval_not_segment) {
        return CruxPlanIntervalEditor.get_duration_sec(this.instance, interval_not_segment);
    }

    public int getRepeatCount() {
        return CruxPlanIntervalEditor.get_repeat_count(this.instance);
    }

    /**
     * Index-based like getSubIntervalCount and the move and delete calls; the result is a raw
     * handle.
     */
    public long getSubInterval(int sub_interval_index) {
        return CruxPlanIntervalEditor.get_sub_interval(this.instance, sub_interval_index);
    }

    public int getSubIntervalCount() {
        return CruxPlanIntervalEditor.get_sub_interval_count(this.instance);
    }

    /**
     * Takes an interval index rather than a sub-interval index, unlike the other index-based
     * methods in this class.
     */
    public long insertNewInterval(int interval_index) {
        return CruxPlanIntervalEditor.insert_new_interval(this.instance, interval_index);
    }

    /**
     * Index first, then the handle to place there; addSubInterval takes the same kind of handle
     * without an index.
     */
    public void insertSubInterval(
            int sub_interval_index,
            long sub_interval_mesg_editor) {
        CruxPlanIntervalEditor.insert_sub_interval(this.instance, sub_interval_index, sub_interval_mesg_editor);
    }

    public boolean isSubInterval() {
        return CruxPlanIntervalEditor.is_sub_interval(this.instance);
    }

    /**
     * Both indices go to native code unchecked; a false result means the order is unchanged.
     */
    public boolean moveSubInterval(
            int old_sub_interval_index,
            int new_sub_interval_index) {
        return CruxPlanIntervalEditor.move_sub_interval(
                this.instance, 
                old_sub_interval_index, 
                new_sub_interval_index);
    }

    public boolean setActionValueNum(int action_value_tag,
                                     float value) {
        return CruxPlanIntervalEditor.set_action_value_num(this.instance, action_value_tag, value);
    }

    /**
     * Sends one tag with two numbers, value_num and value_num_end (for example 100 and 200), in a
     * single native call that reports success as a boolean.
     */
    public boolean setActionValueRamp(int action_value_to_tag_num_start,
                                      float value_num,
                                      float value_num_end) {
        return CruxPlanIntervalEditor.set_action_value_ramp(
                this.instance, 
                action_value_to_tag_num_start, 
                value_num, 
                value_num_end);
    }

    public boolean setActionValueStr(int action_value_tag,
                                     String value) {
        return CruxPlanIntervalEditor.set_action_value_str(this.instance, action_value_tag, value);
    }

    /**
     * Each of these setters writes one field and returns the native success flag for it.
     */
    public boolean setCaloriesKcal(float calories_kcal) {
        return CruxPlanIntervalEditor.set_calories_kcal(this.instance, calories_kcal);
    }

    public boolean setDistanceM(float distance_m) {
        return CruxPlanIntervalEditor.set_distance_m(this.instance, distance_m);
    }

    public boolean setDurationSec(float duration_sec) {
        return CruxPlanIntervalEditor.set_duration_sec(this.instance, duration_sec);
    }

    public static native long add_new_sub_interval(long instance);

    /**
     * The second long is the handle passed through unchanged from addSubInterval.
     */
    public static native void add_sub_interval(
            long instance,
            long interval_start_mesg_editor);

    public static native boolean delete_sub_interval(
            long instance,
            int sub_interval_index);

    public static native String get_action_value_str(long instance,
                                                     int action_value_tag);

    public static native float get_calories_kcal(long instance,
                                                 boolean interval_not_segment);

    public static native float get_distance_m(long instance,
                                              boolean interval_not_segment);

    public static native float get_duration_sec(long instance,
                                                boolean interval_not_segment);

    public static native int get_repeat_count(long instance);

    public static native long get_sub_interval(
            long instance,
            int sub_interval_index);

    public static native int get_sub_interval_count(long instance);

    public static native long insert_new_interval(
            long instance,
            int interval_index);

    /**
     * Same argument order as insertSubInterval: handle, index, then the handle to insert.
     */
    public static native void insert_sub_interval(
            long instance,
            int sub_interval_index,
            long interval_start_mesg_editor);

    public static native boolean is_sub_interval(long instance);

    public static native boolean move_sub_interval(
            long instance,
            int old_sub_interval_index,
            int new_sub_interval_index);

    public static native boolean set_action_value_num(long instance,
                                                      int action_value_tag,
                                                      float value);

    public static native boolean set_action_value_ramp(
            long instance,
            int action_value_to_tag_num_start,
            float value_num,
            float value_num_end);

    public static native boolean set_action_value_str(long instance,
                                                      int action_value_tag,
                                                      String value);

    public static native boolean set_calories_kcal(long instance,
                                                   float calories_kcal);

    public static native boolean set_distance_m(long instance,
                                                float distance_m);

    public static native boolean set_duration_sec(long instance,
                                                  float duration_sec);
}
