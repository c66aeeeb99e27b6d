/*
 * Static native get and set calls for three fields of one record, each addressed by a long handle.
 * Timestamp is long, while data length and device index are int.
 */
package com.ralrevio.cruxjni.fit_sdk.wahoo;

public class FitWahooClmMesg {
    native public static int get_data_len(long handle);
    native public static int get_device_index(long handle);
    native public static long get_timestamp(long handle);
    native public static void set_data_len(long handle, int x);
    native public static void set_device_index(long handle, int x);
    native public static void set_timestamp(long handle, long x);
}
