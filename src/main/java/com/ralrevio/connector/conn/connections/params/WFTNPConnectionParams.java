/*
 * Holds the connection parameters for a device reached over the TNP network type through a
 * WFTNPService. The params are built from a live service or rebuilt from JSON: toJson writes the
 * service type, name, host and port, and the JSON constructor reads those same four keys back into
 * a fresh NsdServiceInfo-backed service. Equality and hashing combine the base params with the
 * service. The id, the product type and the ANT device number are all derived from the name, the
 * last through the static, product-specific parseAntDeviceNumber.
 */
package com.ralrevio.connector.conn.connections.params;

import android.net.nsd.NsdServiceInfo;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.devices.tnp.WFTNPService;

import java.net.InetAddress;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class WFTNPConnectionParams extends ConnectionParams {
    private final static String TAG = "WFTNPConnectionParams";

    /**
     * JSON keys shared by toJson and the JSON constructor; renaming one breaks reading back params
     * saved under the old key.
     */
    private final static String KEY_TNPDEVICE_TYPE   = "tnpDevice_type";
    private final static String KEY_TNPDEVICE_NAME   = "tnpDevice_name";
    private final static String KEY_TNPDEVICE_HOST   = "tnpDevice_host";
    private final static String KEY_TNPDEVICE_PORT   = "tnpDevice_port";

    //------------------------------------------------------------------------

    private final WFTNPService mService;

    //------------------------------------------------------------------------

    public WFTNPConnectionParams(WFTNPService service, HardwareConnectorTypes.SensorType sensorType) {
        // Uses the service name as the accessory serial passed to the base class.
        this(service.getName(), service, sensorType);
    }

    public WFTNPConnectionParams(String accySerial, WFTNPService service, HardwareConnectorTypes.SensorType sensorType) {
        super(HardwareConnectorTypes.NetworkType.TNP, sensorType, accySerial);
        mService = service;
    }

    protected WFTNPConnectionParams(JSONObject json) throws JSONException {
        super(json);

        // getString and getInt throw JSONException when a key is absent, so JSON without all four
        // TNP keys cannot be restored.
        String mDNSServiceType = json.getString(KEY_TNPDEVICE_TYPE);
        String mDNSServiceName = json.getString(KEY_TNPDEVICE_NAME);
        String mDNSHostAddress = json.getString(KEY_TNPDEVICE_HOST);
        int mDNSPort = json.getInt(KEY_TNPDEVICE_PORT);

        NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
        nsdServiceInfo.setServiceName(mDNSServiceName);
        nsdServiceInfo.setServiceType(mDNSServiceType);

        try {
            // The host and port are set together inside the try, so a host that fails to parse
            // leaves the port unset as well; the failure is only logged and construction
            // continues. For a literal address such as the one getHostAddress wrote, getByName
            // does not need a DNS lookup.
            InetAddress inetAddress = InetAddress.getByName(mDNSHostAddress);
            nsdServiceInfo.setHost(inetAddress);
            nsdServiceInfo.setPort(mDNSPort);
        } catch (Exception e) {
            Log.e(TAG, "unable to parse host address and port", e);
        }

        // The restored service is an anonymous subclass whose poll-discovery callback does
        // nothing, and it is given these params as its owner.
        mService = new WFTNPService(nsdServiceInfo, this) {
            @Override public void onPollDiscovery(WFTNPConnectionParams connectionParams) {

            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Base fields must match first; the services are then compared, which keeps equals
        // consistent with hashCode below.
        if (!super.equals(o)) return false;
        if (!(o instanceof WFTNPConnectionParams)) return false;
        final WFTNPConnectionParams that = (WFTNPConnectionParams) o;

        if (!this.mService.equals(that.mService)) return false;

        return true;
    }

    /**
     * @return the ANT device number parsed from the name, or -1.
     */
    @Override
    public int getAntId() {
        // Parses the current name with the product type chosen below; returns -1 when no number
        // fits that product's naming rule.
        return parseAntDeviceNumber(getName(), getProductType());
    }

    @Override
    public String getId() {
        // For example, the name "Neo 123" gives the id "WFTNP-Neo 123"; two services with the same
        // name get the same id.
        return "WFTNP-" + getName();
    }

    /**
     * @return the product type taken from the name, or else from the sensor type.
     */
    @Override
    public ProductType getProductType() {
        final ProductType fromName = getProductTypeFromName();

        // A product type found in the name takes priority, and the sensor type is only the
        // fallback.
        return fromName != null ? fromName : getProductTypeFromSensorType();
    }

    public WFTNPService getService() {
        return mService;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier combination of the base hash and the service hash, matching the
        // fields that equals compares.
        result = 31 * result + mService.hashCode();

        return result;
    }

    @Override public String toString() {
        return "WFTNPConnectionParams [" + super.toString() + " " + getName()   + "]";
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        // Uses the BTLE product capability table keyed only by product type, so TNP devices expect
        // the same capabilities as the same product over BTLE.
        return BTLEProductCapabilityLookup.getCapabilities(getProductType());
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final WFTNPService service = getService();

        // The base class writes its own fields first; the four TNP keys are added to that same
        // object.
        final JSONObject json = super.toJson();

        json.put(KEY_TNPDEVICE_TYPE, service.getType());
        json.put(KEY_TNPDEVICE_NAME, service.getName());
        json.put(KEY_TNPDEVICE_HOST, service.getHostAddress());
        json.put(KEY_TNPDEVICE_PORT, service.getPort());

        return json;
    }

    public static int parseAntDeviceNumber(String name, ProductType productType) {
        int i = -1;
        try {
            // The name is split on spaces and underscores, and most rules use only the last piece:
            // "Neo_12345" gives the key "12345".
            String parts[] = name.split("[ _]");
            String key = parts[parts.length - 1];
            switch (productType) {
                case _2INPOWER:
                case POWER2MAX_NG:
                case STAGES_POWER:
                case TACX_NEO:
                    // The whole last piece must be a decimal number; a key such as "12a" throws
                    // and the result becomes -1.
                    i = Integer.parseInt(key);
                    break;
                case GARMIN_VECTOR_3:
                case GARMIN_HRM_PRO:
                    // Needs a colon in the last piece: the key "PRO:1234" gives 1234, while a key
                    // with no colon leaves the result at -1.
                    String parts2[] = key.split(":");
                    if (parts2.length > 1) {
                        i = Integer.parseInt(parts2[1]);
                    }
                    break;
                case ASSIOMA_PM_UNO:
                case ASSIOMA_PM_LEFT:
                case ASSIOMA_PM_RIGHT:
                    // Strips every character except digits and dots from the whole name: "ASSIOMA
                    // 12345U" gives 12345. A dot that survives, or a name with no digits, makes
                    // parseInt throw and the result -1.
                    i = Integer.parseInt(name.replaceAll("[^\\d.]", ""));
                    break;
                default:
                    // The key must be exactly four hex digits: "1A2F" gives 0x1A2F = 6703, and
                    // "1A2F3" leaves -1.
                    if (key.matches("[0-9a-fA-F]{4}$")){
                        i = Integer.parseInt(key, 16);
                    }
                    break;

            }
        }catch (NumberFormatException e){
            Log.e(TAG, "parseAntDeviceNumber NumberFormatException", e);
            e.printStackTrace();
            i = -1;
        }
        return i;
    }

}
