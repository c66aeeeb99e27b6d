/*
 * Static JNI set/get pairs for the shifter_variant, button_idx and button_state int fields of a
 * native shifter button event record named by a long handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM type to track Shifter Mgr Evt
 */

@SuppressWarnings("unused")
public class CruxClmCodecFwAppKickrBikeShifterManagerEvtShifterButtonData {

    public static native void set_shifter_variant(long handle, int v);

    public static native int get_shifter_variant(long handle);

    public static native void set_button_idx(long handle, int v);

    public static native int get_button_idx(long handle);

    public static native void set_button_state(long handle, int v);

    public static native int get_button_state(long handle);
}
