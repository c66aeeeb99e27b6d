/*
 * Gives static native accessors for a sensor config object named by a long handle. Only location,
 * crank length and gear config have setters; the other fields are read-only here.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltCfgSensor
{
    /**
     * Takes a tag int, not a handle.
     */
    public static native String get_debug_name(int tag);

    public static native int get_sensor_location(long instance);
    public static native boolean set_sensor_location(long instance, int location);
    
    public static native int get_wheel_circ_mm(long instance);
    
    public static native long get_odometer_m(long instance);

    public static native int get_charge_count(long instance);
    
    public static native int get_ctf_offset_hz(long instance);

    public static native float get_ctf_slope_nm_hz(long instance);

    public static native String clone_display_name(long instance);

    /**
     * The flags tell native code which side the gear config is for when it is copied out or copied
     * in.
     */
    public static native long clone_bike_gear_cfg(long instance, boolean dest_is_bolt);
    public static native boolean set_bike_gear_cfg(long instance, long gear, boolean src_is_bolt);

    public static native float get_crank_length_m(long instance);
    public static native boolean set_crank_length_m(long instance, float crank_length_m);

    public static native boolean is_wheel_circ_auto_calib_enabled(long instance);
}
