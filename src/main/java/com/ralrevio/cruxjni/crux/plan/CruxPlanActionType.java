/*
 * Static native helpers for plan action type codes: parsing a string into an int code, turning a
 * code back into a string, and checking whether a code is scalable.
 */
package com.ralrevio.cruxjni.crux.plan;

public class CruxPlanActionType {

    //
    //
    // ---------------------------------- JNI calls ---------------------------------------------
    //
    //

    public static native boolean is_scalable(int action_type);

    public static native int parse(String plan_action_type_str);

    public static native String to_string(int action_type);
}
