/*
 * Describes one of two built-in temperature sensors as a connection, the two told apart by the
 * ambient flag. The two factory methods ask the platform SensorManager for the matching sensor
 * type and return null when it is absent, and the JSON constructor restores saved params. The flag
 * chooses the name, the Android sensor type, an id suffix and a JSON field, and it takes part in
 * equals and hashCode.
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
 * Params of a temperature sensor of the phone: the device temperature sensor, or the ambient
 * (air) temperature sensor.
 */
public class TempConnectionParams extends ConnectionParams {

    private static final String KEY_AMBIENT = "ambient";

    /**
     * One immutable list shared by both variants; each expects only the temperature capability.
     */
    private static final Collection<Capability.CapabilityType> CAPS =
            Collections.singletonList(Capability.CapabilityType.TemperatureCapability);

    /**
     * @return params of the device temperature sensor, or null when the phone has none
     */
    @SuppressWarnings("deprecation")
    public static TempConnectionParams create(Context context) {
        return hasSensor(context, Sensor.TYPE_TEMPERATURE) ? new TempConnectionParams(false) : null;
    }

    /**
     * @return params of the ambient temperature sensor, or null when the phone has none
     */
    public static TempConnectionParams createAmbient(Context context) {
        return hasSensor(context, Sensor.TYPE_AMBIENT_TEMPERATURE) ? new TempConnectionParams(true) : null;
    }

    /**
     * A null SensorManager counts as having no sensor.
     */
    private static boolean hasSensor(Context context, int androidSensorType) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(androidSensorType) != null;
    }

    private final boolean mAmbient;

    private TempConnectionParams(boolean ambient) {
        super(HardwareConnectorTypes.NetworkType.INTERNAL, HardwareConnectorTypes.SensorType.TEMP,
                ambient ? "Ambient temperature" : "Temperature");
        mAmbient = ambient;
    }

    protected TempConnectionParams(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // JSON without the ambient key restores the device temperature variant.
        mAmbient = jsonObject.optBoolean(KEY_AMBIENT, false);
    }

    public boolean isAmbient() {
        return mAmbient;
    }

    /**
     * @return the android.hardware.Sensor type these params read
     */
    @SuppressWarnings("deprecation")
    public int getAndroidSensorType() {
        return mAmbient ? Sensor.TYPE_AMBIENT_TEMPERATURE : Sensor.TYPE_TEMPERATURE;
    }

    @Override
    public int getAntId() {
        return -1;
    }

    @Override
    public String getId() {
        // The suffix keeps the two variants on separate ids. Without it, both would share one id
        // and one CapabilityStore record.
        return getNetworkType().getKey() + "-" + getSensorType() + (mAmbient ? "-AMBIENT" : "");
    }

    @Override
    public ProductType getProductType() {
        return ProductType.INTERNAL_TEMPERATURE;
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return CAPS;
    }

    @Override
    public boolean equals(Object o) {
        // Adds the flag to the inherited comparison, so the device and ambient params are never
        // equal to each other.
        return super.equals(o) && mAmbient == ((TempConnectionParams) o).mAmbient;
    }

    @Override
    public int hashCode() {
        // Multiplies the inherited hash by 31 and adds 1 or 0 for the flag, matching equals.
        return 31 * super.hashCode() + (mAmbient ? 1 : 0);
    }

    @Override
    public String toString() {
        return "TempConnectionParams [" + super.toString() + " ambient=" + mAmbient + "]";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = super.toJson();
        jsonObject.put(KEY_AMBIENT, mAmbient);
        return jsonObject;
    }
}
