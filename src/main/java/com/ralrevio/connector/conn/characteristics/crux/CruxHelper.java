/*
 * Holds the Crux sensor a helper reads from and mirrors the device's connection lifecycle into it:
 * each of the four lifecycle callbacks sets the matching SensorConnectionState on the sensor. A
 * subclass that overrides one of them must call super to keep the sensor's state in step, as the
 * radar helper does on connect.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;

/**
 * Base of the helpers whose data comes from a Crux sensor. The sensor is told of the device's
 * connection state changes, and the device passes each Crux event to every Crux helper, which
 * acts on the event groups it knows.
 */
public abstract class CruxHelper extends CharacteristicHelper {

    private static final String TAG = "CruxHelper";

    /**
     * Set once in the constructor and final, so every subclass reads the same sensor through
     * getCruxSensor().
     */
    private final CruxSensor mCruxSensor;

    protected CruxHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(observer);
        mCruxSensor = cruxSensor;
    }

    protected CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    /**
     * A Crux event of the sensor (CruxSensorEventType group, event, data). Helpers override it for
     * the groups they handle; the others are only logged.
     */
    public void onCruxEvent(int eventGroup, int event, Object eventData) {
        // The default only logs, so a helper that handles no group still accepts every event
        // without failing.
        Log.v(TAG, "onCruxEvent not handled by", this, eventGroup, event);
    }

    @Override
    protected void onDeviceConnecting() {
        mCruxSensor.setConnectionState(SensorConnectionState.CONNECTING);
    }

    @Override
    protected void onDeviceConnected() {
        mCruxSensor.setConnectionState(SensorConnectionState.CONNECTED);
    }

    @Override
    protected void onDeviceDisconnecting() {
        mCruxSensor.setConnectionState(SensorConnectionState.DISCONNECTING);
    }

    @Override
    protected void onDeviceDisconnected() {
        mCruxSensor.setConnectionState(SensorConnectionState.DISCONNECTED);
    }
}
