/*
 * Turns Crux cadence rate/accum packets into crank revolution snapshots. processPacket hands
 * rate/accum packets to onCruxRateAccumPacket, which for CADENCE_BIKE registers the CrankRevs
 * capability when no snapshot exists yet. It then builds a new snapshot chained on the previous
 * one while holding ML and posts listener callbacks to mCallbackHandler. getCrankRevsData reads
 * the same snapshot under the lock.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CrankRevs;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Crux implementation of Crank Revs Capability
 */
public class CruxCrankRevsHelper extends CruxHelper implements CrankRevs {

    /**
     * Holds the latest snapshot and doubles as its lock; null until the first cadence packet.
     */
    private static class MustLock {
        MyCrankRevsData crankRevsData;
    }

    private final MustLock ML = new MustLock();

    public CruxCrankRevsHelper(CruxSensor sensor,
                               CharacteristicHelper.Observer observer) {
        super(sensor, observer);
    }

    @Override
    public void addListener(Listener listener) {
        mCrankRevsListeners.add(listener);
    }

    @Override
    public CrankRevs.Data getCrankRevsData() {
        synchronized (ML) {
            return ML.crankRevsData;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case 320: // rate/accum packet
                onCruxRateAccumPacket((CruxRateAccumPacket) packet);
                break;
            default:
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mCrankRevsListeners.remove(listener);
    }

    @Override
    public void setCrankRevsAutoZeroTime(TimePeriod autoZeroTimePeriod) {
        // Not supported
    }

    private final CopyOnWriteArraySet<Listener> mCrankRevsListeners = new CopyOnWriteArraySet<>();

    @Override
    protected void clearListeners() {
        mCrankRevsListeners.clear();
    }

    /**
     * When nobody listens nothing is posted; otherwise one runnable walks the listener set when it
     * runs, after ML has been released.
     */
    void notifyCrankRevsData(final CrankRevs.Data data) {
        Log.v("notifyCrankRevsData", data);
        if (mCrankRevsListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mCrankRevsListeners) {
                    listener.onCrankRevsData(data);
                }
            }
        });
    }


    /**
     * Immutable snapshot; revolution and period totals are carried forward from the snapshot it
     * was built on.
     */
    private static class MyCrankRevsData implements CrankRevs.Data {
        final long mTimeMs;
        final double mCadenceRps;
        final long mDeltaMs;
        final double mAccumulatedRevs;
        final long mAccumulationPeriodMs;

        /**
         * Example: old holds 150 revs over 100000 ms and the packet carries 1.5 revs over 1000 ms,
         * giving 151.5 revs over 101000 ms. With no old snapshot the totals are this packet's
         * deltas alone.
         */
        MyCrankRevsData(CruxRateAccumPacket packet, MyCrankRevsData old) {
            mTimeMs = packet.getTimeMs();
            mCadenceRps = packet.getInstantValue();
            mDeltaMs = packet.getDeltaMs();
            if (old != null) {
                mAccumulatedRevs = old.getAccumulatedCrankRevs() + packet.getDeltaValue();
                mAccumulationPeriodMs = old.getAccumulationPeriodMs() + packet.getDeltaMs();
            } else {
                mAccumulatedRevs = packet.getDeltaValue();
                mAccumulationPeriodMs = packet.getDeltaMs();
            }
        }

        @Override
        public long getAccumCrankRevs() {
            return 0;
        }

        @Override
        public long getDeviceTimeMs() {
            return 0;
        }

        @Override
        public TimePeriod getAccumCrankRevsPeriod() {
            return TimePeriod.ZERO;
        }

        @Override
        public double getAccumulatedCrankRevs() {
            return mAccumulatedRevs;
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return TimePeriod.ZERO;
        }

        @Override
        public long getAccumulationPeriodMs() {
            return mAccumulationPeriodMs;
        }


        /**
         * Estimates the revolutions in this packet's interval from the instant cadence rather than
         * the packet's delta value: 1.5 rev/s over 800 ms gives 1.5 / 1000 * 800 = 1.2 revs.
         */
        @Override
        public double getCrankRevs() {
            return mCadenceRps / 1000.0 * (double) mDeltaMs;
        }


        @Override
        public AngularSpeed getCrankSpeed() {
            // The cadence is narrowed to float for AngularSpeed.fromRps.
            return AngularSpeed.fromRps((float) mCadenceRps);
        }

        @Override
        public long getTimeMs() {
            return mTimeMs;
        }
    }

    private void onCruxRateAccumPacket(CruxRateAccumPacket packet) {
        switch (packet.getInstantType()) {
            case CADENCE_BIKE:
                synchronized (ML) {
                    // Only the first cadence packet finds the snapshot null, so the capability is
                    // registered once.
                    if (ML.crankRevsData == null) {
                        registerCapability(Capability.CapabilityType.CrankRevs);
                    }
                    ML.crankRevsData = new MyCrankRevsData(packet, ML.crankRevsData);
                    notifyCrankRevsData(ML.crankRevsData);
                }
                break;
            default:
                break;
        }
    }

}
