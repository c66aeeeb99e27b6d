/*
 * Static JNI accessors for a native sensor-hub header addressed by a long handle. Base uptime,
 * sample count and sample rate pass as Java long, and the sensor id as int. Java keeps no copy, so
 * each get reads native memory.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM NordicSensorHubHeader.
 */
@SuppressWarnings("unused")
public class ClmNordicSensorHubHeader {

    public static native void set_data_base_uptime_ms(long handle, long v);

    public static native long get_data_base_uptime_ms(long handle);

    public static native void set_data_num_samples(long handle, long v);

    public static native long get_data_num_samples(long handle);

    public static native void set_sample_rate_hz(long handle, long v);

    public static native long get_sample_rate_hz(long handle);

    public static native void set_sensor_id(long handle, int v);

    public static native int get_sensor_id(long handle);
}
