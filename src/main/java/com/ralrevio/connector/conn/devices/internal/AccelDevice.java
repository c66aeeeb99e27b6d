/*
 * Feeds the phone's accelerometer into an AccelHelper, while PhoneSensorDevice handles the
 * connection lifecycle. Each event is split into gravity and the remaining linear acceleration.
 * Gravity is estimated by an exponential low-pass filter whose state lives in mGravity. Both parts
 * go to the helper with the event timestamp.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.characteristics.AccelHelper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Device backed by the phone's own accelerometer. Each sample is reported with gravity and, with
 * gravity removed, as the difference from a low-pass filtered gravity estimate.
 */
public class AccelDevice extends PhoneSensorDevice {

    private static final String TAG = "AccelDevice";

    /**
     * Weight of the previous gravity estimate in the low-pass filter.
     */
    static final float GRAVITY_FILTER_ALPHA = 0.8f;

    private final AccelHelper mHelper = new AccelHelper(this);

    /**
     * This is the gravity estimate for each axis. Neither it nor mGravityInitialized is reset
     * here, so after a disconnect and reconnect the filter continues from the old estimate.
     */
    private final float[] mGravity = new float[3];

    private boolean mGravityInitialized = false;

    public AccelDevice(Context context, AccelConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    @Override
    protected CharacteristicHelper getHelper() {
        return mHelper;
    }

    @Override
    protected Sensor findSensor(SensorManager sensorManager) {
        final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            Log.e(TAG, "init no accelerometer");
        }
        return accelerometer;
    }

    @Override
    protected int getSamplePeriod() {
        return ((AccelConnectionParams) getConnectionParams()).getSamplePeriod();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onSensorEvent(SensorEvent event) {
        // Events with fewer than three values are dropped without touching the filter.
        if ((event == null) || (event.values == null) || (event.values.length < 3)) {
            return;
        }
        // The three axes are copied into a fresh array, so the helper receives its own array
        // rather than the event's.
        final float[] values = new float[]{event.values[0], event.values[1], event.values[2]};
        final float[] noGravity = new float[3];
        for (int i = 0; i < 3; i++) {
            // The new estimate is 0.8 of the old one plus 0.2 of the sample: an old z of 9.8 and a
            // sample of 10.8 give 10.0, leaving 0.8 without gravity. The first sample seeds the
            // estimate, so its gravity-free part is zero.
            mGravity[i] = mGravityInitialized
                    ? GRAVITY_FILTER_ALPHA * mGravity[i] + (1 - GRAVITY_FILTER_ALPHA) * values[i]
                    : values[i];
            noGravity[i] = values[i] - mGravity[i];
        }
        mGravityInitialized = true;
        mHelper.onAccelerometerChanged(values, noGravity, event.timestamp);
    }
}
