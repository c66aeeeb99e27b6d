package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for three fields of a native record addressed by self. It is laid out like
 * the heart-rate variant, with watts in place of bpm.
 */
public class CruxClmCodecWorkoutMovingAvgBestPowerBike {

    public static native int get_duration_sec(long self);

    public static native int get_power_watts(long self);

    public static native long get_start_fit_time_sec(long self);

    public static native void set_duration_sec(long self, int duration_sec);

    public static native void set_power_watts(long self, int power_watts);

    public static native void set_start_fit_time_sec(long self, long start_fit_time_sec);

}
