/*
 * Describes an ANT sensor connection by three integers (sensor type code, device number and
 * transmission type) and derives the rest through CruxAntSensorType lookups: network type, sensor
 * type, product type, display name and expected capabilities. The public constructor builds one
 * from raw values, while the JSON constructor and toJson round-trip it, storing the sensor type as
 * its string key rather than its code. Equality and hashing use the base fields plus sensor type
 * and device number, so two params that differ only in transmission type are equal.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorType;

import java.util.Collection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ANTConnectionParams extends ConnectionParams {

    private static final String KEY_ANT_SENSOR_TYPE_ID = "antSensorTypeSerialized";

    private static final String KEY_DEVICE_NUMBER = "deviceNumber";

    private static final String KEY_TRANSMISSION_TYPE = "transmissionType";

    public static final int TRANSMISSION_TYPE_WILDCARD = 0;

    private final int mAntSensorType;

    private final int mDeviceNumber;

    private final int mTransmissionType;

    public ANTConnectionParams(int antSensorType, int deviceNumber, int transmissionType) {
        // The base class needs the network type, sensor type and name before the fields are
        // assigned, so they are computed by static helpers from the arguments alone.
        super(getNetworkType(antSensorType),
                CruxAntSensorType.getSensorType(antSensorType),
                getShortName(antSensorType, deviceNumber));

        mAntSensorType = antSensorType;
        mDeviceNumber = deviceNumber;
        mTransmissionType = transmissionType;
    }

    protected ANTConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // getString throws JSONException when the key is absent, so the sensor type is required;
        // it holds the key written by toJson, which fromKey maps back to a code.
        String serialized = jsonObject.getString(KEY_ANT_SENSOR_TYPE_ID);

        int sensorType = CruxAntSensorType.fromKey(serialized);
        // 65535 marks an unknown sensor type key
        if (sensorType == 65535) {
            throw new JSONException("Invalid antSensorTypeKey " + serialized);
        } else {
            mAntSensorType = sensorType;
        }

        mDeviceNumber = jsonObject.getInt(KEY_DEVICE_NUMBER);

        // transmission type is optional and falls back to the wildcard
        int transmissionType = 0;
        // getInt throws both when the key is missing and when the value is not a number, so either
        // case keeps the default 0, which equals TRANSMISSION_TYPE_WILDCARD.
        try {
            transmissionType = jsonObject.getInt(KEY_TRANSMISSION_TYPE);
        } catch (JSONException ex) {
            // do nothing
        }

        mTransmissionType = transmissionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        ANTConnectionParams that = (ANTConnectionParams) o;
        // Transmission type is not compared, which matches hashCode, where it is also omitted.
        return mAntSensorType == that.mAntSensorType && mDeviceNumber == that.mDeviceNumber;
    }

    @Override
    public int getAntId() {
        // For an ANT connection the ANT ID is simply the device number; the BTLE params derive the
        // same value by parsing the advertised name.
        return getDeviceNumber();
    }

    public int getAntNetworkType() {
        return CruxAntSensorType.getCruxAntNetworkType(getAntSensorType());
    }

    public int getAntSensorType() {
        return mAntSensorType;
    }

    public int getDeviceNumber() {
        return mDeviceNumber;
    }

    // returns the ANT DeviceType.deviceType
    public int getDeviceType() {
        return CruxAntSensorType.getAntDeviceType(mAntSensorType);
    }

    @Override
    public String getId() {
        // Builds an ID of the form networkKey-sensorKey-deviceNumber; the transmission type is not
        // part of it.
        return getNetworkType().getKey() + "-" + CruxAntSensorType.getKey(mAntSensorType) + "-" +
                getDeviceNumber();
    }

    @Override
    public ProductType getProductType() {
        return CruxAntSensorType.getProductType(mAntSensorType);
    }

    public int getTransmissionType() {
        return mTransmissionType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mAntSensorType, mDeviceNumber);
    }

    public boolean isPreDiscoveryEnabled() {
        // The first group of codes enables pre-discovery and the second disables it; any other
        // code is reported through Log.assert_ and then falls through to false.
        switch (mAntSensorType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 13:
            case 14:
                return true;
            case 10:
            case 11:
            case 12:
            case 16:
                return false;
            default:
                Log.assert_(mAntSensorType);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ANTConnectionParams [" + CruxAntSensorType.getShortName(mAntSensorType) + ":" +
                mDeviceNumber + ":" + mTransmissionType + "]";
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return CruxAntSensorType.getExpectedCapabilities(mAntSensorType);
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = super.toJson();

        // The sensor type is written as its string key, which the JSON constructor turns back with
        // fromKey; the transmission type is always written, so a reloaded object keeps it.
        jsonObject.put(KEY_ANT_SENSOR_TYPE_ID, CruxAntSensorType.getKey(mAntSensorType));
        jsonObject.put(KEY_DEVICE_NUMBER, mDeviceNumber);
        jsonObject.put(KEY_TRANSMISSION_TYPE, mTransmissionType);

        return jsonObject;
    }

    /**
     * Static so the constructor can call it before the object exists; for device number 4321 it
     * returns the sensor's short name followed by ":4321".
     */
    public static String getShortName(int antSensorType, int deviceNumber) {
        return CruxAntSensorType.getShortName(antSensorType) + ":" + deviceNumber;
    }

    private static HardwareConnectorTypes.NetworkType getNetworkType(int antSensorType) {
        // Two-step lookup: the sensor type code maps to an ANT network type code, which then maps
        // to the connector's NetworkType.
        return CruxAntSensorType.getNetworkType(CruxAntSensorType.getCruxAntNetworkType(antSensorType));
    }
}
