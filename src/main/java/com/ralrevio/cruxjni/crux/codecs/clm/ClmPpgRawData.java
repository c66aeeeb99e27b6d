/*
 * Static JNI set/get pairs for the sampleFormat, bodyPosition, relLedPwr and relAdcGain int fields
 * of a native record. The first two share names with ClmMetricAccRawData's methods but bind to
 * separate native functions of this class.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM PpgRawData.
 */
@SuppressWarnings("unused")
public class ClmPpgRawData {

    public static native void set_sampleFormat(long handle, int v);

    public static native int get_sampleFormat(long handle);

    public static native void set_bodyPosition(long handle, int v);

    public static native int get_bodyPosition(long handle);

    public static native void set_relLedPwr(long handle, int v);

    public static native int get_relLedPwr(long handle);

    public static native void set_relAdcGain(long handle, int v);

    public static native int get_relAdcGain(long handle);
}
