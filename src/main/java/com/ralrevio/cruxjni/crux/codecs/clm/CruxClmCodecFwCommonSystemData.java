/*
 * Static JNI get and set for one long field of a native record addressed by self.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwCommonSystemData {

    public static native long get_uptime_sec(long self);

    public static native void set_uptime_sec(long self, long uptime_sec);

}
