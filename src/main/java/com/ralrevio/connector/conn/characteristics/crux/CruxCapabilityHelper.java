/*
 * Relays raw Crux packets to CruxCapability listeners without transforming them. It also forwards
 * sensor configuration and workout state changes, and the capability callback, to the CruxSensor
 * from getCruxSensor. The capability is registered when the device connects, or when
 * simulateOnDeviceConnected is called, rather than on the first packet. Each handled packet posts
 * one runnable to mCallbackHandler that walks the copy-on-write listener set.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Forwards raw Crux instant, delta and rate/accum packets to CruxCapability listeners.
 */
public class CruxCapabilityHelper extends CruxHelper implements CruxCapability {

    private static final String TAG = "CruxCapabilityHelper";

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxCapabilityHelper(CruxSensor sensor,
                                CharacteristicHelper.Observer observer) {
        super(sensor, observer);
    }

    @Override
    public void addListener(CruxCapability.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * The base handling runs first, then the capability is registered so it is announced as soon
     * as the link is up, before any packet arrives.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.CruxCapability);
    }

    @Override
    public void processPacket(Packet packet) {
        // Packet type ids: 283 instant, 320 rate/accum, 284 delta
        switch (packet.getPacketType()) {
            case 283:
                // The packet object itself is handed to listeners, so every listener receives the
                // same instance.
                notifyCruxInstantData((CruxInstantData) packet);
                break;
            case 320:
                notifyCruxRateAccumData((CruxRateAccumPacket) packet);
                break;
            case 284:
                notifyCruxDeltaData((CruxDeltaData) packet);
                break;
            // Other packet types are not forwarded.
            default:
                break;
        }
    }

    @Override
    public void removeListener(CruxCapability.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void setCruxCapabilityCallback(CruxCapabilityCallback callback) {
        getCruxSensor().setCruxCapabilityCallback(callback);
    }

    /**
     * Runs the same two steps as onDeviceConnected but is public, so the capability can be
     * registered without a connection event.
     */
    public void simulateOnDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.CruxCapability);
    }

    /**
     * When nobody listens nothing is posted; otherwise the runnable reads the listener set at run
     * time, so changes made between post and run are seen.
     */
    private void notifyCruxDeltaData(final CruxDeltaData data) {
        Log.v(TAG, "notifyCruxDeltaData", data);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CruxCapability.Listener listener : mListeners) {
                    listener.onCruxDeltaData(data);
                }
            }
        });
    }

    private void notifyCruxInstantData(final CruxInstantData data) {
        Log.v(TAG, "notifyCruxInstantData", data);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CruxCapability.Listener listener : mListeners) {
                    listener.onCruxInstantData(data);
                }
            }
        });
    }

    private void notifyCruxRateAccumData(final CruxRateAccumData data) {
        Log.v(TAG, "notifyCruxRateAccumData", data);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CruxCapability.Listener listener : mListeners) {
                    listener.onCruxRateAccumData(data);
                }
            }
        });
    }

    /**
     * Passed straight to the sensor; nothing is stored here.
     */
    @Override
    public void onSensorCfgChanged(int sensorCfg) {
        getCruxSensor().onSensorCfgChanged(sensorCfg);
    }

    @Override
    public void onWorkoutStateChanged(int state, int elapsedS, int cfg) {
        getCruxSensor().onWorkoutStateChanged(state, elapsedS, cfg);
    }

    @Override
    public String toString() {
        return "CruxCapabilityHelper []";
    }

}
