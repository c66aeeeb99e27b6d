/*
 * Declares the two-stage spindown that works out a brake strength factor. startSpindown takes
 * State from READY, through an optional WARMING_UP, the brake-off spinup and spindown, and the
 * brake-on spinup and spindown, to FINALIZING; onSpinDownStateChanged reports each step. Each
 * spindown result arrives through its own callback, and onBrakeFactorCalculated then delivers the
 * factor. A run can instead end in onSpindownFailed with an ErrorCode naming the step. The getters
 * expose the same state for polling, and resetBreakStrengthToDefault puts the factor back to the
 * trainer's default.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;

/**
 * Advanced spindown of a trainer: after an optional warm-up the rider spins up and lets the
 * flywheel slow down twice, first with the brake off and then with the brake on; from the two
 * spindowns the trainer's brake strength factor is worked out and set.
 */
public interface SpinDownAdvanced extends Capability {

    /**
     * How long the rider warms up before the first spindown.
     */
    public static final TimePeriod WARM_UP_DURATION = TimePeriod.fromSeconds(300);

    /**
     * The speed the rider spins up to before each spindown (32 km/h, about 19.9 mph).
     */
    public static final Speed SPINUP_TARGET_SPEED = Speed.fromKilometersPerHour(32);

    /**
     * Phases of an advanced spindown. Sent between components by ordinal, so keep the order.
     */
    public enum State {
        /**
         * New phases go after FINALIZING. Inserting one after WARMING_UP would move
         * BRAKE_OFF_SPINUP from ordinal 2 to 3, and a receiver still using the old order would
         * read 3 as BRAKE_OFF_SPINDOWN.
         */
        READY,
        /**
         * Entered only when startSpindown is called with true. Otherwise the run goes straight to
         * BRAKE_OFF_SPINUP.
         */
        WARMING_UP,
        BRAKE_OFF_SPINUP,
        BRAKE_OFF_SPINDOWN,
        BRAKE_ON_SPINUP,
        BRAKE_ON_SPINDOWN,
        FINALIZING
    }

    /**
     * Why an advanced spindown failed. Sent between components by ordinal, so keep the order.
     */
    public enum ErrorCode {
        /**
         * Most names follow the run in order. For each request there are three codes: the request
         * was not sent, the response reported a failure, or no response came. Each spinup and
         * spindown also has its own timeout.
         */
        ABORTED,
        KICKR_NOT_PROVIDING_DATA,
        START_WARMUP_REQUEST_FAILED,
        START_WARMUP_RSP_FAILED,
        START_WARMUP_RSP_TIMEOUT,
        START_BRAKE_OFF_REQUEST_FAILED,
        START_BRAKE_OFF_RSP_FAILED,
        START_BRAKE_OFF_RSP_TIMEOUT,
        BRAKE_OFF_SPINUP_TIMEOUT,
        BRAKE_OFF_SPINDOWN_TIMEOUT,
        START_BRAKE_ON_REQUEST_FAILED,
        START_BRAKE_ON_RSP_FAILED,
        START_BRAKE_ON_RSP_TIMEOUT,
        BRAKE_ON_SPINUP_TIMEOUT,
        BRAKE_ON_SPINDOWN_TIMEOUT,
        /**
         * Not tied to either brake setting: it means the rider pedalled while the flywheel should
         * have been slowing down.
         */
        CONTINUED_SPEEDUP_DURING_SPINDOWN,
        READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED,
        READ_BRAKE_MODEL_STRENGTH_RSP_FAILED,
        SET_BRAKE_STRENGTH_REQUEST_FAILED,
        SET_BRAKE_STRENGTH_RSP_FAILED,
        SET_BRAKE_STRENGTH_RSP_TIMEOUT
    }

    /**
     * Result of one of the two spindowns.
     */
    public interface SpinDownResult {

        public int getResultOffset();

        /** @return the temperature during the spindown. */
        public float getResultTemp();

        /** @return how long the flywheel took to slow down. */
        public float getResultTime();

        /** @return the trainer's firmware version at the time, or null if not known. */
        public String getFirmwareVersion();

        /** @return the trainer's serial number, or null if not known. */
        public String getSerialNumber();
    }

    public interface Listener {

        public void onSpinDownStateChanged(State state);

        public void onBrakeOffSpindownComplete(SpinDownResult result);

        public void onBrakeOnSpindownComplete(SpinDownResult result);

        public void onBrakeFactorCalculated(double brakeFactor);

        public void onSpindownFailed(ErrorCode errorCode);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @param shouldPerformWarmup true to warm up before the first spindown.
     * @return true if started.
     */
    public boolean startSpindown(boolean shouldPerformWarmup);

    /**
     * @return true if a spindown was running and is now aborted.
     */
    public boolean abortSpindown();

    public boolean isSpindownInProgress();

    public State getSpindownState();

    /**
     * @return the warm-up time left, or null when not warming up.
     */
    public TimePeriod getWarmupTimeRemaining();

    /**
     * @return the flywheel speed, or null if not known.
     */
    public Speed getCurrentBikeSpeed();

    /**
     * @return the result of the last brake-off spindown, or null if none.
     */
    public SpinDownResult getLastBrakeOffSpinDownResult();

    /**
     * @return the result of the last brake-on spindown, or null if none.
     */
    public SpinDownResult getLastBrakeOnSpinDownResult();

    /**
     * @return the brake strength factor worked out last.
     */
    public double getLastBrakeFactor();

    /**
     * Sets the trainer's brake strength factor back to its default.
     *
     * @return true if sent.
     */
    public boolean resetBreakStrengthToDefault();
}
