/*
 * Wraps a native adapter that is built from a preferences handle plus product, version, folder,
 * device label, serial, hardware and network details, and from which a track configuration handle
 * can be read. Setters push time, UTC offset, hardware, serial, network, feature and folder
 * settings to the native side, and the on…Changed calls forward change notices. Every call passes
 * the stored handle to a public static native function. Cleanup follows the same owned or borrowed
 * flag as the other wrappers in this package.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Provides mobile CruxBoltPrefs support for a CruxBoltTrackCfg
 */
public class CruxBoltPrefsTrackCfgAdapter {

    /**
     * flag = true lets lint accept these values combined with bitwise OR; 00 and 01 are octal
     * literals, equal to 0 and 1.
     */
    public static class CruxBoltPrefsTrackCfgAdapterFeatures {
        public static final int TRACK_RUN_DDP               = 00;

        public static final int EXTERNAL_SENSOR_FEED_DDP_PMS_AT    = 01;

        @IntDef(flag = true, value = {TRACK_RUN_DDP, EXTERNAL_SENSOR_FEED_DDP_PMS_AT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPrefsTrackCfgAdapterFeaturesEnum {}
    }


    /**
     * Native adapter address and whether finalize must destroy it; both are fixed at construction.
     */
    private final long     instance;
    private final boolean  instance_is_owned;

    /**
     * Returns the handle while this wrapper keeps ownership, so for an owned adapter it stays
     * valid only while this wrapper is reachable.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltPrefsTrackCfgAdapter(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltPrefsTrackCfgAdapter createWrapperFromOwnedInstance(long instanceOwned) {
        return new CruxBoltPrefsTrackCfgAdapter(instanceOwned,true);
    }

    public static CruxBoltPrefsTrackCfgAdapter createWrapperFromBorrowedInstance(long instanceBorrowed) {
        return new CruxBoltPrefsTrackCfgAdapter(instanceBorrowed,false);
    }

    /**
     * prefs_instance is a raw long, so the adapter holds no Java reference to whatever wrapper
     * owns that handle; that owner must stay reachable while this adapter is used. The new native
     * adapter is owned and freed on finalization.
     */
    public static CruxBoltPrefsTrackCfgAdapter createWrapper(long prefs_instance, String product_name, String product_version, String user_folder, String ant_label, String ant_serial, int  hw_version_code, int enabled_network_types) {
        return new CruxBoltPrefsTrackCfgAdapter(CruxBoltPrefsTrackCfgAdapter.create(prefs_instance, product_name, product_version, user_folder, ant_label, ant_serial, hw_version_code, enabled_network_types),true);
    }
    /**
     * Destroys the native adapter only when owned, at whatever time the collector finalizes this
     * wrapper.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            CruxBoltPrefsTrackCfgAdapter.destroy(instance);
        }
    }


    public void setAbsTimeMs(long abs_time_ms) {
        set_abs_time_ms(instance, abs_time_ms);
    }

    /**
     * The offset is taken in seconds as a long and sent in its own call, separate from the
     * absolute time in ms set above.
     */
    public void setOffsetFromUtcSec(long offset_from_utc_sec) {
        set_offset_from_utc_sec(instance, offset_from_utc_sec);
    }

    public void setHwVersionCode(int hw_version_code) {
        set_hw_version_code(instance, hw_version_code);
    }

    public void setSerialNumber(String ant_serial) {
        set_serial_number(instance, ant_serial);
    }

    // Call this when user profile changes in prefs
    public void onUserCfgChanged(int cfg_profile) {
        on_user_cfg_changed(instance, cfg_profile);
    }

    // Call this when app cfg changes in prefs
    public void onAppCfgChanged(int app_type, int app_pref_id) {
        on_app_cfg_changed(instance, app_type, app_pref_id);
    }

    // Call this when sensor cfg changes in prefs
    public void onSensorCfgChanged(int sensor_type, int sensor_device_id) {
        on_sensor_cfg_changed(instance, sensor_type, sensor_device_id);
    }

    public void setEnabledNetworkTypes(int enabled_networks) {
        set_enabled_network_types(instance, enabled_networks);
    }

    /**
     * Sets one feature per call; the flag-style annotation is checked only by lint, and the int
     * goes to the native side unchanged.
     */
    public void setFeature(@CruxBoltPrefsTrackCfgAdapterFeatures.CruxBoltPrefsTrackCfgAdapterFeaturesEnum int feature, boolean enabled) {
        set_feature(instance, feature, enabled);
    }

    /**
     * All folders travel as one String; any splitting of that value happens on the native side.
     */
    public void set247Folders(String folders) {
        set_247_folders(instance, folders);
    }

    /**
     * Returns the track configuration as a raw long; no Java wrapper is built around it.
     */
    public long getTrackCfg() {
        return get_track_cfg(instance);
    }

    public boolean featureIsEnabled(@CruxBoltPrefsTrackCfgAdapterFeatures.CruxBoltPrefsTrackCfgAdapterFeaturesEnum int feature) {
        return feature_is_enabled(instance, feature);
    }


    /**
     * create takes the same eight arguments as createWrapper, in the same order.
     */
    public static native long             create                          (long prefs_instance, String product_name, String product_version, String user_folder, String ant_label, String ant_serial, int  hw_version_code, int enabled_network_types);
    public static native void             destroy                         (long instance);

    public static native void             set_abs_time_ms                 (long instance, long abs_time_ms);
    public static native void             set_offset_from_utc_sec         (long instance, long offset_from_utc_sec);

    public static native void             set_hw_version_code             (long instance, int  hw_version_code);
    public static native void             set_serial_number               (long instance, String ant_serial);

    public static native void             on_user_cfg_changed             (long instance, int cfg_profile);
    public static native void             on_app_cfg_changed              (long instance, int app_type, int app_pref_id);
    public static native void             on_sensor_cfg_changed           (long instance, int sensor_type, int sensor_device_id);

    public static native void             set_enabled_network_types       (long instance, int enabled_networks);
    public static native void             set_feature                     (long instance, @CruxBoltPrefsTrackCfgAdapterFeatures.CruxBoltPrefsTrackCfgAdapterFeaturesEnum int feature, boolean enabled);
    public static native void             set_247_folders                 (long instance, String folders);

    public static native boolean          feature_is_enabled              (long instance, @CruxBoltPrefsTrackCfgAdapterFeatures.CruxBoltPrefsTrackCfgAdapterFeaturesEnum int feature);
    public static native long             get_track_cfg                   (long instance);
}
