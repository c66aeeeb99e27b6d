/*
 * Static JNI accessors for a native shifter connect event: shifter_idx, three variant_hw_port
 * fields numbered 0 to 2, and evt_details, all as int. Each port has its own pair, and there is no
 * indexed accessor across the three.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM type to track Shifter Mgr Evt
 */

@SuppressWarnings("unused")
public class CruxClmCodecFwAppKickrBikeShifterManagerEvtShifterConnectData {

    public static native void set_shifter_idx(long handle, int v);

    public static native int get_shifter_idx(long handle);

    public static native void set_variant_hw_port0(long handle, int v);

    public static native int get_variant_hw_port0(long handle);

    public static native void set_variant_hw_port1(long handle, int v);

    public static native int get_variant_hw_port1(long handle);

    public static native void set_variant_hw_port2(long handle, int v);

    public static native int get_variant_hw_port2(long handle);

    public static native void set_evt_details(long handle, int v);

    public static native int get_evt_details(long handle);
}
