/*
 * Static JNI accessors for three fields of a native record addressed by self. The timestamp
 * crosses as long and the other two fields as int.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwAppTickrTimeStampedEventData {

    public static native int get_event_info(long self);

    public static native int get_event_type(long self);

    public static native long get_time_stamp_seconds(long self);

    public static native void set_event_info(long self, int event_info);

    public static native void set_event_type(long self, int event_type);

    public static native void set_time_stamp_seconds(long self, long time_stamp_seconds);

}
