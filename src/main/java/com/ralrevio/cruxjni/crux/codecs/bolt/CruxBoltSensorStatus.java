/*
 * Wraps a native sensor status object through a long handle and exposes its connection lists,
 * device identity fields, battery, signal and firmware-update values. Each method passes
 * this.instance and its arguments to a static native method, so the native object holds all state.
 * Lists are read by pairing a count getter with an index getter, for example
 * getAntConnectionCount() with getAntDeviceNum(i), getBtleConnectionCount() with
 * getBtleAdvertisingName(i), and getSensorIdsCount() with getSensorId(i). There is no decoder
 * factory, so filling one from a decoder takes createWrapper() followed by decode().
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltSensorStatus {
    private final long instance;
    /**
     * Checked by finalize(), and only owned handles are destroyed.
     */
    private final boolean instance_is_owned;

    /**
     * Returns the handle while ownership stays here; if an owned wrapper is collected early, it
     * destroys a handle still in use elsewhere.
     */
    public long getBorrowedInstance() {
        return this.instance;
    }

    private CruxBoltSensorStatus(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Two owned wrappers over one handle would each call destroy(), so extra views should be
     * borrowed.
     */
    static public CruxBoltSensorStatus createWrapperFromOwnedInstance(final long instance) {
        return new CruxBoltSensorStatus(instance, true);
    }

    static public CruxBoltSensorStatus createWrapperFromBorrowedInstance(final long instance) {
        return new CruxBoltSensorStatus(instance, false);
    }

    /**
     * The only factory that creates a native object, and it takes no arguments, so all initial
     * values come from native create().
     */
    static public CruxBoltSensorStatus createWrapper() {
        final long instance = create();
        return new CruxBoltSensorStatus(instance, true);
    }

    /**
     * Runs once per object when the collector decides, so an owned native object lives until then.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    /**
     * Returns the native boolean result unchanged. This form takes a device number, device type
     * and network type, while addAntConnectionV2 takes a sensor type and a device id.
     */
    public boolean addAntConnection(final int device_number, final int device_type, final int network_type) {
        return add_ant_connection(this.instance, device_number, device_type, network_type);
    }

    public boolean addAntConnectionV2(final int sensorType, final int antDeviceId) {
        return add_ant_connection_v2(this.instance, sensorType, antDeviceId);
    }

    /**
     * The address array and services string go to native as given, with no length or format check
     * in Java.
     */
    public boolean addBtleConnection(final byte[] address, final String available_services) {
        return add_btle_connection(this.instance, address, available_services);
    }

    /**
     * Carries a trailing underscore because an instance method clone() returning long would clash
     * with Object.clone(). It returns the raw long from the static clone, not a wrapper, so the
     * caller decides how to wrap it.
     */
    public long clone_() {
        return clone(this.instance);
    }

    /**
     * Returns a raw long, and setWftnpStatus takes a long in the same form, so the value can be
     * passed between status objects.
     */
    public long cloneWftnpStatus() {
        return clone_wftnp_status(this.instance);
    }

    public boolean decode(final long decoder) {
        return decode(this.instance, decoder);
    }

    public boolean encode(final long encoder) {
        return encode(this.instance, encoder);
    }

    public int getAntConnectionCount() {
        return get_ant_connection_count(this.instance);
    }

    /**
     * connection is an index passed to native unchanged, and the Java side does not compare it
     * with getAntConnectionCount().
     */
    public int getAntDeviceNum(final int connection) {
        return get_ant_device_num(this.instance, connection);
    }

    public int getAntDeviceType(final int connection) {
        return get_ant_device_type(this.instance, connection);
    }

    public int getAntNetworkType(final int connection) {
        return get_ant_network_type(this.instance, connection);
    }

    /**
     * Takes an index rather than a connection, and the Java side checks it against no count.
     */
    public int getAntPlusDeviceType(final int index) { return get_ant_plus_device_type(this.instance, index); }

    public int getAntSensorType(final int index) { return get_ant_sensor_type(this.instance, index); }

    public int getBatteryPercent() {
        return get_battery_percent(this.instance);
    }

    /**
     * Returns a Java String that native builds for the given connection index.
     */
    public String getBtleAdvertisingName(final int connection) {
        return get_btle_advertising_name(this.instance, connection);
    }

    public int getBtleConnectionCount() {
        return get_btle_connection_count(this.instance);
    }

    /**
     * The state is a plain int, and this class defines no constants for its values.
     */
    public int getConnectionState() {
        return get_connection_state(this.instance);
    }

    public String getFirmwareVersion() {
        return get_firmware_version(this.instance);
    }

    public int getFwuLastResult() {
        return get_fwu_last_result(this.instance);
    }

    public int getFwuState() {
        return get_fwu_state(this.instance);
    }

    public String getHardwareVersion() {
        return get_hardware_version(this.instance);
    }
    
    public int getProductType() { return get_product_type(this.instance); }

    public int getRssi() {
        return get_rssi(this.instance);
    }

    public int getSensorId(int index) { return get_sensor_id(this.instance, index); }

    public int getSensorIdsCount() { return get_sensor_ids_count(this.instance); }

    public String getSerialNumber() {
        return get_serial_number(this.instance);
    }

    /**
     * Adds one id and returns the native boolean result; Java keeps no copy, so
     * getSensorIdsCount() reflects what native stored.
     */
    public boolean insertSensorId(final int sensor_id) { return insert_sensor_id(this.instance, sensor_id); }

    public boolean isAvailable() {
        return is_available(this.instance);
    }

    public boolean isBatteryCharging() {
        return is_battery_charging(this.instance);
    }

    public boolean isPaired() {
        return is_paired(this.instance);
    }

    /**
     * Setters write through to native at once, so a later encode() sees the new values with no
     * extra step.
     */
    public void setAvailable(final boolean val) {
        set_available(this.instance, val);
    }

    public void setBatteryCharging(final boolean val) {
        set_battery_charging(this.instance, val);
    }

    public void setBatteryPercent(final int val) {
        set_battery_percent(this.instance, val);
    }

    public void setConnectionState(final int value) {
        set_connection_state(this.instance, value);
    }

    public void setFirmwareVersion(final String val) {
        set_firmware_version(this.instance, val);
    }

    public void setFwuLastResult(final int val) {
        set_fwu_last_result(this.instance, val);
    }

    public void setFwuState(final int val) {
        set_fwu_state(this.instance, val);
    }

    public void setHardwareVersion(final String val) {
        set_hardware_version(this.instance, val);
    }

    public void setPaired(final boolean val) {
        set_paired(this.instance, val);
    }

    public void setProductType(final int val) {
        set_product_type(this.instance, val);
    }

    public void setRssi(final int val) {
        set_rssi(this.instance, val);
    }

    public void setSerialNumber(final String val) {
        set_serial_number(this.instance, val);
    }

    /**
     * Hands a raw long to native, and this wrapper records no ownership for that value.
     */
    public void setWftnpStatus(final long status) {
        set_wftnp_status(this.instance, status);
    }

    /**
     * The static natives accept any handle and skip the ownership flag when called directly.
     */
    static public native boolean add_ant_connection(long instance, int device_number, int device_type, int network_type);

    static public native boolean add_ant_connection_v2(long instance, int sensorType, int antDeviceId);

    static public native boolean add_btle_connection(long instance, byte[] address, String available_services);

    static public native long clone(long instance);

    static public native long clone_wftnp_status(long instance);

    static public native long create();

    static public native boolean decode(long instance, long decoder);

    static public native void destroy(long instance);

    static public native boolean encode(long instance, long encoder);

    static public native int get_ant_connection_count(long instance);

    static public native int get_ant_device_num(long instance, int connection);

    static public native int get_ant_device_type(long instance, int connection);

    static public native int get_ant_network_type(long instance, int connection);

    static public native int get_ant_plus_device_type(long instance, int index);

    static public native int get_ant_sensor_type(long instance, int index);

    static public native int get_battery_percent(long instance);

    static public native String get_btle_advertising_name(long instance, int connection);

    static public native int get_btle_connection_count(long instance);

    static public native int get_connection_state(long instance);

    static public native String get_firmware_version(long instance);

    static public native int get_fwu_last_result(long instance);

    static public native int get_fwu_state(long instance);

    static public native String get_hardware_version(long instance);

    static public native int get_product_type(long instance);

    static public native int get_rssi(long instance);

    static public native int get_sensor_id(long instance, int index);

    static public native int get_sensor_ids_count(long instance);

    static public native String get_serial_number(long instance);

    /**
     * Unlike the others, its parameters are declared final, which changes nothing for callers.
     */
    static public native boolean insert_sensor_id(final long instance, final int sensor_id);

    static public native boolean is_available(long instance);

    static public native boolean is_battery_charging(long instance);

    static public native boolean is_paired(long instance);

    static public native void set_available(long instance, boolean val);

    static public native void set_battery_charging(long instance, boolean val);

    static public native void set_battery_percent(long instance, int val);

    static public native void set_connection_state(long instance, int value);

    static public native void set_firmware_version(long instance, String val);

    static public native void set_fwu_last_result(long instance, int val);

    static public native void set_fwu_state(long instance, int val);

    static public native void set_hardware_version(long instance, String val);

    static public native void set_paired(long instance, boolean val);

    static public native void set_product_type(long instance, int product_type);

    static public native void set_rssi(long instance, int val);

    static public native void set_serial_number(long instance, String val);

    static public native void set_wftnp_status(long instance, long status);
}
