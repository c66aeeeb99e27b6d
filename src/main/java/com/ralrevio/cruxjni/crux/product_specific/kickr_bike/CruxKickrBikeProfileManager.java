/*
 * Wraps a native collection of kickr bike profile configurations, plus one selected id, behind a
 * long handle. Profiles go in and come out as raw handles: addProfileCfg takes one, and
 * cloneProfileCfg and cloneProfileCfgAt return one, looked up by id or by index. The whole
 * collection can be filled from a decoder or a file path and written to an encoder or a file path,
 * and each of these steps returns a native boolean. The handle is destroyed on finalize only when
 * the wrapper owns it.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import androidx.annotation.Nullable;

public class CruxKickrBikeProfileManager {

    private final boolean instance_is_owned;
    private final long instance;

    public long getBorrowedInstance() {
        return instance;
    }

    private CruxKickrBikeProfileManager(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxKickrBikeProfileManager createWrapperFromOwnedInstance(long instance) {
        return new CruxKickrBikeProfileManager(instance, true);
    }

    public static CruxKickrBikeProfileManager createWrapperFromBorrowedInstance(long instance) {
        return new CruxKickrBikeProfileManager(instance, false);
    }

    public static CruxKickrBikeProfileManager createWrapper() {
        long new_instance = create();
        CruxKickrBikeProfileManager wrapper = new CruxKickrBikeProfileManager(new_instance, true);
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
     * Takes a raw profile handle, for example from CruxKickrBikeProfileCfg.getBorrowedInstance(),
     * and returns the boolean from native as is.
     */
    public boolean addProfileCfg(long profile_cfg) {
        return add_profile_cfg(instance, profile_cfg);
    }

    /**
     * Returns a raw handle that no wrapper owns yet;
     * CruxKickrBikeProfileCfg.createWrapperFromOwnedInstance ties its destroy to finalize.
     */
    public long cloneProfileCfg(@Nullable String profile_cfg_id) {
        return clone_profile_cfg(instance, profile_cfg_id);
    }

    /**
     * Does the same job as cloneProfileCfg but looks the profile up by index; getProfileCfgCount
     * gives the count to loop against.
     */
    public long cloneProfileCfgAt(int profile_cfg_index) {
        return clone_profile_cfg_at(instance, profile_cfg_index);
    }

    @Nullable
    public String cloneSelectedProfileCfgId() {
        return clone_selected_profile_cfg_id(instance);
    }

    /**
     * The single objects build a new instance from a decoder, but this fills the existing native
     * instance and reports whether it succeeded.
     */
    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    public boolean encode(long encoder) {
        return encode(instance, encoder);
    }

    public int getProfileCfgCount() {
        return get_profile_cfg_count(instance);
    }

    public int getProfileCfgIndex(@Nullable String profile_cfg_id) {
        return get_profile_cfg_index(instance, profile_cfg_id);
    }

    /**
     * load and save take a file path, which the annotation allows to be null, and return the
     * native success flag.
     */
    public boolean load(@Nullable String filepath) {
        return load(instance, filepath);
    }

    public boolean removeProfileCfg(@Nullable String profile_cfg_id) {
        return remove_profile_cfg(instance, profile_cfg_id);
    }

    public boolean removeProfileCfgAt(int profile_cfg_index) {
        return remove_profile_cfg_at(instance, profile_cfg_index);
    }

    public boolean save(@Nullable String filepath) {
        return save(instance, filepath);
    }

    /**
     * The boolean tells whether native accepted the id; cloneSelectedProfileCfgId reads it back as
     * a Java string.
     */
    public boolean setSelectedProfileCfgId(@Nullable String profile_cfg_id) {
        return set_selected_profile_cfg_id(instance, profile_cfg_id);
    }

    // ==============================================================================================
    // NATIVE
    // ==============================================================================================

    public static native long create();

    public static native boolean save(long instance, @Nullable String filepath);

    public static native boolean remove_profile_cfg(long instance, @Nullable String profile_cfg_id);

    public static native boolean load(long instance, @Nullable String filepath);

    public static native int get_profile_cfg_index(long instance, @Nullable String profile_cfg_id);

    public static native int get_profile_cfg_count(long instance);

    public static native boolean set_selected_profile_cfg_id(long instance, @Nullable String profile_cfg_id);

    public static native String clone_selected_profile_cfg_id(long instance);

    public static native boolean add_profile_cfg(long instance, long profile_cfg);

    public static native long clone_profile_cfg(long instance, @Nullable String profile_cfg_id);

    public static native void destroy(long instance);

    public static native boolean encode(long instance, long encoder);

    public static native boolean decode(long instance, long decoder);

    public static native boolean remove_profile_cfg_at(long instance, int profile_cfg_index);

    public static native long clone_profile_cfg_at(long instance, int profile_cfg_index);

}
