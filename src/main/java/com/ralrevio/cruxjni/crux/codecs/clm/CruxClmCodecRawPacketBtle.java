package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI accessors for five fields of a native packet record addressed by self. It shares the
 * time, direction, length and sensor fields with CruxClmCodecRawPacketAnt but has one char_type
 * int in place of the two device fields.
 */
public class CruxClmCodecRawPacketBtle {

    public static native long get_abs_time_ms(long self);

    public static native int get_char_type(long self);

    public static native boolean get_is_rx(long self);

    /**
     * As with the ANT packet, only the length is reachable here, not the payload bytes.
     */
    public static native int get_payload_len(long self);

    public static native int get_sensor_id(long self);

    public static native void set_abs_time_ms(long self, long abs_time_ms);

    public static native void set_char_type(long self, int char_type);

    public static native void set_is_rx(long self, boolean is_rx);

    public static native void set_payload_len(long self, int payload_len);

    public static native void set_sensor_id(long self, int sensor_id);

}
