/*
 * Pairs each motion analysis packet from a strap with the runner's current speed. It publishes the
 * strap's smoothness and motion figures as the latest RunSmoothness data. enableSmoothness stores
 * the speed provider that gates reporting, and disableSmoothness drops it together with the data.
 * processPacket builds a new immutable data object for each accepted packet and swaps it in under
 * ML, and getRunSmoothnessData returns whichever object is current. The capability is registered
 * when the first data appears after the data was last null.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.RunMotion;
import com.ralrevio.connector.capabilities.RunSmoothness;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;

/**
 * Running motion analysis of a heart rate strap (motion analysis measurement, characteristic
 * 57360): the motion power on the three axes, the average ground contact time and vertical
 * oscillation, and the smoothness the strap computes. Smoothness is reported while enabled, with
 * the speed of the runner from the given provider: the strap's value is only meaningful while the
 * runner moves.
 */
public class MAM_Helper extends CharacteristicHelper implements RunSmoothness {

    private static final String TAG = "MAM_Helper";

    /**
     * Below this speed the runner is taken as standing, and no smoothness is reported.
     */
    static final double MIN_RUNNING_SPEED_MPS = 1.0;

    /**
     * All fields are read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * A null value means smoothness is off. processPacket then ignores every packet.
         */
        SpeedProvider speedProvider;
        /**
         * Replaced whole on each accepted packet, never changed in place, so a returned object
         * stays consistent.
         */
        RunSmoothnessData data;
    }

    private final MustLock ML = new MustLock();

    /**
     * @param context not needed: the strap computes every value itself
     */
    public MAM_Helper(Context context, CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    public void enableSmoothness(SpeedProvider speedProvider) {
        Log.i(TAG, "enableSmoothness", speedProvider);
        synchronized (ML) {
            ML.speedProvider = speedProvider;
        }
    }

    @Override
    public void disableSmoothness() {
        Log.i(TAG, "disableSmoothness");
        synchronized (ML) {
            ML.speedProvider = null;
            // Clearing the data as well means a later enableSmoothness starts fresh, and its first
            // packet registers the capability again.
            ML.data = null;
        }
    }

    @Override
    public RunSmoothness.Data getRunSmoothnessData() {
        synchronized (ML) {
            return ML.data;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Type 103 is the only packet type this helper reads. Every other packet is skipped before
        // any cast.
        if (packet.getPacketType() != 103) { // MAM_Packet
            return;
        }
        final MAM_Packet mamPacket = (MAM_Packet) packet;
        // A packet without smoothness produces no data at all, even when its motion fields are
        // present.
        final Integer smoothness = mamPacket.getSmoothness();
        if (smoothness == null) {
            return;
        }

        final SpeedProvider speedProvider;
        synchronized (ML) {
            // The provider is copied under the lock and called outside it, so getSpeedData does
            // not run while ML is held.
            speedProvider = ML.speedProvider;
        }
        if (speedProvider == null) {
            return;
        }
        final SpeedProvider.Data speed = speedProvider.getSpeedData();
        // A missing speed counts as standing. At 0.8 m/s the packet is dropped, and at 1.0 m/s or
        // more it is kept.
        if (speed == null || speed.getSpeed().asMps() < MIN_RUNNING_SPEED_MPS) {
            Log.v(TAG, "processPacket not running", speed);
            return;
        }

        // Missing motion powers become NaN, because their getters return a primitive double.
        // Ground contact time and vertical oscillation stay nullable, and their getters return
        // null.
        final RunMotionData motion = new RunMotionData(packet.getTimeMs(),
                valueOrNaN(mamPacket.getMotionPowerX()), valueOrNaN(mamPacket.getMotionPowerY()),
                valueOrNaN(mamPacket.getMotionPowerZ()), mamPacket.getGroundContactTimeMs(),
                mamPacket.getVerticalOscillationMm());
        final boolean first;
        synchronized (ML) {
            // The check and the swap happen under one lock, so exactly one packet sees the data as
            // null and registers the capability.
            first = ML.data == null;
            ML.data = new RunSmoothnessData(packet.getTimeMs(), smoothness, motion);
        }
        if (first) {
            registerCapability(Capability.CapabilityType.RunSmoothness);
        }
    }

    private static double valueOrNaN(Double value) {
        return (value != null) ? value : Double.NaN;
    }

    @Override
    protected void clearListeners() {
        // Only the speed provider is dropped. Reporting stops, but the last data can still be
        // read.
        synchronized (ML) {
            ML.speedProvider = null;
        }
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * An immutable snapshot of one packet's motion fields, timestamped with the packet time.
     */
    private static class RunMotionData extends CapabilityData implements RunMotion.Data {
        final double powerX;
        final double powerY;
        final double powerZ;
        final Integer groundContactTimeMs;
        final Integer verticalOscillationMm;

        RunMotionData(long timeMs, double powerX, double powerY, double powerZ, Integer groundContactTimeMs,
                      Integer verticalOscillationMm) {
            super(timeMs);
            this.powerX = powerX;
            this.powerY = powerY;
            this.powerZ = powerZ;
            this.groundContactTimeMs = groundContactTimeMs;
            this.verticalOscillationMm = verticalOscillationMm;
        }

        @Override
        public double getMotionPowerX() {
            return powerX;
        }

        @Override
        public double getMotionPowerY() {
            return powerY;
        }

        @Override
        public double getMotionPowerZ() {
            return powerZ;
        }

        @Override
        public TimePeriod getAvgGroundContactTime() {
            return (groundContactTimeMs != null) ? TimePeriod.fromMs(groundContactTimeMs) : null;
        }

        @Override
        public Distance getAvgVerticalOscillation() {
            // Millimetres are widened to double for Distance.fromMm. For example, 82 mm becomes
            // 82.0.
            return (verticalOscillationMm != null) ? Distance.fromMm((double) verticalOscillationMm) : null;
        }

        @Override
        public String toString() {
            return "RunMotion.Data [x=" + powerX + " y=" + powerY + " z=" + powerZ + " gctMs=" + groundContactTimeMs
                    + " voMm=" + verticalOscillationMm + "]";
        }
    }

    /**
     * Holds the smoothness as a double; processPacket widens the packet's Integer into it. The
     * motion snapshot comes from the same packet.
     */
    private static class RunSmoothnessData extends CapabilityData implements RunSmoothness.Data {
        final double smoothness;
        final RunMotion.Data motion;

        RunSmoothnessData(long timeMs, double smoothness, RunMotion.Data motion) {
            super(timeMs);
            this.smoothness = smoothness;
            this.motion = motion;
        }

        @Override
        public double getSmoothness() {
            return smoothness;
        }

        @Override
        public RunMotion.Data getRunMotionData() {
            return motion;
        }

        @Override
        public String toString() {
            return "RunSmoothness.Data [" + smoothness + " " + motion + "]";
        }
    }
}
