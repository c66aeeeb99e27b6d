/*
 * Provides the LEV capability on top of a crux sensor. It registers the capability on connect,
 * answers the travel-assist level count from the sensor's integer value 3, and turns crux event 9
 * into error-code notifications. Listeners are kept in a copy-on-write set and are called from a
 * Runnable posted to mCallbackHandler.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Lev;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxLevHelper extends CruxHelper implements Lev {

    private static final String TAG = "CruxLevHelper";

    private final CopyOnWriteArraySet<Lev.Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxLevHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    public void processPacket(Packet packet) {
        // Not supported
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.Lev);
    }

    @Override
    public void addListener(Lev.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Lev.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onCruxEvent(int cruxEvent, int amt, Object extra) {
        // Only event 9 with amount 0 is acted on; other events and amounts are ignored.
        switch (cruxEvent) {
            case 9: // LEV error message code event
                if (amt == 0) {
                    // A null extra is logged and dropped rather than unboxed.
                    if (extra == null) {
                        Log.e(TAG, "onCruxEvent eventObject is null for ", cruxEvent, amt);
                        return;
                    }
                    // extra must be an Integer here; the cast unboxes it to the int error code
                    // passed to listeners.
                    notifyErrorMsgCodeChanged((Integer) extra);
                }
                break;
        }
    }

    @Override
    public int getNumberTravelAssistLevelsSupported() {
        // Reads the sensor's integer value 3 directly, with no check for missing data.
        return getCruxSensor().getValueInt(3);
    }

    // ====================================================================================
    // LEV Listener

    private void notifyErrorMsgCodeChanged(final int errorMsgCode) {

        Log.v(TAG, "notifyErrorMsgCodeChanged");

        // With no listeners nothing is posted; otherwise each listener present when the Runnable
        // runs receives the code.
        if (mListeners.isEmpty()) {
            // Noone is listening
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Lev.Listener listener : mListeners) {
                    listener.onErrorMsgCodeChanged(errorMsgCode);
                }
            }
        });
    }

}
