/*
 * Turns Crux sensor packets into bike power, pedal power balance and torque snapshots and pushes
 * them to registered listeners. processPacket routes each packet by type to one of three handlers.
 * Each handler builds a new data object from the packet plus the previous snapshot, stores it in
 * the shared MustLock holder while holding its monitor, and posts listener callbacks to
 * mCallbackHandler. A capability is registered whenever its snapshot is still null as a matching
 * packet arrives. Power from rate/accum packets and from work delta packets feeds one chain, so
 * work and period keep summing across both; balance snapshots need a power snapshot to exist
 * first.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.common.datatypes.Work;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.BikePedalPowerBalance;
import com.ralrevio.connector.capabilities.BikePower;
import com.ralrevio.connector.capabilities.BikeTorque;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxDeltaPacket;
import com.ralrevio.connector.packets.crux.CruxInstantPacket;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxDataType;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Operator interface to Crux BikePower/pedal balance/torque sensor.
 */
public class CruxBikePowerHelper extends CruxHelper
        implements BikePower, BikeTorque, BikePedalPowerBalance {
    private static final String TAG = "CruxBikePowerHelper";

    /**
     * ML is both the monitor and the holder of the mutable snapshots; every read and write of its
     * fields in this class happens inside synchronized (ML), so a reader never sees a
     * half-replaced snapshot.
     */
    private final MustLock ML = new MustLock();
    /**
     * Copy-on-write sets let the posted runnables iterate while listeners are added or removed
     * from other threads, without taking ML.
     */
    private final CopyOnWriteArraySet<BikePower.Listener> mBikePowerListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<BikeTorque.Listener> mBikeTorqueListeners = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<BikePedalPowerBalance.Listener> mBikePedalPowerBalanceListeners = new CopyOnWriteArraySet<>();

    public CruxBikePowerHelper(CruxSensor sensor,
                               CharacteristicHelper.Observer observer) {
        super(sensor, observer);
    }

    /**
     * Immutable power snapshot; each one carries the running work and period totals forward from
     * the snapshot it was built on, so the latest instance alone holds the session totals.
     */
    private static class MyBikePowerData implements BikePower.Data {
        final long mTimeMs;
        final double mPowerWatts;
        final double mAccumulatedWorkJoules;
        final long mAccumulationPeriodMs;

        /**
         * Power is taken straight from the packet's instant value, not derived from the deltas.
         * Example: old holds 1200 J over 60000 ms and the packet carries 25 J over 1000 ms, giving
         * 1225 J over 61000 ms. With no old snapshot the totals start from this packet's deltas
         * alone.
         */
        MyBikePowerData(CruxRateAccumPacket packet, MyBikePowerData old) {

            mTimeMs = packet.getTimeMs();
            mPowerWatts = packet.getInstantValue();

            if (old != null) {
                mAccumulatedWorkJoules = old.getAccumulatedWorkJoules() + packet.getDeltaValue();
                mAccumulationPeriodMs = old.getAccumulationPeriodMs() + packet.getDeltaMs();
            } else {
                mAccumulatedWorkJoules = packet.getDeltaValue();
                mAccumulationPeriodMs = packet.getDeltaMs();
            }
        }

        @Override
        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public Work getAccumulatedWork() {
            return Work.ZERO;
        }

        @Override
        public double getAccumulatedWorkJoules() {
            return mAccumulatedWorkJoules;
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return TimePeriod.ZERO;
        }

        @Override
        public long getAccumulationPeriodMs() {
            return mAccumulationPeriodMs;
        }

        @Override
        public double getPowerWatts() {
            return mPowerWatts;
        }

        @Override
        public Power getInstantaneousPower() {
            return Power.ZERO;
        }

        @Override
        public Power getPower() {
            return Power.ZERO;
        }

        @Override
        public String toString() {
            return "MyBikePowerData [timeMs=" + mTimeMs + " pwr=" + mPowerWatts + " work=" + mAccumulatedWorkJoules + " periodMs=" + mAccumulationPeriodMs + "]";
        }
    }

    /**
     * Torque snapshot built from one instant torque packet: the torque comes from the packet, the
     * accumulated torque and angular speed are fixed at 0, and the torque source is UNKNOWN.
     */
    private static class MyBikeTorqueData implements BikeTorque.Data {
        final long mTimeMs;
        final double mTorqueNm;
        final BikeTorque.TorqueSource mTorqueSource;
        final double mAccumulatedTorqueNm;
        final long mAccumulatedTorquePeriodMs;

        final double mPowerWatts;
        final double mAngularSpeedRadPerSec;

        public MyBikeTorqueData(CruxInstantPacket packet, MyBikeTorqueData old, MyBikePowerData powerData) {
            mTimeMs = packet.getTimeMs();
            mTorqueNm = packet.getInstantValue();
            mTorqueSource = BikeTorque.TorqueSource.UNKNOWN;

            mAccumulatedTorqueNm = 0;
            // The period is the packet's uptime rather than a sum over earlier snapshots.
            mAccumulatedTorquePeriodMs = packet.getUpTimeMs();

            // Power is copied from the power snapshot current at build time, so torque data
            // created before any power packet reports 0 W and does not change when later power
            // arrives.
            if (powerData != null) {
                mPowerWatts = powerData.mPowerWatts;
            } else {
                mPowerWatts = 0;
            }
            mAngularSpeedRadPerSec = 0;
        }

        @Override
        public long getTimeMs() {
            return mTimeMs;
        }

        @Override
        public Torque getTorque() {
            return Torque.ZERO;
        }

        @Override
        public double getTorqueNm() {
            return mTorqueNm;
        }

        @Override
        public Torque getAccumulatedTorque() {
            return Torque.ZERO;
        }

        @Override
        public double getAccumulatedTorqueNm() {
            return mAccumulatedTorqueNm;
        }

        @Override
        public TimePeriod getAccumulatedTorquePeriod() {
            return TimePeriod.ZERO;
        }

        @Override
        public long getAccumulatedTorquePeriodMs() {
            return mAccumulatedTorquePeriodMs;
        }

        @Override
        public BikeTorque.TorqueSource getTorqueSource() {
            return mTorqueSource;
        }

        @Override
        public AngularSpeed getAngularSpeed() {
            return AngularSpeed.ZERO;
        }

        @Override
        public double getAngularSpeedRadPerSec() {
            return mAngularSpeedRadPerSec;
        }

        @Override
        public Power getPower() {
            return Power.ZERO;
        }

        @Override
        public double getPowerWatts() {
            return mPowerWatts;
        }
    }

    /**
     * Pairs a balance percentage with the power snapshot current when it was built; every getter
     * except getPedalPowerBalancePercent delegates to that snapshot, including getTimeMs, so a
     * null snapshot here would throw on any of them. onCruxInstantPacket only calls this
     * constructor after checking that a power snapshot exists.
     */
    private static class MyBikePedalPowerBalanceData implements BikePedalPowerBalance.Data {

        final long mTimeMs;
        final double mPedalPowerBalancePercent;
        MyBikePowerData mBikePowerData;

        MyBikePedalPowerBalanceData(CruxInstantPacket packet, MyBikePowerData old) {
            mTimeMs = packet.getTimeMs();
            mPedalPowerBalancePercent = packet.getInstantValue();
            mBikePowerData = old;
        }

        @Override
        public long getTimeMs() {
            return mBikePowerData.getTimeMs();
        }

        @Override
        public Work getAccumulatedWork() {
            return mBikePowerData.getAccumulatedWork();
        }

        @Override
        public double getAccumulatedWorkJoules() {
            return mBikePowerData.getAccumulatedWorkJoules();
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return mBikePowerData.getAccumulationPeriod();
        }

        @Override
        public long getAccumulationPeriodMs() {
            return mBikePowerData.getAccumulationPeriodMs();
        }

        @Override
        public double getPowerWatts() {
            return mBikePowerData.getPowerWatts();
        }

        @Override
        public Power getInstantaneousPower() {
            return mBikePowerData.getInstantaneousPower();
        }

        @Override
        public float getPedalPowerBalancePercent() {
            // The value is kept as a double and narrowed to float only when read.
            return (float) mPedalPowerBalancePercent;
        }

        @Override
        public Power getPower() {
            return mBikePowerData.getPower();
        }

        @Override
        public String toString() {
            return "MyBikePedalPowerBalanceData [timeMs=" + mTimeMs + mPedalPowerBalancePercent + "% ]";
        }
    }

    @Override
    public void addListener(BikePower.Listener listener) {
        mBikePowerListeners.add(listener);
    }

    @Override
    public void addListener(BikePedalPowerBalance.Listener listener) {
        mBikePedalPowerBalanceListeners.add(listener);
    }

    @Override
    public void addListener(BikeTorque.Listener listener) {
        mBikeTorqueListeners.add(listener);
    }

    /**
     * Null until a balance packet arrives after power data exists.
     */
    @Override
    public BikePedalPowerBalance.Data getBikePedalPowerBalanceData() {
        synchronized (ML) {
            return ML.bikePedalPowerBalanceData;
        }
    }

    @Override
    public BikePower.Data getBikePowerData() {
        // Null until the first power rate/accum or work delta packet has been handled.
        synchronized (ML) {
            return ML.bikePowerData;
        }
    }

    @Override
    public BikeTorque.Data getBikeTorqueData() {
        return null;
    }

    @Override
    public void processPacket(Packet packet) {
        // Packet type ids: 320 rate/accum, 284 delta, 283 instant
        switch (packet.getPacketType()) {
            case 320:
                onCruxRateAccumPacket((CruxRateAccumPacket) packet);
                break;
            case 284:
                onCruxDeltaPacket((CruxDeltaPacket) packet);
                break;
            case 283:
                onCruxInstantPacket((CruxInstantPacket) packet);
                break;
            // Any other packet type is ignored by this helper.
            default:
                break;
        }
    }

    @Override
    public void removeListener(BikePedalPowerBalance.Listener listener) {
        mBikePedalPowerBalanceListeners.remove(listener);
    }

    @Override
    public void removeListener(BikeTorque.Listener listener) {
        mBikeTorqueListeners.remove(listener);
    }

    @Override
    public void removeListener(BikePower.Listener listener) {
        mBikePowerListeners.remove(listener);
    }

    /**
     * Empties all three listener sets; the snapshots in ML are left in place, so getters still
     * return the last values.
     */
    @Override
    protected void clearListeners() {
        mBikePowerListeners.clear();
        mBikeTorqueListeners.clear();
        mBikePedalPowerBalanceListeners.clear();
    }

    /**
     * When nobody listens nothing is posted. Otherwise a single runnable goes to mCallbackHandler
     * and walks the listener set when it runs, so the set seen is the one at run time, not at post
     * time. The data object is immutable, so handing it out after ML is released is fine.
     */
    void notifyBikePowerData(final MyBikePowerData data) {
        Log.v("notifyBikePowerData", data);
        if (mBikePowerListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BikePower.Listener listener : mBikePowerListeners) {
                    listener.onBikePowerData(data);
                }
            }
        });
    }

    /**
     * Same posting pattern as notifyBikePowerData, for torque listeners.
     */
    private void notifyBikeTorqueData(final MyBikeTorqueData data) {
        Log.v("notifyBikeTorqueData", data);
        if (mBikeTorqueListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BikeTorque.Listener listener : mBikeTorqueListeners) {
                    listener.onBikeTorqueData(data);
                }
            }
        });
    }


    /**
     * Same posting pattern as notifyBikePowerData, for balance listeners.
     */
    void notifyBikePedalPowerBalanceData(final MyBikePedalPowerBalanceData data) {
        Log.v("notifyBikePedalPowerBalanceData", data);
        if (mBikePedalPowerBalanceListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BikePedalPowerBalance.Listener listener : mBikePedalPowerBalanceListeners) {
                    listener.onBikePedalPowerBalanceData(data);
                }
            }
        });
    }

    /**
     * Instant power is only remembered, not published; balance and torque each build and publish a
     * new snapshot. Other instant types are ignored.
     */
    private void onCruxInstantPacket(CruxInstantPacket packet) {
        switch (packet.getInstantType()) {
            case POWER_BIKE:
                synchronized (ML) {
                    // Read later by onCruxDeltaPacket as the instant power of the rate/accum
                    // packet it builds from a work delta.
                    ML.lastInstantPowerW = packet.getInstantValue();
                }
                break;
            case POWER_BIKE_LR_BALANCE: {
                synchronized (ML) {
                    // Registration depends on the balance snapshot being null, and that stays true
                    // while packets are dropped for lack of power data, so this call repeats for
                    // each such packet.
                    if (ML.bikePedalPowerBalanceData == null) {
                        registerCapability(Capability.CapabilityType.BikePedalPowerBalance);
                    }
                    // Without a power snapshot the delegating getters would have nothing to read,
                    // so the balance value is discarded.
                    if (ML.bikePowerData == null) {
                        return;
                    }

                    ML.bikePedalPowerBalanceData = new MyBikePedalPowerBalanceData(packet, ML.bikePowerData);
                    notifyBikePedalPowerBalanceData(ML.bikePedalPowerBalanceData);
                }
            }
            break;
            case TORQUE_BIKE: {
                synchronized (ML) {
                    if (ML.bikeTorqueData == null) {
                        registerCapability(Capability.CapabilityType.BikeTorque);
                    }

                    // The new torque snapshot copies power from the current power snapshot, which
                    // may still be null here.
                    ML.bikeTorqueData = new MyBikeTorqueData(packet, ML.bikeTorqueData, ML.bikePowerData);
                    notifyBikeTorqueData(ML.bikeTorqueData);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only POWER_BIKE rate/accum packets are handled; any other instant type falls through to the
     * empty default.
     */
    private void onCruxRateAccumPacket(CruxRateAccumPacket packet) {
        switch (packet.getInstantType()) {
            case POWER_BIKE:
                synchronized (ML) {
                    if (ML.bikePowerData == null) {
                        registerCapability(Capability.CapabilityType.BikePower);
                    }
                    // Chaining on the previous snapshot keeps the work and period totals running.
                    ML.bikePowerData = new MyBikePowerData(packet, ML.bikePowerData);
                    notifyBikePowerData(ML.bikePowerData);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Work deltas are recast as rate/accum packets so they go through the same accumulation in
     * MyBikePowerData as real rate/accum packets.
     */
    private void onCruxDeltaPacket(CruxDeltaPacket packet) {
        switch (packet.getAccumType()) {
            case WORK_BIKE:
                synchronized (ML) {
                    if (ML.bikePowerData == null) {
                        registerCapability(Capability.CapabilityType.BikePower);
                    }
                    // The rate type paired with the accum type becomes the instant type of the
                    // built packet; when none exists no packet can be built, so the delta is
                    // logged and dropped.
                    CruxDataType accumType = packet.getAccumType();
                    CruxDataType rate = accumType.getRateType();
                    if (rate == null) {
                        Log.e(TAG, "onCruxDeltaPacket no rate type for this accumType ", accumType);
                        return;
                    }
                    // Instant power is the last stored instant reading, 0.0 if none has arrived
                    // yet. Example: last instant 245 W and a delta of 250 over 1000 ms give a
                    // snapshot reporting 245 W, with its totals increased by 250 and 1000 ms.
                    CruxRateAccumPacket ratePakcet = new CruxRateAccumPacket(packet.getUpTimeMs(), rate, accumType, ML.lastInstantPowerW, packet.getDeltaValue(), packet.getDeltaMs());
                    ML.bikePowerData = new MyBikePowerData(ratePakcet, ML.bikePowerData);
                    notifyBikePowerData(ML.bikePowerData);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDeviceConnected() {
    }

    /**
     * Mutable state guarded by the ML monitor; lastInstantPowerW starts at 0.0 and the snapshot
     * fields start null.
     */
    private static class MustLock {
        MyBikePowerData bikePowerData;
        MyBikePedalPowerBalanceData bikePedalPowerBalanceData;
        double lastInstantPowerW;
        MyBikeTorqueData bikeTorqueData;

        MustLock() {
        }
    }
}
