/*
 * Static JNI accessors for fifteen fields of a native record addressed by self, mixing float, int
 * and boolean types. Each call reads or writes native memory directly, so the Java class keeps no
 * copy.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwKcEvtTrainerModeData {

    /**
     * Float fields cross JNI as Java float, so a caller holding a double must narrow it before a
     * set. NaN and infinities are passed through without any check.
     */
    public static native float get_brake_resistance_percent(long self);

    public static native float get_brake_strength_factor(long self);

    /**
     * The power-smoothing flag is the only boolean field in this record.
     */
    public static native boolean get_erg_mode_power_smoothing_enabled(long self);

    /**
     * ftp_percent, ftp_power and trainer_mode are the only int fields, and every other field
     * except the flag is a float.
     */
    public static native int get_ftp_percent(long self);

    public static native int get_ftp_power(long self);

    public static native float get_sim_bike_weight_kg(long self);

    public static native float get_sim_draft_factor(long self);

    public static native float get_sim_grade(long self);

    public static native float get_sim_rolling_resistance(long self);

    public static native float get_sim_user_weight_kg(long self);

    public static native float get_sim_wind_resistance(long self);

    public static native float get_sim_wind_speed(long self);

    public static native float get_target_power(long self);

    public static native int get_trainer_mode(long self);

    public static native float get_wheel_circumference_m(long self);

    /**
     * Updating several fields takes a series of separate native calls, so another thread reading
     * the record between them can see a partly updated set.
     */
    public static native void set_brake_resistance_percent(long self, float brake_resistance_percent);

    public static native void set_brake_strength_factor(long self, float brake_strength_factor);

    public static native void set_erg_mode_power_smoothing_enabled(long self, boolean erg_mode_power_smoothing_enabled);

    public static native void set_ftp_percent(long self, int ftp_percent);

    public static native void set_ftp_power(long self, int ftp_power);

    public static native void set_sim_bike_weight_kg(long self, float sim_bike_weight_kg);

    public static native void set_sim_draft_factor(long self, float sim_draft_factor);

    public static native void set_sim_grade(long self, float sim_grade);

    public static native void set_sim_rolling_resistance(long self, float sim_rolling_resistance);

    public static native void set_sim_user_weight_kg(long self, float sim_user_weight_kg);

    public static native void set_sim_wind_resistance(long self, float sim_wind_resistance);

    public static native void set_sim_wind_speed(long self, float sim_wind_speed);

    /**
     * target_power is a float while ftp_power is an int, so 250.5 survives a set here but becomes
     * 250 if cast to int and copied into ftp_power.
     */
    public static native void set_target_power(long self, float target_power);

    public static native void set_trainer_mode(long self, int trainer_mode);

    public static native void set_wheel_circumference_m(long self, float wheel_circumference_m);

}
