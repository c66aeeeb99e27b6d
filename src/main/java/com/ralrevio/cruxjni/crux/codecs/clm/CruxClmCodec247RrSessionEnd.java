/*
 * Static JNI set/get pair for the end_time field of a native RR session end record, passed as Java
 * long.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM 247 RR Session End Data.
 */
@SuppressWarnings("unused")
public class CruxClmCodec247RrSessionEnd {

    public static native void set_end_time(long handle, long v);

    public static native long get_end_time(long handle);
}
