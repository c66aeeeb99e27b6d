/*
 * Static JNI accessors for the product type, collection type and start time of a native RR session
 * start record. The two int fields use the constant sets in CruxClmCodec247.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM 247 RR Session Start Data.
 */
@SuppressWarnings("unused")
public class CruxClmCodec247RrSessionStart {

    public static native void set_product_type(long handle, int v);

    public static native int get_product_type(long handle);

    public static native void set_collection_type(long handle, int v);

    public static native int get_collection_type(long handle);

    public static native void set_start_time(long handle, long v);

    public static native long get_start_time(long handle);
}
