/*
 * Static JNI set/get pairs for the id, idx, quality, sizeH and sizeL int fields of a native header
 * named by a long handle. sizeH and sizeL are separate ints, and no accessor here returns them
 * combined.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM VsoMetricHeader.
 */
@SuppressWarnings("unused")
public class ClmVsoMetricHeader {

    public static native void set_id(long handle, int v);

    public static native int get_id(long handle);

    public static native void set_idx(long handle, int v);

    public static native int get_idx(long handle);

    public static native void set_quality(long handle, int v);

    public static native int get_quality(long handle);

    public static native void set_sizeH(long handle, int v);

    public static native int get_sizeH(long handle);

    public static native void set_sizeL(long handle, int v);

    public static native int get_sizeL(long handle);
}
