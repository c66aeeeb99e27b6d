/*
 * Static JNI accessors for body_position and beat_count of a native RR session packet; position
 * values are listed in CruxClmCodec247RrSessionPacketBodyPosition.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM 247 RR Session Packet Data.
 */
@SuppressWarnings("unused")
public class CruxClmCodec247RrSessionPacket {

    public static native void set_body_position(long handle, int v);

    public static native int get_body_position(long handle);

    public static native void set_beat_count(long handle, int v);

    public static native int get_beat_count(long handle);
}
