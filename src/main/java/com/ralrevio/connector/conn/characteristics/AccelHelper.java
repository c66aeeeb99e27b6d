/*
 * Keeps the latest accelerometer sample pushed in through onAccelerometerChanged and passes it on
 * to registered listeners. Each call builds a new sample under the ML lock, stores it as the value
 * getAccelerometerData returns, posts one delivery to all listeners on mCallbackHandler, and
 * registers the Accelerometer capability. Listeners sit in a copy-on-write set, so they can be
 * added or removed while a posted delivery is iterating. processPacket does nothing, so samples
 * arrive only through onAccelerometerChanged.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.connector.capabilities.Accelerometer;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccelHelper extends CharacteristicHelper implements Accelerometer {

    /**
     * Guards data: both the reader and the writer synchronize on this object, so a reader never
     * sees a half-published sample.
     */
    private final MustLock ML = new MustLock();

    private static class MustLock {
        Accelerometer.Data data;
    }

    final Set<Listener> mListeners = new CopyOnWriteArraySet<>();

    public AccelHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    // Accelerometer

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public Accelerometer.Data getAccelerometerData() {
        synchronized (ML) {
            // Null until the first onAccelerometerChanged call.
            return ML.data;
        }
    }

    public void onAccelerometerChanged(float[] values, float[] nogravity_values, long timeNs) {
        synchronized (ML) {
            // The arrays are kept by reference, not copied, so later changes the caller makes to
            // them show through in this sample.
            ML.data = new AccelerometerData(TimeInstant.nowMs(), values, nogravity_values, timeNs);

            notifyAccelerometerData(ML.data);
            // Runs on every sample, not only the first.
            registerCapability(Capability.CapabilityType.Accelerometer);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    // Helper

    @Override
    public void processPacket(Packet packet) {
    }

    // Internal

    private static class AccelerometerData extends CapabilityData implements Accelerometer.Data {

        private final float[] accel;
        private final float[] accel_nogravity;
        private final long timeNs;

        public AccelerometerData(long timeMs, float[] accel, float[] accel_nogravity, long timeNs) {
            super(timeMs);
            this.accel = accel;
            this.accel_nogravity = accel_nogravity;
            this.timeNs = timeNs;
        }

        @Override
        public float getAccelerationX(boolean gravity) {
            // Indexes 0, 1 and 2 are x, y and z, so both arrays need at least three elements;
            // gravity true reads values, false reads nogravity_values.
            return gravity ? accel[0] : accel_nogravity[0];
        }

        @Override
        public float getAccelerationY(boolean gravity) {
            return gravity ? accel[1] : accel_nogravity[1];
        }

        @Override
        public float getAccelerationZ(boolean gravity) {
            return gravity ? accel[2] : accel_nogravity[2];
        }

        @Override
        public long getTimeNs() {
            return timeNs;
        }

        @Override
        public String toString() {
            // Prints only the with-gravity array, not the no-gravity one.
            return "AccelerometerData [" + Arrays.toString(accel) + ", timeNs=" + timeNs + "]";
        }
    }

    private void notifyAccelerometerData(final Accelerometer.Data data) {
        // With no listeners nothing is posted, so no empty task is queued.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                // The copy-on-write iterator takes its snapshot when run executes, so a listener
                // added after the post but before the run still gets this sample.
                for (Listener listener : mListeners) {
                    listener.onAccelerometerData(data);
                }
            }
        });
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }
}
