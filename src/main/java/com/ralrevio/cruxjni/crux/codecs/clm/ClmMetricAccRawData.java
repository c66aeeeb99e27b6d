/*
 * Static JNI set/get pairs for the sampleFormat and bodyPosition int fields of a native raw
 * accelerometer record named by a long handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM MetricAccRawData.
 */
@SuppressWarnings("unused")
public class ClmMetricAccRawData {

    public static native void set_sampleFormat(long handle, int v);

    public static native int get_sampleFormat(long handle);

    public static native void set_bodyPosition(long handle, int v);

    public static native int get_bodyPosition(long handle);
}
