/*
 * Immutable set of measured values for one sample, read by SampleValidation and FuelRate. Unknown
 * values are marked NaN, or -1 for heart rate, and the readers test for those marks.
 * SampleMetricsForInterval extends it through the protected constructor. Builder offers no setter
 * for METs or VO2, so samples built here always carry NaN for both.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * What was measured in one sample: calorie rate in kcal/min, grade as a fraction (0.05 is 5%),
 * heart rate in bpm, METs, speed in meters per minute, VO2 in ml/kg/min and power in watts. An
 * unknown value is NaN, or -1 for the heart rate.
 */
public class SampleMetrics {

    public final double calorieRate;
    public final double grade;
    public final int heartRate;
    public final double mets;
    public final double speed;
    public final double vo2;
    public final double watts;

    /**
     * Stores values as given with no range check; SampleValidation is what rejects out-of-range
     * values.
     */
    protected SampleMetrics(double calorieRate, double grade, int heartRate, double mets, double speed,
            double vo2, double watts) {
        this.calorieRate = calorieRate;
        this.grade = grade;
        this.heartRate = heartRate;
        this.mets = mets;
        this.speed = speed;
        this.vo2 = vo2;
        this.watts = watts;
    }

    /** True when no value of the sample is known. */
    boolean isEmpty() {
        // A heart rate of 0 counts as known, so a sample holding only that is not empty.
        return Double.isNaN(calorieRate) && Double.isNaN(grade) && heartRate == -1 && Double.isNaN(mets)
                && Double.isNaN(speed) && Double.isNaN(vo2) && Double.isNaN(watts);
    }

    /**
     * Field defaults equal the unknown marks, so any value never set reads as unknown after build.
     */
    public static class Builder {
        private double calorieRate = Double.NaN;
        private double grade = Double.NaN;
        private int heartRate = -1;
        private double speed = Double.NaN;
        private double watts = Double.NaN;

        /** Calorie rate in kcal/min. */
        public Builder calorieRate(double calorieRate) {
            this.calorieRate = calorieRate;
            return this;
        }

        /** Grade as a fraction of rise over distance. */
        public Builder grade(double grade) {
            this.grade = grade;
            return this;
        }

        /** Heart rate in bpm. */
        public Builder heartRate(int heartRate) {
            this.heartRate = heartRate;
            return this;
        }

        /** Speed in meters per minute. */
        public Builder speed(double speed) {
            this.speed = speed;
            return this;
        }

        /** Power in watts. */
        public Builder watts(double watts) {
            this.watts = watts;
            return this;
        }

        /** The sample, or null when no value was given. */
        public SampleMetrics build() {
            SampleMetrics sample = new SampleMetrics(calorieRate, grade, heartRate, Double.NaN, speed, Double.NaN, watts);
            // Example: a builder given only a grade of 0.05 yields a sample, while one given
            // nothing yields null, so callers must check for null.
            return sample.isEmpty() ? null : sample;
        }
    }
}
