/*
 * Holds one immutable crank-revolution sample: device revolution count, crank speed, accumulated
 * revolutions and accumulated period. copy derives a new sample at a later time from an existing
 * one, optionally adding the elapsed time and zeroing the speed.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.AngularSpeed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.CrankRevs;

class CrankRevsData extends CapabilityData implements CrankRevs.Data {

    private final long mAccumCrankRevsPeriodMs;
    private final int mCrankRevs;
    private final long mAccumCrankRevs;
    private final AngularSpeed mCrankSpeed;

    public CrankRevsData(long timeMs, int crankRevs, AngularSpeed crankSpeed, long accumCrankRevs,
            long accumCrankRevsPeriodMs) {
        super(timeMs);
        this.mCrankRevs = crankRevs;
        this.mCrankSpeed = crankSpeed;
        this.mAccumCrankRevs = accumCrankRevs;
        this.mAccumCrankRevsPeriodMs = accumCrankRevsPeriodMs;
    }

    /**
     * Revolution counts are carried over as they are. With updtTime the period grows by the gap
     * between the new and stored times; example: stored at 5000 ms with period 2000, copy(7000,
     * true, false) gives period 4000. zeroSpeed replaces the speed with AngularSpeed.ZERO.
     */
    public CrankRevsData copy(long timeMs, boolean updtTime, boolean zeroSpeed) {
        final AngularSpeed aSpeed;
        final long accumCrankRevsPeriodMs;

        if (zeroSpeed) {
            aSpeed = AngularSpeed.ZERO;
        } else {
            aSpeed = getCrankSpeed();
        }

        if (updtTime) {
            final long elapsedMs = timeMs - getTimeMs();
            accumCrankRevsPeriodMs = mAccumCrankRevsPeriodMs + elapsedMs;
        } else {
            accumCrankRevsPeriodMs = mAccumCrankRevsPeriodMs;
        }

        return new CrankRevsData(timeMs, mCrankRevs, aSpeed, mAccumCrankRevs, accumCrankRevsPeriodMs);
    }

    @Override
    public long getAccumCrankRevs() {
        return mAccumCrankRevs;
    }

    /**
     * Gives the same value as getAccumulationPeriod, built from the accumulated period in
     * milliseconds.
     */
    @Override
    public TimePeriod getAccumCrankRevsPeriod() {
        return getAccumulationPeriod();
    }

    /**
     * The same accumulated count as getAccumCrankRevs, widened to double.
     */
    @Override
    public double getAccumulatedCrankRevs() {
        return mAccumCrankRevs;
    }

    @Override
    public TimePeriod getAccumulationPeriod() {
        return TimePeriod.fromMs(mAccumCrankRevsPeriodMs);
    }

    @Override
    public long getAccumulationPeriodMs() {
        return mAccumCrankRevsPeriodMs;
    }


    /**
     * Device time is reported as the accumulated period, not as the sample's timestamp.
     */
    @Override
    public long getDeviceTimeMs() {
        return mAccumCrankRevsPeriodMs;
    }

    @Override
    public double getCrankRevs() {
        return mCrankRevs;
    }

    @Override
    public AngularSpeed getCrankSpeed() {
        return mCrankSpeed;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CrankRevsData");
        sb.append(" [");
        sb.append("revs=").append(mAccumCrankRevs);
        sb.append(" period=").append(mAccumCrankRevsPeriodMs);
        sb.append(" devRevs=").append(mCrankRevs);
        sb.append(" spd=").append(mCrankSpeed);
        sb.append(" ").append(getTimeMs());
        sb.append("]");
        return sb.toString();
    }

}
