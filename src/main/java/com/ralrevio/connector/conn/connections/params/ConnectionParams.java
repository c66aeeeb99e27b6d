package com.ralrevio.connector.conn.connections.params;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifies a unique connectable device and its params for coming up with a Connection object.
 */
public abstract class ConnectionParams {
    // 
    // PUBLIC STATIC METHODS
    // 

    /**
     * Deserialize the passed in String into a ConnectionParams object.
     */
    public static ConnectionParams deserialize(String s) {
        // Returns null when the text is not valid JSON or no params can be built from it.
        try {
            JSONObject json = new JSONObject(s);
            return ConnectionParams.deserialize(json);
        } catch (JSONException e) {
            Log.es(TAG, "deserialize", e.getMessage());
            return null;
        }
    }

    // 
    // PUBLIC STATIC FIELDS
    // 

    public static final int RSSI_UNKNOWN = 0;

    // 
    // PRIVATE STATIC FINAL FIELDS
    // 

    private static final String TAG = "ConnectionParams";

    private static final String KEY_NETWORK_TYPE = "networkType";
    private static final String KEY_SENSOR_TYPE = "sensorType";
    private static final String KEY_DEVICE_NAME = "deviceName";

    // 
    // PRIVATE STATIC FIELDS
    // 

    private static final ConcurrentHashMap<ConnectionParams, Integer> RSSI_DBM = new ConcurrentHashMap<ConnectionParams, Integer>();
    private static final ConcurrentHashMap<ConnectionParams, Long> RSSI_TIMES_MS = new ConcurrentHashMap<ConnectionParams, Long>();

    // 
    // DATA MEMBERS
    // 

    private final HardwareConnectorTypes.NetworkType mNetworkType;
    private final HardwareConnectorTypes.SensorType mSensorType;
    private final ProductType mProductTypeFromSensorType;
    private final String mName;
    private final ProductType mProductTypeFromName;

    // 
    // CONSTRUCTION
    // 

    protected ConnectionParams(HardwareConnectorTypes.NetworkType networkType,
                               HardwareConnectorTypes.SensorType sensorType,
                               String name) {
        this.mNetworkType = networkType;

        // A null name is stored as an empty string, so getName, toString and toJson never return
        // or write null.
        if (name != null) {
            mName = name;
            mProductTypeFromName = ProductType.fromName(name);
        } else {
            mName = "";
            mProductTypeFromName = null;
        }

        // The name-derived product type must be set first because fixSensorType lets it override
        // the given sensor type. For example, a WAHOO_RPM name turns any sensor type into
        // BIKE_CADENCE. With a null name it is null and the sensor type passes through unchanged.
        mSensorType = fixSensorType(sensorType, mProductTypeFromName);
        mProductTypeFromSensorType = ProductType.fromSensorType(mSensorType);
    }

    /**
     * Convert from a JSON object.
     */
    protected ConnectionParams(JSONObject json) throws JSONException {
        try {
            mNetworkType = Enum.valueOf(HardwareConnectorTypes.NetworkType.class, json.getString(KEY_NETWORK_TYPE));
            // The stored sensor type is taken as is, without fixSensorType. toJson writes the
            // already fixed type, so a round trip keeps it.
            mSensorType = Enum.valueOf(HardwareConnectorTypes.SensorType.class, json.getString(KEY_SENSOR_TYPE));
            mProductTypeFromSensorType = ProductType.fromSensorType(mSensorType);
            mName = json.getString(KEY_DEVICE_NAME);
            mProductTypeFromName = ProductType.fromName(mName);
        } catch (Exception e) {
            Log.e(TAG, "construct", e);
            e.printStackTrace();
            // Any failure, such as a missing key or an enum name not defined in
            // HardwareConnectorTypes (IllegalArgumentException), is rethrown as JSONException so
            // callers catch a single type.
            throw new JSONException(e.getMessage()); 
        }
    }

    // 
    // abstract 
    // 

    public abstract String getId();

    public abstract ProductType getProductType();
    /**
     * Unique ANT ID for this ANT+ network device. 
     * For all non-ANT+ network types this will be -1. 
     */
    public abstract int getAntId();

    protected abstract Collection<CapabilityType> getExpectedCapabilities();

    // 
    // PUBLIC METHODS
    // 

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ConnectionParams other = (ConnectionParams) obj;
        // Only the class, network type and sensor type count here; the name does not. RSSI_DBM and
        // RSSI_TIMES_MS look entries up through equals and hashCode, so params that are equal here
        // share one RSSI value and one timestamp.
        if (mNetworkType != other.mNetworkType)
            return false;
        if (mSensorType != other.mSensorType)
            return false;
        return true;
    }

    /**
     * The sensor type of this ConnectionParams.
     */
    public final HardwareConnectorTypes.SensorType getSensorType() {
        return mSensorType;
    }

    /**
     * The product type of this ConnectionParams determined from the sensor type.
     */
    public ProductType getProductTypeFromSensorType() {
        return mProductTypeFromSensorType;
    }

    /**
     * The network type of this ConnectionParams.
     */
    public final HardwareConnectorTypes.NetworkType getNetworkType() {
        return mNetworkType;
    }

    /**
     * Returns the possible capabilities of this Connection.
     */
    public Collection<CapabilityType> getCapabilities(Context context) {
        Collection<CapabilityType> expectedCapabilities = getExpectedCapabilities();
        // Copied into a fresh set so CapabilityStore.populate can add to it without changing the
        // collection returned by getExpectedCapabilities.
        Set<CapabilityType> capabilities = new HashSet<CapabilityType>(expectedCapabilities);

        CapabilityStore.populate(context, this, capabilities);

        return capabilities;
    }

    /**
     * Returns true if this ConnectionParams can obtain a Connection with the passed in capability. 
     */
    public final boolean hasCapability(Context context, CapabilityType capabilityType) {
        // Rebuilds the full capability set on every call.
        return getCapabilities(context).contains(capabilityType);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built from the same two fields that equals compares, so equal params always hash alike.
        result = prime * result + mNetworkType.hashCode();
        result = prime * result + mSensorType.hashCode();
        return result;
    }

    /**
     * Returns the bluetooth advertising name or ANT network name of this device.
     */
    public final String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return getName() + " " + mSensorType;
    }

    /**
     * Serialize this ConnectionParams into a String.
     */
    public final String serialize() {
        try {
            JSONObject json = toJson();
            final String s = json.toString();
            Log.v(TAG, "serialize", s);
            return s;
        } catch (JSONException e) {
            Log.es(TAG, "serialize", e.getMessage());
            return null;
        }
    }

    /**
     * Update the last RSSI value for this ConnectionParams.
     * @return true if the value was different to the previous value.
     */
    public final boolean setRssi(int rssidBm) {
        Log.v(TAG, "setRssi", rssidBm);
        // Compared before the put. A first reading therefore returns true unless rssidBm is 0,
        // which cannot be told apart from RSSI_UNKNOWN.
        final boolean diff = (getRssi() != rssidBm);
        RSSI_DBM.put(this, rssidBm);
        // Uptime millis, read back by getRssiAgeMs through TimePeriod.upTimeElapsedMs.
        RSSI_TIMES_MS.put(this, TimePeriod.upTimeMs());
        return diff;
    }

    /**
     * @return the last RSSI value for this ConnectionParams in dBm or RSSI_UNKNOWN for unknown.
     */
    public final int getRssi() {
        final Integer rssidBm = RSSI_DBM.get(this);
        return (rssidBm != null) ? rssidBm : RSSI_UNKNOWN;
    }

    /**
     * @return the number of millis since the last RSSI value was updated or Long.MAX_VALUE if RSSI was never updated.
     */
    public final long getRssiAgeMs() {
        final Long rssiTimeMs = RSSI_TIMES_MS.get(this);
        // Long.MAX_VALUE when no reading was ever stored, so any age limit counts it as too old.
        return (rssiTimeMs == null) ? Long.MAX_VALUE : TimePeriod.upTimeElapsedMs(rssiTimeMs);
    }

    // 
    // PROTECTED METHODS
    // 

    /**
     * The product type of this ConnectionParams determined from the device name or ANT network name.
     */
    protected final ProductType getProductTypeFromName() {
        return mProductTypeFromName;
    }

    protected JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(KEY_NETWORK_TYPE, getNetworkType().name());
        json.put(KEY_SENSOR_TYPE, getSensorType().name());
        json.put(KEY_DEVICE_NAME, getName());
        return json;
    }

    // 
    // PROTECTED STATIC IMPLEMENTATION
    // 

    protected static HardwareConnectorTypes.SensorType fixSensorType(HardwareConnectorTypes.SensorType sensorType, ProductType productType) {
        if (productType == null) {
            return sensorType;
        }
        // Any product matching isKickr(true) maps to FITNESS_EQUIP before the switch is reached.
        if (productType.isKickr(true)) {
            return HardwareConnectorTypes.SensorType.FITNESS_EQUIP;
        }
        switch (productType) {
        case WAHOO_RPM_SPEED:
            return HardwareConnectorTypes.SensorType.BIKE_SPEED;
        case WAHOO_RPM:
            return HardwareConnectorTypes.SensorType.BIKE_CADENCE;
        case TACX_NEO:
            return HardwareConnectorTypes.SensorType.FITNESS_EQUIP;
        default:
            return sensorType;
        }
    }

    // 
    // PACKAGE STATIC IMPLEMENTATION
    // 

    static ConnectionParams deserialize(JSONObject json) {
        try {
            final HardwareConnectorTypes.NetworkType networkType = Enum.valueOf(HardwareConnectorTypes.NetworkType.class,
                    json.getString(KEY_NETWORK_TYPE));
            
            // The network type selects the subclass, and INTERNAL also needs the sensor type. ANT,
            // ANT_PIONEER and ANT_SHIMANO all share ANTConnectionParams.
            switch (networkType) {
            case BTLE:
                return new BTLEConnectionParams(json);
            case ANT:
            case ANT_PIONEER:
            case ANT_SHIMANO:
                return new ANTConnectionParams(json);
            case GPS:
                return new GPSConnectionParams(json);
            case TNP:
                return new WFTNPConnectionParams(json);
            case SIM:
                return new SIMConnectionParams(json);
            case INTERNAL:
                final HardwareConnectorTypes.SensorType sensorType = Enum.valueOf(HardwareConnectorTypes.SensorType.class,
                        json.getString(KEY_SENSOR_TYPE));
                switch (sensorType) {
                case ACCEL:
                    return new AccelConnectionParams(json);
                case BAROM:
                    return new BaromConnectionParams(json);
                case TEMP:
                    return new TempConnectionParams(json);
                default:
                    Log.assert_(sensorType);
                    return null;
                }
            default:
                Log.assert_(networkType);
                // throw null raises a NullPointerException, which the catch below turns, like
                // every other failure here, into a logged null return.
                throw null;
            }
        } catch (Exception e) {
            Log.es(TAG, "deserialize", e.getMessage());
            return null;
        }
    }
}
