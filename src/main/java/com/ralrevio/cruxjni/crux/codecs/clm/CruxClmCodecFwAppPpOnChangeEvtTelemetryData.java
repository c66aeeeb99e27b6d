/*
 * Static JNI accessors for a left and a right int field of a native record, reached through the
 * self handle, with no Java-side state or checks.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

public class CruxClmCodecFwAppPpOnChangeEvtTelemetryData {

    public static native int get_left_assembly_angle_degrees_on_100(long self);

    public static native int get_right_assembly_angle_degrees_on_100(long self);

    public static native void set_left_assembly_angle_degrees_on_100(long self, int left_assembly_angle_degrees_on_100);

    public static native void set_right_assembly_angle_degrees_on_100(long self, int right_assembly_angle_degrees_on_100);

}
