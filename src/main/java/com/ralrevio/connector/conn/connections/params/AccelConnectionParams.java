package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params of the phone's own accelerometer.
 */
public class AccelConnectionParams extends ConnectionParams {

    private static final String KEY_SAMPLE_PERIOD = "samplePeriod";

    private static final Collection<Capability.CapabilityType> CAPS =
            Collections.singletonList(Capability.CapabilityType.Accelerometer);

    private final int mSamplePeriod;

    /**
     * @param samplePeriod the sensor sample period in microseconds (or a SensorManager.SENSOR_DELAY_*
     *                     constant)
     */
    public AccelConnectionParams(int samplePeriod) {
        super(HardwareConnectorTypes.NetworkType.INTERNAL, HardwareConnectorTypes.SensorType.ACCEL, "Accelerometer");
        mSamplePeriod = samplePeriod;
    }

    protected AccelConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mSamplePeriod = jsonObject.getInt(KEY_SAMPLE_PERIOD);
    }

    public int getSamplePeriod() {
        return mSamplePeriod;
    }

    @Override
    public int getAntId() {
        return -1;
    }

    @Override
    public String getId() {
        return getNetworkType().getKey() + "-" + getSensorType();
    }

    @Override
    public ProductType getProductType() {
        return ProductType.INTERNAL_ACCELEROMETER;
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return CAPS;
    }

    @Override
    public String toString() {
        return "AccelConnectionParams [" + super.toString() + " samplePeriod=" + mSamplePeriod + "]";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = super.toJson();
        jsonObject.put(KEY_SAMPLE_PERIOD, mSamplePeriod);
        return jsonObject;
    }
}
