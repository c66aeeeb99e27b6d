/*
 * Static JNI set/get pairs for the current_mdu_measured_tilt and current_mdu_tilt_status int
 * fields of a native tilt feedback record named by a long handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM Tilt MDU Feedback Data.
 */
@SuppressWarnings("unused")
public class CruxClmCodecFwAppKickrBikeTiltEvtMduFeedbackData {

    public static native void set_current_mdu_measured_tilt(long handle, int v);

    public static native int get_current_mdu_measured_tilt(long handle);

    public static native void set_current_mdu_tilt_status(long handle, int v);

    public static native int get_current_mdu_tilt_status(long handle);
}
