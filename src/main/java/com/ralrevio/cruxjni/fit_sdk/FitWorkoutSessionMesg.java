/*
 * Static native get and set pairs for seven int fields of a workout session record, each call
 * taking a long handle that native code resolves. The class keeps no state, so reads and writes go
 * straight through in whatever order the caller makes them.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitWorkoutSessionMesg {
    /**
     * All seven fields, first step index included, are plain int, and the setters take x
     * unchecked.
     */
    native public static int get_first_step_index(long handle);
    native public static int get_message_index(long handle);
    native public static int get_num_valid_steps(long handle);
    native public static int get_pool_length(long handle);
    native public static int get_pool_length_unit(long handle);
    native public static int get_sport(long handle);
    native public static int get_sub_sport(long handle);
    native public static void set_first_step_index(long handle, int x);
    native public static void set_message_index(long handle, int x);
    native public static void set_num_valid_steps(long handle, int x);
    native public static void set_pool_length(long handle, int x);
    native public static void set_pool_length_unit(long handle, int x);
    native public static void set_sport(long handle, int x);
    native public static void set_sub_sport(long handle, int x);
}
