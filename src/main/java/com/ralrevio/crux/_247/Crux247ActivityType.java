/*
 * Declares source-only IntDef constants for activity types, each taken from the cruxjni class of
 * the same name, so lint checks annotated ints while the values stay the native ones.
 * Crux247DaySummary sizes its rows by VALUES.length and uses each code directly as a row index.
 */
package com.ralrevio.crux._247;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds a 24/7 activity type: the kind of activity a part of the day's totals
 * comes from. The codes are the native ones (cruxjni _247.Crux247ActivityType).
 */
@IntDef({Crux247ActivityType.SWIM, Crux247ActivityType.BIKE, Crux247ActivityType.RUN, Crux247ActivityType.GYM,
        Crux247ActivityType.OTHER, Crux247ActivityType.NO_WORKOUT})
@Retention(RetentionPolicy.SOURCE)
public @interface Crux247ActivityType {

    // Adding a type here also needs a matching VALUES entry, since that array's length fixes the
    // day summary's row count and encoded length.
    int SWIM = com.ralrevio.cruxjni.crux._247.Crux247ActivityType.SWIM;
    int BIKE = com.ralrevio.cruxjni.crux._247.Crux247ActivityType.BIKE;
    int RUN = com.ralrevio.cruxjni.crux._247.Crux247ActivityType.RUN;
    int GYM = com.ralrevio.cruxjni.crux._247.Crux247ActivityType.GYM;
    int OTHER = com.ralrevio.cruxjni.crux._247.Crux247ActivityType.OTHER;
    /**
     * Activity outside workouts (the rest of the day).
     */
    int NO_WORKOUT = com.ralrevio.cruxjni.crux._247.Crux247ActivityType.NO_WORKOUT;

    /**
     * Every activity type, in code order.
     */
    int[] VALUES = {SWIM, BIKE, RUN, GYM, OTHER, NO_WORKOUT};
}
