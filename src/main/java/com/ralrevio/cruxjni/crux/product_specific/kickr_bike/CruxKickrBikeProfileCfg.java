/*
 * Wraps a native kickr bike profile configuration behind a long handle. The configuration holds an
 * id, short and long names, a brake location, a shifting type, front and rear gear settings and a
 * dimensions object, each read or written by passing the handle to a static native function.
 * Nested objects cross as raw long handles rather than wrappers: clone methods return handles, and
 * set methods take them, for instance from CruxKickrBikeDimensions.getBorrowedInstance. It uses
 * the same owned or borrowed flag as the other wrappers, and finalize calls destroy only when the
 * wrapper owns the handle.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CruxKickrBikeProfileCfg {

    private final boolean instance_is_owned;
    private final long instance;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxKickrBikeProfileCfg(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxKickrBikeProfileCfg createWrapperFromOwnedInstance(long instance) {
        return new CruxKickrBikeProfileCfg(instance, true);
    }

    public static CruxKickrBikeProfileCfg createWrapperFromBorrowedInstance(long instance) {
        return new CruxKickrBikeProfileCfg(instance, false);
    }

    /**
     * The id may be null, as its annotation allows, and is passed to create as given.
     */
    public static CruxKickrBikeProfileCfg createWrapper(@Nullable String profile_cfg_id) {
        long new_instance = create(profile_cfg_id);
        CruxKickrBikeProfileCfg wrapper = new CruxKickrBikeProfileCfg(new_instance, true);
        return wrapper;
    }

    public static CruxKickrBikeProfileCfg createWrapperFromDecoder(long decoder) {
        long new_instance = create_from_decoder(decoder);
        CruxKickrBikeProfileCfg wrapper = new CruxKickrBikeProfileCfg(new_instance, true);
        return wrapper;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Returns a raw handle rather than a CruxKickrBikeDimensions; wrapping it with
     * createWrapperFromOwnedInstance makes that wrapper's finalize destroy it, as
     * CruxKickrBikeDimensionsCalculator.getDimensions does with its own clone.
     */
    public long cloneDimensions() {
        return clone_dimensions(instance);
    }

    public long cloneGearCfgFront() {
        return clone_gear_cfg_front(instance);
    }

    public long cloneGearCfgRear() {
        return clone_gear_cfg_rear(instance);
    }

    /**
     * Names come back as Java strings, so nothing needs freeing here; the annotation allows null.
     */
    @Nullable
    public String cloneNameLong() {
        return clone_name_long(instance);
    }

    @Nullable
    public String cloneNameShort() {
        return clone_name_short(instance);
    }

    public String cloneProfileCfgId() {
        return clone_profile_cfg_id(instance);
    }

    public boolean encode(long encoder) {
        return encode(instance, encoder);
    }

    public int getBrakeLocation() {
        return get_brake_location(instance);
    }

    /**
     * Declared non-null, while cloneProfileCfgId carries no annotation; both return a Java string
     * from native.
     */
    @NonNull
    public String getProfileCfgId() {
        return get_profile_cfg_id(instance);
    }

    @CruxKickrBikeShiftingCfgType.CruxKickrBikeShiftingCfgTypeEnum
    public int getShiftingCfgType() {
        return get_shifting_cfg_type(instance);
    }

    /**
     * The only setter here that returns a result, which is the native success flag, unchanged.
     */
    public boolean setBrakeLocation(int brake_location) {
        return set_brake_location(instance, brake_location);
    }

    /**
     * Takes a raw dimensions handle, such as CruxKickrBikeDimensions.getBorrowedInstance(); a
     * wrapper that owns that handle still destroys it when it is finalized.
     */
    public void setDimensions(long cfg_dimensions) {
        set_dimensions(instance, cfg_dimensions);
    }

    public void setGearCfgFront(long gear_cfg_front) {
        set_gear_cfg_front(instance, gear_cfg_front);
    }

    public void setGearCfgRear(long gear_cfg_rear) {
        set_gear_cfg_rear(instance, gear_cfg_rear);
    }

    public void setNameLong(@Nullable String name_long) {
        set_name_long(instance, name_long);
    }

    public void setNameShort(@Nullable String name_short) {
        set_name_short(instance, name_short);
    }

    /**
     * The annotation only hints at the allowed ints; no check is made before the native call.
     */
    public void setShiftingCfgType(
            @CruxKickrBikeShiftingCfgType.CruxKickrBikeShiftingCfgTypeEnum
            int shifting_cfg_type) {
        set_shifting_cfg_type(instance, shifting_cfg_type);
    }

    // ==============================================================================================
    // NATIVE
    // ==============================================================================================

    public static native long clone(long instance);

    /**
     * Every native function except create and create_from_decoder takes the profile handle first;
     * those two return a new handle.
     */
    public static native boolean set_brake_location(long instance, int brake_location);

    public static native int get_brake_location(long instance);

    public static native String clone_profile_cfg_id(long instance);

    public static native String clone_name_long(long instance);

    public static native long clone_gear_cfg_front(long instance);

    public static native long clone_gear_cfg_rear(long instance);

    public static native long clone_dimensions(long instance);

    public static native void set_shifting_cfg_type(long instance,
                                                    @CruxKickrBikeShiftingCfgType.CruxKickrBikeShiftingCfgTypeEnum int shifting_cfg_type);

    public static native int get_shifting_cfg_type(long instance); // @CruxKickrBikeShiftingCfgType.CruxKickrBikeShiftingCfgTypeEnum

    public static native void set_name_short(long instance, @Nullable String name_short);

    public static native void set_dimensions(long instance, long cfg_dimensions);

    public static native void set_gear_cfg_rear(long instance, long gear_cfg_rear);

    public static native void set_gear_cfg_front(long instance, long gear_cfg_front);

    public static native void set_name_long(long instance, @Nullable String name_long);

    public static native String clone_name_short(long instance);

    public static native String get_profile_cfg_id(long instance);

    public static native long create(@Nullable String profile_cfg_id);

    public static native long create_from_decoder(long decoder);

    public static native boolean encode(long instance, long encoder);

    public static native void destroy(long instance);
}
