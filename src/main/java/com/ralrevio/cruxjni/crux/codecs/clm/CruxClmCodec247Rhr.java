/*
 * Static JNI set/get pair for the heartbeat_bpm int of a native record named by a long handle.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM 247 HR Data.
 */
@SuppressWarnings("unused")
public class CruxClmCodec247Rhr {

    public static native void set_heartbeat_bpm(long handle, int v);

    public static native int get_heartbeat_bpm(long handle);
}
