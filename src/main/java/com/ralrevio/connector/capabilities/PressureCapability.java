package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Pressure;

/**
 * Pressure sensor.
 * 
 */
public interface PressureCapability extends Capability {

    /**
     * Receive notifications that occur for any connected hardware or simulated pressure sensor.
     */
    public interface Listener {

        /**
         * Notification that the sensor has a new pressure measurement.
         */
        public void onPressureData(PressureCapability.Data pressureData);

    }

    /**
     * Each reading comes both as typed objects and as raw doubles. 1 N/m^2 is 1 Pa, so 101325
     * N/m^2 equals 1013.25 hPa.
     */
    public interface Data extends Capability.Data {

        /**
         * @return the timestamp in nanoseconds when this pressure capability {@link Data} was provided by the sensor.
         */
        public long getTimeNs();

        /**
         * @return the ambient pressure as {@link Pressure}.
         */
        public Pressure getPressure();

        /**
         * @return the ambient pressure in N/m^2
         */
        public double getPressureNpM2();

        /**
         * @return the standard elevation as {@link Distance} calculated from this ambient pressure.
         */
        public Distance getStandardElevation();

        /**
         * @return the standard elevation in metres calculated from this ambient pressure.
         */
        public double getStandardElevationM();

        /**
         * @return the calibrated elevation as {@link Distance} calculated from this ambient pressure.
         */
        public Distance getCalibratedElevation();

        /**
         * @return the calibrated elevation in metres calculated from this ambient pressure, or null if the sensor is
         *         not yet calibrated.
         */
        public Double getCalibratedElevationM();

    }

    /**
     * The same instance must be passed to removeListener to unregister it.
     */
    public void addListener(Listener pressureListener);

    public void removeListener(Listener pressureListener);

    /**
     * Within the returned data, getCalibratedElevationM is null while the sensor is uncalibrated,
     * so unbox it only after a null check.
     */
    public PressureCapability.Data getPressureData();

    /**
     * Calibrate this pressure sensor to {@link Distance elevation}.
     * 
     * @return true if the pressure sensor supports calibrating to an elevation.
     */
    public boolean calibrateElevation(Distance elevation);

    /**
     * Calibrate this pressure sensor to {@link Distance elevation} at the given {@link Pressure}.
     * 
     * @return true if the pressure sensor supports calibrating to an elevation.
     */
    public boolean calibrateElevation(Distance distance, Pressure pressure);

    /**
     * Calibrate this pressure sensor to {@link Distance elevation}.
     * 
     * @return true if the pressure sensor supports calibrating to an elevation.
     */
    public boolean calibrateElevation(double elevationM);

    /**
     * Calibrate this pressure sensor to elevation in metres at the given pressure in N/m^2.
     * 
     * @return true if the pressure sensor supports calibrating to an elevation.
     */
    public boolean calibrateElevation(double elevationM, double pressureNpM2);

    /**
     * @param path not null to enable logging, null to disable logging.
     */
    public void enableCsvLogging(String path);

}
