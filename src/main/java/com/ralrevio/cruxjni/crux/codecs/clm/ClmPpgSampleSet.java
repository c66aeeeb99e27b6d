/*
 * Static JNI set/get pairs for the raw ppg and amb fields of a native sample set, passed as Java
 * long, which holds any 19-bit value.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM PpgSampleSet.
 */
@SuppressWarnings("unused")
public class ClmPpgSampleSet {

    public static native void set_ppg_19_bit_raw(long handle, long v);

    public static native long get_ppg_19_bit_raw(long handle);

    public static native void set_amb_19_bit_raw(long handle, long v);

    public static native long get_amb_19_bit_raw(long handle);
}
