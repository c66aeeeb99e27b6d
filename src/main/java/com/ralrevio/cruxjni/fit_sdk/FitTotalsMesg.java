/*
 * Static native get and set pairs for nine fields of one record, each call naming the record by a
 * long handle. The class keeps no fields of its own, so every get reads through to native code and
 * every set writes straight to it. Calls need no fixed order. A native method with no loaded
 * implementation throws UnsatisfiedLinkError when it is first called.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitTotalsMesg {
    /**
     * Six of the fields use long: active time, calories, distance, elapsed time, timer time and
     * timestamp. Message index, sessions and sport use int.
     */
    native public static long get_active_time(long handle);
    native public static long get_calories(long handle);
    native public static long get_distance(long handle);
    native public static long get_elapsed_time(long handle);
    native public static int get_message_index(long handle);
    native public static int get_sessions(long handle);
    native public static int get_sport(long handle);
    native public static long get_timer_time(long handle);
    native public static long get_timestamp(long handle);
    /**
     * Each setter takes the same Java type that its matching getter returns, so an int field is
     * never written with a long.
     */
    native public static void set_active_time(long handle, long x);
    native public static void set_calories(long handle, long x);
    native public static void set_distance(long handle, long x);
    native public static void set_elapsed_time(long handle, long x);
    native public static void set_message_index(long handle, int x);
    native public static void set_sessions(long handle, int x);
    native public static void set_sport(long handle, int x);
    native public static void set_timer_time(long handle, long x);
    native public static void set_timestamp(long handle, long x);
}
