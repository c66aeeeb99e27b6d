/*
 * Static JNI accessors for four int fields of a native record addressed by self. Values are passed
 * through unchecked, and the record must stay alive for every call.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwCommonI2cEvtErrorData {

    public static native int get_error_type(long self);

    public static native int get_loops_left(long self);

    public static native int get_reg_errorsrc(long self);

    public static native int get_reg_events_error(long self);

    public static native void set_error_type(long self, int error_type);

    public static native void set_loops_left(long self, int loops_left);

    public static native void set_reg_errorsrc(long self, int reg_errorsrc);

    public static native void set_reg_events_error(long self, int reg_events_error);

}
