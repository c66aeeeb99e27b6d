package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for three fields of a native record addressed by self. The duration and
 * heart rate are int, while the start time uses a long.
 */
public class CruxClmCodecWorkoutMovingAvgBestHeartrate {

    public static native int get_duration_sec(long self);

    public static native int get_heartrate_bpm(long self);

    public static native long get_start_fit_time_sec(long self);

    public static native void set_duration_sec(long self, int duration_sec);

    public static native void set_heartrate_bpm(long self, int heartrate_bpm);

    public static native void set_start_fit_time_sec(long self, long start_fit_time_sec);

}
