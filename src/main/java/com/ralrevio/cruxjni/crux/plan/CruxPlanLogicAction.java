/*
 * Wraps a native logic action parsed from a string. The action carries an int type, a value that
 * may be numeric or a string, a ramp, and exit and repeat flags. isActionValueNum reports which
 * kind of value it holds. Trigger values are fed in through setTriggerValue, and
 * wantsTriggerValues can be checked first. Every call forwards the stored handle to a static
 * native function.
 */
package com.ralrevio.cruxjni.crux.plan;

/**
 * Logic action within a CruxPlanLogicConditional step.
 */
public class CruxPlanLogicAction {

    private final long instance;
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanLogicAction(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanLogicAction createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanLogicAction(instance, true);
    }

    public static CruxPlanLogicAction createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanLogicAction(instance, false);
    }

    /**
     * Parses action_str natively and always wraps the result as owned.
     */
    public static CruxPlanLogicAction createWrapperFromStr(String action_str) {
        long instance = create_from_str(action_str);
        return new CruxPlanLogicAction(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public int getActionType() {
        return get_action_type(instance);
    }

    /**
     * Reads the value as a float; isActionValueNum reports whether the value is numeric.
     */
    public float getActionValueAsNum() {
        return get_action_value_as_num(instance);
    }

    public String getActionValueAsStr() {
        return get_action_value_as_str(instance);
    }

    public long getRamp() {
        return get_ramp(instance);
    }

    public boolean isActionValueNum() {
        return is_action_value_num(instance);
    }

    public boolean isExit() {
        return is_exit(instance);
    }

    public boolean isRepeat() {
        return is_repeat(instance);
    }

    public void reset() {
        reset(instance);
    }

    /**
     * Returns the native boolean result, unlike CruxPlanLogicConditional.setTriggerValue, which
     * returns an int.
     */
    public boolean setTriggerValue(int trigger_type, float trigger_value) {
        return set_trigger_value(instance, trigger_type, trigger_value);
    }

    public boolean wantsTriggerValues() {
        return wants_trigger_values(instance);
    }


    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native long create_from_str(String action_str);

    public static native void destroy(long instance);

    public static native int get_action_type(long instance);

    public static native float get_action_value_as_num(long instance);

    public static native String get_action_value_as_str(long instance);

    public static native long get_ramp(long instance);

    public static native boolean is_action_value_num(long instance);

    public static native boolean is_exit(long instance);

    public static native boolean is_repeat(long instance);

    public static native void reset(long instance);

    public static native boolean set_trigger_value(long instance, int trigger_type, float trigger_value);

    public static native boolean wants_trigger_values(long instance);
}
