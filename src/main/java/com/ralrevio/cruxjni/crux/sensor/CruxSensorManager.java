/*
 * Wraps one native sensor-manager object, held as a long handle, for use from Java. Each wrapper
 * comes from a static factory. Two factories adopt an existing handle as owned or borrowed, and
 * two call a native constructor (create or create_v2) and own the result. Every instance method
 * passes the stored handle as the first argument to a static native method and returns that
 * method's result unchanged. When an owning wrapper is finalized, finalize calls destroy on the
 * handle. Borrowed handles are left to their owner.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class CruxSensorManager {

    // _ CruxSensorManagerWrapper.hpp instance _________________________________________________________________________________

    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Set once at construction and read by finalize and by every forwarder.
     */
    private final long          instance;
    /**
     * True when finalize must destroy the handle; false for handles whose lifetime is managed
     * elsewhere.
     */
    private final boolean       instance_is_owned;

    @Keep
    private CruxSensorManager(long _instance, boolean _instance_is_owned) {
        instance = _instance;
        instance_is_owned = _instance_is_owned;
    }

    /**
     * Adopts a handle the caller already owns. Wrap a given handle as owned only once, because
     * each owning wrapper calls destroy on it when finalized.
     */
    public static CruxSensorManager createWrapperFromOwnedInstance(long my_instance) {
        return new CruxSensorManager(my_instance, true);
    }

    /**
     * This wrapper never destroys the handle, and it can be used only while the real owner keeps
     * the native object alive.
     */
    public static CruxSensorManager createWrapperFromBorrowedInstance(long my_instance) {
        return new CruxSensorManager(my_instance, false);
    }

    /**
     * Builds a new native manager and owns it. datadir may be null, while the other three
     * arguments are handles passed through unchanged. Whatever create returns becomes the owned
     * handle.
     */
    public static CruxSensorManager createWrapper(long sensor_context, long preferred_sensor, @Nullable String datadir, long filename) { 
        long _my_instance = create(sensor_context, preferred_sensor, datadir, filename);
        return new CruxSensorManager(_my_instance, true);
    }

    /**
     * Alternative constructor taking sensor_config and root_dir handles in place of
     * preferred_sensor, datadir and filename. The result is owned in the same way.
     */
    public static CruxSensorManager createWrapperV2(long sensor_context, long sensor_config, long root_dir) { 
        long _my_instance = create_v2(sensor_context, sensor_config, root_dir);
        return new CruxSensorManager(_my_instance, true);
    }

    // _ CruxSensorManagerWrapper.hpp finalize _________________________________________________________________________________

    @Override
    protected void finalize() throws Throwable {
        // Object.finalize runs first; the native object is then released only if this wrapper
        // created or adopted it.
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    // _ CruxSensorManagerWrapper.hpp natives __________________________________________________________________________________

    public static native long create(long sensor_context, long preferred_sensor, @Nullable String datadir, long filename);
    public static native long create_v2(long sensor_context, long sensor_config, long root_dir);
    /**
     * In this class it is called only by finalize, and only for owned handles.
     */
    public static native void destroy(long my_instance);

    // _ CruxSensorManager.hpp Method java wrapper natives _____________________________________________________________________

    public static native boolean delayed_release(long my_instance, int network_type, @Nullable String sensor_tag, int delay_ms);
    public static native void deregister_discovery_client(long my_instance, String tag);
    public static native boolean disable_all_profiles(long my_instance);
    /**
     * get_sensor_at and get_sensor return raw handles, not wrappers. This class records no
     * ownership for them, so the caller must choose an owned or a borrowed wrapping according to
     * the native side's rules.
     */
    public static native long get_sensor_at(long my_instance, int index);
    public static native long get_sensor(long my_instance, int sensor_id);
    public static native int get_sensor_count(long my_instance);
    public static native void get_sensor_ids(long my_instance, long dst);
    public static native boolean is_discovering(long my_instance);
    public static native boolean is_discovering_ant(long my_instance);
    public static native boolean is_discovering_btle(long my_instance);
    public static native boolean is_discovering_network_type(long my_instance, int network_type);
    public static native boolean is_profile_enabled(long my_instance, int profile);
    public static native boolean is_sensor_paired_to_any_profile(long my_instance, int sensor_id);
    public static native boolean is_sensor_paired_to_profile(long my_instance, int profile, int sensor_id);
    public static native boolean load(long my_instance);
    public static native boolean pair(long my_instance, int profile, int sensor_id);
    public static native void poll(long my_instance, long time);
    /**
     * Takes three handles rather than wrappers. A handle taken from an owning wrapper's
     * getBorrowedInstance needs that wrapper to stay reachable for the whole call.
     */
    public static native int query_sensors(long my_instance, long query, long sensor_ids, long sensors);
    public static native boolean register_btle_characteristic_type(long my_instance, long uuid, long name, int type);
    public static native void register_discovery_client(long my_instance, long client, String name, boolean primary, boolean ctor, int network_type);
    public static native void register_discovery_client_v2(long my_instance, long client, String name, int network_type, int options);
    public static native boolean release(long my_instance, int network_type, String tag);
    public static native boolean release_all(long my_instance, String tag);
    public static native boolean request(long my_instance, int network_type, String tag);
    public static native boolean save(long my_instance);
    /**
     * The returned handle is not tracked here; only wrapping it as owned gets it released by a
     * finalizer.
     */
    public static native long sensor_status_create(long my_instance, int sensor_id);
    public static native boolean set_profile_enabled(long my_instance, int profile, boolean enabled, boolean force);
    public static native boolean unpair(long my_instance, int profile, int sensor_id);

    // _ CruxSensorManager.hpp Method forwarders _______________________________________________________________________________

    public boolean delayedRelease(int network_type, @Nullable String sensor_tag, int delay_ms) { return delayed_release(instance, network_type, sensor_tag, delay_ms); }
    public void deregisterDiscoveryClient(String tag) { deregister_discovery_client(instance, tag); }
    public boolean disableAllProfiles() { return disable_all_profiles(instance); }
    public long getSensorAt(int index) { return get_sensor_at(instance, index); }
    public long getSensor(int sensor_id) { return get_sensor(instance, sensor_id); }
    public int getSensorCount() { return get_sensor_count(instance); }
    public void getSensorIds(long dst) { get_sensor_ids(instance, dst); }
    public boolean isDiscovering() { return is_discovering(instance); }
    public boolean isDiscoveringAnt() { return is_discovering_ant(instance); }
    public boolean isDiscoveringBtle() { return is_discovering_btle(instance); }
    public boolean isDiscoveringNetworkType(int network_type) { return is_discovering_network_type(instance, network_type); }
    public boolean isProfileEnabled(int profile) { return is_profile_enabled(instance, profile); }
    public boolean isSensorPairedToAnyProfile(int sensor_id) { return is_sensor_paired_to_any_profile(instance, sensor_id); }
    public boolean isSensorPairedToProfile(int profile, int sensor_id) { return is_sensor_paired_to_profile(instance, profile, sensor_id); }
    /**
     * load() resolves to the static load(long) because the handle argument selects that overload.
     * pair, poll, release, request, save and unpair reuse their native names in the same way, told
     * apart only by the extra leading long.
     */
    public boolean load() { return load(instance); }
    public boolean pair(int profile, int sensor_id) { return pair(instance, profile, sensor_id); }
    public void poll(long time) { poll(instance, time); }
    public int querySensors(long query, long sensor_ids, long sensors) { return query_sensors(instance, query, sensor_ids, sensors); }
    public boolean registerBtleCharacteristicType(long uuid, long name, int type) { return register_btle_characteristic_type(instance, uuid, name, type); }
    public void registerDiscoveryClient(long client, String name, boolean primary, boolean ctor, int network_type) { register_discovery_client(instance, client, name, primary, ctor, network_type); }
    public void registerDiscoveryClientV2(long client, String name, int network_type, int options) { register_discovery_client_v2(instance, client, name, network_type, options); }
    /**
     * release and request take a network_type and a tag. releaseAll takes only a tag.
     * delayedRelease alone allows a null tag.
     */
    public boolean release(int network_type, String tag) { return release(instance, network_type, tag); }
    public boolean releaseAll(String tag) { return release_all(instance, tag); }
    public boolean request(int network_type, String tag) { return request(instance, network_type, tag); }
    public boolean save() { return save(instance); }
    public long sensorStatusCreate(int sensor_id) { return sensor_status_create(instance, sensor_id); }
    public boolean setProfileEnabled(int profile, boolean enabled, boolean force) { return set_profile_enabled(instance, profile, enabled, force); }
    public boolean unpair(int profile, int sensor_id) { return unpair(instance, profile, sensor_id); }
}
