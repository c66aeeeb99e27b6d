/*
 * Holds the activity type and the per-type calibrations the app writes to a simulated strap, and
 * answers reads from them with posted listener events. Each send method first reads or changes the
 * shared state inside the ML lock and only then posts its event. The answer therefore carries the
 * value as it stood at the call, even if another call changes it before delivery. Writes need a
 * connection and otherwise return false without touching the state. Reads post whatever is held.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.util.Features;

import java.util.EnumMap;
import java.util.Map;

/**
 * Simulates the activity control of a strap (ActivityControl) for the simulated TICKR
 * (SIMDeviceCruxHrBtle): it keeps the activity type the app sets (NONE until then) and the
 * calibration the app sets per activity type, answers them when read and forgets a calibration
 * the app resets. Its answers arrive on the main thread, as the strap's would. As with the app's
 * own ActivityControl_Helper, it is offered only with the connector's licensed feature 1.
 */
class SIMActivityControlHelper extends SIMListenerHelper<ActivityControl.Listener> implements ActivityControl {

    private static final String TAG = "SIMActivityControlHelper";

    /**
     * Both fields are read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * Because it starts as NONE, a read before any set still gets a successful answer of NONE.
         */
        ActivityType activityType = ActivityType.NONE;
        /**
         * Holds one calibration per activity type, so setting a type again replaces the older
         * calibration.
         */
        final Map<ActivityType, CalibrationData> calibrations = new EnumMap<>(ActivityType.class);
    }

    private final MustLock ML = new MustLock();

    SIMActivityControlHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    protected void onDeviceConnected() {
        // Without the feature the capability is never registered, but the send methods below still
        // answer when called.
        if (Features.isEnabled(1)) {
            registerCapability(Capability.CapabilityType.ActivityControl);
        } else {
            Log.i(TAG, "onDeviceConnected feature not enabled");
        }
    }

    @Override
    public ActivityType getActivityType() {
        synchronized (ML) {
            return ML.activityType;
        }
    }

    @Override
    public boolean sendGetActivityCalibration(final ActivityType activityType) {
        final CalibrationData calibrationData;
        synchronized (ML) {
            // The lookup happens before posting. With nothing stored the answer is a failure with
            // null data: asking for a type never set gives (false, type, null).
            calibrationData = ML.calibrations.get(activityType);
        }
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onGetActivityCalibration(calibrationData != null, activityType, calibrationData);
            }
        });
    }

    @Override
    public boolean sendGetActivityType() {
        final ActivityType activityType = getActivityType();
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onGetActivityType(true, activityType);
            }
        });
    }

    @Override
    public boolean sendResetActivityCalibration(final ActivityType activityType) {
        // When not connected, false is returned and no answer is posted; the same holds for the
        // other write methods.
        if (!isConnected()) {
            return false;
        }
        synchronized (ML) {
            // Removing a type that holds no calibration still answers success.
            ML.calibrations.remove(activityType);
        }
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onResetActivityCalibration(true, activityType);
            }
        });
    }

    @Override
    public boolean sendSetActivityCalibration(CalibrationData calibrationData) {
        if (!isConnected()) {
            return false;
        }
        // The map key is the type the calibration itself carries; there is no separate type
        // argument.
        final ActivityType activityType = calibrationData.getActivityType();
        Log.i(TAG, "sendSetActivityCalibration", calibrationData);
        synchronized (ML) {
            ML.calibrations.put(activityType, calibrationData);
        }
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                listener.onSetActivityCalibration(true, activityType);
            }
        });
    }

    @Override
    public boolean sendSetActivityType(final ActivityType activityType) {
        if (!isConnected()) {
            return false;
        }
        synchronized (ML) {
            ML.activityType = activityType;
        }
        return post(new Event<Listener>() {
            @Override
            public void to(Listener listener) {
                // The type just stored is reported as both the requested and the current type.
                listener.onSetActivityType(true, activityType, activityType);
            }
        });
    }

    @Override
    public String toString() {
        return TAG;
    }
}
