/*
 * Static native get and set pairs for six workout fields, each call taking a long handle that
 * names the record in native code. The class keeps no copy of any value.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitWorkoutMesg {
    /**
     * Capabilities is the only field declared long. The other five use int, and each setter takes
     * the same type as its getter.
     */
    native public static long get_capabilities(long handle);
    native public static int get_num_valid_steps(long handle);
    native public static int get_pool_length(long handle);
    native public static int get_pool_length_unit(long handle);
    native public static int get_sport(long handle);
    native public static int get_sub_sport(long handle);
    native public static void set_capabilities(long handle, long x);
    native public static void set_num_valid_steps(long handle, int x);
    native public static void set_pool_length(long handle, int x);
    native public static void set_pool_length_unit(long handle, int x);
    native public static void set_sport(long handle, int x);
    native public static void set_sub_sport(long handle, int x);
}
