/*
 * Wraps a native conditional, parsed from a string, that pairs a trigger with an action. Getters
 * expose the trigger (its handle, type and value) and the action (its handle, type, numeric or
 * string value, and ramp). Enable state, met state, reset and trigger-value updates are forwarded
 * to native calls on the stored handle. getAction and getTrigger return raw long handles, not
 * wrappers.
 */
package com.ralrevio.cruxjni.crux.plan;

/**
 * Logic conditional step within a conditional plan.
 *
 * A CruxPlanLogicConditional is a Condition \ Action pair.
 */

public class CruxPlanLogicConditional {

    private final long instance;
    /**
     * Decides whether finalize destroys the handle; it is false for conditionals wrapped from a
     * borrowed handle.
     */
    private final boolean instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanLogicConditional(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxPlanLogicConditional createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanLogicConditional(instance, true);
    }

    public static CruxPlanLogicConditional createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanLogicConditional(instance, false);
    }

    /**
     * Parses conditional_str natively and always wraps the result as owned.
     */
    public static CruxPlanLogicConditional createWrapperFromStr(String conditional_str) {
        long instance = create_from_str(conditional_str);
        return new CruxPlanLogicConditional(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    public void disable() {
        disable(instance);
    }

    /**
     * The returned long is not wrapped here. Wrapping it with
     * CruxPlanLogicAction.createWrapperFromOwnedInstance would make that wrapper destroy it on
     * finalization.
     */
    public long getAction() {
        return get_action(instance);
    }

    public int getActionType() {
        return get_action_type(instance);
    }

    public float getActionValueNum() {
        return get_action_value_num(instance);
    }

    public String getActionValueStr() {
        return get_action_value_str(instance);
    }

    public long getRamp() {
        return get_ramp(instance);
    }

    /**
     * Returns the trigger as a raw long with no Java wrapper around it.
     */
    public long getTrigger() {
        return get_trigger(instance);
    }

    public int getTriggerType() {
        return get_trigger_type(instance);
    }

    public float getTriggerValue() {
        return get_trigger_value(instance);
    }

    public boolean isActionValueNum() {
        return is_action_value_num(instance);
    }

    public boolean isEnabled() {
        return is_enabled(instance);
    }

    public boolean isMet() {
        return is_met(instance);
    }

    public void reset() {
        reset(instance);
    }

    /**
     * Returns an int from native code, whereas CruxPlanLogicAction.setTriggerValue returns a
     * boolean, so callers must not handle the two results the same way.
     */
    public int setTriggerValue(int trigger_type, float trigger_value) {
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

    public static native long create_from_str(String str);

    public static native void destroy(long instance);

    public static native void disable(long instance);

    public static native long get_action(long instance);

    public static native int get_action_type(long instance);

    public static native float get_action_value_num(long instance);

    public static native String get_action_value_str(long instance);

    public static native long get_ramp(long instance);

    public static native long get_trigger(long instance);

    public static native int get_trigger_type(long instance);

    public static native float get_trigger_value(long instance);

    public static native boolean is_action_value_num(long instance);

    public static native boolean is_enabled(long instance);

    public static native boolean is_met(long instance);

    public static native void reset(long instance);

    public static native int set_trigger_value(long instance, int trigger_type, float trigger_value);

    public static native boolean wants_trigger_values(long instance);
}
