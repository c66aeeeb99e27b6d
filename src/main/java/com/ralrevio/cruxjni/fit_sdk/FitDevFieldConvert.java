/*
 * Static native accessors for the num, size and index fields of the structure behind the proto
 * handle, all exchanged as int.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitDevFieldConvert {
    static public native int get_num(long proto);

    static public native void set_num(long proto, int value);

    static public native int get_size(long proto);

    static public native void set_size(long proto, int value);

    static public native int get_index(long proto);

    static public native void set_index(long proto, int value);

}
