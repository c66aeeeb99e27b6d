package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for six fields of a native packet record addressed by self. The time
 * crosses as long, the direction flag as boolean and the other four fields as int.
 */
public class CruxClmCodecRawPacketAnt {

    public static native long get_abs_time_ms(long self);

    public static native int get_ant_device_num(long self);

    public static native int get_ant_device_type(long self);

    public static native boolean get_is_rx(long self);

    /**
     * The class exposes no payload bytes, so this length is the only payload detail reachable from
     * Java.
     */
    public static native int get_payload_len(long self);

    public static native int get_sensor_id(long self);

    public static native void set_abs_time_ms(long self, long abs_time_ms);

    public static native void set_ant_device_num(long self, int ant_device_num);

    public static native void set_ant_device_type(long self, int ant_device_type);

    public static native void set_is_rx(long self, boolean is_rx);

    public static native void set_payload_len(long self, int payload_len);

    public static native void set_sensor_id(long self, int sensor_id);

}
