package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for five fields of a native record addressed by self. The error data and
 * uptime cross as long, while the error, instance and type fields cross as int.
 */
public class CruxClmCodecNordicSensorHubSensorError {

    public static native int get_sensor_error(long self);

    public static native long get_sensor_error_data(long self);

    public static native int get_sensor_instance(long self);

    public static native int get_sensor_type(long self);

    /**
     * Uptime uses a long, so values beyond the int range pass through the Java side without
     * truncation.
     */
    public static native long get_up_time_ms(long self);

    public static native void set_sensor_error(long self, int sensor_error);

    public static native void set_sensor_error_data(long self, long sensor_error_data);

    public static native void set_sensor_instance(long self, int sensor_instance);

    public static native void set_sensor_type(long self, int sensor_type);

    public static native void set_up_time_ms(long self, long up_time_ms);

}
