/*
 * Declares the power pedal capability. Features are addressed by an int code: isFeatureSupported
 * and isFeatureEnabled query them, and setFeatureEnabled switches them. Listener reports setting
 * changes and the pedal offset calibration status. The queries return a Boolean, so null, meaning
 * not known, must be checked before unboxing.
 */
package com.ralrevio.connector.capabilities;

/**
 * Power pedals: their features and their pedal offset calibration.
 */
public interface Powrlink extends Capability {

    public interface Listener {

        /**
         * A setting of the pedals changed; read it again.
         */
        public void onValueChanged();

        /**
         * @param calibrationStatus the pedal offset calibration status code.
         */
        public void onPedalOffsetCalibrationStatus(int calibrationStatus);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return true if supported, false if not, null if not known.
     */
    public Boolean isFeatureSupported(int feature);

    /**
     * @return true if enabled, false if not, null if not known.
     */
    public Boolean isFeatureEnabled(int feature);

    /**
     * @return true if the change was sent.
     */
    public boolean setFeatureEnabled(int feature, boolean enable);
}
