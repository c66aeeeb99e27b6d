/*
 * Holds an angle in degrees and converts it to and from road grades and FIT semicircles; instances
 * come only from the static factories because the constructor is private. Static helpers do the
 * same conversions on plain doubles and wrap directions into [0, 360) or [-180, 180), with fix180
 * built on fix360.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable angle, held in degrees. Grades convert as percent = 100 × tan(angle), so 45° is a
 * 100% grade. Semicircles are the FIT position unit: 2^31 semicircles make 180°.
 */
public class Angle {

    /**
     * 180 / 2^31, so 2^30 semicircles give 90 degrees and -2^31 gives -180.
     */
    private static final double DEG_PER_SEMICIRCLE = 180.0 / 2147483648.0;

    private final double mDeg;

    private Angle(double deg) {
        mDeg = deg;
    }

    @NonNull
    public static Angle fromDegrees(double deg) {
        return new Angle(deg);
    }

    /**
     * @param percent a grade in percent (8.0 for 8%)
     */
    @NonNull
    public static Angle fromPercent(double percent) {
        // The grade fraction is a tangent, so the angle is its arctangent: 8% gives atan(0.08),
        // about 4.57 degrees, and any percent maps into (-90, 90).
        return new Angle(Math.toDegrees(Math.atan(percent / 100.0)));
    }

    public double asDegrees() {
        return mDeg;
    }

    /**
     * The grade in percent (8.0 for 8%).
     */
    public double asPercent() {
        return convertDegreesToPercent(mDeg);
    }

    /**
     * The grade as a fraction (0.08 for 8%).
     */
    public double asPercentFraction() {
        // Same tangent as asPercent, without the factor of 100.
        return Math.tan(Math.toRadians(mDeg));
    }

    public static double convertDegreesToPercent(double deg) {
        return Math.tan(Math.toRadians(deg)) * 100.0;
    }

    /**
     * The grade in percent of a climb of deltaElevationM over deltaDistanceM; 0 with no distance.
     */
    public static double convertDeltaDistanceAndElevationToPercent(double deltaDistanceM, double deltaElevationM) {
        // Without this guard a zero run would give an infinite or NaN grade.
        if (deltaDistanceM == 0) {
            return 0;
        }
        // Rise over horizontal run, not over the slope length: 8 m up over 100 m gives 8.0.
        return deltaElevationM / deltaDistanceM * 100.0;
    }

    public static double semi_to_deg(double semicircles) {
        return semicircles * DEG_PER_SEMICIRCLE;
    }

    /**
     * The same direction in the range [-180, 180): 190 gives -170, -190 gives 170.
     */
    public static double fix180(double deg) {
        // Shifting by 180 lets fix360 do the wrapping: 180 gives fix360(360) - 180 = -180, so 180
        // itself maps to -180.
        return fix360(deg + 180.0) - 180.0;
    }

    /**
     * The same direction in the range [0, 360): 370 gives 10, -10 gives 350.
     */
    public static double fix360(double deg) {
        // Java's % keeps the sign of the dividend (-10 % 360 is -10), hence the correction below.
        double d = deg % 360.0;
        if (d < 0) {
            d += 360.0;
        }
        // A tiny negative remainder rounds up to 360 when added.
        return d >= 360.0 ? d - 360.0 : d;
    }

    @NonNull
    @Override
    public String toString() {
        return mDeg + "deg";
    }
}
