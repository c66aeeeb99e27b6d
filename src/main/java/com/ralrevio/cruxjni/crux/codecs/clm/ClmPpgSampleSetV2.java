/*
 * Static JNI accessors for a native sample set that adds a ppg_19_bit_offset field to the raw ppg
 * and amb pair of ClmPpgSampleSet. The two classes share no code here, and each binds its own
 * native methods.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM PpgSampleSetV2.
 */
@SuppressWarnings("unused")
public class ClmPpgSampleSetV2 {

    public static native void set_ppg_19_bit_raw(long handle, long v);

    public static native long get_ppg_19_bit_raw(long handle);

    public static native void set_amb_19_bit_raw(long handle, long v);

    public static native long get_amb_19_bit_raw(long handle);

    public static native void set_ppg_19_bit_offset(long handle, long v);

    public static native long get_ppg_19_bit_offset(long handle);
}
