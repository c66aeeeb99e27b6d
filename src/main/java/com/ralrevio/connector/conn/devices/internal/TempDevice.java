/*
 * Turns readings from one of the phone's own sensors into temperature data. The sensor type comes
 * from the TempConnectionParams. The PhoneSensorDevice overrides here supply the sensor, its
 * sampling delay and the handling of each event. Each event goes to the TempHelper, which also
 * serves as the device's characteristic helper.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.TempHelper;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Device backed by one of the phone's own temperature sensors (device or ambient, as the params
 * say) rather than a remote connection.
 */
public class TempDevice extends PhoneSensorDevice {

    private static final String TAG = "TempDevice";

    private final TempHelper mHelper = new TempHelper(this);

    public TempDevice(Context context, TempConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    protected CharacteristicHelper getHelper() {
        return mHelper;
    }

    @Override
    protected Sensor findSensor(SensorManager sensorManager) {
        final TempConnectionParams tempConnectionParams = (TempConnectionParams) getConnectionParams();
        // getDefaultSensor returns null when the phone has no sensor of that type; the null is
        // logged and returned as it is.
        final Sensor sensor = sensorManager.getDefaultSensor(tempConnectionParams.getAndroidSensorType());
        if (sensor == null) {
            Log.e(TAG, "init no temperature sensor", tempConnectionParams);
        }
        return sensor;
    }

    @Override
    protected int getSamplePeriod() {
        // This is a SensorManager delay constant, not a period in milliseconds.
        return SensorManager.SENSOR_DELAY_NORMAL;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onSensorEvent(SensorEvent event) {
        // values[0] is the temperature in degrees Celsius.
        if ((event != null) && (event.values != null) && (event.values.length != 0)) {
            // The event timestamp is in nanoseconds and is passed on unconverted. The guard above
            // drops events that carry no value, so index 0 always exists here.
            mHelper.onTempChanged(event.values[0], event.timestamp);
        }
    }
}
