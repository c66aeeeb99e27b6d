/*
 * Keeps at most one running zero in MustLock, as a sample count and a running sum.
 * sendStartManualZeroCalibration arms it, and onPoll, called once a second, takes one sample per
 * call. After ZERO_SAMPLES samples onPoll stores the rounded mean as the result and passes it
 * straight to the listeners. A disconnect disarms a running zero without producing a result. The
 * last result stays readable through getManualZeroCalibrationResult until the next zero replaces
 * it.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxManualZeroCalibrationHelper;
import com.ralrevio.connector.packets.Packet;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * ManualZeroCalibration of the simulated power pedals (SIMDeviceCruxPwrBtle). With the cranks
 * unloaded, the pedal's strain gauge reads a torque offset that drifts between -40 and 40 counts
 * (a sine generator); on the app's request the pedal samples that reading once a second for
 * ZERO_SAMPLES seconds and reports their mean as its zero offset. Like the pedals' own helper it
 * reports the torque offset only (strain ticks and temperature -1).
 */
class SIMManualZeroHelper extends CharacteristicHelper implements ManualZeroCalibration {

    private static final String TAG = "SIMManualZeroHelper";

    static final int ZERO_SAMPLES = 5;

    private final IValueGenerator mGeneratorTorqueOffset = new SineWaveGenerator(-40, 40, TimeUnit.MINUTES.toMillis(20));

    private final CopyOnWriteArraySet<ManualZeroCalibration.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * Null until the first zero completes.
         */
        ManualZeroCalibrationResult result;
        /**
         * -1 while no zero is running.
         */
        int samples = -1;
        double sum;
    }

    private final MustLock ML = new MustLock();

    SIMManualZeroHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.ManualZeroCalibration);
    }

    @Override
    protected void onDeviceNotConnected() {
        synchronized (ML) {
            // A zero interrupted by a disconnect produces no result; the previous result is kept.
            ML.samples = -1;
        }
    }

    @Override
    public void addListener(ManualZeroCalibration.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(ManualZeroCalibration.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        synchronized (ML) {
            return ML.result;
        }
    }

    @Override
    public boolean sendStartManualZeroCalibration() {
        if (!isConnected()) {
            return false;
        }
        Log.i(TAG, "sendStartManualZeroCalibration");
        synchronized (ML) {
            // Starting again while a zero is running discards the samples taken so far and begins
            // a new count.
            ML.samples = 0;
            ML.sum = 0;
        }
        return true;
    }

    /**
     * Called once a second by the device, on the main thread.
     */
    void onPoll(long upTimeMs) {
        final ManualZeroCalibrationResult result;
        synchronized (ML) {
            if (ML.samples < 0) {
                return;
            }
            // The torque offset is read at the poll time, so the five samples fall on a one-second
            // grid along the slow sine.
            ML.sum += mGeneratorTorqueOffset.get(upTimeMs);
            ML.samples++;
            if (ML.samples < ZERO_SAMPLES) {
                return;
            }
            // Example: samples 10, 12, 14, 16 and 18 sum to 70, and 70 / 5 gives a zero offset of
            // 14. The result is stored before the listeners hear of it.
            ML.result = result = new CruxManualZeroCalibrationHelper.MyManualZeroCalibrationResult((int) Math.round(ML.sum / ML.samples));
            ML.samples = -1;
        }
        Log.i(TAG, "onPoll", result);
        // Listeners are called directly on the polling thread, after the lock is released, not
        // through the callback handler.
        for (ManualZeroCalibration.Listener listener : mListeners) {
            listener.onManualZeroCalibrationResult(true, result);
        }
    }

    /**
     * The zero is simulated, not read from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
