/*
 * Static JNI accessors for a native pressure sample. Integer temperature and pressure fields and
 * float temperature_c and pressure_hpa fields each have their own set/get pair. Nothing on the
 * Java side keeps the integer and float forms in step.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM PressureSample.
 */
@SuppressWarnings("unused")
public class ClmPressureSample {

    public static native void set_temperature_100_c(long handle, int v);

    public static native int get_temperature_100_c(long handle);

    public static native void set_pressure_pa(long handle, long v);

    public static native long get_pressure_pa(long handle);

    public static native void set_temperature_c(long handle, float v);

    public static native float get_temperature_c(long handle);

    public static native void set_pressure_hpa(long handle, float v);

    public static native float get_pressure_hpa(long handle);
}
