/*
 * Wraps a native message-editor handle that can be created from a message type and subtype, built
 * from an existing message handle, adopted, or borrowed. Owned wrappers, from the three owning
 * factories, call destroy during finalization, and borrowed ones leave the handle alone. Each
 * editing method forwards this.instance and its arguments to a static native of matching name, and
 * writeToFile hands the edited message to an output handle the caller supplies. The calorie,
 * distance and duration getters take a flag selecting between two readings.
 */
package com.ralrevio.cruxjni.crux.plan.editor;

public class CruxPlanMesgEditor {
    /**
     * Native handle used by every native call; destroyed in finalize only when owned.
     */
    private final long       instance;
    /**
     * Decides whether finalize calls destroy; it is set once by the factory that built the
     * wrapper.
     */
    private final boolean    instance_is_owned;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxPlanMesgEditor(long instance,
                          boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Adopts an existing handle; wrap it as owned only once, because each owned wrapper destroys
     * it on finalization.
     */
    public static CruxPlanMesgEditor createWrapperFromOwnedInstance(long instance) {
        return new CruxPlanMesgEditor(instance, true);
    }

    /**
     * The handle's owner must keep it alive for as long as this wrapper is used, since finalize
     * does not free it.
     */
    public static CruxPlanMesgEditor createWrapperFromBorrowedInstance(long instance) {
        return new CruxPlanMesgEditor(instance, false);
    }

    /**
     * Creates a fresh native editor from the two ints, passed through unchecked, and owns it.
     */
    public static CruxPlanMesgEditor createWrapper(
            int mesg_type,
            int subtype) {
        long instance =
            CruxPlanMesgEditor.create(mesg_type, subtype);
        return new CruxPlanMesgEditor(instance, true);
    }

    /**
     * Builds a new owned editor from an existing message handle; only the new editor is stored and
     * later destroyed, while mesg stays the caller's to manage.
     */
    public static CruxPlanMesgEditor createWrapperFromMesg(
            long mesg,
            int mesg_type) {
        long instance = CruxPlanMesgEditor.create_from_mesg(mesg, mesg_type);
        return new CruxPlanMesgEditor(instance, true);
    }

    /**
     * Calls super.finalize first, then destroy for owned handles only; borrowed handles are left
     * for their owner.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            CruxPlanMesgEditor.destroy(this.instance);
        }
    }

    public String getActionValueStr(int action_value_tag) {
        return CruxPlanMesgEditor.get_action_value_str(this.instance, action_value_tag);
    }

    /**
     * interval_not_mesg is forwarded unchanged; getDistanceM and getDurationSec take the same
     * flag.
     */
    public float getCaloriesKcal(boolean interval_not_mesg) {
        return CruxPlanMesgEditor.get_calories_kcal(this.instance, interval_not_mesg);
    }

    public float getDistanceM(boolean interval_not_mesg) {
        return CruxPlanMesgEditor.get_distance_m(this.instance, interval_not_mesg);
    }

    public float getDurationSec(boolean interval_not_mesg) {
        return CruxPlanMesgEditor.get_duration_sec(this.instance, interval_not_mesg);
    }

    public int getMesgType() {
        return CruxPlanMesgEditor.get_mesg_type(this.instance);
    }

    public int getPrimaryActionType() {
        return CruxPlanMesgEditor.get_primary_action_type(this.instance);
    }

    public boolean setActionValueNum(int action_value_tag,
                                     float value) {
        return CruxPlanMesgEditor.set_action_value_num(this.instance, action_value_tag, value);
    }

    /**
     * One tag with a start and an end number, for example 100 and 200, sent in one call; the
     * boolean is the native result.
     */
    public boolean setActionValueRamp(int action_value_to_tag_num_start,
                                      float value_num,
                                      float value_num_end) {
        return CruxPlanMesgEditor.set_action_value_ramp(
                this.instance, 
                action_value_to_tag_num_start, 
                value_num, 
                value_num_end);
    }

    public boolean setActionValueStr(int action_value_tag,
                                     String value) {
        return CruxPlanMesgEditor.set_action_value_str(this.instance, action_value_tag, value);
    }

    public boolean setCaloriesKcal(float calories_kcal) {
        return CruxPlanMesgEditor.set_calories_kcal(this.instance, calories_kcal);
    }

    public boolean setDistanceM(float distance_m) {
        return CruxPlanMesgEditor.set_distance_m(this.instance, distance_m);
    }

    public boolean setDurationSec(float duration_sec) {
        return CruxPlanMesgEditor.set_duration_sec(this.instance, duration_sec);
    }

    /**
     * Returns nothing, so read getMesgType afterwards to see the value the native side holds.
     */
    public void setMesgType(int mesg_type) {
        CruxPlanMesgEditor.set_mesg_type(this.instance, mesg_type);
    }

    /**
     * file_crux_out is a raw handle the caller supplies and keeps; this wrapper neither stores nor
     * frees it.
     */
    public boolean writeToFile(long file_crux_out) {
        return CruxPlanMesgEditor.write_to_file(this.instance, file_crux_out);
    }

    public static native long create(int mesg_type,
                                     int subtype);

    public static native long create_from_mesg(
            long mesg,
            int mesg_type);

    /**
     * Called from finalize for owned wrappers; calling it directly on such a handle leads to a
     * second destroy when that wrapper is finalized.
     */
    public static native void destroy(long instance);

    public static native String get_action_value_str(long instance,
                                                     int action_value_tag);

    public static native float get_calories_kcal(long instance,
                                                 boolean interval_not_mesg);

    public static native float get_distance_m(long instance,
                                              boolean interval_not_mesg);

    public static native float get_duration_sec(long instance,
                                                boolean interval_not_mesg);

    public static native int get_mesg_type(long instance);

    public static native int get_primary_action_type(long instance);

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

    public static native void set_mesg_type(long instance,
                                            int mesg_type);

    public static native boolean write_to_file(long instance,
                                               long file_crux_out);
}
