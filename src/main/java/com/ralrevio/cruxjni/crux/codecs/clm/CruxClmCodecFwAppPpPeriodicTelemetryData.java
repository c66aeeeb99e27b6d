/*
 * Static JNI accessors for left and right int fields of a native record addressed by self. Each
 * call goes straight to native code with no caching.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwAppPpPeriodicTelemetryData {

    /**
     * Java ints are signed and unchecked here, so a negative or oversized level reaches the native
     * setter unchanged.
     */
    public static native int get_left_battery_level_pc(long self);

    public static native int get_left_current_temperature_c(long self);

    public static native int get_right_battery_level_pc(long self);

    public static native int get_right_current_temperature_c(long self);

    public static native void set_left_battery_level_pc(long self, int left_battery_level_pc);

    public static native void set_left_current_temperature_c(long self, int left_current_temperature_c);

    public static native void set_right_battery_level_pc(long self, int right_battery_level_pc);

    public static native void set_right_current_temperature_c(long self, int right_current_temperature_c);

}
