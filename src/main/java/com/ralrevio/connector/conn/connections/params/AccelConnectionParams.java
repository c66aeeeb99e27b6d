/*
 * Describes a connection to the phone's accelerometer: a fixed sensor type and name, a sample
 * period kept by the base class, and a product type and expected capability that are the same for
 * every instance. It can be built from a sample period or restored from JSON.
 */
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
public class AccelConnectionParams extends SamplePeriodConnectionParams {

    /**
     * One immutable list shared by every instance, so the accelerometer is expected whether or not
     * a connection has reported it yet.
     */
    private static final Collection<Capability.CapabilityType> CAPS =
            Collections.singletonList(Capability.CapabilityType.Accelerometer);

    /**
     * @param samplePeriod the sensor sample period in microseconds (or a SensorManager.SENSOR_DELAY_*
     *                     constant)
     */
    public AccelConnectionParams(int samplePeriod) {
        super(HardwareConnectorTypes.SensorType.ACCEL, "Accelerometer", samplePeriod);
    }

    /**
     * Restores params from JSON; every field, the sample period included, is read by the base
     * class.
     */
    protected AccelConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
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
        // The sample period is read back through getSamplePeriod(), since this class keeps no
        // field of its own.
        return "AccelConnectionParams [" + super.toString() + " samplePeriod=" + getSamplePeriod() + "]";
    }
}
