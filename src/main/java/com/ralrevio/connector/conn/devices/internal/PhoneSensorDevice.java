/*
 * Adapts one of the phone's sensors to the BaseDevice lifecycle. init registers the subclass's
 * helper, asks the subclass for its sensor and attaches a single SensorEventListener, which hands
 * every event to onSensorEvent; disconnect detaches it. The connection state is simply
 * mRegistered, set from the result of registerListener. The observer hears CONNECTED or
 * DISCONNECTED only when that flag changes.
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
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;

/**
 * Base for devices backed by one of the phone's own sensors rather than a remote connection.
 * init() registers the helper and then a listener on the sensor; the device is connected while
 * that listener is registered.
 */
public abstract class PhoneSensorDevice extends BaseDevice implements CharacteristicHelper.Observer {

    /**
     * Connected while the sensor listener is registered.
     */
    private volatile boolean mRegistered = false;

    protected PhoneSensorDevice(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
    }

    /**
     * @return the helper registered by init() and fed by {@link #onSensorEvent}.
     */
    protected abstract CharacteristicHelper getHelper();

    /**
     * @return the sensor to listen to, or null (after logging why) when the phone has none.
     */
    protected abstract Sensor findSensor(SensorManager sensorManager);

    /**
     * @return the sample period passed to SensorManager.registerListener.
     */
    protected abstract int getSamplePeriod();

    /**
     * Called for each sensor event, which may be null or carry no values.
     */
    protected abstract void onSensorEvent(SensorEvent event);

    @Override
    public void init() {
        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // Without a SensorManager, the helper is never registered and the device stays
        // disconnected.
        if (sensorManager == null) {
            Log.assert_("No SensorManager");
            return;
        }

        // The helper is registered before the listener, so it is in place before any event reaches
        // it; it stays registered even when no sensor is found below.
        registerHelper(getHelper());

        final Sensor sensor = findSensor(sensorManager);
        if (sensor == null) {
            // Without a sensor, the device stays disconnected and no state change is reported.
            return;
        }

        // If registerListener returns false, the device stays disconnected and CONNECTED is not
        // reported.
        mRegistered = sensorManager.registerListener(mSensorEventListener, sensor, getSamplePeriod());
        if (mRegistered) {
            onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState.CONNECTED);
        }
    }

    @Override
    public void disconnect() {
        Log.i(TAG(), "disconnect");
        final SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // The listener is unregistered from all its sensors even when mRegistered is false.
            sensorManager.unregisterListener(mSensorEventListener);
        }
        // DISCONNECTED is reported only on the transition, so a second disconnect, or one after a
        // failed init, notifies nobody.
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
        // Passes a capability the helper detected on to the device observer, with this device
        // named as the source.
        getObserver().onNewCapabilityDetected(this, capabilityType);
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        // The device acts as its own helpers' observer, which lets capability events reach
        // onNewCapabilityDetected above.
        return this;
    }

    /**
     * A single listener instance is created at construction, so the unregister in disconnect
     * matches the register in init; accuracy changes are ignored.
     */
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            onSensorEvent(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
