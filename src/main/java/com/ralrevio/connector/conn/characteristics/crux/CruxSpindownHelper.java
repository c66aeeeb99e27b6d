/*
 * Runs a spindown on the sensor and reports its progress. Start, abort, in-progress and
 * target-speed calls go straight to the sensor. Events in group 2 come back through onCruxEvent to
 * onCruxSensorSpindownEvent, which maps each code to a started, failed, state-changed or completed
 * callback. On completion a result is built from the firmware version and serial number that the
 * observer holds as other capabilities. It is stored under the ML lock for getLastSpinDownResult,
 * then posted. Unlike the sibling helpers, this one registers its capability in the constructor.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxSpindownHelper extends CruxHelper implements SpinDown {

    private static final String TAG = "CruxSpindownHelper";

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * lastResult is only read or written inside synchronized (ML).
     */
    private static class MustLock {
        CruxSpindownResult lastResult;
    }

    private final MustLock ML = new MustLock();

    public CruxSpindownHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
        // Registered at construction, not in onDeviceConnected.
        registerCapability(Capability.CapabilityType.SpinDown);
    }

    @Override
    public boolean abortSpindown() {
        return getCruxSensor().spindown_abortSpindown();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public SpinDownResult getLastSpinDownResult() {
        synchronized (ML) {
            // Null until the first completed spindown; failures do not clear it, so it can
            // describe an earlier run.
            return ML.lastResult;
        }
    }

    @Override
    public Speed getSpindownSpeed() {
        // The current speed is not reported by this helper and is always null.
        return null;
    }

    @Override
    public Speed getSpindownTargetSpeed() {
        final float targetSpeedMps = getCruxSensor().spindown_getTargetSpeedMps();
        // A target of exactly 0 is treated as no target. For example, 0f gives null and 8.5f gives
        // a Speed of 8.5 m/s.
        return (targetSpeedMps == 0f) ? null : Speed.fromMps(targetSpeedMps);
    }

    @Override
    public boolean isSpindownInProgress() {
        return getCruxSensor().spindown_isInProgress();
    }

    @Override
    public void onCruxEvent(int eventGroup, int event, Object eventData) {
        // Event group 2: spindown
        if (eventGroup == 2) {
            onCruxSensorSpindownEvent(event);
        }
    }

    @Override
    public void processPacket(Packet packet) {}

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendStartSpinDown() {
        return getCruxSensor().spindown_startSpindown();
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    private String getFirmwareVersion() {
        // Looks up the firmware capability through the observer; if it is absent, null is returned
        // and the spindown result carries a null firmware version.
        FirmwareVersion fwVersion = (FirmwareVersion)
                getObserver().getCurrentCapability(Capability.CapabilityType.FirmwareVersion);
        if (fwVersion == null) return null;
        return fwVersion.getFirmwareVersion();
    }

    private String getSerialNumber() {
        // Same lookup pattern for the serial number; a missing DeviceInfo capability yields null.
        DeviceInfo deviceInfo = (DeviceInfo)
                getObserver().getCurrentCapability(Capability.CapabilityType.DeviceInfo);
        if (deviceInfo == null) return null;
        return deviceInfo.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
    }

    private void notifyOnSpindownComplete(final CruxSpindownResult result) {
        Log.v(TAG, "notifyOnSpindownComplete", result);
        // With no listeners the notification is dropped; a completed result is still stored and
        // can be polled.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpindownComplete(result);
                }
            }
        });
    }

    private void notifyOnSpindownFailed(final ErrorCode errorCode) {
        Log.v(TAG, "notifyOnSpindownFailed", errorCode);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpindownFailed(errorCode);
                }
            }
        });
    }

    private void notifyOnSpindownStarted() {
        Log.v(TAG, "notifyOnSpindownStarted");
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpindownStarted();
                }
            }
        });
    }

    private void notifyOnSpindownStateChanged() {
        Log.v(TAG, "notifyOnSpindownStateChanged");
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpindownStateChanged();
                }
            }
        });
    }

    private void onCruxSensorSpindownEvent(int event) {
        // Codes are 0 started, 1 connection failure, 2 timeout, 3 state changed, 4 complete; any
        // other code is ignored.
        switch (event) {
            case 0:
                notifyOnSpindownStarted();
                break;
            case 4:
                // The firmware version and serial number are whatever the observer holds at
                // completion time, not at start.
                CruxSpindownResult spindownResult = new CruxSpindownResult(
                        getFirmwareVersion(), getSerialNumber());
                // Stored before posting, so the stored value is already in place when the posted
                // callbacks run.
                synchronized (ML) {
                    ML.lastResult = spindownResult;
                }
                notifyOnSpindownComplete(spindownResult);
                break;
            case 1:
                notifyOnSpindownFailed(ErrorCode.CONNECTION_ERROR);
                break;
            case 2:
                notifyOnSpindownFailed(ErrorCode.SPIN_DOWN_TIMEOUT);
                break;
            case 3:
                notifyOnSpindownStateChanged();
                break;
        }
    }

    /**
     * Result holding only the firmware version and serial number; offset, temperature and time are
     * not supplied and always return -1.
     */
    private static class CruxSpindownResult implements SpinDownResult {

        final String mFirmwareVersion;
        final String mSerialNumber;

        CruxSpindownResult(String firmwareVersion, String serialNumber) {
            mFirmwareVersion = firmwareVersion;
            mSerialNumber = serialNumber;
        }

        @Override
        public String getFirmwareVersion() {
            return mFirmwareVersion;
        }

        @Override
        public String getSerialNumber() {
            return mSerialNumber;
        }

        @Override
        public int getResultOffset() {
            return -1;
        }

        @Override
        public float getResultTemp() {
            return -1;
        }

        @Override
        public float getResultTime() {
            return -1;
        }

        @Override
        public String toString() {
            // The text names no fields, so logged results show neither the firmware version nor
            // the serial number.
            return "CruxSpindownResult []";
        }
    }
}
