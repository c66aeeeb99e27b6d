/*
 * Declares automatic calibration of a running speed sensor. A start method returns a Result at
 * once. Listener then reports onCalibrationStarted, repeated onCalibrationProgress with the
 * reference, current and calibrated speeds, and finally onCalibrationStopped with the final
 * Result. The two start methods differ only in where the reference speed comes from.
 * stopAutoCalibration ends a run early. Reading and resetting the stored calibration report back
 * through onGetCalibration and onResetCalibration.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Speed;

/**
 * Automatic calibration of a running speed sensor against a reference speed.
 */
public interface RunCalibration extends Capability {

    /**
     * Outcome of starting or running a calibration. Passed between screens by ordinal, so keep the
     * order.
     */
    public enum Result {
        /**
         * Because the ordinal crosses screens, a new outcome goes at the end. Inserting one before
         * DEVICE_ERROR would move DEVICE_ERROR from ordinal 5 to 6, and a screen reading 5 would
         * then see the new constant.
         */
        SUCCESS,
        BUSY,
        USER_CANCELLED,
        TIMEOUT,
        CONNECTION_ERROR,
        DEVICE_ERROR
    }

    public interface Listener {

        public void onResetCalibration(boolean success);

        public void onGetCalibration(boolean success, ActivityControl.CalibrationData calibrationData);

        public void onCalibrationStarted();

        /**
         * @param progress 0 to 100 percent
         * @param referenceSpeed the speed calibrated against, null if not known
         * @param currentSpeed the speed the sensor measures, null if not known
         * @param calibratedSpeed the speed the sensor would measure with the new calibration,
         *                        null if not known
         */
        public void onCalibrationProgress(int progress, Speed referenceSpeed, Speed currentSpeed, Speed calibratedSpeed);

        public void onCalibrationStopped(Result result);

        public void onCalibrationSent(ActivityControl.CalibrationData data);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public boolean isCalibrating();

    /**
     * Starts a calibration against the sensor's own reference.
     */
    public Result startAutoCalibration();

    /**
     * Starts a calibration against the speed of speedProvider.
     */
    public Result startAutoCalibration(SpeedProvider speedProvider);

    public void stopAutoCalibration();
}
