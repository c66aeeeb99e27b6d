/*
 * Static JNI accessors for a native odometer record: crank_revs and tilt_movement_percent pass as
 * Java long and startup_count as int, each taking the record's long handle first.
 */
package com.ralrevio.cruxjni.crux.codecs.clm;

/**
 * CLM Codec Odometer Data.
 */
@SuppressWarnings("unused")
public class CruxClmCodecFwAppKickrBikeOdometerPeriodicData {

    public static native void set_crank_revs(long handle, long v);

    public static native long get_crank_revs(long handle);

    public static native void set_startup_count(long handle, int v);

    public static native int get_startup_count(long handle);

    public static native void set_tilt_movement_percent(long handle, long v);

    public static native long get_tilt_movement_percent(long handle);
}
