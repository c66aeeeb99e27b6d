/*
 * Describes the phone's pressure sensor as a connection. create first asks the platform
 * SensorManager for a pressure sensor and only then builds params, and the JSON constructor
 * restores saved ones. The id, the network type and the sample period come from
 * SamplePeriodConnectionParams, while the product type and the single expected capability are the
 * same for every instance.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params of the phone's own barometer (pressure sensor).
 */
public class BaromConnectionParams extends SamplePeriodConnectionParams {

    /**
     * One immutable list shared by all instances; adding to it throws
     * UnsupportedOperationException.
     */
    private static final Collection<Capability.CapabilityType> CAPS =
            Collections.singletonList(Capability.CapabilityType.PressureCapability);

    /**
     * @param samplePeriod the sensor sample period in microseconds (or a SensorManager.SENSOR_DELAY_*
     *                     constant)
     * @return the params, or null when the phone has no pressure sensor
     */
    public static BaromConnectionParams create(Context context, int samplePeriod) {
        // getSystemService may return null, so a missing service and a missing default pressure
        // sensor both end in null.
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null || sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) == null) {
            return null;
        }
        return new BaromConnectionParams(samplePeriod);
    }

    /**
     * Private, so code outside this class gets new params only through create, after the sensor
     * check.
     */
    private BaromConnectionParams(int samplePeriod) {
        super(HardwareConnectorTypes.SensorType.BAROM, "Barometer", samplePeriod);
    }

    protected BaromConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Override
    public ProductType getProductType() {
        return ProductType.INTERNAL_BAROMETER;
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return CAPS;
    }

    @Override
    public String toString() {
        return "BaromConnectionParams [" + super.toString() + " samplePeriod=" + getSamplePeriod() + "]";
    }
}
