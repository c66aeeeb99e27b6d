/*
 * Reads a bike radar's device state, error code, error level and targets from the Crux sensor each
 * time they are asked for, and passes wake lock and shutdown requests straight to it, so nothing
 * is cached here. The capability is registered on connect, after the base class has marked the
 * sensor connected. Radar events reach onCruxEvent and become listener callbacks, which run from a
 * task posted to mCallbackHandler rather than inside the event call.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.sensor.CruxSensorEventType;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Exposes the BikeRadar capability of a radar whose data the Crux sensor decodes. The device,
 * error and target states are read from the sensor when asked; radar events of the sensor tell
 * the listeners which of them changed.
 */
public class CruxBikeRadarHelper extends CruxHelper implements BikeRadar {

    private static final String TAG = "CruxBikeRadarHelper";

    /**
     * Radar event codes: the device state, the error state or the targets changed.
     */
    static final int RADAR_EVENT_DEVICE_STATE = 0;
    static final int RADAR_EVENT_ERROR_STATE = 1;
    static final int RADAR_EVENT_TARGET_STATE = 2;

    /**
     * Upper bound of the target ids asked of the sensor; the first id without a target ends the
     * list.
     */
    private static final int MAX_TARGETS = 8;

    /**
     * Adding one listener twice keeps a single entry, and a posted dispatch iterates a snapshot,
     * so adding or removing a listener meanwhile doesn't disturb a loop already running.
     */
    private final CopyOnWriteArraySet<BikeRadar.Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxBikeRadarHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    protected void onDeviceConnected() {
        // The base call sets the sensor's connection state to CONNECTED first, so the sensor is
        // already marked connected when the capability is registered.
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.BikeRadar);
    }

    @Override
    public void addListener(BikeRadar.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(BikeRadar.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * Radar data reaches the helper through the Crux sensor, not as packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    public Array<CruxBikeRadarTarget> getBikeRadarTargets() {
        // Example: with targets for ids 0 and 1 but none for 2, the loop adds two and breaks at 2,
        // so a target at id 3 is never read; with none at id 0 the array is empty.
        final Array<CruxBikeRadarTarget> targets = new Array<>();
        for (int targetId = 0; targetId < MAX_TARGETS; targetId++) {
            final CruxBikeRadarTarget target = getCruxSensor().radar_getBikeRadarTarget(targetId);
            if (target == null) {
                break;
            }
            targets.add(target);
        }
        return targets;
    }

    @Override
    public int getDeviceState() {
        // Each getter asks the sensor anew, so it returns the sensor's current value, not the one
        // at the last event.
        return getCruxSensor().getValueInt(CruxSensor.CruxSensorGetValueId.RADAR_DEVICE_STATE);
    }

    @Override
    public int getErrorCode() {
        return getCruxSensor().getValueInt(CruxSensor.CruxSensorGetValueId.RADAR_ERROR_CODE);
    }

    @Override
    public int getErrorLevel() {
        return getCruxSensor().getValueInt(CruxSensor.CruxSensorGetValueId.RADAR_ERROR_LEVEL);
    }

    @Override
    public void registerWakeLock(String tag) {
        getCruxSensor().radar_registerWakeLock(tag);
    }

    @Override
    public void deregisterWakeLock(String tag) {
        getCruxSensor().radar_deregisterWakeLock(tag);
    }

    @Override
    public void requestShutdown() {
        getCruxSensor().radar_requestShutdown();
    }

    @Override
    public void onCruxEvent(int eventGroup, int event, Object eventData) {
        // Events of other groups end here; the base version, which logs them, is not called.
        if (eventGroup != CruxSensorEventType.RADAR) {
            return;
        }
        Log.v(TAG, "onCruxEvent RADAR", event);
        // With no listener nothing is posted, so a listener added just after this check misses the
        // event.
        if (mListeners.isEmpty()) return;
        // The event code is captured now, while the listener set is iterated only when the
        // Runnable runs, so listeners are those registered at that later moment.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BikeRadar.Listener listener : mListeners) {
                    switch (event) {
                        case RADAR_EVENT_DEVICE_STATE:
                            listener.onDeviceStateChanged();
                            break;
                        case RADAR_EVENT_ERROR_STATE:
                            listener.onErrorStateChanged();
                            break;
                        case RADAR_EVENT_TARGET_STATE:
                            listener.onTargetStateChanged();
                            break;
                        default:
                            // An unknown code is logged once and the whole dispatch ends, because
                            // return leaves run() at the first listener, so no listener is called
                            // for it.
                            Log.w(TAG, "onCruxEvent unknown radar event", event);
                            return;
                    }
                }
            }
        });
    }

    @Override
    public String toString() {
        return TAG;
    }
}
