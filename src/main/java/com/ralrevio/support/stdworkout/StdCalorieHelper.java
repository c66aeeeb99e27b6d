/*
 * Builds an energy-rate formula once, at construction, from the user's gender, weight, age,
 * maximum heart rate and a VO2max estimate. Each heart rate is turned into a rate, and the rate is
 * integrated against the previous heart rate's rate. Each piece is handed to the subclass through
 * onCalorieData. addHeartrate is the only entry point; it holds the object's lock while it reads
 * and updates the previous time and rate.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Weight;

/**
 * Energy expenditure from heart rate, for one user. The rate (kcal/min) follows Keytel et al.
 * (2005), with the VO2max term estimated from the user's activity level, age, BMI and gender
 * (Jackson et al. 1990 non-exercise model). Heart rate is capped at the user's maximum; the rate
 * is never negative. For each heart rate after the first, the calories burnt since the previous
 * one (trapezoid of the two rates) are reported through onCalorieData; a gap of more than 10 s
 * is not counted.
 */
public abstract class StdCalorieHelper {

    private static final long MAX_GAP_MS = 10000;

    /**
     * Highest activity level of the non-exercise model.
     */
    private static final int MAX_ACTIVITY_LEVEL = 7;

    private final boolean mFemale;

    private final double mWeightKg;

    private final int mAgeYears;

    private final int mHrMaxBpm;

    private final double mVo2Max;

    /**
     * -1 means no heart rate has been seen yet. This and mLastKcalPerSec are kept once for all
     * sensorIds, so sensorId is only passed through to onCalorieData.
     */
    private long mLastTimeMs = -1;

    private double mLastKcalPerSec;

    /**
     * @param gender    0 male, 1 female
     * @param lifestyle activity level, 0 (inactive) to 7 (very active)
     */
    public StdCalorieHelper(int gender, @NonNull Weight weight, int ageYears, int hrMaxBpm,
                            @NonNull Distance height, int lifestyle) {
        mFemale = (gender == 1);
        mWeightKg = weight.asKg();
        mAgeYears = ageYears;
        mHrMaxBpm = hrMaxBpm;

        final double heightM = height.asM();
        // A height of 0 or less gives a BMI of 0, which drops the BMI term from the estimate
        // instead of dividing by zero.
        final double bmi = heightM > 0 ? mWeightKg / (heightM * heightM) : 0;
        final int activityLevel = Math.max(0, Math.min(MAX_ACTIVITY_LEVEL, lifestyle));
        // Gender 1 is female; any other value gets the male constant. Example: male, 70 kg, 1.75 m
        // (BMI 22.86), age 30, lifestyle 5 gives 56.363 + 9.605 - 11.43 - 17.23 + 10.987, about
        // 48.29.
        mVo2Max = 56.363 + 1.921 * activityLevel - 0.381 * ageYears - 0.754 * bmi + (mFemale ? 0 : 10.987);
    }

    /**
     * @return kcal/min at the heart rate
     */
    double getKcalPerMin(double hrBpm) {
        // A maximum heart rate of 0 or less turns the cap off, so the measured rate is used as is.
        final double hr = (mHrMaxBpm > 0) ? Math.min(hrBpm, mHrMaxBpm) : hrBpm;
        final double kjPerMin;
        if (mFemale) {
            kjPerMin = -59.3954 + 0.45 * hr + 0.380 * mVo2Max + 0.103 * mWeightKg + 0.274 * mAgeYears;
        } else {
            kjPerMin = -95.7735 + 0.634 * hr + 0.404 * mVo2Max + 0.394 * mWeightKg + 0.271 * mAgeYears;
        }
        // kJ/min is turned into kcal/min here. Example with the male values above at 150 bpm:
        // -95.77 + 95.1 + 19.51 + 27.58 + 8.13 is about 54.55 kJ/min, roughly 13.04 kcal/min. At
        // low heart rates the sum can go below zero and is clamped to 0.
        return Math.max(0, kjPerMin / 4.184);
    }

    public synchronized void addHeartrate(int sensorId, long timeMs, double hrBpm) {
        final double kcalPerSec = getKcalPerMin(hrBpm) / 60.0;

        if (mLastTimeMs != -1) {
            final long periodMs = timeMs - mLastTimeMs;
            // A gap over 10 s produces no callback but still falls through to the update below, so
            // this heart rate becomes the new starting point.
            if ((periodMs > 0) && (periodMs <= MAX_GAP_MS)) {
                // Trapezoid rule: rates of 0.20 and 0.22 kcal/s over 1000 ms give (0.20 + 0.22) /
                // 2 × 1 s = 0.21 kcal.
                final double kcal = (mLastKcalPerSec + kcalPerSec) / 2.0 * periodMs / 1000.0;
                onCalorieData(sensorId, timeMs, kcalPerSec, periodMs, kcal);
            } else if (periodMs <= 0) {
                // This returns before the state is updated, so an older or repeated time leaves
                // the previous heart rate as the reference.
                return; // not newer than the last heart rate
            }
        }

        mLastTimeMs = timeMs;
        mLastKcalPerSec = kcalPerSec;
    }

    /**
     * @param kcalPerSec the energy rate now, kcal/s
     * @param periodMs   the period since the previous heart rate
     * @param kcal       the energy burnt over that period, kcal
     */
    protected abstract void onCalorieData(int sensorId, long timeMs, double kcalPerSec, long periodMs, double kcal);
}
