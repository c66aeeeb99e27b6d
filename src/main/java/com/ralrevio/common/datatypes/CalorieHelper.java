/*
 * Estimates food Calories burned per minute from heart rate, weight, age and gender read from an
 * IUserInfo, using a separate linear formula for women and for men.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * Energy expenditure from heart rate, after Keytel et al. (2005), "Prediction of energy
 * expenditure from heart rate monitoring during submaximal exercise":
 * <pre>
 * male   kcal/min = (-55.0969 + 0.6309 HR + 0.1988 kg + 0.2017 age) / 4.184
 * female kcal/min = (-20.4022 + 0.4472 HR - 0.1263 kg + 0.0740 age) / 4.184
 * </pre>
 */
public class CalorieHelper {

    /**
     * Compared with getUserGenderType; every other value takes the male branch.
     */
    private static final int GENDER_FEMALE = 1;

    /**
     * Food Calories (kcal) per minute at the given heart rate for this user; never negative (a
     * resting heart rate can give a negative formula value).
     */
    public static double calcFoodCalPerMinFromHeartrateBpm(double hrBpm, @NonNull IUserInfo userInfo) {
        double kg = userInfo.getUserWeightKg();
        double age = userInfo.getUserAgeYears();
        double kjPerMin;
        if (userInfo.getUserGenderType() == GENDER_FEMALE) {
            // The linear formulas give kJ per minute; weight lowers the female result but raises
            // the male one.
            kjPerMin = -20.4022 + 0.4472 * hrBpm - 0.1263 * kg + 0.074 * age;
        } else {
            kjPerMin = -55.0969 + 0.6309 * hrBpm + 0.1988 * kg + 0.2017 * age;
        }
        // Dividing by 4.184 kJ per kcal: a man at 150 bpm, 75 kg and 40 years gives 62.52 kJ,
        // about 14.94 kcal per minute.
        return Math.max(0.0, kjPerMin / 4.184);
    }
}
