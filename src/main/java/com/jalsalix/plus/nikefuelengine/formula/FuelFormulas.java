/*
 * Static formulas that turn activity measures (speed and grade, VO2, watts, METs, or heart rate
 * with body data) into a fuel rate, and each result goes through clampFuel, which floors at 0 and
 * caps at 225. Most methods return 0 early for non-positive or out-of-range input.
 * calcRunFuelWithGrade estimates a power value and hands it to calcFuelRate, while the other
 * methods stand alone.
 */
package com.jalsalix.plus.nikefuelengine.formula;

import com.jalsalix.plus.nikefuelengine.Gender;
import com.jalsalix.plus.nikefuelengine.NikeFuelException;

/**
 * This class has constants and formulas used in Nike Fuel calculations
 */
class FuelFormulas {

    /**
     * Clamps the grade first, then picks one of three linear speed bands; for example, speed 10
     * and grade 0.1 gives 4.4861 + 1.282 + 0.5768 = 6.3449.
     */
    protected static double calcRunCalories(double speedKMh, double grade) {
        grade = clampGrade(grade);
        if (speedKMh <= 0) {
            return 0;
        }

        double caloriesPerKmPerKg;
        if (speedKMh <= 99.243D) {
            caloriesPerKmPerKg = 4.4861D + (0.1282D * speedKMh) + (0.57680D * speedKMh * grade);
        } else if (speedKMh < 134.112D) {
            caloriesPerKmPerKg = -34.7377D + (0.5234D * speedKMh) + (1.1536D * speedKMh * grade);
        } else {
            caloriesPerKmPerKg = 2.8314D + (0.2433D * speedKMh) + (1.1536D * speedKMh * grade);
        }

        return clampFuel(caloriesPerKmPerKg);
    }

    /**
     * A NaN grade becomes 0 and any other value is limited to -0.20..0.20, so 0.35 becomes 0.20.
     */
    private static double clampGrade(double grade) {
        if (Double.isNaN(grade)) {
            grade = 0;
        } else if (grade < -0.20D) {
            grade = -0.20D;
        } else if (grade > 0.20D) {
            grade = 0.20D;
        }
        return grade;
    }

    /**
     * Converts a VO2 value to a fuel rate; non-positive input gives 0.
     */
    protected static double calcFuelRate(double vo2) {
        if (vo2 <= 0) {
            return 0;
        }
        // For example, a VO2 of 100 gives 10.0786 + 21.9 = 31.9786.
        return clampFuel(10.0786D + (0.21900D * vo2));
    }

    /**
     * Calculates the fuel rate for running with the given mass, grade and speed.
     * A negative mass or speed gives 0.
     */
    protected static double calcRunFuelWithGrade(double massKg, double grade, double speedKMhr) {
        if (speedKMhr < 0 || massKg < 0) {
            return 0;
        }

        double clampedGrade = clampGrade(grade);

        // The cubic speed factor depends on the grade band: 0.123 below -0.06, 0.184 from -0.06 up
        // to 0, and 0.245 from 0 up.
        double w = 0;
        // a NaN grade uses the same factor as a steep descent
        if (clampedGrade < -0.06D || Double.isNaN(grade)) {
            w = 0.123D * speedKMhr * speedKMhr * speedKMhr;
        } else if (clampedGrade >= -0.06D && clampedGrade < 0D) {
            w = 0.184D * speedKMhr * speedKMhr * speedKMhr;
        } else if (clampedGrade >= 0D) {
            w = 0.245D * speedKMhr * speedKMhr * speedKMhr;
        }

        // For mass 70, grade 0 and speed 10, w = (245 + 31.392) / 0.97 ≈ 284.94, which
        // calcFuelRate turns into about 72.48.
        w += (0.03924D * speedKMhr) * (massKg + 10D);
        // A negative grade makes this term subtract, and if w ends up at or below 0, calcFuelRate
        // returns 0.
        w += (9.81D * speedKMhr) * (clampedGrade) * (massKg + 10D);
        w /= 0.97D;

        return calcFuelRate(w);
    }

    protected static double fuelFromVo2(double vo2) {
        return clampFuel(4.4861d * vo2);
    }

    protected static double fuelFromWatts(double vo2Max, double averageWatts) {
        if (averageWatts <= 0) {
            return 0;
        }

        // This guard keeps the division below from dividing by zero or giving a negative result.
        if (vo2Max <= 0) {
            return 0;
        }

        return clampFuel(averageWatts * 256.35D / vo2Max);
    }

    protected static double fuelFromMets(double mets) {
        return clampFuel(mets * 1.2818D);
    }

    /**
     * Computes fuel from age, weight, heart rate, height and gender.
     * Returns 0 for a heart rate outside 30..210, a missing gender or non-positive inputs.
     */
    protected static double calcNikeFuel(double ageYr, double weightKg, double heartRateBpm, double heightCm, Gender genderType) throws NikeFuelException {
        if (heartRateBpm < 30) {
            return 0;
        }
        if (heartRateBpm > 210) {
            return 0;
        }
        if (genderType == null) {
            return 0;
        }
        if (heightCm <= 0 || Double.isNaN(heightCm)) {
            return 0;
        }
        if (ageYr <= 0) {
            return 0;
        }
        if (weightKg <= 0) {
            return 0;
        }

        final int intercept = 58;

        final double ageScale = 0.3425D;
        double fuel = intercept - ageYr * ageScale;

        final double heightScale = 0.2592D;
        // Dividing by 2.54 converts the height from centimetres to inches before it is scaled.
        fuel += heightCm * heightScale / 2.54D;
        final double weightScale = 0.9983D * weightKg;
        fuel += weightScale;
        final double genderScale = 6.5625D;

        fuel += (genderType.equals(Gender.M) ? -1 : 1) * genderScale;

        // This guard keeps the heart-rate ratio below from dividing by zero or going negative.
        if (fuel <= 0) {
            return 0;
        }
        // For example, a base of 100 and a heart rate of 150 give 1.5 × 57.0571 − 22.575 ≈ 63.01.
        fuel = (heartRateBpm / fuel) * 57.0571D + -22.5750D;
        return clampFuel(fuel);
    }


    /**
     * NaN passes through unchanged, because both comparisons are false for it.
     */
    private static double clampFuel(double fuel) {
        if (fuel < 0.0d) {
            return 0d;
        } else if (fuel > 225.0d) {
            return 225d;
        }
        return fuel;
    }

}
