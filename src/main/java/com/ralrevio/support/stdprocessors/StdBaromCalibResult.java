/*
 * Immutable pair of an elevation in metres and a pressure in N/m² (pascals): both are set once in
 * the constructor and read through getters, no check bounds them or ties them together, and
 * toString prints both for logging.
 */
package com.ralrevio.support.stdprocessors;

/**
 * A barometer calibration point: the elevation (m) that the pressure (N/m²) corresponds to, to be
 * sent to the sensor as its new reference.
 */
public class StdBaromCalibResult {

    private final double mElevationM;

    private final double mPressureNpM2;

    public StdBaromCalibResult(double elevationM, double pressureNpM2) {
        mElevationM = elevationM;
        mPressureNpM2 = pressureNpM2;
    }

    public double getElevationM() {
        return mElevationM;
    }

    public double getPressureNpM2() {
        return mPressureNpM2;
    }

    @Override
    public String toString() {
        return "StdBaromCalibResult [elevationM=" + mElevationM + " pressureNpM2=" + mPressureNpM2 + "]";
    }
}
