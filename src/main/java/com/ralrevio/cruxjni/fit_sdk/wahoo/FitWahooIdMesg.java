/*
 * Static native get and set calls for an int standard workout type and a long workout ID, each
 * addressed by a long handle.
 */
package com.ralrevio.cruxjni.fit_sdk.wahoo;

public class FitWahooIdMesg {
    native public static int get_std_workout_type(long handle);
    native public static long get_workout_id(long handle);
    native public static void set_std_workout_type(long handle, int x);
    native public static void set_workout_id(long handle, long x);
}
