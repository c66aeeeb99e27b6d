/*
 * Static JNI set/get pairs for three int fields of a native periodic record, named for command
 * timeouts, invalid received messages and exhausted receive attempts. All are addressed by one
 * long handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM CruxClmCodecFwAppKickrBikeMduCommsPeriodic.
 */
@SuppressWarnings("unused")
public class CruxClmCodecFwAppKickrBikeMduCommsPeriodic {

    public static native void set_mdu_comms_cmd_timeout(long handle, int v);

    public static native int get_mdu_comms_cmd_timeout(long handle);

    public static native void set_mdu_comms_rx_msg_invalid(long handle, int v);

    public static native int get_mdu_comms_rx_msg_invalid(long handle);

    public static native void set_mdu_comms_rx_attempts_exhausted(long handle, int v);

    public static native int get_mdu_comms_rx_attempts_exhausted(long handle);
}
