/*
 * Holds a pressure in N/m² and converts plain numbers between N/m², millibar and psi with two
 * fixed factors.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable pressure, held in newtons per square metre (pascals). 1 millibar (hPa) is 100 N/m²,
 * 1 psi is 6894.757 N/m².
 */
public class Pressure {

    private static final double NPM2_PER_MILLIBAR = 100.0;
    private static final double NPM2_PER_PSI = 6894.757293168;

    private final double mNpM2;

    private Pressure(double npM2) {
        mNpM2 = npM2;
    }

    @NonNull
    public static Pressure fromNpM2(double npM2) {
        return new Pressure(npM2);
    }

    public double asNpM2() {
        return mNpM2;
    }

    public static double millibar_to_NpM2(double millibar) {
        // 1013.25 mbar gives 101325 N/m², the standard sea level pressure that ElevationHelper
        // uses.
        return millibar * NPM2_PER_MILLIBAR;
    }

    public static double NpM2_to_millibar(double npM2) {
        return npM2 / NPM2_PER_MILLIBAR;
    }

    public static double NpM2_to_psi(double npM2) {
        // 101325 N/m² is about 14.70 psi.
        return npM2 / NPM2_PER_PSI;
    }

    @NonNull
    @Override
    public String toString() {
        return mNpM2 + "N/m2";
    }
}
