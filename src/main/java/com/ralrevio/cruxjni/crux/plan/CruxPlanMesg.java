/*
 * Wraps a native plan-message object, created from an integer message type, behind an opaque long
 * handle. Every instance method forwards the handle to a static native call, and the wrapper keeps
 * no state beyond the handle and its ownership flag. Conditionals are added as handles and read
 * back by index. Distance and duration values come back as floats, and the total getters pass a
 * nested flag through unchanged.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanMesg {

    // @formatter:off
    private final long instance;
    /**
     * Decides whether finalize frees the handle; only createWrapper and
     * createWrapperFromOwnedInstance set it true.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() { return instance; }
    private CruxPlanMesg(long i, boolean o) { instance = i; instance_is_owned = o; }
     public static CruxPlanMesg createWrapperFromOwnedInstance(long i) { return new CruxPlanMesg(i, true); }
     public static CruxPlanMesg createWrapperFromBorrowedInstance(long i) { return new CruxPlanMesg(i, false); }
     /**
      * mesg_type goes straight to the native create as an int; no range check happens here.
      */
     public static CruxPlanMesg createWrapper(int mesg_type) { long i = create(mesg_type); return new CruxPlanMesg(i, true); }
 
    @Override protected void finalize() throws Throwable { super.finalize(); if (instance_is_owned) { destroy(instance); } }
    /**
     * condition_expr is a native handle, and the boolean result is whatever add_conditional
     * returns.
     */
    public boolean addConditional(long condition_expr) { return add_conditional(instance, condition_expr); }
    public boolean getAndClearRepeat() { return get_and_clear_repeat(instance); }
    /**
     * cond_idx is passed unchecked to the native side, so use getConditionalCount to bound it.
     */
    public long getConditional(int cond_idx) { return get_conditional(instance, cond_idx); }
    public int getConditionalCount() { return get_conditional_count(instance); }
    public float getDistanceElapsedMEst() { return get_distance_elapsed_m_est(instance); }
    public float getDistanceRemainingM() { return get_distance_remaining_m(instance); }
    public float getDistanceTotalM(boolean nested) { return get_distance_total_m(instance, nested); }
    public float getDurationElapsedSecEst() { return get_duration_elapsed_sec_est(instance); }
    public float getDurationRemainingSec() { return get_duration_remaining_sec(instance); }
    public float getDurationTotalSec(boolean nested) { return get_duration_total_sec(instance, nested); }
    public int getMesgType() { return get_mesg_type(instance); }
    public int getRepeatCount() { return get_repeat_count(instance); }
    public boolean hasSubIntervals() { return has_sub_intervals(instance); }
    public boolean isExit() { return is_exit(instance); }
    public void reset() { reset(instance); }
    public void setHasSubIntervals() { set_has_sub_intervals(instance); }
    /**
     * The trigger value is a float but the distance adjustment is a long; all three arguments go
     * through unchanged.
     */
    public void setTriggerValue(int trigger_type, float trigger_value, long distance_adjustment_m) { set_trigger_value(instance, trigger_type, trigger_value, distance_adjustment_m); }
    /**
     * Takes only an entry distance adjustment as a long, whereas reset takes nothing beyond the
     * handle.
     */
    public void start(long entry_distance_adjustment_m) { start(instance, entry_distance_adjustment_m); }   
    // @formatter:on

    public static native boolean add_conditional(long instance, long condition_expr);

    public static native long create(int mesg_type);

    public static native void destroy(long instance);

    public static native boolean get_and_clear_repeat(long instance);

    public static native long get_conditional(long instance, int cond_idx);

    public static native int get_conditional_count(long instance);

    public static native float get_distance_elapsed_m_est(long instance);

    public static native float get_distance_remaining_m(long instance);

    public static native float get_distance_total_m(long instance, boolean nested);

    public static native float get_duration_elapsed_sec_est(long instance);

    public static native float get_duration_remaining_sec(long instance);

    public static native float get_duration_total_sec(long instance, boolean nested);

    public static native int get_mesg_type(long instance);

    public static native int get_repeat_count(long instance);

    public static native boolean has_sub_intervals(long instance);

    public static native boolean is_exit(long instance);

    public static native void reset(long instance);

    public static native void set_has_sub_intervals(long instance);

    public static native void set_trigger_value(long instance, int trigger_type, float trigger_value,
            long distance_adjustment_m);

    public static native void start(long instance, long entry_distance_adjustment_m);

}
