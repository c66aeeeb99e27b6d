/*
 * Gives the flywheel rate for any tick time, either as the rider's free riding or, after
 * startSpindown, as a spin-up, hold and coast-down curve. The spin-up start time drives every
 * phase: get works out the phase from how long ago the spin-up started. sample is called at each
 * trainer sample during a spindown; it starts the timer at the first sample at or below
 * TIMED_FROM_RPM and ends the spindown once the rate falls to TIMED_TO_RPM. modelBrakeStrength
 * expresses the brake model in the same terms as the timed coast, so a measured time can be
 * compared with it. Every method that touches state is synchronized on the instance.
 */
package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;

/**
 * Simulates the flywheel of a KICKR trainer and the rider on it, as the wheel rate in revolutions
 * per minute over the device's poll time (ms). The rider rides at a rate swinging between 240 and
 * 360 rpm. When the trainer starts a spindown, the rider spins the flywheel up to 380 rpm (about
 * 48 km/h on a 2.096 m wheel), holds it there for a moment and stops pedalling; the flywheel then
 * coasts down, slowed by its own drag and by the brake at the level the trainer was asked for, and
 * the trainer times the coast from 300 down to 100 rpm on its 10 Hz samples. The brake is stronger
 * or weaker than the brake model the trainer reports, by a factor drifting between 0.9 and 1.1
 * over an hour.
 */
class SIMKickrFlywheel implements IValueGenerator {

    static final double SPINUP_RPM = 380;

    /** How long the rider takes to spin the flywheel up. */
    static final long SPINUP_MS = 15000;

    /** How long the rider holds the spin-up rate before stopping. */
    static final long HOLD_MS = 5000;

    /** The coast rates between which the trainer times a spindown. */
    static final double TIMED_FROM_RPM = 300;

    static final double TIMED_TO_RPM = 100;

    /** Slowing of the coasting flywheel by its drag alone, rpm per second. */
    static final double DRAG_RPM_PER_S = 10;

    /** Slowing by the brake model at full brake, rpm per second. */
    static final double BRAKE_RPM_PER_S = 50;

    private final IValueGenerator mGeneratorRideRpm = new SineWaveGenerator(240, 360, 50000);

    /**
     * The brake relative to its model.
     */
    private final IValueGenerator mGeneratorBrakeStrength = new SineWaveGenerator(0.9, 1.1, 3600000);

    /**
     * All fields below are read and written only inside synchronized methods. mSpinupStartMs is
     * -1 while the rider just rides.
     */
    private long mSpinupStartMs = -1;

    /**
     * The rate at the moment the spindown started; the spin-up ramps from here rather than
     * jumping.
     */
    private double mSpinupFromRpm;

    private double mBrakeLevel;

    private double mBrakeStrength;

    /**
     * Tick time of the first sample at or below TIMED_FROM_RPM, or -1 until that sample arrives.
     */
    private long mTimedFromMs;

    @Override
    public synchronized double get(long tickMs) {
        if (mSpinupStartMs < 0) {
            return mGeneratorRideRpm.get(tickMs);
        }
        final long sinceMs = tickMs - mSpinupStartMs;
        if (sinceMs < SPINUP_MS) {
            // Linear ramp. Example: starting from 300 rpm, 7.5 s in gives 300 + 80 * 7500 / 15000
            // = 340 rpm. Math.max keeps a tick before the start at the starting rate.
            return mSpinupFromRpm + (SPINUP_RPM - mSpinupFromRpm) * Math.max(0, sinceMs) / SPINUP_MS;
        }
        final long coastMs = sinceMs - SPINUP_MS - HOLD_MS;
        if (coastMs < 0) {
            return SPINUP_RPM;
        }
        // Example: brake level 0.5 and strength 1 give 10 + 25 = 35 rpm per second. The coast then
        // takes about 200 / 35 = 5.7 s to go from 300 to 100 rpm; with the brake off it takes 200
        // / 10 = 20 s.
        final double slowingRpmPerS = DRAG_RPM_PER_S + BRAKE_RPM_PER_S * mBrakeStrength * mBrakeLevel;
        // Floors the rate at 0, so a long coast never reports a negative rate.
        return Math.max(0, SPINUP_RPM - slowingRpmPerS * coastMs / 1000.0);
    }

    /**
     * The trainer starts a spindown with the brake at the given level (0 brake off, 1 full).
     */
    synchronized void startSpindown(long tickMs, double brakeLevel) {
        // Read before the start time changes, so a spindown started during another one ramps from
        // the rate the flywheel had at that moment.
        mSpinupFromRpm = get(tickMs);
        mSpinupStartMs = tickMs;
        // A level outside 0..1 is clamped to the nearest end.
        mBrakeLevel = Math.max(0, Math.min(1, brakeLevel));
        mBrakeStrength = mGeneratorBrakeStrength.get(tickMs);
        mTimedFromMs = -1;
    }

    synchronized boolean isSpindownInProgress() {
        return mSpinupStartMs >= 0;
    }

    /**
     * The trainer's 10 Hz sample during a spindown.
     *
     * @return the timed coast in ms once the flywheel has coasted below TIMED_TO_RPM (the spindown
     * is then over and the rider rides again), else -1
     */
    synchronized long sample(long tickMs) {
        // No timing during the spin-up and the hold, even though the rate may already cross 300
        // rpm on the way up.
        if (mSpinupStartMs < 0 || tickMs - mSpinupStartMs < SPINUP_MS + HOLD_MS) {
            return -1;
        }
        final double rpm = get(tickMs);
        if (mTimedFromMs < 0) {
            if (rpm <= TIMED_FROM_RPM) {
                // The timer starts at the first sample at or below 300. At 10 Hz this can be up to
                // one sample after the true crossing.
                mTimedFromMs = tickMs;
            }
            return -1;
        }
        if (rpm > TIMED_TO_RPM) {
            return -1;
        }
        // Ends the spindown, so get returns to the riding rate and later samples return -1.
        mSpinupStartMs = -1;
        return tickMs - mTimedFromMs;
    }

    /**
     * The trainer's brake model: how much a brake at the given percent adds to 1 / the timed coast
     * (1/s), the coast from TIMED_FROM_RPM to TIMED_TO_RPM being linear in time.
     */
    static double modelBrakeStrength(int brakePercent) {
        // Example: 50 % gives 50 * 0.5 / 200 = 0.125 per second. Adding the drag term, 10 / 200 =
        // 0.05, gives 0.175, which is 1 / 5.7 s, the coast time traced in get for strength 1.
        return BRAKE_RPM_PER_S * brakePercent / 100.0 / (TIMED_FROM_RPM - TIMED_TO_RPM);
    }
}
