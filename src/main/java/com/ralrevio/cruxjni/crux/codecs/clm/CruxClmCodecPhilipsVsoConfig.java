package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI get and set for one int field of a native record addressed by self.
 */
public class CruxClmCodecPhilipsVsoConfig {

    public static native int get_body_position(long self);

    public static native void set_body_position(long self, int body_position);

}
