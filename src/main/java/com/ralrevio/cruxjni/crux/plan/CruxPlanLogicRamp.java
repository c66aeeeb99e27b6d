/*
 * Wraps a native ramp-logic object behind an opaque long handle, and each instance method passes
 * that handle to a matching static native call. Wrappers built by createWrapper or
 * createWrapperFromOwnedInstance own the handle and release it through destroy when finalized.
 * Borrowed wrappers never release it.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanLogicRamp {

    // @formatter:off
    private final long instance;
    /**
     * True only for wrappers that must call destroy on finalization; the factories set it once and
     * it never changes.
     */
    private final boolean instance_is_owned;
    public long getBorrowedInstance() { return instance; }
    private CruxPlanLogicRamp(long i, boolean o) { instance = i; instance_is_owned = o; }
     public static CruxPlanLogicRamp createWrapperFromOwnedInstance(long i) { return new CruxPlanLogicRamp(i, true); }
     public static CruxPlanLogicRamp createWrapperFromBorrowedInstance(long i) { return new CruxPlanLogicRamp(i, false); }
     public static CruxPlanLogicRamp createWrapper(String yaml) { long i = create(yaml); return new CruxPlanLogicRamp(i, true); }
 
    /**
     * Runs super.finalize first, then frees the handle only if owned, so a borrowed handle stays
     * valid for whoever really owns it.
     */
    @Override protected void finalize() throws Throwable { super.finalize(); if (instance_is_owned) { destroy(instance); } }
    public float getActionValue() { return get_action_value(instance); }
    public float peekActionValue(float valueIn) { return peek_action_value(instance, valueIn); }
    public void reset() { reset(instance); }
    public float setTriggerValue(float valueIn) { return set_trigger_value(instance, valueIn); }   
    // @formatter:on

    public static native long create(String yaml);

    public static native void destroy(long instance);

    public static native float get_action_value(long instance);

    public static native float peek_action_value(long instance, float valueIn);

    public static native void reset(long instance);

    public static native float set_trigger_value(long instance, float valueIn);
}
