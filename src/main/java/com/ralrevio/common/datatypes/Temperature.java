/*
 * Holds a temperature in degrees Celsius, made with fromDegreesCelsius, plus a static
 * Celsius-to-Fahrenheit conversion for plain numbers.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable temperature, held in degrees Celsius.
 */
public class Temperature {

    private final double mDegC;

    private Temperature(double degC) {
        mDegC = degC;
    }

    @NonNull
    public static Temperature fromDegreesCelsius(double degC) {
        return new Temperature(degC);
    }

    public double asDegreesCelsius() {
        return mDegC;
    }

    public static double convertDegreesCelsiusToFahrenheit(double degC) {
        // 20 °C gives 20 × 9/5 + 32 = 68 °F.
        return degC * 9.0 / 5.0 + 32.0;
    }

    @NonNull
    @Override
    public String toString() {
        return mDegC + "C";
    }
}
