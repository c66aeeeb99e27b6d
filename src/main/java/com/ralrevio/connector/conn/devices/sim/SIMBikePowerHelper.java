/*
 * Accumulates a simulated power meter's samples into power and work readings. onPower feeds each
 * sample to an Integrator created on the first sample and, under the ML lock, snapshots the result
 * as an immutable BikePowerData. It then posts that snapshot to the listeners on mCallbackHandler.
 * getBikePowerData returns the latest snapshot, or null before the first sample.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Work;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.BikePower;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.Integrator;
import com.ralrevio.connector.packets.Packet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * BikePower of the simulated power meters. The simulated device gives it one power sample at a
 * time; the work is the power integrated over time since the first sample.
 */
class SIMBikePowerHelper extends CharacteristicHelper implements BikePower {

    private static final String TAG = "SIMBikePowerHelper";

    private final CopyOnWriteArraySet<BikePower.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Both fields are read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * Null until the first sample. Only that null check registers the capability, and nothing
         * shown resets the field, so registration happens once.
         */
        Integrator powerWatts;
        BikePowerData data;
    }

    private final MustLock ML = new MustLock();

    SIMBikePowerHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    /**
     * Registers a power sample. The capability appears with the first one.
     */
    void onPower(long timeMs, int powerWatts) {
        final BikePowerData data;
        synchronized (ML) {
            if (ML.powerWatts == null) {
                // The Integrator accumulates a per-second rate given in watts. Its accumulated
                // value is passed on as joules, and its accumulation time as the period the work
                // covers.
                ML.powerWatts = new Integrator(Integrator.RateType.PER_SECOND, powerWatts, timeMs);
                registerCapability(Capability.CapabilityType.BikePower);
            } else {
                ML.powerWatts.registerRate(powerWatts, timeMs);
            }
            // A new object is built for every sample, and its fields are final, so a listener
            // holding an earlier reading never sees it change.
            ML.data = new BikePowerData(timeMs, powerWatts, ML.powerWatts.getAccumulatedEvents(),
                    ML.powerWatts.getAccumulationTimeMs());
            data = ML.data;
        }
        Log.v(TAG, "onPower", data);
        // The post is skipped when no one listens, but the snapshot is still kept for
        // getBikePowerData.
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener set is read when run executes, not when the sample arrives. A
                // listener added in between also gets this sample, and one removed in between does
                // not.
                for (BikePower.Listener listener : mListeners) {
                    listener.onBikePowerData(data);
                }
            }
        });
    }

    @Override
    public void addListener(BikePower.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(BikePower.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public BikePower.Data getBikePowerData() {
        synchronized (ML) {
            return ML.data;
        }
    }

    /**
     * The power comes from the simulation, not from packets.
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

    private static class BikePowerData extends CapabilityData implements BikePower.Data {
        final int powerWatts;
        final double workJoules;
        /**
         * The accumulation time from the Integrator, which is the time the work in workJoules
         * covers.
         */
        final long periodMs;

        BikePowerData(long timeMs, int powerWatts, double workJoules, long periodMs) {
            super(timeMs);
            this.powerWatts = powerWatts;
            this.workJoules = workJoules;
            this.periodMs = periodMs;
        }

        @Override
        public Work getAccumulatedWork() {
            return Work.fromJoules(workJoules);
        }

        @Override
        public double getAccumulatedWorkJoules() {
            return workJoules;
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return TimePeriod.fromMs(periodMs);
        }

        @Override
        public long getAccumulationPeriodMs() {
            return periodMs;
        }

        @Override
        public Power getInstantaneousPower() {
            // This getter and getPower report the same sample, since the simulation has no
            // separate averaged power.
            return Power.fromWatts(powerWatts);
        }

        @Override
        public Power getPower() {
            return Power.fromWatts(powerWatts);
        }

        @Override
        public double getPowerWatts() {
            return powerWatts;
        }

        @Override
        public String toString() {
            return "BikePower.Data [W=" + powerWatts + " J=" + workJoules + " periodMs=" + periodMs + "]";
        }
    }
}
