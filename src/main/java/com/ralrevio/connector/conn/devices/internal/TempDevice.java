package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.TempHelper;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Device backed by one of the phone's own temperature sensors (device or ambient, as the params
 * say) rather than a remote connection.
 */
public class TempDevice extends BaseDevice implements CharacteristicHelper.Observer {

    private static final String TAG = "TempDevice";

    private final TempHelper mHelper = new TempHelper(this);

    /**
     * Connected while the sensor listener is registered.
     */
    private volatile boolean mRegistered = false;

    public TempDevice(Context context, TempConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    public void init() {
        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            Log.assert_("No SensorManager");
            return;
        }

        registerHelper(mHelper);

        final TempConnectionParams tempConnectionParams = (TempConnectionParams) getConnectionParams();
        final Sensor sensor = sensorManager.getDefaultSensor(tempConnectionParams.getAndroidSensorType());
        if (sensor == null) {
            Log.e(TAG, "init no temperature sensor", tempConnectionParams);
            return;
        }

        mRegistered = sensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        if (mRegistered) {
            onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState.CONNECTED);
        }
    }

    @Override
    public void disconnect() {
        Log.i(TAG, "disconnect");
        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(mSensorEventListener);
        }
        if (mRegistered) {
            mRegistered = false;
            onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED);
        }
    }

    @Override
    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        return mRegistered ? HardwareConnectorEnums.SensorConnectionState.CONNECTED
                : HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
    }

    @Override
    public boolean isConnected() {
        return getConnectionState().isConnected();
    }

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

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[0] is the temperature in degrees Celsius.
            if ((event != null) && (event.values != null) && (event.values.length != 0)) {
                mHelper.onTempChanged(event.values[0], event.timestamp);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
