/*
 * Static JNI accessors that set and read the x, y and z int fields of a native accelerometer
 * sample named by a long handle. Calling them before the native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM AccelSample.
 */
@SuppressWarnings("unused")
public class ClmAccelSample {

    public static native void set_x_axis(long handle, int v);

    public static native int get_x_axis(long handle);

    public static native void set_y_axis(long handle, int v);

    public static native int get_y_axis(long handle);

    public static native void set_z_axis(long handle, int v);

    public static native int get_z_axis(long handle);
}
