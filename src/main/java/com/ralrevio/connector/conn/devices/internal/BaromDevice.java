/*
 * Presents the phone's built-in pressure sensor as a device. init registers a BaromHelper and
 * subscribes a SensorEventListener to the default pressure sensor at the sample period taken from
 * the BaromConnectionParams. Each reading goes to the helper, first for CSV logging and then as a
 * pressure change, and disconnect unsubscribes the listener. Capabilities the helper detects are
 * forwarded to the BaseDevice observer.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.BaromHelper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.BaromConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

public class BaromDevice extends BaseDevice implements CharacteristicHelper.Observer {

    private static final String TAG = "BaromDevice";

    private final BaromHelper mHelper = new BaromHelper(this);

    public BaromDevice(Context context, BaromConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    public void disconnect() {
        Log.i(TAG, "disconnect");
        // Only the sensor listener is removed, and the connection state reported afterwards is
        // still CONNECTED.
        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        // This value is fixed and does not depend on whether init found a sensor or disconnect was
        // called, so isConnected is always true.
        return HardwareConnectorEnums.SensorConnectionState.CONNECTED;
    }

    @Override
    public void init() {
        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            Log.assert_("No SensorManager");
            return;
        }

        // The helper is registered before the sensor lookup, so it stays in place even when the
        // device has no pressure sensor.
        registerHelper(mHelper);

        final Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (barometer == null) {
            Log.assert_("No pressure sensor");
            return;
        }

        final BaromConnectionParams baromConnectionParams = (BaromConnectionParams) getConnectionParams();
        final int samplePeriod = baromConnectionParams.getSamplePeriod();

        // The third argument is the sampling period that SensorManager takes, either in
        // microseconds or as a SENSOR_DELAY constant.
        sensorManager.registerListener(mSensorEventListener, barometer, samplePeriod);
    }

    @Override
    public boolean isConnected() {
        return getConnectionState().isConnected();
    }

    //
    // CharacteristicHelper.Observer
    //

    @Override
    public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
        getObserver().onNewCapabilityDetected(this, capabilityType);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return this;
    }

    //
    // SensorEventListener
    //

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Skips events with no values. For a pressure sensor, values[0] is the pressure in hPa
            // and timestamp is in nanoseconds.
            if ((event != null) && (event.values != null) && (event.values.length != 0)) {
                final float pressureHPa = event.values[0];
                final long timeNS = event.timestamp;

                // Logging sees each reading, with the same time and pressure, before the helper
                // processes it.
                mHelper.checkLogCsvs(timeNS, pressureHPa);

                mHelper.onPressureChanged(pressureHPa, timeNS);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

    };
}
