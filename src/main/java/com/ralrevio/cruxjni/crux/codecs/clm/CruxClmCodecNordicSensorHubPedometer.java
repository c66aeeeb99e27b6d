package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI get and set for one int field of a native record addressed by self.
 */
public class CruxClmCodecNordicSensorHubPedometer {

    public static native int get_delta_steps(long self);

    public static native void set_delta_steps(long self, int delta_steps);

}
