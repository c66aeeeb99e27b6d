/*
 * Describes a Bluetooth LE connection, identified by the device's Bluetooth address and carrying
 * its advertised name, sensor type, address type and optional advertisement data. Product type is
 * worked out from the name first and from the sensor type second. It drives the ANT ID parsed from
 * the name, the expected capabilities and the default pre-discovery mode. asANTConnectionParams
 * uses that ID to build a matching ANTConnectionParams when one exists. The JSON constructor and
 * toJson round-trip the address, the address type, and the product ID and hardware version from
 * the advertisement data, and the advertisement data is read and replaced under a lock.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAddressType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class BTLEConnectionParams extends ConnectionParams {

    private static final String TAG = "BTLEConnectionParams";

    private static final String KEY_BLUETOOTHDEVICE = "bluetoothDevice";

    private static final String KEY_ADDRESS_TYPE = "addressType";

    private static final String KEY_ADV_DATA = "advData";

    private static final String KEY_ADV_DATA_PRODUCT_ID = "productId";

    private static final String KEY_ADV_DATA_HW_VERSION = "hwVersion";

    /**
     * Compared in equals and hashCode and the source of getId, so the address is the connection's
     * identity beyond the base fields; its address type can still be changed through
     * setAddressType.
     */
    private final BluetoothDevice mBluetoothDevice;

    /**
     * Serves as both the lock and the holder for advertisement data; the getter, the setter and
     * toJson all synchronize on it.
     */
    private final MustLock ML = new MustLock();

    /**
     * Shared by every instance; when set, it replaces the built-in pre-discovery mode choice.
     */
    private static BTLEPreDiscoveryModeProvider sBTLEPreDiscoveryModeProvider;

    public BTLEConnectionParams(String name,
                                BluetoothDevice bluetoothDevice,
                                HardwareConnectorTypes.SensorType sensorType) {
        super(HardwareConnectorTypes.NetworkType.BTLE, sensorType, name);
        mBluetoothDevice = bluetoothDevice;
    }

    protected BTLEConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        String address = jsonObject.getString(KEY_BLUETOOTHDEVICE);
        // Entries saved without an address type get the default 253.
        int addressType = jsonObject.optInt(KEY_ADDRESS_TYPE, 253);
        mBluetoothDevice = BluetoothAdapterFactory.getDefaultAdapter().createBluetoothDevice(address, addressType);

        // Load advData from JSON
        JSONObject advJson = jsonObject.optJSONObject(KEY_ADV_DATA);
        if (advJson != null) {
            // Missing values default to -1, and advertisement data is rebuilt only when both
            // values are present and non-negative, so a partial entry leaves it null.
            int productId = advJson.optInt(KEY_ADV_DATA_PRODUCT_ID, -1);
            int hwVersion = advJson.optInt(KEY_ADV_DATA_HW_VERSION, -1);
            if (productId >= 0 && hwVersion >= 0) {
                BluetoothLeAdvData.BluetoothLeAdvDataWahoo advDataWahoo =
                        new BluetoothLeAdvData.BluetoothLeAdvDataWahoo(productId, hwVersion);
                ML.advData = new BluetoothLeAdvData(508, advDataWahoo);
            }
        }
    }

    public BTLEConnectionParams(BluetoothDevice bluetoothDevice,
                                HardwareConnectorTypes.SensorType sensorType) {
        // Uses the name the device itself reports as the connection name.
        this(bluetoothDevice.getName(), bluetoothDevice, sensorType);
    }

    public ANTConnectionParams asANTConnectionParams() {
        final int antId = getAntId();
        // A value of -1 from parseAntDeviceNumber means no ANT ID could be read from the name, so
        // there is no ANT counterpart.
        if (antId == -1)
            return null;
        final HardwareConnectorTypes.SensorType sensorType = getSensorType();
        Log.d(TAG, "asANTConnectionParams", this, sensorType);
        // The sensor type passes through fixSensorType with the product type before mapping, and
        // the ANT params get the wildcard transmission type because the name carries none.
        final int antSensorType = CruxAntSensorType.fromSensorType(fixSensorType(sensorType, getProductType()));
        // 65535 marks a sensor type with no ANT equivalent
        if (antSensorType != 65535) {
            return new ANTConnectionParams(antSensorType, antId, ANTConnectionParams.TRANSMISSION_TYPE_WILDCARD);
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!super.equals(o)) return false;

        // super.equals has already returned true here; the class check stops subclasses from
        // comparing equal to this class.
        if (getClass() != o.getClass()) return false;

        BTLEConnectionParams that = (BTLEConnectionParams) o;

        if (!mBluetoothDevice.equals(that.mBluetoothDevice))
            return false;

        return true;
    }

    public int getAddressType() {
        return mBluetoothDevice.getBtAddressType();
    }

    public void setAddressType(int addressType) {
        mBluetoothDevice.setBtleAddressType(addressType);
    }

    @Override
    public int getAntId() {
        // Recomputed on every call from the current name and product type; no result is cached.
        return parseAntDeviceNumber(getName(), getProductType());
    }

    public int getBTLEPreDiscoveryMode() {
        // Read once into a local so a concurrent setBTLEPreDiscoveryModeProvider cannot swap the
        // provider between the null check and the call.
        BTLEPreDiscoveryModeProvider provider = sBTLEPreDiscoveryModeProvider;
        if (provider != null) {
            return provider.getBTLEPreDiscoveryMode(this);
        }
        // With no provider set, the three listed product types get mode 2 and every other product
        // type gets mode 1.
        switch (getProductType()) {
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
                return 2;
            default:
                return 1;
        }
    }


    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public BluetoothLeAdvData getBluetoothLeAdvData() {
        synchronized (ML) {
            return ML.advData;
        }
    }

    public void setBluetoothLeAdvData(BluetoothLeAdvData advData) {
        Log.d(TAG, "setBluetoothLeAdvData", advData);
        synchronized (ML) {
            ML.advData = advData;
        }
    }

    public String getBtAddress() {
        return mBluetoothDevice.getBtAddress();
    }

    public String getBtleAdvName() {
        return getName();
    }

    @Override
    public String getId() {
        return "BTLE-" + mBluetoothDevice.getBtAddress();
    }

    @Override
    public ProductType getProductType() {
        // A product type recognised from the name wins, and the sensor type is used only when the
        // name gives null.
        ProductType productType = getProductTypeFromName();
        if (productType != null) {
            return productType;
        }
        return getProductTypeFromSensorType();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mBluetoothDevice.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BTLEConnectionParams [" + super.toString() + " " +
                mBluetoothDevice.getBtAddress() + " " +
                BluetoothAddressType.toString(mBluetoothDevice.getBtAddressType()) + "]";
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return BTLEProductCapabilityLookup.getCapabilities(getProductType());
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = super.toJson();
        // Only the address string and the address type are stored; the JSON constructor rebuilds
        // the device from them through the default adapter.
        jsonObject.put(KEY_BLUETOOTHDEVICE, mBluetoothDevice.getBtAddress());
        jsonObject.put(KEY_ADDRESS_TYPE, mBluetoothDevice.getBtAddressType());

        // Only the product ID and hardware version of the advertisement data are saved, and
        // nothing is written when that part is absent, so other advertisement content is lost on
        // reload.
        synchronized (ML) {
            BluetoothLeAdvData advData = ML.advData;
            if (advData != null) {
                BluetoothLeAdvData.BluetoothLeAdvDataWahoo advDataWahoo = advData.getAdvDataWahoo();
                if (advDataWahoo != null) {
                    JSONObject advJson = new JSONObject();
                    advJson.put(KEY_ADV_DATA_PRODUCT_ID, advDataWahoo.getProductId());
                    advJson.put(KEY_ADV_DATA_HW_VERSION, advDataWahoo.getHwVersion());
                    jsonObject.put(KEY_ADV_DATA, advJson);
                }
            }
        }

        return jsonObject;
    }

    public static int parseAntDeviceNumber(String advName, ProductType productType) {
        try {
            // The name is split on spaces and underscores, and most product types read the ID from
            // the last word; for example, "HRM 1A2B" gives the last word "1A2B".
            String[] split = advName.split("[ _]");
            String lastWord = split[split.length - 1];

            switch (productType) {
                case STAGES_POWER:
                    return Integer.parseInt(lastWord);
                case _2INPOWER:
                    return Integer.parseInt(lastWord);
                case GARMIN_VECTOR_3:
                case GARMIN_HRM_PRO:
                    // For these types the last word holds a colon-separated value and the ID is
                    // the part after the first colon, so "X:1234" gives 1234; with no colon the
                    // result is -1.
                    String[] split2 = lastWord.split(":");
                    if (split2.length > 1) {
                        return Integer.parseInt(split2[1]);
                    }
                    return -1;
                case ASSIOMA_PM_UNO:
                case ASSIOMA_PM_LEFT:
                case ASSIOMA_PM_RIGHT:
                    // Strips everything but digits and dots from the whole name and parses what is
                    // left, so "PM 12345" gives 12345, while a name that still contains a dot
                    // fails to parse and ends at -1.
                    return Integer.parseInt(advName.replaceAll("[^\\d.]", ""));
                case POWER2MAX_NG:
                    return Integer.parseInt(lastWord);
                case TACX_NEO:
                    return Integer.parseInt(lastWord);
                default: {
                    // Parse ANT ID by seeing if last 'word' is hex number
                    if (lastWord.matches("[0-9a-fA-F]{4}$")) {
                        return Integer.parseInt(lastWord, 16);
                    }
                }
            }
        } catch (NumberFormatException ex) {
            // Any unparsable number in the cases above is logged and turned into -1, the same
            // value returned when no rule applies.
            Log.e(TAG, "parseAntDeviceNumber NumberFormatException", ex);
            ex.printStackTrace();
        }
        return -1;
    }

    public static void setBTLEPreDiscoveryModeProvider(BTLEPreDiscoveryModeProvider provider) {
        sBTLEPreDiscoveryModeProvider = provider;
    }

    public interface BTLEPreDiscoveryModeProvider {
        int getBTLEPreDiscoveryMode(BTLEConnectionParams params);
    }

    private static class MustLock {
        /**
         * Written by the JSON constructor and setBluetoothLeAdvData; stays null when no
         * advertisement data is known.
         */
        BluetoothLeAdvData advData;
    }
}
