package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.AccelHelper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Device backed by the phone's own accelerometer. Each sample is reported with gravity and, with
 * gravity removed, as the difference from a low-pass filtered gravity estimate.
 */
public class AccelDevice extends BaseDevice implements CharacteristicHelper.Observer {

    private static final String TAG = "AccelDevice";

    /**
     * Weight of the previous gravity estimate in the low-pass filter.
     */
    static final float GRAVITY_FILTER_ALPHA = 0.8f;

    private final AccelHelper mHelper = new AccelHelper(this);

    private final float[] mGravity = new float[3];

    private boolean mGravityInitialized = false;

    private volatile boolean mRegistered = false;

    public AccelDevice(Context context, AccelConnectionParams connectionParams, BaseDevice.Observer observer) {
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

        final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Log.e(TAG, "init no accelerometer");
            return;
        }

        final int samplePeriod = ((AccelConnectionParams) getConnectionParams()).getSamplePeriod();
        mRegistered = sensorManager.registerListener(mSensorEventListener, accelerometer, samplePeriod);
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
            if ((event == null) || (event.values == null) || (event.values.length < 3)) {
                return;
            }
            final float[] values = new float[]{event.values[0], event.values[1], event.values[2]};
            final float[] noGravity = new float[3];
            for (int i = 0; i < 3; i++) {
                mGravity[i] = mGravityInitialized
                        ? GRAVITY_FILTER_ALPHA * mGravity[i] + (1 - GRAVITY_FILTER_ALPHA) * values[i]
                        : values[i];
                noGravity[i] = values[i] - mGravity[i];
            }
            mGravityInitialized = true;
            mHelper.onAccelerometerChanged(values, noGravity, event.timestamp);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
