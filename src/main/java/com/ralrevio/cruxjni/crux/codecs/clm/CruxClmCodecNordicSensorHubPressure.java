package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI get and set for one long time field of a native record addressed by self.
 */
public class CruxClmCodecNordicSensorHubPressure {

    public static native long get_sample_abs_time_s(long self);

    public static native void set_sample_abs_time_s(long self, long sample_abs_time_s);

}
