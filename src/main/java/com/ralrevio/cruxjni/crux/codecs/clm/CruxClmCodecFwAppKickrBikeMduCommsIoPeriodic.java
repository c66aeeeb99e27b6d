/*
 * Static JNI set/get pairs for four int fields of a native periodic record, named for UART errors,
 * invalid packet structure, invalid checksum and message inbox overflow. There is no batch
 * accessor, so reading all four takes four separate JNI calls with the same handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM CruxClmCodecFwAppKickrBikeMduCommsIoPeriodic.
 */
@SuppressWarnings("unused")
public class CruxClmCodecFwAppKickrBikeMduCommsIoPeriodic {

    public static native void set_mdu_comms_io_uart_error(long handle, int v);

    public static native int get_mdu_comms_io_uart_error(long handle);

    public static native void set_mdu_comms_io_invalid_packet_struct(long handle, int v);

    public static native int get_mdu_comms_io_invalid_packet_struct(long handle);

    public static native void set_mdu_comms_io_invalid_checksum(long handle, int v);

    public static native int get_mdu_comms_io_invalid_checksum(long handle);

    public static native void set_mdu_comms_io_message_inbox_overflow(long handle, int v);

    public static native int get_mdu_comms_io_message_inbox_overflow(long handle);
}
