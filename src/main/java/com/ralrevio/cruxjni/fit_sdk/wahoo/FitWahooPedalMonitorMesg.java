/*
 * Static native get and set pairs for five fields of a pedal reading record, each call taking the
 * record's long handle.
 */
package com.ralrevio.cruxjni.fit_sdk.wahoo;

public class FitWahooPedalMonitorMesg {
    native public static int get_cadence(long handle);
    native public static int get_efficiency(long handle);
    native public static int get_side(long handle);
    /**
     * Timestamp is long. Cadence, efficiency, side and torque are int, and their setters take x
     * with no check in Java.
     */
    native public static long get_timestamp(long handle);
    native public static int get_torque(long handle);
    native public static void set_cadence(long handle, int x);
    native public static void set_efficiency(long handle, int x);
    native public static void set_side(long handle, int x);
    native public static void set_timestamp(long handle, long x);
    native public static void set_torque(long handle, int x);
}
