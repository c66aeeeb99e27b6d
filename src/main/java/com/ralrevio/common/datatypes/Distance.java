/*
 * Holds a length in metres behind a private constructor, with factories from m, cm, mm and inches
 * and accessors back to m, cm and mm. The static x_to_y helpers do the unit arithmetic on plain
 * doubles, and the factories and accessors delegate to them. equals and hashCode both work on the
 * exact metre value, so equal distances hash alike.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable distance, held in metres. The static x_to_y helpers convert plain numbers.
 */
public class Distance {

    /**
     * A single shared instance, which is possible because no instance's value can change.
     */
    public static final Distance ZERO = new Distance(0);

    private static final double M_PER_KM = 1000.0;
    /**
     * International mile, yard, foot and inch in metres, so m_to_mi(1609.344) gives exactly 1.0.
     */
    private static final double M_PER_MI = 1609.344;
    private static final double M_PER_YD = 0.9144;
    private static final double M_PER_FT = 0.3048;
    private static final double M_PER_IN = 0.0254;

    private final double mM;

    private Distance(double m) {
        mM = m;
    }

    //
    // Factories
    //

    @NonNull
    public static Distance fromM(double m) {
        return new Distance(m);
    }

    @NonNull
    public static Distance fromMeters(double m) {
        // Identical to fromM.
        return new Distance(m);
    }

    @NonNull
    public static Distance fromCm(double cm) {
        return new Distance(cm_to_m(cm));
    }

    @NonNull
    public static Distance fromMm(double mm) {
        return new Distance(mm_to_m(mm));
    }

    @NonNull
    public static Distance fromMm(float mm) {
        // Widens the float to double first, so a float such as 0.1f keeps its float rounding error
        // (about 0.10000000149 mm).
        return fromMm((double) mm);
    }

    @NonNull
    public static Distance fromInches(double inches) {
        return new Distance(in_to_m(inches));
    }

    //
    // Accessors
    //

    public double asM() {
        return mM;
    }

    public double asMeters() {
        return mM;
    }

    public double asCm() {
        return m_to_cm(mM);
    }

    public double asMm() {
        return m_to_mm(mM);
    }

    //
    // Conversions
    //

    public static double m_to_km(double m) {
        return m / M_PER_KM;
    }

    public static double km_to_m(double km) {
        return km * M_PER_KM;
    }

    public static double m_to_cm(double m) {
        return m * 100.0;
    }

    public static double cm_to_m(double cm) {
        return cm / 100.0;
    }

    public static double m_to_mm(double m) {
        return m * 1000.0;
    }

    public static double mm_to_m(double mm) {
        return mm / 1000.0;
    }

    public static double m_to_mi(double m) {
        return m / M_PER_MI;
    }

    public static double m_to_yds(double m) {
        return m / M_PER_YD;
    }

    public static double m_to_ft(double m) {
        return m / M_PER_FT;
    }

    public static double m_to_in(double m) {
        // Dividing by 0.0254: 0.7 m gives about 27.56 inches.
        return m / M_PER_IN;
    }

    public static double in_to_m(double inches) {
        return inches * M_PER_IN;
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare rather than ==, so NaN equals NaN and 0.0 differs from -0.0, matching
        // Double.hashCode below.
        return (o instanceof Distance) && Double.compare(((Distance) o).mM, mM) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(mM);
    }

    @NonNull
    @Override
    public String toString() {
        return mM + "m";
    }
}
