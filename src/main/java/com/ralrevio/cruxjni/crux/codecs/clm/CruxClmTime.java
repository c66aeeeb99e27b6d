/*
 * Static JNI get and set for three long time fields of a native record addressed by self. All
 * values cross as Java long and are not checked.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmTime {

    public static native long get_abs_time_ms(long self);

    public static native long get_time_zone_ms(long self);

    public static native long get_up_time_ms(long self);

    public static native void set_abs_time_ms(long self, long abs_time_ms);

    public static native void set_time_zone_ms(long self, long time_zone_ms);

    public static native void set_up_time_ms(long self, long up_time_ms);

}
