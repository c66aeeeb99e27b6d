/*
 * processPacket takes each CSC measurement packet and hands its crank part and its wheel part,
 * each optional, to processCrankRevs and processWheelRevs. Each of these keeps a per-channel
 * reference in MustLock (last count, last event time, time of the last change), builds a new
 * immutable Data sample on every packet, and posts it to the listeners through mCallbackHandler
 * while still holding ML. The first packet of a channel only sets the reference and registers the
 * capability, so the first speed comes from the second event. The auto-zero times can be changed
 * at any time and apply from the next packet.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.CrankRevs;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Turns CSC Measurement packets (Bluetooth Cycling Speed and Cadence) into CrankRevs and WheelRevs.
 * The sensor sends cumulative revolution counts and the time of the last revolution event in
 * 1/1024 s; the speed is the revolutions between two events over the time between them. When the
 * count stops moving for longer than the auto-zero time, the speed drops to zero.
 */
public class CSCM_Helper extends CharacteristicHelper implements CrankRevs, WheelRevs {

    private static final String TAG = "CSCM_Helper";

    /**
     * Crank counts and event times are 16 bits on the wire, wheel counts 32 bits.
     */
    private static final int MASK_16 = 0xFFFF;

    private static final long MASK_32 = 0xFFFFFFFFL;

    /**
     * Crank and wheel listeners are kept in separate copy-on-write sets, so each listener only
     * gets its own kind of data, and the posted loops may run while listeners are added or
     * removed.
     */
    private final CopyOnWriteArraySet<CrankRevs.Listener> mCrankRevsListeners = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<WheelRevs.Listener> mWheelRevsListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * The Integer and Long references are null until a channel's first sample; that null is
         * how the process methods recognise the first packet.
         */
        Integer lastCrankRevs;
        Integer lastCrankEventTime1024;
        /**
         * The change time is the packet time of the last accepted revolution and drives auto-zero;
         * the packet time is that of the last packet of any kind and drives the accumulation
         * period.
         */
        long lastCrankRevsChangeTimeMs;
        long lastCrankPacketTimeMs;
        /**
         * Running totals since the first sample: accepted revolutions and elapsed packet time.
         */
        long accumCrankRevs;
        long accumCrankPeriodMs;
        /**
         * The latest sample, returned by getCrankRevsData and read back to hold the speed; null
         * until the first crank packet.
         */
        CrankRevsData crankRevsData;
        long crankAutoZeroMs = CrankRevs.AUTO_ZERO.asMs();

        /**
         * The wheel fields mirror the crank ones; the count is a Long so that the unsigned 32-bit
         * value fits.
         */
        Long lastWheelRevs;
        Integer lastWheelEventTime1024;
        long lastWheelRevsChangeTimeMs;
        long lastWheelPacketTimeMs;
        long accumWheelRevs;
        long accumWheelPeriodMs;
        WheelRevsData wheelRevsData;
        long wheelAutoZeroMs = WheelRevs.AUTO_ZERO.asMs();
    }

    private final MustLock ML = new MustLock();

    public CSCM_Helper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    //
    // CrankRevs
    //

    @Override
    public void addListener(CrankRevs.Listener listener) {
        mCrankRevsListeners.add(listener);
    }

    @Override
    public void removeListener(CrankRevs.Listener listener) {
        mCrankRevsListeners.remove(listener);
    }

    @Override
    public CrankRevs.Data getCrankRevsData() {
        synchronized (ML) {
            return ML.crankRevsData;
        }
    }

    @Override
    public void setCrankRevsAutoZeroTime(TimePeriod autoZeroTime) {
        synchronized (ML) {
            // Takes effect at the next crank packet; the current sample is not recomputed.
            ML.crankAutoZeroMs = autoZeroTime.asMs();
        }
    }

    //
    // WheelRevs
    //

    @Override
    public void addListener(WheelRevs.Listener listener) {
        mWheelRevsListeners.add(listener);
    }

    @Override
    public void removeListener(WheelRevs.Listener listener) {
        mWheelRevsListeners.remove(listener);
    }

    @Override
    public WheelRevs.Data getWheelRevsData() {
        synchronized (ML) {
            return ML.wheelRevsData;
        }
    }

    @Override
    public void setWheelRevsAutoZeroTime(TimePeriod autoZeroTime) {
        synchronized (ML) {
            ML.wheelAutoZeroMs = autoZeroTime.asMs();
        }
    }

    //
    // CharacteristicHelper
    //

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            // Type 3 is the CSC measurement. A packet may carry crank data, wheel data or both,
            // each handled on its own with the same packet time.
            case 3: {
                final CSCM_Packet cscmPacket = (CSCM_Packet) packet;
                if (cscmPacket.hasCrankRevs()) {
                    processCrankRevs(packet.getTimeMs(), cscmPacket.getCrankRevs(), cscmPacket.getCrankRevsTimeHires());
                }
                if (cscmPacket.hasWheelRevs()) {
                    processWheelRevs(packet.getTimeMs(), cscmPacket.getWheelRevs(), cscmPacket.getWheelRevsTimeHires());
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void clearListeners() {
        mCrankRevsListeners.clear();
        mWheelRevsListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }

    //
    // Packet handling
    //

    /**
     * @return the speed in revolutions per second of deltaRevs over deltaTime1024, in 1/1024 s
     */
    static float revsPerSecond(long deltaRevs, int deltaTime1024) {
        // Zero or negative deltas give 0 instead of dividing by zero. Example: 3 revolutions over
        // 1536 ticks is 3 * 1024 / 1536 = 2.0 rev/s.
        if (deltaRevs <= 0 || deltaTime1024 <= 0) {
            return 0;
        }
        return deltaRevs * 1024f / deltaTime1024;
    }

    private void processCrankRevs(long timeMs, int crankRevs, int eventTime1024) {
        synchronized (ML) {
            if (ML.lastCrankRevs == null) {
                // The first sample only sets the reference; the capability appears with it.
                ML.lastCrankRevs = crankRevs;
                ML.lastCrankEventTime1024 = eventTime1024;
                ML.lastCrankRevsChangeTimeMs = timeMs;
                ML.lastCrankPacketTimeMs = timeMs;
                ML.crankRevsData = new CrankRevsData(timeMs, 0, AngularSpeed.ZERO, 0, 0);
                registerCapability(Capability.CapabilityType.CrankRevs);
                notifyCrankRevsData(ML.crankRevsData);
                return;
            }

            // The masks undo 16-bit wrap-around: a count going from 65530 to 4 gives (4 - 65530) &
            // 0xFFFF = 10 revolutions, and an event time going from 65000 to 1024 gives 1560
            // ticks, about 1.52 s.
            final int deltaRevs = (crankRevs - ML.lastCrankRevs) & MASK_16;
            final int deltaTime1024 = (eventTime1024 - ML.lastCrankEventTime1024) & MASK_16;

            // The accumulation period grows on every packet, moving or not; Math.max keeps a
            // packet time that goes backwards from shrinking it.
            ML.accumCrankPeriodMs += Math.max(0, timeMs - ML.lastCrankPacketTimeMs);
            ML.lastCrankPacketTimeMs = timeMs;

            final AngularSpeed speed;
            // The reference moves only when both revolutions and event time advance, so
            // revolutions reported without a new event time are counted together at the next valid
            // event.
            if (deltaRevs > 0 && deltaTime1024 > 0) {
                ML.accumCrankRevs += deltaRevs;
                ML.lastCrankRevs = crankRevs;
                ML.lastCrankEventTime1024 = eventTime1024;
                ML.lastCrankRevsChangeTimeMs = timeMs;
                speed = AngularSpeed.fromRps(revsPerSecond(deltaRevs, deltaTime1024));
            } else if (timeMs - ML.lastCrankRevsChangeTimeMs >= ML.crankAutoZeroMs) {
                speed = AngularSpeed.ZERO;
            } else {
                // No new revolution yet: the last speed holds.
                speed = ML.crankRevsData.getCrankSpeed();
            }

            // The sample's delta is this packet's masked difference, while the totals hold only
            // accepted revolutions.
            ML.crankRevsData = new CrankRevsData(timeMs, deltaRevs, speed, ML.accumCrankRevs, ML.accumCrankPeriodMs);
            // Called with ML held; the post defers the listener calls to mCallbackHandler.
            notifyCrankRevsData(ML.crankRevsData);
        }
    }

    private void processWheelRevs(long timeMs, long wheelRevs, int eventTime1024) {
        synchronized (ML) {
            if (ML.lastWheelRevs == null) {
                ML.lastWheelRevs = wheelRevs;
                ML.lastWheelEventTime1024 = eventTime1024;
                ML.lastWheelRevsChangeTimeMs = timeMs;
                ML.lastWheelPacketTimeMs = timeMs;
                ML.wheelRevsData = new WheelRevsData(timeMs, 0, 0, 0, 0);
                registerCapability(Capability.CapabilityType.WheelRevs);
                notifyWheelRevsData(ML.wheelRevsData);
                return;
            }

            // Same scheme as the crank, with the count masked to 32 bits and the event time to 16.
            final long deltaRevs = (wheelRevs - ML.lastWheelRevs) & MASK_32;
            final int deltaTime1024 = (eventTime1024 - ML.lastWheelEventTime1024) & MASK_16;

            ML.accumWheelPeriodMs += Math.max(0, timeMs - ML.lastWheelPacketTimeMs);
            ML.lastWheelPacketTimeMs = timeMs;

            final float speedRps;
            if (deltaRevs > 0 && deltaTime1024 > 0) {
                ML.accumWheelRevs += deltaRevs;
                ML.lastWheelRevs = wheelRevs;
                ML.lastWheelEventTime1024 = eventTime1024;
                ML.lastWheelRevsChangeTimeMs = timeMs;
                speedRps = revsPerSecond(deltaRevs, deltaTime1024);
            } else if (timeMs - ML.lastWheelRevsChangeTimeMs >= ML.wheelAutoZeroMs) {
                speedRps = 0;
            } else {
                // Holds the previous sample's speed, as for the crank.
                speedRps = ML.wheelRevsData.speedRps;
            }

            ML.wheelRevsData = new WheelRevsData(timeMs, deltaRevs, speedRps, ML.accumWheelRevs, ML.accumWheelPeriodMs);
            notifyWheelRevsData(ML.wheelRevsData);
        }
    }

    //
    // Notification handling
    //

    private void notifyCrankRevsData(final CrankRevs.Data data) {
        Log.v(TAG, "notifyCrankRevsData", data);
        // With no listeners nothing is posted; a listener added after this check misses this
        // sample and gets only later ones, or reads it with getCrankRevsData.
        if (mCrankRevsListeners.isEmpty()) return;
        // The Runnable reads the listener set when it runs, not when it was posted, so a listener
        // removed in between is skipped.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CrankRevs.Listener listener : mCrankRevsListeners) {
                    listener.onCrankRevsData(data);
                }
            }
        });
    }

    private void notifyWheelRevsData(final WheelRevs.Data data) {
        Log.v(TAG, "notifyWheelRevsData", data);
        if (mWheelRevsListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WheelRevs.Listener listener : mWheelRevsListeners) {
                    listener.onWheelRevsData(data);
                }
            }
        });
    }

    /**
     * Immutable wheel revolution sample.
     */
    private static class WheelRevsData extends CapabilityData implements WheelRevs.Data {

        /**
         * wheelRevs is this packet's delta, returned by getWheelRevs; getAccumWheelRevs and
         * getAccumulatedWheelRevs both return the running total.
         */
        final long wheelRevs;
        final float speedRps;
        final long accumWheelRevs;
        final long accumPeriodMs;

        WheelRevsData(long timeMs, long wheelRevs, float speedRps, long accumWheelRevs, long accumPeriodMs) {
            super(timeMs);
            this.wheelRevs = wheelRevs;
            this.speedRps = speedRps;
            this.accumWheelRevs = accumWheelRevs;
            this.accumPeriodMs = accumPeriodMs;
        }

        @Override
        public AngularSpeed getWheelSpeed() {
            return AngularSpeed.fromRps(speedRps);
        }

        @Override
        public double getAccumulatedWheelRevs() {
            return accumWheelRevs;
        }

        @Override
        public TimePeriod getAccumulationPeriod() {
            return TimePeriod.fromMs(accumPeriodMs);
        }

        @Override
        public long getAccumulationPeriodMs() {
            return accumPeriodMs;
        }

        @Override
        public double getWheelRevs() {
            return wheelRevs;
        }

        @Override
        public long getAccumWheelRevs() {
            return accumWheelRevs;
        }

        /**
         * Gives the same period as getAccumulationPeriod.
         */
        @Override
        public TimePeriod getAccumWheelRevsPeriod() {
            return getAccumulationPeriod();
        }

        @Override
        public long getDeviceTimeMs() {
            return accumPeriodMs;
        }

        @Override
        public String toString() {
            return "WheelRevsData [revs=" + accumWheelRevs + " period=" + accumPeriodMs + " devRevs=" + wheelRevs
                    + " rps=" + speedRps + " " + getTimeMs() + "]";
        }
    }
}
