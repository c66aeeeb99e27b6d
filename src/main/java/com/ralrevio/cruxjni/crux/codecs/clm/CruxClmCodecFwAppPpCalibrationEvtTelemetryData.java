/*
 * Static JNI accessors for nine fields of a native record, mostly in left and right pairs, all
 * addressed by the self handle. Nothing is cached in Java, so a get after a set returns whatever
 * the native side stored.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwAppPpCalibrationEvtTelemetryData {

    /**
     * The value passes through as a plain int, and Java applies no scaling for the suffix in the
     * name, so a set receives exactly the int the caller passed.
     */
    public static native int get_crank_length_mm_on_10(long self);

    public static native int get_left_assembly_angle_degrees_on_100(long self);

    public static native int get_left_zero_offset_temperature_c(long self);

    public static native int get_left_zero_offset_x(long self);

    public static native int get_left_zero_offset_y(long self);

    public static native int get_right_assembly_angle_degrees_on_100(long self);

    public static native int get_right_zero_offset_temperature_c(long self);

    public static native int get_right_zero_offset_x(long self);

    public static native int get_right_zero_offset_y(long self);

    /**
     * Setters take the same self handle as the getters, and self must point at a live record of
     * this type because Java cannot check it.
     */
    public static native void set_crank_length_mm_on_10(long self, int crank_length_mm_on_10);

    public static native void set_left_assembly_angle_degrees_on_100(long self, int left_assembly_angle_degrees_on_100);

    public static native void set_left_zero_offset_temperature_c(long self, int left_zero_offset_temperature_c);

    public static native void set_left_zero_offset_x(long self, int left_zero_offset_x);

    public static native void set_left_zero_offset_y(long self, int left_zero_offset_y);

    public static native void set_right_assembly_angle_degrees_on_100(long self, int right_assembly_angle_degrees_on_100);

    public static native void set_right_zero_offset_temperature_c(long self, int right_zero_offset_temperature_c);

    public static native void set_right_zero_offset_x(long self, int right_zero_offset_x);

    public static native void set_right_zero_offset_y(long self, int right_zero_offset_y);

}
