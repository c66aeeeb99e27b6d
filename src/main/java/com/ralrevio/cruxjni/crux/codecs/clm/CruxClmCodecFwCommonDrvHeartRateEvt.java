/*
 * Static JNI accessors for four fields of a native record addressed by self. The timestamp uses a
 * Java long and the rest use int, and Java performs no validation or caching.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwCommonDrvHeartRateEvt {

    public static native int get_event_data(long self);

    public static native int get_event_id(long self);

    public static native long get_event_timestamp_32k(long self);

    public static native int get_flags(long self);

    public static native void set_event_data(long self, int event_data);

    public static native void set_event_id(long self, int event_id);

    public static native void set_event_timestamp_32k(long self, long event_timestamp_32k);

    public static native void set_flags(long self, int flags);

}
