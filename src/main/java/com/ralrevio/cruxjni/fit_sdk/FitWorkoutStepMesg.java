/*
 * Static native get and set pairs for ten fields of a workout step record, each call taking the
 * record's long handle. The class holds no values, so each get reads through to native code. A
 * native method with no loaded implementation throws UnsatisfiedLinkError when it is first called.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitWorkoutStepMesg {
    /**
     * Both custom target bounds, the duration value and the target value are long. Duration type,
     * equipment, exercise category, intensity, message index and target type are int.
     */
    native public static long get_custom_target_value_high(long handle);
    native public static long get_custom_target_value_low(long handle);
    native public static int get_duration_type(long handle);
    native public static long get_duration_value(long handle);
    native public static int get_equipment(long handle);
    native public static int get_exercise_category(long handle);
    native public static int get_intensity(long handle);
    native public static int get_message_index(long handle);
    native public static int get_target_type(long handle);
    native public static long get_target_value(long handle);
    /**
     * Each setter takes the same Java type as its getter, so a long field cannot be written
     * through an int-typed call without widening at the call site.
     */
    native public static void set_custom_target_value_high(long handle, long x);
    native public static void set_custom_target_value_low(long handle, long x);
    native public static void set_duration_type(long handle, int x);
    native public static void set_duration_value(long handle, long x);
    native public static void set_equipment(long handle, int x);
    native public static void set_exercise_category(long handle, int x);
    native public static void set_intensity(long handle, int x);
    native public static void set_message_index(long handle, int x);
    native public static void set_target_type(long handle, int x);
    native public static void set_target_value(long handle, long x);
}
