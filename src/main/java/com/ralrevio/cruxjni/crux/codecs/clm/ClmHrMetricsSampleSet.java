/*
 * Static JNI set/get pairs for four int fields of a native heart-rate sample set addressed by a
 * long handle. Renaming any method breaks its JNI link, since the native symbol is derived from
 * the class and method name.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM HRMetricsSampleSet.
 */
@SuppressWarnings("unused")
public class ClmHrMetricsSampleSet {

    public static native void set_bpm(long handle, int v);

    public static native int get_bpm(long handle);

    public static native void set_sp_quality(long handle, int v);

    public static native int get_sp_quality(long handle);

    public static native void set_bpm_quaity(long handle, int v);

    public static native int get_bpm_quaity(long handle);

    public static native void set_skin_proximity(long handle, int v);

    public static native int get_skin_proximity(long handle);
}
