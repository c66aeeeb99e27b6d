/*
 * Immutable body measures, set through Builder and read by FuelRate through the public fields.
 * Builder fields left unset stay 0, and gender stays null. FuelRate reads a weight, age or resting
 * heart rate of 0 or less as missing, so the power-based and calorie-based formulas then give 0.
 */
package com.jalsalix.plus.nikefuelengine;

/**
 * The person the fuel is calculated for: age in years, gender, height in meters, weight in kg and
 * resting heart rate in bpm.
 */
public final class BodyMetrics {

    public final int age;
    public final Gender gender;
    public final double height;
    public final double weight;
    public final int restingHeartRate;

    private BodyMetrics(Builder builder) {
        age = builder.age;
        gender = builder.gender;
        height = builder.height;
        weight = builder.weight;
        restingHeartRate = builder.restingHeartRate;
    }

    public static class Builder {
        private int age;
        private Gender gender;
        private double height;
        private double weight;
        private int restingHeartRate;

        public Builder age(int age) {
            this.age = age;
            return this;
        }

        public Builder gender(Gender gender) {
            this.gender = gender;
            return this;
        }

        /** Height in meters. */
        public Builder height(double height) {
            this.height = height;
            return this;
        }

        /** Weight in kg. */
        public Builder weight(double weight) {
            this.weight = weight;
            return this;
        }

        /** Resting heart rate in bpm. */
        public Builder restingHeartRate(int restingHeartRate) {
            this.restingHeartRate = restingHeartRate;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * yield several differing BodyMetrics.
         */
        public BodyMetrics build() {
            return new BodyMetrics(this);
        }
    }
}
