/*
 * Static JNI set/get pair for the data_len int of a native blob part named by a long handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM CruxCodecBlob Part.
 */
@SuppressWarnings("unused")
public class CruxClmCodecBlobPart {

    public static native void set_data_len(long handle, int v);

    public static native int get_data_len(long handle);
}
