/*
 * Bridges the sensor's manual zero calibration to the app: sendStartManualZeroCalibration asks the
 * sensor to start, and the outcome arrives later as an event in group 3. onCruxEvent reads the
 * torque offset and builds a result only when the event code is 0, otherwise null. It stores that
 * under the ML lock for polling through getManualZeroCalibrationResult, then posts a success flag
 * and the result to every listener on the callback handler. The capability is registered once the
 * device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxManualZeroCalibrationHelper extends CruxHelper implements ManualZeroCalibration {

    private static final String TAG = "CruxManualZeroCalibrationHelper";

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while a posted callback
     * is iterating; adding the same listener twice has no effect because it is a set.
     */
    private final CopyOnWriteArraySet<Listener> mManualZeroCalibrationListeners = new CopyOnWriteArraySet<>();

    /**
     * Holder whose field is only read or written inside synchronized (ML), so the event thread's
     * write and a caller's read stay consistent.
     */
    private static class MustLock {
        ManualZeroCalibrationResult result;
    }

    private final MustLock ML = new MustLock();

    public CruxManualZeroCalibrationHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer);
    }

    @Override
    public void addListener(Listener listener) {
        mManualZeroCalibrationListeners.add(listener);
    }

    @Override
    public ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        // Null before any group-3 event, and null again after a failed one, because a failure
        // overwrites an earlier success.
        synchronized (ML) {
            return ML.result;
        }
    }

    @Override
    public void onCruxEvent(int eventGroup, int event, Object eventData) {
        // Event group 3: manual zero calibration; event 0: success
        if (eventGroup == 3) {
            // The offset is read before the event code is checked, so it is fetched on failure too
            // and then discarded.
            final int torqueOffset = getCruxSensor().manualzero_getTorqueOffset();

            final MyManualZeroCalibrationResult result;

            if (event == 0) {
                result = new MyManualZeroCalibrationResult(torqueOffset);
            } else {
                result = null;
            }

            // Stored before notifying, so the new value is already in place when the posted
            // callbacks run.
            synchronized (ML) {
                ML.result = result;
            }

            // Success is decided only by whether a result was built, which happens only for event
            // 0.
            if (result != null) {
                notifyManualZeroCalibrationResult(true, result);
            } else {
                notifyManualZeroCalibrationResult(false, null);
            }
        }
    }

    @Override
    public void processPacket(Packet packet) {}

    @Override
    public void removeListener(Listener listener) {
        mManualZeroCalibrationListeners.remove(listener);
    }

    @Override
    public boolean sendStartManualZeroCalibration() {
        Log.v(TAG, "sendStartManualZeroCalibration");
        // Returns whatever boolean the sensor call reports.
        return getCruxSensor().manualzero_sendStartManualZeroCalibration(null);
    }

    @Override
    protected void clearListeners() {
        mManualZeroCalibrationListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.ManualZeroCalibration);
    }

    private void notifyManualZeroCalibrationResult(final boolean success, final ManualZeroCalibrationResult result) {
        Log.v(TAG, "notifyManualZeroCalibrationResult", success, result);
        // With no listeners nothing is posted, but the stored result can still be polled.
        if (mManualZeroCalibrationListeners.isEmpty()) return;

        // Listeners are called later on the handler's thread, not on the thread that delivered the
        // sensor event.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mManualZeroCalibrationListeners) {
                    listener.onManualZeroCalibrationResult(success, result);
                }
            }
        });
    }

    /**
     * Immutable result holding only the torque offset; strain ticks and temperature are not
     * supplied here and always read as -1.
     */
    public static class MyManualZeroCalibrationResult implements ManualZeroCalibrationResult {

        private final int mTorqueOffset;

        public MyManualZeroCalibrationResult(int torqueOffset) {
            mTorqueOffset = torqueOffset;
        }

        @Override
        public int getTorqueOffset() {
            return mTorqueOffset;
        }

        @Override
        public int getStrainTicks() {
            return -1;
        }

        @Override
        public int getTemperatureDegC() {
            return -1;
        }

        @Override
        public String toString() {
            return "MyManualZeroCalibrationResult [torqueOffset=" + mTorqueOffset + "]";
        }

    }
}
