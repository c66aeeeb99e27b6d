/*
 * Wraps a native object, reached through the mCppObj handle, that records one sensor's id chain,
 * product type, connection state, paired and available flags, signal strength, version strings,
 * serial number, ANT and BLE connections, battery state, firmware-update state and a wftnp status.
 * The no-argument constructor creates the native object, and the full constructor then pushes each
 * value into it through private native setters. Getters call into native code on every invocation
 * and map null or out-of-range results to defaults. encode and decode convert the whole object to
 * and from bytes, and onDestroyCppObj releases the native object.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWftnpStatus;
import com.ralrevio.cruxjni.crux.utility.CruxWahooSerialNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A CrUX object which describes a bolt "sensor".
 */
public class CruxBoltSensorStatus extends CruxObject {

    private static final String TAG = "CruxBoltSensorStatus";

    /**
     * Every other constructor and method relies on this call having set mCppObj to a live native
     * object.
     */
    public CruxBoltSensorStatus() {
        initCppObj(create_cpp_obj());
    }

    public CruxBoltSensorStatus(int in_sensorId,
                                ProductType in_productType,                                               // product type of this sensor
                                HardwareConnectorEnums.SensorConnectionState in_connectionState,          // connection state of this sensor
                                boolean in_paired,
                                boolean in_available,
                                int in_rssi,                                                              // stored as absolute value
                                String in_hardwareVersion,
                                String in_firmwareVersion,
                                String in_serialNumber,
                                List<BoltSensor.BANTSensorId> in_antNetworkIds,                           // ANT connections to this sensor
                                List<BoltSensor.BBTLESensorId> in_btleNetworkIds,                         // BTLE connections to this sensor
                                int in_batteryPercent,
                                boolean in_batteryCharging) {                                             // is the battery charging

        // Must run first so that mCppObj refers to a native object before any of the setters below
        // use it.
        this();

        // Seeds the id chain with one id; further ids can be added later through insertSensorId.
        insert_sensor_id(mCppObj, in_sensorId);
        set_product_type(mCppObj, in_productType.getCode());
        set_connection_state(mCppObj, in_connectionState.getCode());
        set_paired(mCppObj, in_paired);
        set_available(mCppObj, in_available);
        // RSSI is stored as a magnitude, and getRssi negates it on the way out: -67 is stored as
        // 67 and read back as -67. A positive input such as 10 is also stored as 10 and therefore
        // reads back as -10.
        set_rssi(mCppObj, Math.abs(in_rssi));
        set_hardware_version(mCppObj, in_hardwareVersion);
        set_firmware_version(mCppObj, in_firmwareVersion);
        set_serial_number(mCppObj,in_serialNumber);

        // Each ANT entry is stored as its sensor type and device number. A null list throws
        // NullPointerException here.
        for (BoltSensor.BANTSensorId in_antNetworkId : in_antNetworkIds) {
            int antSensorType = in_antNetworkId.getAntSensorType();
            add_ant_connection_v2(mCppObj, antSensorType, in_antNetworkId.getDeviceNumber());
        }

        for (BoltSensor.BBTLESensorId in_btleNetworkId : in_btleNetworkIds) {
            // BLE addresses arrive as strings and are converted to bytes before they cross into
            // native code; getBBTLESensorIds converts them back with Decode.machAddress.
            byte[] btAddress = Encode.machAddress(in_btleNetworkId.getBtAddress());
            add_btle_connection(mCppObj, btAddress, in_btleNetworkId.getAdvertisingName());
        }

        // Goes through the range check, so any value outside 0 to 100 is stored as the unknown
        // marker 255.
        setBatteryPercent(in_batteryPercent);
        set_battery_charging(mCppObj, in_batteryCharging);
    }

    public int getBatteryPercent() {
        int rv = get_battery_percent(mCppObj);
        // Only 0 to 100 counts as a real level. Anything else, including the 255 that
        // setBatteryPercent stores for an unknown level, is reported as -1.
        if (rv >= 0 && rv <= 100) {
            // battery percent is known
        } else {
            // battery percent is unknown
            rv = -1;
        }
        return rv;
    }

    public List<BoltSensor.BANTSensorId> getBANTSensorIds() {

        // Builds a new list on each call, with as many entries as the native count reports at the
        // moment of the call.
        List<BoltSensor.BANTSensorId> rv = new ArrayList<>();

        int count = get_ant_connection_count(mCppObj);

        for (int i = 0 ; i < count ; i++) {

            // Copying the loop counter into a final local lets each anonymous id capture its own
            // index.
            final int index = i;

            // The returned ids are live views rather than snapshots: each getter queries the
            // native object at its captured index only when called, so it sees whatever that index
            // holds at that time.
            BoltSensor.BANTSensorId antSensorId = new BoltSensor.BANTSensorId() {

                @Override
                public int getAntSensorType() {
                    return get_ant_sensor_type(mCppObj, index);
                }

                @Override
                public int getDeviceNumber() {
                    return get_ant_device_num(mCppObj, index);
                }

            };

            rv.add(antSensorId);
        }

        return rv;
    }

    public List<BoltSensor.BBTLESensorId> getBBTLESensorIds() {

        List<BoltSensor.BBTLESensorId> rv = new ArrayList<>();

        int count = get_btle_connection_count(mCppObj);

        for (int i = 0 ; i < count ; i++) {

            final int index = i;

            BoltSensor.BBTLESensorId boltBtleNetworkId = new BoltSensor.BBTLESensorId() {

                @Override
                public String getBtAddress() {
                    // Native code returns the address as bytes, which are turned back into the
                    // string form the constructor received.
                    byte[] rv = get_btle_mach_address(mCppObj, index);
                    return Decode.machAddress(rv);
                }

                @Override
                public String getAdvertisingName() {
                    String rv = get_btle_advertising_name(mCppObj, index);
                    // A null name from native code is logged and replaced with an empty string, so
                    // callers never receive null here.
                    if (rv == null) {
                        Log.e(TAG, "getBBTLESensorIds getAdvertisingName null value");
                        rv = "";
                    }
                    return rv;
                }

            };

            rv.add(boltBtleNetworkId);
        }

        return rv;
    }

    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        // Codes that fromCode cannot map come back as null and are reported as DISCONNECTED.
        HardwareConnectorEnums.SensorConnectionState rv = HardwareConnectorEnums.SensorConnectionState.fromCode(get_connection_state(mCppObj));
        if (rv == null) {
            rv = HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
        }
        return rv;
    }

    public String getFirmwareVersion() {
        // A null from native code becomes an empty string; getHardwareVersion and getSerialNumber
        // use the same fallback.
        String fwString = get_firmware_version(mCppObj);
        if (fwString == null) {
            fwString = "";
        }
        return fwString;
    }

    public String getHardwareVersion() {
        String hwString = get_hardware_version(mCppObj);
        if (hwString == null) {
            hwString = "";
        }
        return hwString;
    }

    public ProductType getProductType() {
        // No default is substituted here: whatever ProductType.fromCode returns for the stored
        // code is passed straight through.
        return ProductType.fromCode(get_product_type(mCppObj));
    }

    public int getRssi() {
        return get_rssi(mCppObj) * -1;
    }

    public String getSerialNumber() {
        String serialNumber = get_serial_number(mCppObj);
        if (serialNumber == null) {
            serialNumber = "";
        }
        return serialNumber;
    }

    /**
     * This is a "corrected" version of serial number, if not corrected, the result returned
     * is just serial number
     *
     * @return "Corrected" serial number
     */
    public String getCorrectedSerialNumber() {
        // A correction is attempted only when the product type maps to a device code. If there is
        // no device code, or the utility returns null, the plain serial number is returned, and
        // getSerialNumber never yields null.
        final ProductType productType = getProductType();
        final String serialNumber = getSerialNumber();
        final String hardwareVersion = getHardwareVersion();
        final Integer device = CruxWahooProductTypeDevice.fromProductType(productType);

        if (device == null) {
            return serialNumber;
        }

        final String rv = CruxWahooSerialNumberUtils.getCorrectedSerialNumber(device, serialNumber, hardwareVersion);

        if (rv == null) {
            Log.w(TAG, "getCorrectedSerialNumber was null, returning serial number");
            return serialNumber;
        }

        return rv;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CruxBoltSensorStatus [");
        // getSensorId rebuilds the id chain through native calls, so printing an instance reads
        // the native object several times.
        sb.append(this.getSensorId());
        sb.append(' ').append(this.getProductType());
        sb.append(']');
        return sb.toString();
    }

    // ================================================================================
    // available flag
    // ================================================================================

    public boolean isAvailable() {
        return is_available(mCppObj);
    }

    // ================================================================================
    // battery_charging flag
    // ================================================================================

    public boolean isBatteryCharging() {
        return is_battery_charging(mCppObj);
    }

    public boolean isPaired() {
        return is_paired(mCppObj);
    }

    // ================================================================================
    // sensor_id methods
    // ================================================================================

    public Integer getRemoteOnlySensorId() {
        // Builds the full CruxBoltSensorId first, and gives null unless the chain holds exactly
        // one id.
        return getSensorId().getRemoteOnlySensorId();
    }

    public CruxBoltSensorId getSensorId() {
        // Copies the native chain into a new array in its stored order, so the returned id does
        // not change when the native chain changes later.
        int sensor_id_count = get_sensor_ids_count(mCppObj);

        int[] sensorIds = new int[sensor_id_count];
        for (int i = 0 ; i < sensor_id_count ; i++) {
            sensorIds[i] = get_sensor_id(mCppObj, i);
        }

        return new CruxBoltSensorId(sensorIds);
    }

    public boolean insertSensorId(int in_sensor_id) {
        return insert_sensor_id(mCppObj, in_sensor_id);
    }

    // ================================================================================
    // battery_percent methods
    // ================================================================================

    private void setBatteryPercent(int in_batteryPercent) {
        // For example, 85 is stored as 85, while -1 or 120 is stored as 255.
        if (in_batteryPercent >= 0 && in_batteryPercent <= 100) {
            set_battery_percent(mCppObj, in_batteryPercent);
        } else {
            // Battery percent is not known
            set_battery_percent(mCppObj, 255);
        }
    }

    // ================================================================================
    // fwu_state methods
    // ================================================================================
    
    public int getFwuState() {
        return get_fwu_state(mCppObj);
    }

    public void setFwuState(int in_state) {
        set_fwu_state(mCppObj, in_state);
    }

    public int getLastFwuResult() {
        return get_fwu_last_result(mCppObj);
    }

    public void setLastFwuResult(int in_result) {
        set_fwu_last_result(mCppObj, in_result);
    }

    public CruxBoltWftnpStatus getWftnpStatus() {
        // Native code hands back a clone, and a handle of 0 means there is no status. A nonzero
        // handle is passed to createWrapperFromOwnedInstance, so the returned wrapper holds that
        // clone rather than this object's own status.
        long cppObj = clone_wftnp_status(mCppObj);
        if (cppObj == 0) {
            return null;
        } else {
            return CruxBoltWftnpStatus.createWrapperFromOwnedInstance(cppObj);
        }
    }

    public void setWftnpStatus(CruxBoltWftnpStatus in_status) {
        // Passes a borrowed handle, so in_status keeps its own native object. A null argument
        // throws NullPointerException before the native call.
        set_wftnp_status(mCppObj, in_status.getBorrowedInstance());
    }

    // ================================================================================
    // Native Methods
    // ================================================================================

    @Override
    protected void initCppObj(long cppObj) {
        // Stores the handle as given, with no check; the no-argument constructor is what calls it.
        mCppObj = cppObj;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object for the handle that CruxObject passes in.
        destroy_cpp_obj(cppObj);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public byte[] encode() {
        // The boolean from the native encode is not checked. The bytes are taken from the unnamed
        // array of the response at index 0, and null is returned, with an error logged, if the
        // response or the array is missing.
        encode(mCppObj);
        CruxResponse crux_rsp = getCruxResponse(0);
        if (crux_rsp == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }
        CruxResponseArray crux_rsp_array = crux_rsp.getArray("");
        if (crux_rsp_array == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return crux_rsp_array.asByteArray();
    }

    public boolean decode(byte[] data) {
        // Passes the array and its length to native code; a null array throws NullPointerException
        // before the native call is made.
        return decode(mCppObj, data, data.length);
    }

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long cppObj);

    private native boolean encode(long cppObj);

    private native boolean decode(long cppObj, byte[] data, int data_length);

    private native int get_sensor_ids_count(long cppObj);

    private native int get_sensor_id(long cppObj, int index);

    private native boolean insert_sensor_id(long cppObj, int sensor_id);

    private native int get_product_type(long cppObj);

    private native void set_product_type(long cppObj, int product_type_code);

    private native int get_connection_state(long cppObj);

    private native void set_connection_state(long cppObj, int connection_state_code);

    private native int get_rssi(long cppObj);

    private native void set_rssi(long cppObj, int rssi);

    private native String get_hardware_version(long cppObj);

    private native void set_hardware_version(long cppObj, String hardwareVersion);

    private native String get_serial_number(long cppObj);

    private native void set_serial_number(long cppObj, String serialNumber);

    private native String get_firmware_version(long cppObj);

    private native void set_firmware_version(long cppObj, String firmwareVersion);

    private native boolean is_paired(long cppObj);

    private native void set_paired(long cppObj, boolean paired);

    private native boolean is_available(long cppObj);

    private native void set_available(long cppObj, boolean available);

    private native int get_ant_connection_count(long cppObj);

    private native boolean add_ant_connection(long cppObj, int p1, int p2, int p3);

    private native boolean add_ant_connection_v2(long cppObj, int ant_sensor_type, int device_number);

    private native int get_ant_network_type(long cppObj, int index);

    private native int get_ant_device_type(long cppObj, int index);

    private native int get_ant_plus_device_type(long cppObj, int index);

    private native int get_ant_sensor_type(long cppObj, int index);

    private native int get_ant_device_num(long cppObj, int index);

    private native int get_btle_connection_count(long cppObj);

    /**
     * Takes the byte form of the address produced by Encode.machAddress.
     */
    private native boolean add_btle_connection(long cppObj, byte[] machAddress, String advertisingName);

    private native byte[] get_btle_mach_address(long cppObj, int btleConnIndex);

    private native String get_btle_advertising_name(long cppObj, int btleConnIndex);

    private native boolean is_battery_charging(long cppObj);

    private native void set_battery_charging(long cppObj, boolean battery_charging);

    private native int get_battery_percent(long cppObj);

    /**
     * From this class it only ever receives 0 to 100 or the unknown marker 255.
     */
    private native void set_battery_percent(long cppObj, int battery_percent);

    private native int get_fwu_state(long cppObj);

    private native void set_fwu_state(long cppObj, int state);

    private native int get_fwu_last_result(long cppObj);

    private native void set_fwu_last_result(long cppObj, int result);

    /**
     * Returns 0 when there is no status to clone; getWftnpStatus checks for that case.
     */
    private native long clone_wftnp_status(long cppObj);

    private native void set_wftnp_status(long cppObj, long status);

}
