/*
 * Declares the basic trainer spindown as a call followed by callbacks. sendStartSpinDown asks the
 * trainer to begin. Listener then reports onSpindownStarted and onSpindownStateChanged at each
 * phase, and ends with onSpindownComplete and a SpinDownResult, or onSpindownFailed and an
 * ErrorCode. During the run, getSpindownSpeed and getSpindownTargetSpeed let a screen show how
 * close the rider is to the target, and isSpindownInProgress tells whether a run is active.
 * abortSpindown ends a run early.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Speed;

/**
 * Spindown calibration of a trainer: the rider spins the flywheel up to a target speed, stops
 * pedalling and the trainer measures how it slows down.
 */
public interface SpinDown extends Capability {

    /**
     * Why a spindown failed.
     */
    public enum ErrorCode {
        /** The connection to the trainer failed or the trainer refused to start. */
        CONNECTION_ERROR,
        BLUETOOTH_CONNECTIVITY_ERROR,
        /** The rider did not reach the target speed in time. */
        SPIN_UP_TIMEOUT,
        /** The rider did not hold the target speed in time. */
        WAIT_TARGET_SPEED_TIMEOUT,
        /** The flywheel did not slow down in time. */
        SPIN_DOWN_TIMEOUT,
        /** The rider kept pedalling while the flywheel should have been slowing down. */
        CONTINUED_SPEEDUP_DURING_SPINDOWN
    }

    /**
     * Result of a completed spindown. Values the trainer does not report are -1.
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

        public void onSpindownStarted();

        /** The spindown moved on to its next phase (e.g. from spin up to spin down). */
        public void onSpindownStateChanged();

        public void onSpindownFailed(ErrorCode errorCode);

        public void onSpindownComplete(SpinDownResult result);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return true if the abort was sent.
     */
    public boolean abortSpindown();

    /**
     * @return the result of the last completed spindown, or null if none.
     */
    public SpinDownResult getLastSpinDownResult();

    /**
     * @return the current flywheel speed, or null if not known.
     */
    public Speed getSpindownSpeed();

    /**
     * @return the speed to spin up to, or null if not known.
     */
    public Speed getSpindownTargetSpeed();

    public boolean isSpindownInProgress();

    /**
     * @return true if the start was sent.
     */
    public boolean sendStartSpinDown();
}
