/*
 * Turns per-sample workout readings into a fuel rate using the external NikeFuelCalculator. The
 * StdSample overload reads each optional channel from the sample, converts it to the units the
 * calculator is fed, and hands off to the raw overload. That overload builds SampleMetrics from
 * whichever values are present, calls the calculator and divides its result by 60.
 * createBodyMetrics builds the BodyMetrics argument both overloads need. Failures come back as -1
 * rather than as exceptions, so callers must check for it.
 */
package com.ralrevio.support.analysis;

import com.jalsalix.plus.nikefuelengine.ActivityType;
import com.jalsalix.plus.nikefuelengine.BodyMetrics;
import com.jalsalix.plus.nikefuelengine.Gender;
import com.jalsalix.plus.nikefuelengine.NikeFuelCalculator;
import com.jalsalix.plus.nikefuelengine.NikeFuelException;
import com.jalsalix.plus.nikefuelengine.SampleMetrics;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.stdworkout.StdSample;

public class NikeFuelHelper {

    /**
     * Only non-null inputs are set on the builder, so absent channels stay at the builder's
     * defaults. Returns -1 when build() yields null, when the calculator throws NikeFuelException,
     * or on a NullPointerException, which is also reported through Log.assert_.
     */
    public static double calcRatePps(ActivityType activityType, BodyMetrics bodyMetrics, 
            Double calorieRate, Double grade, Integer heartRate, Double speed, Double power) {
        SampleMetrics.Builder sampleMetricsBuilder = new SampleMetrics.Builder();
        
        if (calorieRate != null)
            sampleMetricsBuilder.calorieRate(calorieRate);
        if (grade != null)
            sampleMetricsBuilder.grade(grade);
        if (heartRate != null)
            sampleMetricsBuilder.heartRate(heartRate);
        if (speed != null)
            sampleMetricsBuilder.speed(speed);
        if (power != null)
            sampleMetricsBuilder.watts(power);
        
        SampleMetrics sampleMetrics = sampleMetricsBuilder.build();
        if (sampleMetrics == null)
            return -1;
        
        double nfRate;
        try {
            nfRate = NikeFuelCalculator.nikeFuelRate(activityType, bodyMetrics, sampleMetrics);
        } catch (NikeFuelException e) {
            return -1;
        } catch (NullPointerException e) {
            Log.assert_(e);
            return -1;
        }
        // The calculator's rate is divided by 60, e.g. 120 becomes 2.0.
        return nfRate / 60;
    }
    
    public static double calcRatePps(ActivityType activityType, BodyMetrics bodyMetrics, StdSample sample) {
        Double calorieRate = sample.getValue(CruxDataType.CALORIE_RATE);  // KCal/Sec
        if (calorieRate != null)
            calorieRate *= 60;  // KCal/Min
        Double grade = sample.getValue(CruxDataType.GRADE);               // degrees
        if (grade != null)
            grade = Angle.fromDegrees(grade).asPercentFraction();         // percent fraction
        Double heartRate = sample.getValue(CruxDataType.HEARTRATE);
        Integer heartRateInt = null;
        if (heartRate != null) {
            // The stored heart-rate value is multiplied by 60 and rounded to the nearest int, e.g.
            // 1.52 gives 91.2, which becomes 91.
            heartRateInt = (int) Math.round(60 * heartRate);
        }
        Double speed = sample.getValue(CruxDataType.SPEED);
        if (speed != null)
            speed = Speed.fromMetersPerSecond(speed).asMetersPerMinute(); // mpm
        Double power = sample.getValue(CruxDataType.POWER_BIKE);
        return calcRatePps(activityType, bodyMetrics, calorieRate, grade, heartRateInt, speed, power);    
    }
    
    public static BodyMetrics createBodyMetrics(int genderCode, double age, double height, double weight, int restingHeartRate) {
        BodyMetrics.Builder bodyMetricsBuilder = new BodyMetrics.Builder();
        // The int cast truncates rather than rounds, so 34.9 becomes 34.
        bodyMetricsBuilder.age((int) age);
        switch (genderCode) {
        // default sits above case 0 and falls through into it, so any code other than 1 maps to
        // Gender.M.
        default:
        case 0: bodyMetricsBuilder.gender(Gender.M); break;
        case 1: bodyMetricsBuilder.gender(Gender.F); break;
        }
        bodyMetricsBuilder.height(height);
        bodyMetricsBuilder.restingHeartRate(restingHeartRate);
        bodyMetricsBuilder.weight(weight);
        return bodyMetricsBuilder.build();
    }
}
