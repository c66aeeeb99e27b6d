package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI get and set for two int fields of a native record addressed by self. Java does not
 * bound the percent.
 */
public class CruxClmCodecWorkoutPlanInfo {

    public static native int get_percent_complete(long self);

    public static native int get_provider_type(long self);

    public static native void set_percent_complete(long self, int percent_complete);

    public static native void set_provider_type(long self, int provider_type);

}
