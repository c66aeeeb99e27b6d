package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI get and set for two int fields of a native record addressed by self, with no
 * Java-side checks.
 */
public class CruxClmCodecSleepRecord {

    public static native int get_sleep_stage(long self);

    public static native int get_sleep_stage_quality(long self);

    public static native void set_sleep_stage(long self, int sleep_stage);

    public static native void set_sleep_stage_quality(long self, int sleep_stage_quality);

}
