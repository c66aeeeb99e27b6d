/*
 * Static native get and set pairs for five int fields covering threshold power, heart-rate limits
 * and the two calculation types, each addressed by a long handle. No value is kept in Java, and
 * setters pass x on unchecked.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitZonesTargetMesg {
    native public static int get_functional_threshold_power(long handle);
    native public static int get_hr_calc_type(long handle);
    native public static int get_max_heart_rate(long handle);
    native public static int get_pwr_calc_type(long handle);
    native public static int get_threshold_heart_rate(long handle);
    native public static void set_functional_threshold_power(long handle, int x);
    native public static void set_hr_calc_type(long handle, int x);
    native public static void set_max_heart_rate(long handle, int x);
    native public static void set_pwr_calc_type(long handle, int x);
    native public static void set_threshold_heart_rate(long handle, int x);
}
