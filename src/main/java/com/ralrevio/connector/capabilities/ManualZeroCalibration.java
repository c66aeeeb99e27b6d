/*
 * Declares manual zero calibration of a power meter as one request and one callback.
 * sendStartManualZeroCalibration sends the request, and each Listener receives the outcome through
 * onManualZeroCalibrationResult. getManualZeroCalibrationResult keeps the last successful result
 * for later reads, so a caller that missed the callback can still read it.
 */
package com.ralrevio.connector.capabilities;

/**
 * Manual zero (offset) calibration of a power meter, run with no load on the cranks.
 */
public interface ManualZeroCalibration extends Capability {

    /**
     * Result of a successful calibration. Values the sensor does not report are -1.
     */
    public interface ManualZeroCalibrationResult {

        /**
         * Compare each value with -1 before using it, since a value of -1 means the sensor did not
         * report it.
         */
        public int getTorqueOffset();

        public int getStrainTicks();

        public int getTemperatureDegC();
    }

    public interface Listener {

        /**
         * @param result the result, null if success is false.
         */
        public void onManualZeroCalibrationResult(boolean success, ManualZeroCalibrationResult result);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return the result of the last calibration, or null if none succeeded.
     */
    public ManualZeroCalibrationResult getManualZeroCalibrationResult();

    /**
     * Starts a calibration; the result arrives through {@link Listener}.
     *
     * @return true if the request was sent.
     */
    public boolean sendStartManualZeroCalibration();
}
