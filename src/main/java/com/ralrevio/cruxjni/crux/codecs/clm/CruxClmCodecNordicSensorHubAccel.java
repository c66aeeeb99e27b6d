package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI get and set for one boolean field of a native record addressed by self.
 */
public class CruxClmCodecNordicSensorHubAccel {

    public static native boolean get_is_resample(long self);

    public static native void set_is_resample(long self, boolean is_resample);

}
