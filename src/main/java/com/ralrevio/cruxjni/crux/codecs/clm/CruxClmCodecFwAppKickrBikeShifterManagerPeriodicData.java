/*
 * Static JNI set/get pairs for ten int fields of a native periodic record named by a long handle.
 * There are four read/write error fields, one error_handling field, and five event fields:
 * invalid, left and right connects, button and overflow.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM Shifter Periodic Error/Event Data.
 */
@SuppressWarnings("unused")
public class CruxClmCodecFwAppKickrBikeShifterManagerPeriodicData {

    public static native void set_fifo_rd_err(long handle, int v);

    public static native int get_fifo_rd_err(long handle);

    public static native void set_overflow_rd_err(long handle, int v);

    public static native int get_overflow_rd_err(long handle);

    public static native void set_cfg_rd_err(long handle, int v);

    public static native int get_cfg_rd_err(long handle);

    public static native void set_cfg_wr_err(long handle, int v);

    public static native int get_cfg_wr_err(long handle);

    public static native void set_error_handling(long handle, int v);

    public static native int get_error_handling(long handle);

    /**
     * The evt_* fields start here and are separate ints. A total of connects, for example, must be
     * summed from the invalid, left and right getters.
     */
    public static native void set_evt_connect_invalid(long handle, int v);

    public static native int get_evt_connect_invalid(long handle);

    public static native void set_evt_connect_left(long handle, int v);

    public static native int get_evt_connect_left(long handle);

    public static native void set_evt_connect_right(long handle, int v);

    public static native int get_evt_connect_right(long handle);

    public static native void set_evt_button(long handle, int v);

    public static native int get_evt_button(long handle);

    public static native void set_evt_overflow(long handle, int v);

    public static native int get_evt_overflow(long handle);
}
