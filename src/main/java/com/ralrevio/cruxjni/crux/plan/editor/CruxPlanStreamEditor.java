/*
 * Wraps a borrowed native stream-editor handle and forwards calls that add, insert, fetch, delete
 * and reorder its intervals by index, plus two calls that turn top-level intervals into
 * sub-intervals. It has only a borrowed factory and no destroy native, so it never frees its
 * handle. Interval handles go in and come out as raw longs, and each move reports success as a
 * boolean from native code.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

import com.ralrevio.common.log.Log;

public class CruxPlanStreamEditor {
    /**
     * Native handle passed to every native call; its owner keeps it alive.
     */
    private final long       instance;
    /**
     * Always false, since the only factory passes false.
     */
    private final boolean    instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private and reached only through createWrapperFromBorrowedInstance, which fixes the borrowed
     * mode.
     */
    private CruxPlanStreamEditor(long instance,
                                  boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanStreamEditor createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanStreamEditor(instance, false);
    }

    /**
     * No destroy native exists for this type, so an owned flag would only trigger the Log.assert_
     * message.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
        }
    }

    /**
     * Appends a handle the caller supplies and returns nothing; addNewInterval instead takes no
     * handle and returns one.
     */
    public void addInterval(long interval_mesg_editor) {
        CruxPlanStreamEditor.add_interval(this.instance, interval_mesg_editor);
    }

    public long addNewInterval() {
        return CruxPlanStreamEditor.add_new_interval(this.instance);
    }

    public boolean deleteInterval(int interval_index) {
        return CruxPlanStreamEditor.delete_interval(this.instance, interval_index);
    }

    /**
     * Returns a raw handle for the interval at that index; wrap it as borrowed to edit it.
     */
    public long getInterval(int interval_index) {
        return CruxPlanStreamEditor.get_interval(this.instance, interval_index);
    }

    public int getIntervalCount() {
        return CruxPlanStreamEditor.get_interval_count(this.instance);
    }

    public int getPrimaryActionType() {
        return CruxPlanStreamEditor.get_primary_action_type(this.instance);
    }

    /**
     * Index first, then the handle to insert; insertNewInterval takes only the index and returns a
     * handle.
     */
    public void insertInterval(int interval_index,
                               long interval_mesg_editor) {
        CruxPlanStreamEditor.insert_interval(this.instance, interval_index, interval_mesg_editor);
    }

    public long insertNewInterval(int interval_index) {
        return CruxPlanStreamEditor.insert_new_interval(this.instance, interval_index);
    }

    /**
     * Both indices are passed unchecked; false means the order was left as it was.
     */
    public boolean moveInterval(int old_interval_index,
                                int new_interval_index) {
        return CruxPlanStreamEditor.move_interval(this.instance, old_interval_index, new_interval_index);
    }

    /**
     * Moves a single top-level interval in under a sub-interval position; the boolean is the
     * native result.
     */
    public boolean moveIntervalToSubInterval(int old_interval_index,
                                             int new_sub_interval_index) {
        return CruxPlanStreamEditor.move_interval_to_sub_interval(
                this.instance, 
                old_interval_index, 
                new_sub_interval_index);
    }

    /**
     * Sends the first and last old indices and a starting sub-interval index in one call, for
     * example 2, 4 and 0; how the range is bounded is decided on the native side.
     */
    public boolean moveIntervalsToSubIntervals(int old_first_interval_index,
                                               int old_last_interval_index,
                                               int first_sub_interval_index) {
        return CruxPlanStreamEditor.move_intervals_to_sub_intervals(
                this.instance, 
                old_first_interval_index, 
                old_last_interval_index, 
                first_sub_interval_index);
    }

    public boolean setActionValueNum(int action_value_tag,
                                     float value) {
        return CruxPlanStreamEditor.set_action_value_num(this.instance, action_value_tag, value);
    }

    public boolean setActionValueStr(int action_value_tag,
                                     String value) {
        return CruxPlanStreamEditor.set_action_value_str(this.instance, action_value_tag, value);
    }

    public static native void add_interval(long instance,
                                           long interval_mesg_editor);

    public static native long add_new_interval(long instance);

    public static native boolean delete_interval(long instance,
                                                 int interval_index);

    public static native long get_interval(long instance,
                                           int interval_index);

    public static native int get_interval_count(long instance);

    public static native int get_primary_action_type(long instance);

    /**
     * Same order as insertInterval: handle, index, then the interval handle.
     */
    public static native void insert_interval(long instance,
                                              int interval_index,
                                              long interval_mesg_editor);

    public static native long insert_new_interval(long instance,
                                                  int interval_index);

    public static native boolean move_interval(long instance,
                                               int old_interval_index,
                                               int new_interval_index);

    public static native boolean move_interval_to_sub_interval(
            long instance,
            int old_interval_index,
            int new_sub_interval_index);

    public static native boolean move_intervals_to_sub_intervals(
            long instance,
            int old_first_interval_index,
            int old_last_interval_index,
            int first_sub_interval_index);

    public static native boolean set_action_value_num(long instance,
                                                      int action_value_tag,
                                                      float value);

    public static native boolean set_action_value_str(long instance,
                                                      int action_value_tag,
                                                      String value);
}
