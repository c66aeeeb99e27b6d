/*
 * Wraps a native calibration run, whose zones are read and replaced by index, behind a raw long
 * handle. As with the other wrappers, finalize destroys only handles the wrapper owns, and
 * createWrapperDefault is the only factory that makes a new native object. A run can be filled
 * from a decoder or from a byte buffer, encoded, and cloned, and its zones are passed in and out
 * as raw handles rather than wrappers.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Captures a calibration run at different speeds. */
@SuppressWarnings({"all", "WeakerAccess"})
public class CruxCalibrationRun {
    // Plain int run-type codes, checked by lint only through the source-retained
    // CruxCalibrationRunTypeEnum; no method in this class takes that annotation.
    public static class CruxCalibrationRunType {
        public static final int DEFAULT  = 0;
        public static final int USER     = 1;

        @NonNull @IntDef({DEFAULT, USER})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCalibrationRunTypeEnum {}
    }

    public long getBorrowedInstance() { return instance; }

    private CruxCalibrationRun(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    @NonNull public static CruxCalibrationRun createWrapperFromOwnedInstance(long owned_instance) {
        return new CruxCalibrationRun(owned_instance, true);
    }
    @NonNull public static CruxCalibrationRun createWrapperFromBorrowedInstance(long borrowed_instance) {
        return new CruxCalibrationRun(borrowed_instance, false);
    }
    @NonNull public static CruxCalibrationRun createWrapperDefault() {
        long instance = CruxCalibrationRun.create_default();
        return new CruxCalibrationRun(instance, true);
    }

    @Override protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) destroy(instance);
    }

    // Named clone_ because a public no-argument clone() returning long would clash with
    // Object.clone(), which returns Object. It returns a raw handle rather than a wrapper, so the
    // caller decides whether to wrap it as owned.
    public long     clone_() { return clone(instance); }
    public boolean  decode(long decoder) { return decode(instance, decoder); }
    // buffer_len is passed separately from the array and is not compared with buffer.length in
    // Java, so whatever bounds handling exists happens in native code.
    public boolean  decodeFromBuffer(@NonNull byte[] buffer, int buffer_len) { return decode_from_buffer(instance, buffer, buffer_len); }
    public boolean  encode(long encoder) { return encode(instance, encoder); }
    // Argument order differs between getZone (index, then zone) and setZoneAtIndex (zone, then
    // index). Because the zone is a long and the index an int, passing them swapped fails to
    // compile instead of silently mixing them up.
    public boolean  getZone(int zone_index, long zone) { return get_zone(instance, zone_index, zone); }
    public boolean  setZone(long zone) { return set_zone(instance, zone); }
    public boolean  setZoneAtIndex(long zone, int zone_index) { return set_zone_at_index(instance, zone, zone_index); }

    private final long instance;
    private final boolean instance_is_owned;

    public static native long    clone(long instance);
    public static native long    create_default();
    public static native boolean decode(long instance, long decoder);
    public static native boolean decode_from_buffer(long instance, @NonNull byte[] buffer, int buffer_len);
    public static native void    destroy(long instance);
    public static native boolean encode(long instance, long encoder);
    public static native long    get_size();
    // get_size and get_speed_zone take no handle, so they can be called without any calibration
    // run existing.
    public static native int     get_speed_zone(float speed);
    public static native boolean get_zone(long instance, int zone_index, long zone);
    public static native boolean set_zone(long instance, long zone);
    public static native boolean set_zone_at_index(long instance, long zone, int zone_index);
}
