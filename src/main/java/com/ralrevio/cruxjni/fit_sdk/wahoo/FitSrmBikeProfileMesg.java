/*
 * Static native get and set pairs for five fields of a bike profile record, each call taking a
 * long handle passed to native code. No value is kept in Java.
 */
package com.ralrevio.cruxjni.fit_sdk.wahoo;

public class FitSrmBikeProfileMesg {
    native public static int get_device_index(long handle);
    native public static int get_received_slope(long handle);
    native public static int get_stored_zero_offset(long handle);
    /**
     * Timestamp is the only long field. Device index, the two slopes and the stored zero offset
     * are int, and setters pass x through unchecked.
     */
    native public static long get_timestamp(long handle);
    native public static int get_user_slope(long handle);
    native public static void set_device_index(long handle, int x);
    native public static void set_received_slope(long handle, int x);
    native public static void set_stored_zero_offset(long handle, int x);
    native public static void set_timestamp(long handle, long x);
    native public static void set_user_slope(long handle, int x);
}
