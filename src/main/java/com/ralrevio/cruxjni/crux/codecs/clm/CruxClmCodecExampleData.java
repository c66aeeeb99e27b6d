/*
 * Static JNI accessors for three fields of a native example record: value_1 and
 * value_4_added_in_v2 as int and value_2 as float, each taking the long handle first.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM CruxCodecExampleData DataCodecs.
 */
@SuppressWarnings("unused")
public class CruxClmCodecExampleData {

    public static native void set_value_1(long handle, int v);

    public static native int get_value_1(long handle);

    public static native void set_value_2(long handle, float v);

    public static native float get_value_2(long handle);

    public static native void set_value_4_added_in_v2(long handle, int v);

    public static native int get_value_4_added_in_v2(long handle);
}
