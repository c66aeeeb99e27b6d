/*
 * Wraps a native power zone configuration so Java can build one from a token, ftp_or_cp, zone
 * count, fitness app id, time, originator, scope codes and deleted flag, decode or encode it, and
 * read or change per-zone ceilings and related fields. Each instance method passes the stored
 * handle to a static native call, so all data lives in the native object and every getter reads it
 * afresh. Owned wrappers release the native object through destroy when finalized; borrowed ones
 * never do, so their owner must outlive them.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltPowerZoneCfg {
    /**
     * Native configuration handle passed as the first argument to every static native call.
     */
    private final long instance;

    /**
     * Set by whichever factory built the wrapper: createWrapper and createWrapperFromDecoder
     * always pass true, createWrapperFromBorrowedInstance false.
     */
    private final boolean instance_is_owned;

    /**
     * WARNING - if used in a unsafe manner (eg use instance outside of lifetime of this object) then it will eventually cause a crash
     */
    public long getBorrowedInstance() {
        // The returned handle stays valid only while the native object lives; if this wrapper owns
        // it, that ends when the wrapper is finalized.
        return instance;
    }

    private CruxBoltPowerZoneCfg(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper object has no live references it
     * will destroy the wrapped object.
     * @return an (owning) instance of this object which wraps instance.
     */
    public static CruxBoltPowerZoneCfg createWrapperFromOwnedInstance(long instance) {
        final CruxBoltPowerZoneCfg wrapper = new CruxBoltPowerZoneCfg(instance, true);
        return wrapper;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper finalize is called the wrapped object will NOT be destroyed.
     * @return an (non-owning) instance of this object which wraps instance.
     */
    public static CruxBoltPowerZoneCfg createWrapperFromBorrowedInstance(long instance) {
        final CruxBoltPowerZoneCfg wrapper = new CruxBoltPowerZoneCfg(instance, false);
        return wrapper;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Destroys only owned handles, so finalizing a borrowed wrapper leaves the native object
        // alone; two owned wrappers over one handle would destroy it twice.
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    /**
     * Arguments go to create in exactly this order, with is_deleted between scope_workout_type and
     * scope_workout_type_group, so any reordering must change both signatures together.
     */
    public static CruxBoltPowerZoneCfg createWrapper(
        String token,
        int ftp_or_cp,
        int zone_count,
        int fitness_app_id,
        long abs_time_ms,
        int originator,
        int scope_workout_type,
        boolean is_deleted,
        int scope_workout_type_group,
        int scope_workout_location_type
    ) {
        long result = create(token, ftp_or_cp, zone_count, fitness_app_id, abs_time_ms, originator, scope_workout_type, is_deleted, scope_workout_type_group, scope_workout_location_type);
        return CruxBoltPowerZoneCfg.createWrapperFromOwnedInstance(result);
    }

    /**
     * Reads a configuration from a native decoder handle, the reverse of encode, and wraps the
     * result as owned.
     */
    public static CruxBoltPowerZoneCfg createWrapperFromDecoder(long decoder) {
        long result = create_from_decoder(decoder);
        return CruxBoltPowerZoneCfg.createWrapperFromOwnedInstance(result);
    }

    public String cloneToken() {
        return clone_token(this.instance);
    }

    public void encode(long e) {
        encode(this.instance, e);
    }

    /**
     * The zone index goes to native code unchanged; getZoneCount returns how many zones the object
     * holds, such as the zone_count given to createWrapper.
     */
    public int getCeiling(int zone) {
        return get_ceiling(this.instance, zone);
    }

    /**
     * Takes no header flag, unlike CruxBoltPlan.getEncodeLen, so it reports the length of one
     * fixed layout.
     */
    public int getEncodeLen() {
        return get_encode_len(this.instance);
    }

    public int getFitnessAppId() {
        return get_fitness_app_id(this.instance);
    }

    public int getFtpOrCp() {
        return get_ftp_or_cp(this.instance);
    }

    @CruxBoltPowerZoneOriginatorType.CruxBoltPowerZoneOriginatorTypeEnum
    public int getOriginatorType() {
        return get_originator_type(this.instance);
    }

    public int getScopeWorkoutLocationType() {
        return get_scope_workout_location_type(this.instance);
    }

    public int getScopeWorkoutType() {
        return get_scope_workout_type(this.instance);
    }

    public int getScopeWorkoutTypeGroup() {
        return get_scope_workout_type_group(this.instance);
    }

    public String getToken() {
        return get_token(this.instance);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(this.instance);
    }

    public int getZoneCount() {
        return get_zone_count(this.instance);
    }

    public boolean isDeleted() {
        return is_deleted(this.instance);
    }

    /**
     * The ceiling value is passed as the watts argument of set_ceiling for the given zone index.
     */
    public void setCeiling(int zone, int ceiling) {
        set_ceiling(this.instance, zone, ceiling);
    }

    /**
     * Its argument, named ftp, goes to set_fitness_app_id; this class has no setter for ftp_or_cp,
     * which only create and decoding set.
     */
    public void setFitnessAppId(int ftp) {
        set_fitness_app_id(this.instance, ftp);
    }

    public void setIsDeleted(boolean is_deleted) {
        set_is_deleted(this.instance, is_deleted);
    }

    /**
     * The annotation limits v to the three originator codes for lint, and WeakerAccess is
     * suppressed so lint doesn't suggest narrowing this method's visibility.
     */
    @SuppressWarnings("WeakerAccess")
    public void setOriginatorType(@CruxBoltPowerZoneOriginatorType.CruxBoltPowerZoneOriginatorTypeEnum int v) {
        set_originator_type(this.instance, v);
    }

    public static native void destroy(long cfg);

    /**
     * No wrapper method calls clone; the handle it returns stays unwrapped until passed to
     * createWrapperFromOwnedInstance.
     */
    public static native long clone(long obj);

    public static native long create(String token, int ftp_or_cp, int zone_count, int fitness_app_id, long abs_time_ms, int originator, int scope_workout_type, boolean is_deleted, int scope_workout_type_group, int scope_workout_location_type);

    public static native long create_from_decoder(long d);

    public static native String clone_token(long cfg);

    public static native void encode(long cfg, long e);

    public static native int get_ceiling(long cfg, int zone);

    public static native int get_encode_len(long cfg);

    public static native int get_fitness_app_id(long cfg);

    public static native int get_ftp_or_cp(long cfg);

    public static native int get_originator_type(long cfg);

    public static native int get_scope_workout_location_type(long cfg);

    public static native int get_scope_workout_type(long cfg);

    public static native int get_scope_workout_type_group(long cfg);

    public static native String get_token(long cfg);

    public static native long get_update_abs_time_ms(long cfg);

    public static native int get_zone_count(long cfg);

    public static native boolean is_deleted(long cfg);

    public static native void set_ceiling(long cfg, int zone, int watts);

    public static native void set_fitness_app_id(long cfg, int v);

    public static native void set_is_deleted(long cfg, boolean is_deleted);

    /**
     * Takes a plain int with no annotation, so lint checks originator codes only through
     * setOriginatorType.
     */
    public static native void set_originator_type(long cfg, int v);

    /**
     * Originator types
     */
    public static class CruxBoltPowerZoneOriginatorType {
        // Created on the device
        public static final int CUSTOM = 0;
        // Received from an external source
        public static final int EXTERNAL = 1;
        // Unknown
        public static final int UNKNOWN = 255;

        /**
         * CUSTOM 0, EXTERNAL 1 and UNKNOWN 255 are the only values lint accepts where this
         * annotation appears, on getOriginatorType's result and setOriginatorType's argument;
         * createWrapper's originator parameter carries no annotation.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(
            value = {
                CruxBoltPowerZoneOriginatorType.CUSTOM,
                CruxBoltPowerZoneOriginatorType.EXTERNAL,
                CruxBoltPowerZoneOriginatorType.UNKNOWN
            }
        )
        public @interface CruxBoltPowerZoneOriginatorTypeEnum {}
    }
}
