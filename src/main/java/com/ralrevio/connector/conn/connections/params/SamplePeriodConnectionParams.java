/*
 * Shared base for the phone's built-in sensors that are read at a sample period. It fixes the
 * network type to INTERNAL, reports no ANT id, builds the id from the network key and the sensor
 * type, and adds the sample period to the JSON form. Subclasses supply the sensor type, the name,
 * the product type and the capabilities.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.connector.HardwareConnectorTypes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for params of one of the phone's own sensors that is read at a given sample period. The id
 * is the network type key and the sensor type; the sample period is kept in the JSON form.
 */
public abstract class SamplePeriodConnectionParams extends ConnectionParams {

    private static final String KEY_SAMPLE_PERIOD = "samplePeriod";

    private final int mSamplePeriod;

    /**
     * @param samplePeriod the sensor sample period in microseconds (or a SensorManager.SENSOR_DELAY_*
     *                     constant)
     */
    protected SamplePeriodConnectionParams(HardwareConnectorTypes.SensorType sensorType, String name, int samplePeriod) {
        super(HardwareConnectorTypes.NetworkType.INTERNAL, sensorType, name);
        mSamplePeriod = samplePeriod;
    }

    protected SamplePeriodConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // getInt throws JSONException when the sample period is missing, so saved params without
        // one fail to load.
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
        // The sample period is not part of the id, so params of one sensor type read at different
        // periods share an id.
        return getNetworkType().getKey() + "-" + getSensorType();
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = super.toJson();
        jsonObject.put(KEY_SAMPLE_PERIOD, mSamplePeriod);
        return jsonObject;
    }
}
