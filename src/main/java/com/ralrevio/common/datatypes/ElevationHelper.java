/*
 * Turns barometric pressure into elevation with the standard-atmosphere formula, against either
 * the standard sea level pressure or a calibrated one passed in. calcStandardPressure solves the
 * same formula the other way to find that calibrated value from a known elevation. Both directions
 * share H_SCALE_M and EXPONENT, so they stay inverses of each other.
 */
package com.ralrevio.common.datatypes;

/**
 * Barometric altitude with the international standard atmosphere formula:
 * h = 44330.77 × (1 - (p / p0)^0.190263), where p0 is the pressure at sea level (101325 N/m² in the
 * standard atmosphere, or a calibrated value).
 */
public class ElevationHelper {

    /**
     * Standard sea level pressure in N/m².
     */
    private static final double STD_PRESSURE_NPM2 = 101325.0;

    private static final double H_SCALE_M = 44330.77;

    private static final double EXPONENT = 0.190263;

    /**
     * The elevation in metres at pressureNpM2 in the standard atmosphere.
     */
    public static double calcElevationFromPressure(double pressureNpM2) {
        return calcElevationFromPressure(pressureNpM2, STD_PRESSURE_NPM2);
    }

    /**
     * The elevation in metres at pressureNpM2 when the sea level pressure is seaLevelPressureNpM2.
     */
    public static double calcElevationFromPressure(double pressureNpM2, double seaLevelPressureNpM2) {
        // At p0 the ratio is 1 and the result is 0 m; 89875 N/m² against 101325 gives about 1000
        // m, and a pressure above p0 gives a negative elevation.
        return H_SCALE_M * (1.0 - Math.pow(pressureNpM2 / seaLevelPressureNpM2, EXPONENT));
    }

    /**
     * The sea level pressure that makes pressureNpM2 read as elevationM: the inverse of
     * calcElevationFromPressure, used to calibrate a barometer to a known elevation.
     */
    public static double calcStandardPressure(double pressureNpM2, double elevationM) {
        // Solving the formula for p0: 89875 N/m² read at a known 1000 m gives back about 101325.
        return pressureNpM2 / Math.pow(1.0 - elevationM / H_SCALE_M, 1.0 / EXPONENT);
    }
}
