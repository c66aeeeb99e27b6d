/*
 * Static JNI getters and setters for six fields of a native record, each taking the record's
 * address as self. The class holds no state, so every value lives on the native side and is read
 * fresh on each call.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwAppKickrSpindownManagerAsrData {

    /**
     * The timestamp and odometer cross JNI as Java long while the other four fields use int, and
     * Java applies no range check to any of them.
     */
    public static native long get_age_timestamp_secs(long self);

    public static native int get_covariance_matrix_on_1000(long self);

    public static native long get_rfu_odometer(long self);

    public static native int get_spindown_temp_c_on_1000(long self);

    public static native int get_spindown_time_ms(long self);

    public static native int get_trainer_mode(long self);

    public static native void set_age_timestamp_secs(long self, long age_timestamp_secs);

    public static native void set_covariance_matrix_on_1000(long self, int covariance_matrix_on_1000);

    public static native void set_rfu_odometer(long self, long rfu_odometer);

    public static native void set_spindown_temp_c_on_1000(long self, int spindown_temp_c_on_1000);

    public static native void set_spindown_time_ms(long self, int spindown_time_ms);

    public static native void set_trainer_mode(long self, int trainer_mode);

}
