/*
 * Keeps the latest running speed, step rate and stride reported by a Running Speed and Cadence
 * sensor. processPacket passes only packets of type 95 to processRscmPacket. That method works
 * under the ML lock: it feeds speed and cadence into two Integrators, works out distance, swaps in
 * new immutable data objects and registers each capability the first time it has data. The getters
 * return those objects under the same lock, so callers poll speed and step rate. Only stride has
 * listeners, and each new stride is posted to them through mCallbackHandler once the lock is
 * released.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.RunSpeed;
import com.ralrevio.connector.capabilities.RunStepRate;
import com.ralrevio.connector.capabilities.RunStride;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.rscm.RSCM_Packet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Turns RSC Measurement packets (Bluetooth Running Speed and Cadence) into run speed, step rate
 * and stride. Speed and cadence are instantaneous; distance is the sensor's total distance when
 * it sends one, else the speed integrated over time, and steps are the cadence integrated.
 */
public class RSCM_Helper extends CharacteristicHelper implements RunSpeed, RunStepRate, RunStride {

    private static final String TAG = "RSCM_Helper";

    /**
     * Only stride has listeners here. The copy-on-write set lets the posted callback iterate while
     * other threads add or remove, and adding a listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<RunStride.Listener> mStrideListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        Integrator speedMps;
        Integrator stepsPerMinute;
        /**
         * Baseline for the sensor's total distance, set from the first packet that carries one and
         * never reset. For example, a first total of 1200 m and a later one of 1450 m give 250 m.
         */
        Double firstTotalDistanceM;
        RunSpeedData runSpeedData;
        RunStepRateData runStepRateData;
        RunStrideData runStrideData;
    }

    /**
     * One lock object for all mutable state, so the integrators, the baseline and the three data
     * objects always change together.
     */
    private final MustLock ML = new MustLock();

    public RSCM_Helper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    public RunSpeed.Data getRunSpeedData() {
        // Null until the first RSC packet has been processed. After that it is the object built
        // from the latest packet.
        synchronized (ML) {
            return ML.runSpeedData;
        }
    }

    @Override
    public RunStepRate.Data getRunStepRateData() {
        synchronized (ML) {
            return ML.runStepRateData;
        }
    }

    @Override
    public RunStride.Data getRunStrideData() {
        synchronized (ML) {
            return ML.runStrideData;
        }
    }

    @Override
    public void addListener(RunStride.Listener listener) {
        mStrideListeners.add(listener);
    }

    @Override
    public void removeListener(RunStride.Listener listener) {
        mStrideListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mStrideListeners.clear();
    }

    @Override
    public void processPacket(Packet packet) {
        // Any other packet type is ignored.
        switch (packet.getPacketType()) {
            case 95: // RSCM_Packet
                processRscmPacket((RSCM_Packet) packet);
                break;
            default:
                break;
        }
    }

    private void processRscmPacket(RSCM_Packet packet) {
        final long timeMs = packet.getTimeMs();
        final double speedMps = packet.getSpeedMps();
        final int cadenceSpm = packet.getCadenceSpm();
        final Double strideLengthM = packet.getStrideLengthM();
        final Double totalDistanceM = packet.getTotalDistanceM();

        final RunStrideData strideData;
        synchronized (ML) {
            // A null speed integrator marks the first packet. Both integrators start from that
            // packet's rate and time, and the speed and step-rate capabilities are registered.
            // Because nothing here sets the integrators back to null, this branch runs only once
            // per helper.
            if (ML.speedMps == null) {
                ML.speedMps = new Integrator(Integrator.RateType.PER_SECOND, speedMps, timeMs);
                ML.stepsPerMinute = new Integrator(Integrator.RateType.PER_MINUTE, cadenceSpm, timeMs);
                registerCapability(Capability.CapabilityType.RunSpeed);
                registerCapability(Capability.CapabilityType.RunStepRate);
            } else {
                // Each later packet adds its rate at its own time to the running totals.
                ML.speedMps.registerRate(speedMps, timeMs);
                ML.stepsPerMinute.registerRate(cadenceSpm, timeMs);
            }

            // The sensor's own total distance wins: counted from its first value.
            final double distanceM;
            if (totalDistanceM != null) {
                if (ML.firstTotalDistanceM == null) {
                    ML.firstTotalDistanceM = totalDistanceM;
                }
                // Distance is relative to the first reported total, so it starts at 0 even if the
                // sensor's counter does not.
                distanceM = totalDistanceM - ML.firstTotalDistanceM;
            } else {
                // With no total from the sensor, distance comes from the speed integrator's
                // accumulated value.
                distanceM = ML.speedMps.getAccumulatedEvents();
            }

            // The accumulation period always comes from the speed integrator, even when the
            // distance comes from the sensor's total.
            ML.runSpeedData = new RunSpeedData(timeMs, speedMps, distanceM, ML.speedMps.getAccumulationTimeMs());
            ML.runStepRateData = new RunStepRateData(timeMs, cadenceSpm, ML.stepsPerMinute.getAccumulatedEvents(),
                    ML.stepsPerMinute.getAccumulationTimeMs());

            // Stride length is optional in the packet. The capability is registered when the first
            // stride arrives, because runStrideData is null only before then. A packet without a
            // stride keeps the previous stride data.
            if (strideLengthM != null) {
                if (ML.runStrideData == null) {
                    registerCapability(Capability.CapabilityType.RunStride);
                }
                ML.runStrideData = new RunStrideData(timeMs, strideLengthM);
                strideData = ML.runStrideData;
            } else {
                // The local copy lets the listener callback run outside ML while still seeing the
                // value from this packet.
                strideData = null;
            }
            Log.v(TAG, "processRscmPacket", ML.runSpeedData, ML.runStepRateData);
        }

        // Posting through mCallbackHandler keeps listener code out of the lock and out of the
        // packet-processing call.
        if (strideData != null && !mStrideListeners.isEmpty()) {
            mCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (RunStride.Listener listener : mStrideListeners) {
                        listener.onRunStrideData(strideData);
                    }
                }
            });
        }
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * A new instance is built for every packet and its fields are final, so a caller holding an
     * older object never sees its values change.
     */
    private static class RunSpeedData extends CapabilityData implements RunSpeed.Data {
        final double speedMps;
        final double distanceM;
        final long periodMs;

        RunSpeedData(long timeMs, double speedMps, double distanceM, long periodMs) {
            super(timeMs);
            this.speedMps = speedMps;
            this.distanceM = distanceM;
            this.periodMs = periodMs;
        }

        @Override
        public Speed getSpeed() {
            return Speed.fromMps(speedMps);
        }

        @Override
        public Distance getAccumulatedDistance() {
            return Distance.fromM(distanceM);
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return TimePeriod.fromMs(periodMs);
        }

        @Override
        public String toString() {
            return "RunSpeed.Data [mps=" + speedMps + " distM=" + distanceM + " periodMs=" + periodMs + "]";
        }
    }

    /**
     * Steps stay a double because they are integrated from cadence and can be fractional.
     */
    private static class RunStepRateData extends CapabilityData implements RunStepRate.Data {
        final int stepsPerMinute;
        final double steps;
        final long periodMs;

        RunStepRateData(long timeMs, int stepsPerMinute, double steps, long periodMs) {
            super(timeMs);
            this.stepsPerMinute = stepsPerMinute;
            this.steps = steps;
            this.periodMs = periodMs;
        }

        @Override
        public Rate getStepRate() {
            return Rate.fromEventsPerMinute(stepsPerMinute);
        }

        @Override
        public double getAccumulatedSteps() {
            return steps;
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return TimePeriod.fromMs(periodMs);
        }

        @Override
        public String toString() {
            return "RunStepRate.Data [spm=" + stepsPerMinute + " steps=" + steps + " periodMs=" + periodMs + "]";
        }
    }

    /**
     * Built only from packets that carry a stride length.
     */
    private static class RunStrideData extends CapabilityData implements RunStride.Data {
        final double strideLengthM;

        RunStrideData(long timeMs, double strideLengthM) {
            super(timeMs);
            this.strideLengthM = strideLengthM;
        }

        @Override
        public Distance getStrideLength() {
            return Distance.fromM(strideLengthM);
        }

        @Override
        public String toString() {
            return "RunStride.Data [m=" + strideLengthM + "]";
        }
    }
}
