/*
 * Wraps a native remote-sensor object held as a long handle, owned or borrowed as in the manager
 * wrapper, with finalize destroying only owned handles. Besides its own readings (product type,
 * connection state, battery, RSSI, versions, serial number), the object is given further remote
 * sensors through add, remove, count and three find calls that return raw handles. Several getters
 * take an index and sit beside count getters for ANT connections, BTLE connections and sensor ids.
 * Every result comes straight from native code, with no caching in Java.
 */
package com.ralrevio.cruxjni.crux.sensor;

import androidx.annotation.Keep;

@Keep
public class CruxSensorRemoteSensor {

    // _ CruxSensorRemoteSensor.hpp instance _________________________________________________________________________________

    public long getBorrowedInstance() {
        // The handle is lent, not transferred. When this wrapper owns it, the handle lives only as
        // long as the wrapper stays reachable.
        return instance;
    }

    private final long          instance;
    /**
     * Decides whether finalize destroys the handle.
     */
    private final boolean       instance_is_owned;

    @Keep
    private CruxSensorRemoteSensor(long _instance, boolean _instance_is_owned) {
        instance = _instance;
        instance_is_owned = _instance_is_owned;
    }

    /**
     * Each owned handle should be adopted once, because each owning wrapper destroys it when
     * finalized.
     */
    public static CruxSensorRemoteSensor createWrapperFromOwnedInstance(long my_instance) {
        return new CruxSensorRemoteSensor(my_instance, true);
    }

    /**
     * Never destroys the handle, so it is usable only while the real owner keeps the native object
     * alive.
     */
    public static CruxSensorRemoteSensor createWrapperFromBorrowedInstance(long my_instance) {
        return new CruxSensorRemoteSensor(my_instance, false);
    }

    public static CruxSensorRemoteSensor createWrapper(int product_type, long network_type) { 
        long _my_instance = create(product_type, network_type);
        return new CruxSensorRemoteSensor(_my_instance, true);
    }

    // _ CruxSensorRemoteSensor.hpp finalize _________________________________________________________________________________

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            // Borrowed handles are skipped, leaving their release to the owner.
            destroy(instance);
        }
    }

    // _ CruxSensorRemoteSensor.hpp natives __________________________________________________________________________________

    public static native long create(int product_type, long network_type);
    public static native void destroy(long my_instance);

    // _ CruxSensorRemoteSensor.hpp Method java wrapper natives _____________________________________________________________________

    public static native void add_remote_sensor(long my_instance, long remote_sensor);
    /**
     * clone and clone_wftnp_status each return a raw handle that this class does not track;
     * wrapping it as owned is what lets a finalizer release it.
     */
    public static native long clone(long my_instance);
    public static native long clone_wftnp_status(long my_instance);
    /**
     * The three find methods return a handle rather than a wrapper. What a lookup with no match
     * returns is decided natively.
     */
    public static native long find_remote_sensor_by_id(long my_instance, int sensor_type, int network_type);
    public static native long find_remote_sensor_by_remote_id(long my_instance, long remote_id);
    public static native long find_remote_sensor_by_sensor_status(long my_instance, long sensor_status);
    public static native int get_ant_connection_count(long my_instance);
    public static native int get_ant_device_number(long my_instance);
    /**
     * The indexed getters apply no bound to index in Java, so an out-of-range value reaches native
     * code unchanged.
     */
    public static native int get_ant_device_num(long my_instance, int index);
    public static native int get_ant_device_type(long my_instance, int index);
    public static native int get_ant_network_type(long my_instance, int index);
    public static native int get_ant_plus_device_type(long my_instance, int index);
    public static native int get_ant_sensor_type(long my_instance, int index);
    public static native int get_battery_percent(long my_instance);
    /**
     * Strings are produced by native code, and the Java side adds no null substitution, unlike the
     * toString helpers in the type classes.
     */
    public static native String get_btle_advertising_name(long my_instance, int index);
    public static native int get_btle_connection_count(long my_instance);
    public static native int get_connection_state(long my_instance);
    public static native String get_firmware_version(long my_instance);
    public static native int get_fwu_last_result(long my_instance);
    public static native int get_fwu_state(long my_instance);
    public static native String get_hardware_version(long my_instance);
    public static native int get_product_type(long my_instance);
    public static native int get_remote_only_sensor_id(long my_instance);
    public static native int get_remote_sensor_count(long my_instance);
    public static native long get_remote_sensor_id(long my_instance);
    public static native int get_rssi(long my_instance);
    public static native int get_sensor_id(long my_instance, int index);
    public static native int get_sensor_ids_count(long my_instance);
    public static native long get_sensor_status(long my_instance);
    public static native String get_serial_number(long my_instance);
    public static native boolean is_available(long my_instance);
    public static native boolean is_battery_charging(long my_instance);
    public static native boolean is_paired(long my_instance);
    public static native boolean matches(long my_instance, long rhs);    // Determine if one sensor is or represents the SAME sensor as another.
    /**
     * remote_sensor and rhs are raw handles, so a handle taken from an owning wrapper needs that
     * wrapper kept reachable for the call.
     */
    public static native boolean remove_remote_sensor(long my_instance, long remote_sensor);
    public static native boolean update(long my_instance, long rhs);

    // _ CruxSensorRemoteSensor.hpp Method forwarders _______________________________________________________________________________

    public void addRemoteSensor(long remote_sensor) { add_remote_sensor(instance, remote_sensor); }
    /**
     * The trailing underscore avoids clashing with Object.clone(), which a method returning long
     * cannot override.
     */
    public long clone_() { return clone(instance); }
    public long cloneWftnpStatus() { return clone_wftnp_status(instance); }
    public long findRemoteSensorById(int sensor_type, int network_type) { return find_remote_sensor_by_id(instance, sensor_type, network_type); }
    public long findRemoteSensorByRemoteId(long remote_id) { return find_remote_sensor_by_remote_id(instance, remote_id); }
    public long findRemoteSensorBySensorStatus(long sensor_status) { return find_remote_sensor_by_sensor_status(instance, sensor_status); }
    public int getAntConnectionCount() { return get_ant_connection_count(instance); }
    public int getAntDeviceNumber() { return get_ant_device_number(instance); }
    public int getAntDeviceNum(int index) { return get_ant_device_num(instance, index); }
    public int getAntDeviceType(int index) { return get_ant_device_type(instance, index); }
    public int getAntNetworkType(int index) { return get_ant_network_type(instance, index); }
    public int getAntPlusDeviceType(int index) { return get_ant_plus_device_type(instance, index); }
    public int getAntSensorType(int index) { return get_ant_sensor_type(instance, index); }
    public int getBatteryPercent() { return get_battery_percent(instance); }
    public String getBtleAdvertisingName(int index) { return get_btle_advertising_name(instance, index); }
    public int getBtleConnectionCount() { return get_btle_connection_count(instance); }
    public int getConnectionState() { return get_connection_state(instance); }
    public String getFirmwareVersion() { return get_firmware_version(instance); }
    public int getFwuLastResult() { return get_fwu_last_result(instance); }
    public int getFwuState() { return get_fwu_state(instance); }
    public String getHardwareVersion() { return get_hardware_version(instance); }
    public int getProductType() { return get_product_type(instance); }
    public int getRemoteOnlySensorId() { return get_remote_only_sensor_id(instance); }
    public int getRemoteSensorCount() { return get_remote_sensor_count(instance); }
    public long getRemoteSensorId() { return get_remote_sensor_id(instance); }
    public int getRssi() { return get_rssi(instance); }
    public int getSensorId(int index) { return get_sensor_id(instance, index); }
    public int getSensorIdsCount() { return get_sensor_ids_count(instance); }
    /**
     * Returns a raw handle, not a wrapper; ownership is not recorded here.
     */
    public long getSensorStatus() { return get_sensor_status(instance); }
    public String getSerialNumber() { return get_serial_number(instance); }
    public boolean isAvailable() { return is_available(instance); }
    public boolean isBatteryCharging() { return is_battery_charging(instance); }
    public boolean isPaired() { return is_paired(instance); }
    /**
     * matches and update resolve to the static natives of the same name, because the handle is
     * passed as an extra leading long.
     */
    public boolean matches(long rhs) { return matches(instance, rhs); }
    public boolean removeRemoteSensor(long remote_sensor) { return remove_remote_sensor(instance, remote_sensor); }
    public boolean update(long rhs) { return update(instance, rhs); }

}
