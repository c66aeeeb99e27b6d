/*
 * Turns fitness-equipment general data packets and GymConnect measurement packets into one current
 * speed, accumulated distance and accumulated time. processPacket picks a processor by packet
 * type. Each processor updates the accumulator state in ML under its lock and stores a new
 * immutable SpeedCapabilityData as the latest snapshot. It then registers the GenericSpeed
 * capability and posts the snapshot to listeners through mCallbackHandler. getSpeedData reads the
 * same snapshot under the lock, and both processors share lastDistanceM and accumDistM.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.GenericSpeed;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.fec.FECGeneralDataPacket;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;
import com.ralrevio.connector.util.CodedTimeAccumulator;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Builds on CharacteristicHelper, which supplies mCallbackHandler and registerCapability; every
 * field that packet processing changes lives in ML and is touched only inside synchronized (ML).
 */
public class GenericSpeedHelper extends CharacteristicHelper implements GenericSpeed {
    private static final String TAG = "GenericSpeedHelper";

    private final GenericSpeedHelper.MustLock ML = new GenericSpeedHelper.MustLock();

    /**
     * lastDistanceM and lastElapsedMs hold -1 until a first packet sets a baseline, so that first
     * packet adds nothing to the totals.
     */
    private static class MustLock {
        GenericSpeed.Data data;
        /**
         * Created lazily by the first general data packet and used only on that path; the
         * GymConnect path keeps its own time total in accumTimeMs.
         */
        CodedTimeAccumulator codedTimeAccumulator;
        double lastDistanceM = -1;
        double accumDistM = 0;
        long lastElapsedMs = -1;
        long accumTimeMs = 0;
    }

    /**
     * Copy-on-write lets the posted callback iterate while other threads add or remove listeners;
     * adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public GenericSpeedHelper(Observer observer) {
        super(observer);
    }

    //
    // GenericSpeed
    //

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public GenericSpeed.Data getSpeedData() {
        // Returns null until a supported packet has been processed.
        synchronized (ML) {
            return ML.data;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Packets of any other type are ignored without logging.
        switch (packet.getPacketType()) {
            case 235:
                processFECGeneralDataPacket((FECGeneralDataPacket) packet);
                break;
            case 173:
                processGCMeasurementPacket((GCMeasurementPacket) packet);
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    //
    // CharacteristicHelper
    //

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    //
    // Packet processors
    //

    private void notifySpeedData(final GenericSpeed.Data data) {
        Log.v(TAG, "notifySpeedData", data);

        if (mListeners.isEmpty()) return;

        // mListeners is read when the runnable runs, not when it is posted, so a listener added in
        // between still receives this snapshot.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSpeedData(data);
                }
            }
        });
    }

    private void processFECGeneralDataPacket(FECGeneralDataPacket packet) {
        final SpeedCapabilityData data;

        final long timeMs = packet.getTimeMs();         // time now

        final int distanceM = packet.getDistanceM();        // distance travelled since trip start (rollover at 256m)

        Double speedMps = packet.getSpeedMps();            // current speed

        synchronized (ML) {
            // Update accum time

            if (ML.codedTimeAccumulator == null) {
                ML.codedTimeAccumulator = new CodedTimeAccumulator(64000, 4,
                        "GenericSpeedHelper");
            }

            // The accumulated device time read next comes from this accumulator's running total,
            // not from the packet timestamp timeMs.
            ML.codedTimeAccumulator.add(packet.getElapsedTime1_4Sec(), timeMs);
            final long accumDeviceTimeMs = ML.codedTimeAccumulator.getAccumDeviceTimeMs();


            // Update accum distance

            double deltaDistM = 0;
            // The first packet only records the baseline, so deltaDistM stays 0 and so does any
            // speed derived from it.
            if (ML.lastDistanceM >= 0) {
                deltaDistM = (double) distanceM - ML.lastDistanceM;
                if (deltaDistM < 0) {
                    // Example: last 250, now 4 gives -246, plus 256 = 10 m travelled.
                    deltaDistM += 256;      // distance travelled since trip start (rollover at 256m)

                    // Clamped to zero so a negative step never shrinks the total.
                    if (deltaDistM < 0) {
                        Log.e(TAG, "processFECGeneralDataPacket expected deltaDistM after rollover",
                                deltaDistM);
                        deltaDistM = 0;
                    }
                }
                ML.accumDistM += deltaDistM;
            }
            ML.lastDistanceM = distanceM;


            // Store changes as SpeedCapabilityData

            if (speedMps == null) {
                // Derive current speed from recent change in distance & time
                final long deltaDeviceTimeMs = ML.codedTimeAccumulator.getDeltaDeviceTimeMs();
                // Example: 10 m over a device delta of 2000 ms gives 10 * 1000 / 2000 = 5 m/s; a
                // zero or negative delta yields 0 instead of dividing.
                if (deltaDeviceTimeMs > 0) {
                    speedMps = deltaDistM * 1000 / deltaDeviceTimeMs;
                } else {
                    speedMps = 0d;
                }
            }
            Speed speed = Speed.fromMps(speedMps);
            Distance accumulatedDistance = Distance.fromM(ML.accumDistM);
            TimePeriod accumulationPeriod = TimePeriod.fromMs(accumDeviceTimeMs);

            data = new SpeedCapabilityData(timeMs, speed, accumulatedDistance, accumulationPeriod);
            ML.data = data;
        }

        // Runs after the lock is released, on every processed packet, before listeners are
        // notified.
        registerCapability(Capability.CapabilityType.GenericSpeed);
        notifySpeedData(data);
    }

    /**
     * All three values are required; if any is missing the packet is dropped without touching
     * state or notifying anyone.
     */
    private void processGCMeasurementPacket(GCMeasurementPacket packet) {
        final Speed speed = (Speed) packet.getValue(FEMeasurement.FEMeasurementDataType.SPEED);
        final Distance distance = (Distance) packet.getValue(FEMeasurement.FEMeasurementDataType.HORIZONTAL_DISTANCE);
        final TimePeriod time = (TimePeriod) packet.getValue(FEMeasurement.FEMeasurementDataType.ELAPSED_WORKOUT_TIME);

        if ((speed == null) ||(distance == null) || (time == null)) {
            Log.e(TAG, "processGCMeasurementPacket insufficient data", speed, distance, time);
            return;
        }
        
        final long timeMs = packet.getTimeMs();
        final double distanceM = distance.asM();
        final long accumTimeMs = time.asMs();

        final SpeedCapabilityData data;

        synchronized (ML) {
            if (ML.lastDistanceM >= 0) {
                // A drop in reported distance adds nothing but moves the baseline: last 1200, now
                // 50 adds 0, then 80 adds 30.
                if (distanceM >= ML.lastDistanceM) {
                    double delta = distanceM - ML.lastDistanceM;
                    ML.accumDistM += delta;
                }
            }
            ML.lastDistanceM = distanceM;

            // Elapsed workout time follows the same rule, totalled in accumTimeMs.
            if (ML.lastElapsedMs >= 0) {
                if (accumTimeMs >= ML.lastElapsedMs) {
                    long delta = accumTimeMs - ML.lastElapsedMs;
                    ML.accumTimeMs += delta;
                }
            }
            ML.lastElapsedMs = accumTimeMs;

            // Store changes as SpeedCapabilityData

            data = new SpeedCapabilityData(timeMs, speed, Distance.fromM(ML.accumDistM),
                    TimePeriod.fromMs(ML.accumTimeMs));
            ML.data = data;
        }

        registerCapability(Capability.CapabilityType.GenericSpeed);
        notifySpeedData(data);
    }

    //
    // SpeedCapabilityData
    //
    // These fields are immutable
    //

    private static class SpeedCapabilityData implements GenericSpeed.Data {

        /**
         * The fields are final and set once, so a snapshot can be handed to listeners and
         * getSpeedData callers without the lock.
         */
        final long timeMs;
        final Speed speed;
        final Distance distance;
        final TimePeriod period;

        private SpeedCapabilityData(long timeMs, Speed speed, Distance distance, TimePeriod period) {
            this.timeMs = timeMs;
            this.speed = speed;
            this.distance = distance;
            this.period = period;
        }

        @Override
        public Distance getAccumulatedDistance() {
            return distance;
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return period;
        }

        @Override
        public Speed getSpeed() {
            return speed;
        }

        @Override
        public long getTimeMs() {
            return timeMs;
        }

        @Override
        public String toString() {
            // The period is printed in milliseconds; the other fields use their own toString.
            return "SpeedCapabilityData [" + timeMs + " " + speed + " " + distance + " " + period.asMs() + "]";
        }
    }
}
