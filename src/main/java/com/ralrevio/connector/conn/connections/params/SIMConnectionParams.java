/*
 * Represents a simulated device whose product type is stored rather than derived, and whose
 * expected capabilities come from BTLEProductCapabilityLookup for that product type. toJson saves
 * the product type, as its numeric code, together with the ANT id, and the JSON constructor
 * restores both. equals and hashCode add the product type and the name to what ConnectionParams
 * compares.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;

import java.util.Collection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params of a simulated (SIM) device. A SIM device stands for a product, so the product type is
 * given, not derived from the name; the name tells devices of one product apart. A SIM device can
 * carry the ANT id of the ANT device it simulates (see {@link #setAntId(int)}).
 */
public class SIMConnectionParams extends ConnectionParams {

    private static final String KEY_PRODUCT_TYPE = "productType";

    private static final String KEY_ANT_ID = "antId";

    private final ProductType mProductType;

    /**
     * -1 until an ANT id is set, as for every non-ANT params.
     */
    private volatile int mAntId = -1;

    public SIMConnectionParams(HardwareConnectorTypes.SensorType sensorType, ProductType productType, String name) {
        super(HardwareConnectorTypes.NetworkType.SIM, sensorType, name);
        mProductType = productType;
    }

    protected SIMConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // getInt throws JSONException when the key is missing. A code that fromCode does not
        // recognise returns null, and that too becomes a JSONException below, so an instance never
        // holds a null product type.
        final ProductType productType = ProductType.fromCode(jsonObject.getInt(KEY_PRODUCT_TYPE));
        if (productType == null) {
            throw new JSONException("Invalid productType " + jsonObject.get(KEY_PRODUCT_TYPE));
        }
        mProductType = productType;
        // JSON without an antId key restores -1, the same value as params that were never given an
        // ANT id.
        mAntId = jsonObject.optInt(KEY_ANT_ID, -1);
    }

    public void setAntId(int antId) {
        mAntId = antId;
    }

    @Override
    public int getAntId() {
        return mAntId;
    }

    @Override
    public String getId() {
        // The id uses only the network key and the name. Two SIM params with the same name but
        // different product types therefore share an id, and with it a CapabilityStore record.
        return getNetworkType().getKey() + "-" + getName();
    }

    @Override
    public ProductType getProductType() {
        return mProductType;
    }

    /**
     * A simulated product is expected to have the capabilities of the real one.
     */
    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return BTLEProductCapabilityLookup.getCapabilities(mProductType);
    }

    /**
     * Several SIM devices share a sensor type (e.g. two heart rate monitors), so the product type
     * and name take part too.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        final SIMConnectionParams that = (SIMConnectionParams) o;
        return mProductType == that.mProductType && Objects.equals(getName(), that.getName());
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal params hash alike.
        int result = super.hashCode();
        result = 31 * result + mProductType.hashCode();
        result = 31 * result + getName().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SIMConnectionParams [" + super.toString() + " " + mProductType + "]";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = super.toJson();
        // The product type is written as its code, which the JSON constructor maps back with
        // fromCode.
        jsonObject.put(KEY_PRODUCT_TYPE, mProductType.getCode());
        jsonObject.put(KEY_ANT_ID, mAntId);
        return jsonObject;
    }
}
