/*
 * Sample values tied to a time span in milliseconds, built through a comparable Builder. The
 * builder keeps unset values at negative infinity, so taking the highest value across overlapping
 * builders picks any known one. build then turns remaining negative infinities into NaN, the
 * unknown mark that SampleMetrics, SampleValidation and FuelRate expect. Start and end are stored
 * as given; SampleValidation rejects a negative start or an end before the start.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * Sample metrics that hold from startTime to endTime (milliseconds).
 */
public class SampleMetricsForInterval extends SampleMetrics {

    public final long startTime;
    public final long endTime;

    private SampleMetricsForInterval(Builder builder) {
        // Every double passes through known, so a value never set, or set to negative infinity on
        // purpose, arrives as NaN and is not flagged by SampleValidation's negative check.
        super(known(builder.calorieRate), known(builder.grade), builder.heartRate, known(builder.mets),
                known(builder.speed), known(builder.vo2), known(builder.watts));
        startTime = builder.startTime;
        endTime = builder.endTime;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A value the builder never got stays at negative infinity there; here it is unknown (NaN). */
    private static double known(double value) {
        // Only negative infinity is mapped; positive infinity stays as it is, and SampleValidation
        // counts it as bad.
        return value == Double.NEGATIVE_INFINITY ? Double.NaN : value;
    }

    /**
     * Unset values start at negative infinity (the heart rate at -1), below any real value, so
     * that raising a value to the highest of several intervals takes the first known one. Builders
     * order by start time, then end time.
     */
    public static class Builder implements Comparable<Builder> {
        /**
         * Times default to 0, so a builder given no times builds a zero-length span, which adds no
         * fuel.
         */
        private long startTime;
        private long endTime;
        private double calorieRate = Double.NEGATIVE_INFINITY;
        private double grade = Double.NEGATIVE_INFINITY;
        private int heartRate = -1;
        private double mets = Double.NEGATIVE_INFINITY;
        private double speed = Double.NEGATIVE_INFINITY;
        private double vo2 = Double.NEGATIVE_INFINITY;
        private double watts = Double.NEGATIVE_INFINITY;

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public long getStartTime() {
            return startTime;
        }

        public Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public long getEndTime() {
            return endTime;
        }

        /** Calorie rate in kcal/min. */
        public Builder calorieRate(double calorieRate) {
            this.calorieRate = calorieRate;
            return this;
        }

        /**
         * Getters return the raw builder values, so an unset double reads as negative infinity
         * here, not NaN.
         */
        public double getCalorieRate() {
            return calorieRate;
        }

        /** Grade as a fraction of rise over distance. */
        public Builder grade(double grade) {
            this.grade = grade;
            return this;
        }

        public double getGrade() {
            return grade;
        }

        /** Heart rate in bpm. */
        public Builder heartRate(int heartRate) {
            this.heartRate = heartRate;
            return this;
        }

        public int getHeartRate() {
            return heartRate;
        }

        public Builder mets(double mets) {
            this.mets = mets;
            return this;
        }

        public double getMets() {
            return mets;
        }

        /** Speed in meters per minute. */
        public Builder speed(double speed) {
            this.speed = speed;
            return this;
        }

        public double getSpeed() {
            return speed;
        }

        /** VO2 in ml/kg/min. */
        public Builder vo2(double vo2) {
            this.vo2 = vo2;
            return this;
        }

        public double getVo2() {
            return vo2;
        }

        /** Power in watts. */
        public Builder watts(double watts) {
            this.watts = watts;
            return this;
        }

        public double getWatts() {
            return watts;
        }

        public SampleMetricsForInterval build() {
            return new SampleMetricsForInterval(this);
        }

        @Override
        public int compareTo(Builder other) {
            // Example: (0,20) sorts after (0,10) and before (5,6), since equal starts fall back to
            // the end time. Two builders with the same times compare as 0 even when their values
            // differ.
            int byStart = Long.compare(startTime, other.startTime);
            return byStart != 0 ? byStart : Long.compare(endTime, other.endTime);
        }
    }
}
