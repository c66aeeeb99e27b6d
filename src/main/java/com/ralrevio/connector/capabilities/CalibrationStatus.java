/*
 * Declares a trainer calibration capability. sendGetCalibrationStatus asks the trainer, and its
 * reply is handed to listeners as Data. The capability's own isRequired and isSupported each come
 * in two forms. The Boolean form returns null while the trainer has not said, and the boolean form
 * turns that null into the caller's default. For example, isSupported(SLOPE, false) gives false
 * until the trainer reports.
 */
package com.ralrevio.connector.capabilities;

/**
 * Which calibrations a trainer supports and which it currently requires.
 */
public interface CalibrationStatus extends Capability {

    /**
     * The calibrations a trainer may support or require.
     */
    public enum CalibrationType {
        WHEEL_CIRCUMFERENCE,
        SYSTEM_DRAG_SPINDOWN,
        BRAKE_STRENGTH_SPINDOWN,
        MANUAL_ZERO,
        FACTORY_CALIBRATION,
        SLOPE,
        TEMPERATURE_SLOPE
    }

    /**
     * Data answers only whether each type is required. Whether a type is supported is read from
     * the capability itself.
     */
    public interface Listener {

        /**
         * @param data the new calibration status.
         */
        public void onCalibrationStatus(CalibrationStatus.Data data);
    }

    /**
     * A calibration status as reported by the trainer.
     */
    public interface Data extends Capability.Data {

        /**
         * @return true if the trainer requires that calibration now.
         */
        public boolean isRequired(CalibrationType type);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return true if required, false if not, null if the trainer has not said.
     */
    public Boolean isRequired(CalibrationType type);

    /**
     * @return true if required, false if not, defaultValue if the trainer has not said.
     */
    public boolean isRequired(CalibrationType type, boolean defaultValue);

    /**
     * @return true if supported, false if not, null if the trainer has not said.
     */
    public Boolean isSupported(CalibrationType type);

    /**
     * @return true if supported, false if not, defaultValue if the trainer has not said.
     */
    public boolean isSupported(CalibrationType type, boolean defaultValue);

    /**
     * Asks the trainer for its calibration status.
     *
     * @return true if the request was sent.
     */
    public boolean sendGetCalibrationStatus();
}
