package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * Static JNI get and set for one int field of a native context record addressed by self.
 */
public class CruxClmCodecTrackOnClmDecodedContext {

    public static native int get_track_log_entry_type(long self);

    public static native void set_track_log_entry_type(long self, int track_log_entry_type);

}
