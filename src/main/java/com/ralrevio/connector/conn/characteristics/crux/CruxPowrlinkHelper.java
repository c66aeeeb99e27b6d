/*
 * Exposes power-pedal feature flags and calibration status from the sensor. Events in group 17 are
 * relayed: code 0 posts onValueChanged, and code 1 posts the integer calibration status carried in
 * eventData. The feature queries read sensor values by index, 0 for support and 1 for enabled.
 * They map 0 to true, 1 to false and anything else to null, meaning unknown. setFeatureEnabled
 * writes index 1 using the same encoding. The capability is registered once the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Powrlink;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleWahooPowerPedalsCp.CruxCodecBtleWahooPowerPedalsCpCalibrationStatus;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxPowrlinkHelper extends CruxHelper implements Powrlink {

    private static final String TAG = "CruxPowrlinkHelper";

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxPowrlinkHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.Powrlink);
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onCruxEvent(int eventGroup, int event, Object eventData) {
        // Event group 17: power pedals; event 0: value changed, 1: calibration status
        if (eventGroup == 17) {
            if (event == 0) {
                notifyValueChanged();

            } else if (event == 1) {
                // The payload must be an Integer; a null payload is logged and nothing is
                // forwarded.
                final Integer status = (Integer) eventData;
                if (status != null) {
                    notifyPedalOffsetCalibrationStatus(status);
                } else {
                    Log.e(TAG, "onCruxEvent CALIBRATION STATUS no data");
                }
            }
        }
    }

    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean setFeatureEnabled(int feature, boolean enable) {
        switch (feature) {
            case 0:
                // Only feature 0 is writable, and the flag is inverted to match the read side. For
                // example, enable true writes 0, and isFeatureEnabled then reads 0 and returns
                // true.
                return getCruxSensor().powerPedals_setValue(1, enable ? 0 : 1);
            default:
                // Any other feature code is refused without touching the sensor.
                return false;
        }
    }

    @Override
    public Boolean isFeatureSupported(int feature) {
        // The answer always comes from value index 0, whichever feature is passed; callers must
        // handle a null return.
        final int validity = (int) getCruxSensor().powerPedals_getValue(0);

        switch (validity) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return null;
        }
    }

    @Override
    public Boolean isFeatureEnabled(int feature) {
        // Reads index 1, the same index setFeatureEnabled writes.
        final int validity = (int) getCruxSensor().powerPedals_getValue(1);

        switch (validity) {
            case 0:
                return true;
            case 1:
                return false;
            default:
                return null;
        }
    }

    private void notifyPedalOffsetCalibrationStatus(final int pedalCalibrationStatus) {
        // The status is logged as its codec name, while listeners receive the raw int.
        Log.v(TAG, "notifyPedalOffsetCalibrationStatus", CruxCodecBtleWahooPowerPedalsCpCalibrationStatus.toString(pedalCalibrationStatus));
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPedalOffsetCalibrationStatus(pedalCalibrationStatus);
                }
            }
        });
    }

    private void notifyValueChanged() {
        Log.v(TAG, "notifyValueChanged");
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onValueChanged();
                }
            }
        });
    }

}
