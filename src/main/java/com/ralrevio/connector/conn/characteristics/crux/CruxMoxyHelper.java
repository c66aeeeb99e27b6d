/*
 * Relays sensor events in group 11 to listeners and passes app requests back to the sensor. Event
 * 0 posts onUtcTimeRequested and event 1 posts onAmbientLightError to each listener on the
 * callback handler. setUtcTime and onWorkoutEvent call straight into the sensor and keep no local
 * state. The capability is registered once the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Moxy;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxMoxyHelper extends CruxHelper implements Moxy {

    private static final String TAG = "CruxMoxyHelper";

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxMoxyHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void processPacket(Packet packet) {

    }

    @Override
    public void onCruxEvent(int eventGroup, int event, Object eventData) {
        // Event group 11: Moxy; event 0: UTC time request, 1: ambient light error
        if (eventGroup == 11) {
            // Other event codes in group 11 are ignored without logging.
            switch (event) {
                case 0:
                    notifyUtcTimeRequired();
                    break;
                case 1:
                    notifyAmbientLightError();
                    break;
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onWorkoutEvent(int workoutState) {
        // The workout state is passed to the sensor unchanged.
        getCruxSensor().moxy_handleWorkoutEventChanged(workoutState);
    }

    @Override
    public void setUtcTime() {
        getCruxSensor().moxy_setUtcTime();
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.Moxy);
    }

    private void notifyUtcTimeRequired() {
        Log.v(TAG, "notifyUtcTimeRequired");
        // With no listeners the event is dropped, not queued for listeners added later.
        if (mListeners.isEmpty()) return;

        // The loop runs on the handler thread over a snapshot of the set, so a listener that
        // removes itself does not disturb the iteration.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onUtcTimeRequested();
                }
            }
        });
    }

    private void notifyAmbientLightError() {
        Log.v(TAG, "notifyAmbientLightError");
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onAmbientLightError();
                }
            }
        });
    }
}
