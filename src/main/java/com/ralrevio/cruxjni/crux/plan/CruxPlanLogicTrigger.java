/*
 * Wraps a native trigger-logic object behind an opaque long handle, and every instance method
 * passes that handle to a static native call. Ownership works as in the other plan wrappers: only
 * owned wrappers free the handle during finalization, and borrowed ones leave it alone.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanLogicTrigger {

    // @formatter:off
    private final long instance;
    private final boolean instance_is_owned;
    /**
     * Returns the raw handle without giving up ownership; if this wrapper owns it, keep the
     * wrapper reachable while the handle is in use, because finalization destroys it.
     */
    public long getBorrowedInstance() { return instance; }
    private CruxPlanLogicTrigger(long i, boolean o) { instance = i; instance_is_owned = o; }
     public static CruxPlanLogicTrigger createWrapperFromOwnedInstance(long i) { return new CruxPlanLogicTrigger(i, true); }
     public static CruxPlanLogicTrigger createWrapperFromBorrowedInstance(long i) { return new CruxPlanLogicTrigger(i, false); }
     public static CruxPlanLogicTrigger createWrapper(String yaml) { long i = create(yaml); return new CruxPlanLogicTrigger(i, true); }
 
    @Override protected void finalize() throws Throwable { super.finalize(); if (instance_is_owned) { destroy(instance); } }
    public int getTriggerType() { return get_trigger_type(instance); }
    public float getTriggerValue() { return get_trigger_value(instance); }
    public boolean isMet() { return is_met(instance); }
    public boolean peekIsMet(float distanceM) { return peek_is_met(instance, distanceM); }
    public void reset() { reset(instance); }
    public boolean setValue(int actionType, float actionValue) { return set_value(instance, actionType, actionValue); }
    /**
     * The file argument is itself a native handle passed through as a long, and the boolean result
     * comes straight from the native call.
     */
    public boolean writeToFile(long file) { return write_to_file(instance, file); }   
    // @formatter:on

    public static native long create(String yaml);

    public static native void destroy(long instance);

    public static native int get_trigger_type(long instance);

    public static native float get_trigger_value(long instance);

    public static native boolean is_met(long instance);

    public static native boolean peek_is_met(long instance, float distanceM);

    public static native void reset(long instance);

    public static native boolean set_value(long instance, int actionType, float actionValue);

    public static native boolean write_to_file(long instance, long file);

}
