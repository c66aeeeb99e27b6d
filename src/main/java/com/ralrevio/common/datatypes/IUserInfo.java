/*
 * Supplies the user's profile values that calculations read; of these, CalorieHelper uses the
 * weight in kilograms, the age in years and the gender type.
 */
package com.ralrevio.common.datatypes;

import com.ralrevio.common.avg.ZoneTracker;

/**
 * The user's profile as calculations (calories, zones) need it.
 */
public interface IUserInfo {

    /**
     * Whole years, fed straight into the calorie formula.
     */
    int getUserAgeYears();

    TimeInstant getUserDob();

    /**
     * 1 is female; any other value is taken as male.
     */
    int getUserGenderType();

    Distance getUserHeight();

    Weight getUserWeight();

    /**
     * Plain kilograms, read by CalorieHelper alongside the Weight-returning getUserWeight.
     */
    double getUserWeightKg();

    int getUserLifestyle();

    int getUserFtp();

    int getUserHrMax();

    int getUserHrResting();

    int getUserHrBurn();

    int getUserHrBurst();

    ZoneTracker.ZoneDef[] getUserHrZoneDefs();

    ZoneTracker.ZoneDef[] getUserBbZoneDefs();

    boolean isUserMetric_SpeedDistance();

    boolean isUserMetric_Temperature();
}
