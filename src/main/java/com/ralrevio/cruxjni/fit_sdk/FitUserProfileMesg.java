/*
 * Static native get and set pairs for the 21 fields of a profile record, each call taking a long
 * handle that names the record on the native side. No field is cached in Java, so a get made after
 * a set on the same handle returns whatever the native side holds then. Every field, settings and
 * measures alike, is typed int. Calling any method before its native implementation is loaded
 * throws UnsatisfiedLinkError.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitUserProfileMesg {
    /**
     * The getters come first, in alphabetical order, one per field. Each returns the native int
     * result with no conversion or check in Java.
     */
    native public static int get_activity_class(long handle);
    native public static int get_age(long handle);
    native public static int get_default_max_biking_heart_rate(long handle);
    native public static int get_default_max_heart_rate(long handle);
    native public static int get_default_max_running_heart_rate(long handle);
    native public static int get_dist_setting(long handle);
    native public static int get_elev_setting(long handle);
    native public static int get_gender(long handle);
    native public static int get_height(long handle);
    native public static int get_height_setting(long handle);
    native public static int get_hr_setting(long handle);
    native public static int get_language(long handle);
    native public static int get_local_id(long handle);
    native public static int get_message_index(long handle);
    native public static int get_position_setting(long handle);
    native public static int get_power_setting(long handle);
    native public static int get_resting_heart_rate(long handle);
    native public static int get_speed_setting(long handle);
    native public static int get_temperature_setting(long handle);
    native public static int get_weight(long handle);
    native public static int get_weight_setting(long handle);
    /**
     * The setters mirror the getters one for one, with the same names and the same int type. Java
     * does no range check on x, so any int, negative values included, reaches native code as it
     * is.
     */
    native public static void set_activity_class(long handle, int x);
    native public static void set_age(long handle, int x);
    native public static void set_default_max_biking_heart_rate(long handle, int x);
    native public static void set_default_max_heart_rate(long handle, int x);
    native public static void set_default_max_running_heart_rate(long handle, int x);
    native public static void set_dist_setting(long handle, int x);
    native public static void set_elev_setting(long handle, int x);
    native public static void set_gender(long handle, int x);
    native public static void set_height(long handle, int x);
    native public static void set_height_setting(long handle, int x);
    native public static void set_hr_setting(long handle, int x);
    native public static void set_language(long handle, int x);
    native public static void set_local_id(long handle, int x);
    native public static void set_message_index(long handle, int x);
    native public static void set_position_setting(long handle, int x);
    native public static void set_power_setting(long handle, int x);
    native public static void set_resting_heart_rate(long handle, int x);
    native public static void set_speed_setting(long handle, int x);
    native public static void set_temperature_setting(long handle, int x);
    native public static void set_weight(long handle, int x);
    native public static void set_weight_setting(long handle, int x);
}
