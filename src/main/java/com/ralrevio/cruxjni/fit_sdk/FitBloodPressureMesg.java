/*
 * Static native getters and setters for a blood pressure reading, reached through the proto
 * handle. The timestamp travels as long, and every pressure, heart-rate, status and profile-index
 * value travels as int. Java keeps no state and does no validation.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitBloodPressureMesg {
    static public native long get_timestamp(long proto);

    static public native void set_timestamp(long proto, long value);

    /**
     * Systolic, diastolic and mean arterial pressure are stored independently. The mean is written
     * by its own call and is not computed from the other two here.
     */
    static public native int get_systolic_pressure(long proto);

    static public native void set_systolic_pressure(long proto, int value);

    static public native int get_diastolic_pressure(long proto);

    static public native void set_diastolic_pressure(long proto, int value);

    static public native int get_mean_arterial_pressure(long proto);

    static public native void set_mean_arterial_pressure(long proto, int value);

    /**
     * The map_* fields are separate from mean_arterial_pressure and from each other, each with its
     * own getter and setter.
     */
    static public native int get_map_3_sample_mean(long proto);

    static public native void set_map_3_sample_mean(long proto, int value);

    static public native int get_map_morning_values(long proto);

    static public native void set_map_morning_values(long proto, int value);

    static public native int get_map_evening_values(long proto);

    static public native void set_map_evening_values(long proto, int value);

    static public native int get_heart_rate(long proto);

    static public native void set_heart_rate(long proto, int value);

    static public native int get_heart_rate_type(long proto);

    static public native void set_heart_rate_type(long proto, int value);

    static public native int get_status(long proto);

    static public native void set_status(long proto, int value);

    static public native int get_user_profile_index(long proto);

    static public native void set_user_profile_index(long proto, int value);

}
