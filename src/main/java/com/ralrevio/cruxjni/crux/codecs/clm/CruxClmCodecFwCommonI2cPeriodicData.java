/*
 * Static JNI accessors for four int counters in a native record addressed by self. There is no
 * increment helper, so bumping a counter takes a get followed by a set, and that pair is not
 * atomic.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwCommonI2cPeriodicData {

    public static native int get_read_fail(long self);

    public static native int get_read_success(long self);

    public static native int get_write_fail(long self);

    public static native int get_write_success(long self);

    public static native void set_read_fail(long self, int read_fail);

    public static native void set_read_success(long self, int read_success);

    public static native void set_write_fail(long self, int write_fail);

    public static native void set_write_success(long self, int write_success);

}
