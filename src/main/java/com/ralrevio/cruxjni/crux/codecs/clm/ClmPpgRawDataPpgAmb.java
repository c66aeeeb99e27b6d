/*
 * Static JNI accessors for the ppgL, ppgH, ambL and ambH int fields of a native record named by a
 * long handle. Nothing in Java combines an L field with its H partner, so callers see four
 * separate ints.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM PpgRawDataPpgAmb.
 */
@SuppressWarnings("unused")
public class ClmPpgRawDataPpgAmb {

    public static native void set_ppgL(long handle, int v);

    public static native int get_ppgL(long handle);

    public static native void set_ppgH(long handle, int v);

    public static native int get_ppgH(long handle);

    public static native void set_ambL(long handle, int v);

    public static native int get_ambL(long handle);

    public static native void set_ambH(long handle, int v);

    public static native int get_ambH(long handle);
}
