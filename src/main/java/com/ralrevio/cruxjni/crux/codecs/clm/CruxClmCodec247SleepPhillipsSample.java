/*
 * Static JNI set/get pair for the data_len int of a native sleep sample record named by a long
 * handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM CruxClmCodec247SleepPhillipsSample sample.
 */
@SuppressWarnings("unused")
public class CruxClmCodec247SleepPhillipsSample {

    public static native void set_data_len(long handle, int v);

    public static native int get_data_len(long handle);
}
