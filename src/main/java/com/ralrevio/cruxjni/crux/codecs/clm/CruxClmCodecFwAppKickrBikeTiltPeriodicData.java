/*
 * Static JNI get and set for two int fields of a native record, which is reached through the self
 * handle on every call.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwAppKickrBikeTiltPeriodicData {

    public static native int get_mdu_measured_tilt(long self);

    public static native int get_mdu_tilt_status(long self);

    public static native void set_mdu_measured_tilt(long self, int mdu_measured_tilt);

    public static native void set_mdu_tilt_status(long self, int mdu_tilt_status);

}
