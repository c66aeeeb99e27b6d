package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for four int fields of a native record addressed by self. Each value goes
 * straight to or from native memory without a check, so a negative bpm is passed on unchanged.
 */
public class CruxClmCodecSleepSummary {

    public static native int get_avg_heartrate_bpm(long self);

    public static native int get_end_reason(long self);

    public static native int get_hr_quality(long self);

    public static native int get_start_reason(long self);

    public static native void set_avg_heartrate_bpm(long self, int avg_heartrate_bpm);

    public static native void set_end_reason(long self, int end_reason);

    public static native void set_hr_quality(long self, int hr_quality);

    public static native void set_start_reason(long self, int start_reason);

}
