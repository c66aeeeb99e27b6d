/*
 * Static native get and set pairs for four fields, each call taking a long handle passed to native
 * code.
 */
package com.ralrevio.cruxjni.fit_sdk.wahoo;

public class FitWahooCustomNumMesg {
    native public static int get_sub_type(long handle);
    native public static long get_timestamp(long handle);
    native public static int get_type(long handle);
    /**
     * Value is the only double field in the package's wrappers here. Timestamp is long, and type
     * and sub-type are int.
     */
    native public static double get_value(long handle);
    native public static void set_sub_type(long handle, int x);
    native public static void set_timestamp(long handle, long x);
    native public static void set_type(long handle, int x);
    native public static void set_value(long handle, double x);
}
