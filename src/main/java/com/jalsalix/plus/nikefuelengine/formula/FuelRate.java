/*
 * Chooses and applies a fuel formula for one sample. perMinute switches on the activity and
 * returns at the first measured value its branch can use. When the branch finds none, control
 * falls through to perMinuteFromBody, which tries heart rate, calorie rate, METs and VO2 in that
 * order. Known means not NaN, and heart rate uses the -1 mark.
 */
package com.jalsalix.plus.nikefuelengine.formula;

import com.jalsalix.plus.nikefuelengine.ActivityType;
import com.jalsalix.plus.nikefuelengine.BodyMetrics;
import com.jalsalix.plus.nikefuelengine.NikeFuelException;
import com.jalsalix.plus.nikefuelengine.SampleMetrics;

/**
 * Picks the formula for a sample by activity and by what the sample measured, and gives its fuel
 * per minute. Cycling uses power, else the power its speed takes on the bike; running and walking
 * use speed; other activities use power relative to the person's VO2max. Without those, every
 * activity falls back to heart rate, then calorie rate, METs and VO2. A sample with none of them
 * gives 0.
 */
public final class FuelRate {

    /** Speed in m/min per m/s. */
    private static final double METERS_PER_MINUTE_PER_METER_PER_SECOND = 60.0D;

    /** VO2max in ml/kg/min per unit of the ratio of maximum to resting heart rate (Uth et al.). */
    private static final double VO2MAX_HEART_RATE_RATIO_SCALE = 15.3D;

    private FuelRate() {
    }

    public static double perMinute(ActivityType activityType, BodyMetrics body, SampleMetrics sample)
            throws NikeFuelException {
        switch (activityType) {
            case CYCLE:
                // Power wins over speed when a cycling sample has both.
                if (isKnown(sample.watts)) {
                    return FuelFormulas.calcFuelRate(sample.watts);
                }
                // Example: 300 m/min becomes 5 m/s. The grade is passed as stored, NaN included.
                if (isKnown(sample.speed)) {
                    // The bike model takes the speed in m/s: its constants are the drag, rolling
                    // and climbing terms in SI units.
                    return FuelFormulas.calcRunFuelWithGrade(body.weight, sample.grade,
                            sample.speed / METERS_PER_MINUTE_PER_METER_PER_SECOND);
                }
                break;
            case RUN:
            case WALK:
                // The speed bands are in m/min: walking up to 3.7 mph, running from 5 mph.
                if (isKnown(sample.speed)) {
                    // RUN and WALK pass the speed in m/min as stored, unlike CYCLE.
                    return FuelFormulas.calcRunCalories(sample.speed, sample.grade);
                }
                break;
            // SKATEBOARD, GOLF and OTHER land here.
            default:
                if (isKnown(sample.watts)) {
                    // With age, weight or resting heart rate missing, the VO2max passed is 0.
                    return FuelFormulas.fuelFromWatts(vo2MaxMlPerMin(body), sample.watts);
                }
                break;
        }
        // Reached when the activity branch found no value it uses, so, for example, a cycling
        // sample with only a heart rate still gets fuel.
        return perMinuteFromBody(body, sample);
    }

    private static double perMinuteFromBody(BodyMetrics body, SampleMetrics sample) throws NikeFuelException {
        // A heart rate of 0 is known and goes to this formula. Height goes in centimeters, so 1.8
        // m becomes 180.
        if (sample.heartRate != -1) {
            return FuelFormulas.calcNikeFuel(body.age, body.weight, sample.heartRate, body.height * 100.0D, body.gender);
        }
        if (isKnown(sample.calorieRate)) {
            // 1 MET burns 1 kcal per kg per hour.
            if (body.weight <= 0) {
                return 0;
            }
            // Example: 10 kcal/min for 80 kg gives 10 * 60 / 80 = 7.5 METs.
            return FuelFormulas.fuelFromMets(sample.calorieRate * 60.0D / body.weight);
        }
        if (isKnown(sample.mets)) {
            return FuelFormulas.fuelFromMets(sample.mets);
        }
        if (isKnown(sample.vo2)) {
            return FuelFormulas.fuelFromVo2(sample.vo2);
        }
        // A sample with no usable value gives 0 rather than throwing.
        return 0;
    }

    /**
     * VO2max in ml/min estimated from the heart-rate ratio, with a maximum heart rate of 220 less
     * the age; 0 when the age, weight or resting heart rate is missing.
     */
    private static double vo2MaxMlPerMin(BodyMetrics body) {
        if (body.age <= 0 || body.weight <= 0 || body.restingHeartRate <= 0) {
            return 0;
        }
        double maxHeartRate = 220 - body.age;
        // Example: age 30, resting rate 60 bpm and 70 kg give 15.3 * 190 / 60 = 48.45 ml/kg/min,
        // times 70 = 3391.5 ml/min.
        return VO2MAX_HEART_RATE_RATIO_SCALE * maxHeartRate / body.restingHeartRate * body.weight;
    }

    private static boolean isKnown(double value) {
        return !Double.isNaN(value);
    }
}
