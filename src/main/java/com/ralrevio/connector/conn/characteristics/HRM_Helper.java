/*
 * Tracks the latest heart rate plus a running average and beat count, fed by HRM packets and
 * GymConnect measurement packets. processPacket pulls a bpm value from either packet kind and
 * passes it to processHeartrateBpm. That method drops out-of-range values and feeds an Integrator
 * created on the first valid reading, which is also when the Heartrate capability is registered.
 * It then builds an immutable HeartrateData snapshot and posts it to listeners. RR intervals from
 * HRM packets skip the integrator and go straight to listeners, and resetHeartrateData clears the
 * integrator's totals and tells listeners.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.Heartrate;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;
import com.ralrevio.connector.packets.hrm.HRM_Packet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Handles Heartrate data from both HRM packets and GymConnect measurement packets.
 */
public class HRM_Helper extends CharacteristicHelper implements Heartrate {
    private static final String TAG = "HRM_Helper";

    /**
     * Copy-on-write so posted callbacks can iterate while listeners are added or removed;
     * duplicates are kept once.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    private final MustLock ML = new MustLock();

    /**
     * heartrateBpm stays null until the first accepted reading; both fields are read and written
     * only while holding this object's monitor.
     */
    private static class MustLock {
        Heartrate.Data data;
        Integrator heartrateBpm;
    }

    //
    // Constructor
    //

    public HRM_Helper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    //
    // Heartrate
    //

    @Override
    public void addListener(Heartrate.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public Heartrate.Data getHeartrateData() {
        // Null until the first accepted reading; resetHeartrateData does not clear it.
        synchronized (ML) {
            return ML.data;
        }
    }

    @Override
    public void removeListener(Heartrate.Listener listener) {
        mListeners.remove(listener);
    }

    //
    // CharacteristicHelper
    //

    @Override
    public void processPacket(Packet packet) {
        // Both branches use the packet's own timestamp, which the integrator uses to measure time
        // between readings.
        final long timeMs = packet.getTimeMs();

        switch (packet.getPacketType()) {
            // RR intervals are sent even when processHeartrateBpm rejects the bpm from the same
            // packet.
            case 39: {
                final HRM_Packet hrmPacket = (HRM_Packet) packet;

                final int heartrateBpm = hrmPacket.getHeartrate();
                processHeartrateBpm(timeMs, heartrateBpm);

                final int[] rrIntervals = hrmPacket.getRrIntervals();
                if (rrIntervals != null) {
                    notifyRrIntervalData(rrIntervals);
                }
                break;
            }
            case 173: {
                final GCMeasurementPacket gcPacket = (GCMeasurementPacket) packet;
                // A measurement packet without a heart rate changes nothing.
                final Integer heartrate = (Integer) gcPacket.getValue(FEMeasurement.FEMeasurementDataType.HEARTRATE_BPM);
                if (heartrate != null) {
                    processHeartrateBpm(timeMs, heartrate);
                }
                break;
            }
        }
    }

    //
    // Notification handling
    //

    private void notifyHeartrateData(final Heartrate.Data data) {
        Log.v(TAG, "notifyHeartrateData", data);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onHeartrateData(data);
                }
            }
        });
    }

    /**
     * The array from the packet is handed to listeners as is, on the callback handler.
     */
    private void notifyRrIntervalData(final int[] rrIntervals) {
        Log.v(TAG, "notifyRrIntervalData", rrIntervals);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onRrIntervalData(rrIntervals);
                }
            }
        });
    }

    //
    // Packet handling
    //

    private void processHeartrateBpm(long timeMs, int heartrateBpm) {
        // Accepts 1 to 229 bpm; 0, negatives and 230 or more are dropped before any state changes,
        // so they affect neither the average nor listeners.
        if ((heartrateBpm <= 0) || (heartrateBpm >= 230)) {
            Log.d(TAG, "processHeartrateBpm ignoring heartrate", heartrateBpm);
            return;
        }

        synchronized (ML) {
            if (ML.heartrateBpm == null) {
                // Seeds the integrator with the first reading and registers the capability once,
                // inside the lock.
                ML.heartrateBpm = new Integrator(Integrator.RateType.PER_MINUTE, heartrateBpm, timeMs);
                registerCapability(Capability.CapabilityType.Heartrate);
            } else {
                ML.heartrateBpm.registerRate(heartrateBpm, timeMs);
            }

            // The cast truncates: an average of 72.9 gives 72.
            final int avgHeartrateBpm = (int) ML.heartrateBpm.getAvgRate();
            final double accumBeats = ML.heartrateBpm.getAccumulatedEvents();
            final long accumPeriodMs = ML.heartrateBpm.getAccumulationTimeMs();

            ML.data = new HeartrateData(timeMs, heartrateBpm, avgHeartrateBpm, accumBeats, accumPeriodMs);

            // Posted while ML is still held; listeners run later on the callback handler with this
            // snapshot.
            notifyHeartrateData(ML.data);
        }
    }

    //
    // CharacteristicHelper
    //

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void resetHeartrateData() {
        synchronized (ML) {
            // Keeps the integrator rather than nulling it, so no second capability registration
            // happens; ML.data keeps the last snapshot until the next reading.
            if (ML.heartrateBpm != null) {
                ML.heartrateBpm.reset();
            }
        }

        // Listeners are told of the reset even if no reading was ever recorded.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onHeartrateDataReset();
                }
            }
        });
    }

    //
    // HeartrateData Class - These fields are immutable
    //

    private static class HeartrateData extends CapabilityData implements Heartrate.Data {

        /**
         * Bpm values are stored as ints and turned into Rate objects on each getter call.
         */
        final int heartrateBpm;
        final int avgHeartrateBpm;
        final double accumBeats;
        final long accumPeriodMs;

        HeartrateData(long timeMs, int heartrateBpm, int avgHeartrateBpm, double accumBeats, long accumPeriodMs) {
            super(timeMs);
            this.heartrateBpm = heartrateBpm;
            this.avgHeartrateBpm = avgHeartrateBpm;
            this.accumBeats = accumBeats;
            this.accumPeriodMs = accumPeriodMs;
        }

        @Override
        public double getAccumulatedBeats() {
            return accumBeats;
        }

        @Override
        public Rate getAvgHeartrate() {
            return Rate.fromEventsPerMinute(avgHeartrateBpm);
        }

        @Override
        public int getAvgHeartrateBpm() {
            return avgHeartrateBpm;
        }

        @Override
        public Rate getHeartrate() {
            return Rate.fromEventsPerMinute(heartrateBpm);
        }

        @Override
        public int getHeartrateBpm() {
            return heartrateBpm;
        }

        @Override
        public float getAccumBeatCount() {
            // Narrowed from the stored double to float.
            return (float) accumBeats;
        }

        @Override
        public TimePeriod getAccumBeatCountPeriod() {
            return TimePeriod.fromMs(accumPeriodMs);
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            // Returns the same period as getAccumBeatCountPeriod.
            return TimePeriod.fromMs(accumPeriodMs);
        }

        @Override
        public String toString() {
            return "Heartrate.Data [bpm=" + heartrateBpm +
                    " avg=" + avgHeartrateBpm +
                    " accumBeats=" + accumBeats +
                    " accumPeriodMs=" + accumPeriodMs + " " + getTimeMs() + "]";
        }
    }
}
