/*
 * Declares source-only IntDef constants for daily data types, each taken from the cruxjni class of
 * the same name, so lint checks annotated ints while the values stay the native ones.
 * Crux247DaySummary sizes its columns by VALUES.length and uses each code directly as a column
 * index.
 */
package com.ralrevio.crux._247;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds a 24/7 data type: which daily total a value is. The codes are the native
 * ones (cruxjni _247.Crux247DataType).
 */
@IntDef({Crux247DataType.SESSION_COUNT, Crux247DataType.DURATION, Crux247DataType.DISTANCE,
        Crux247DataType.CALORIES, Crux247DataType.STRIDES, Crux247DataType.BEATS, Crux247DataType.ASCENT})
@Retention(RetentionPolicy.SOURCE)
public @interface Crux247DataType {

    // These codes serve as column indexes in Crux247DaySummary, which rejects any code outside 0
    // to VALUES.length - 1.
    int SESSION_COUNT = com.ralrevio.cruxjni.crux._247.Crux247DataType.SESSION_COUNT;
    int DURATION = com.ralrevio.cruxjni.crux._247.Crux247DataType.DURATION;
    int DISTANCE = com.ralrevio.cruxjni.crux._247.Crux247DataType.DISTANCE;
    int CALORIES = com.ralrevio.cruxjni.crux._247.Crux247DataType.CALORIES;
    int STRIDES = com.ralrevio.cruxjni.crux._247.Crux247DataType.STRIDES;
    int BEATS = com.ralrevio.cruxjni.crux._247.Crux247DataType.BEATS;
    int ASCENT = com.ralrevio.cruxjni.crux._247.Crux247DataType.ASCENT;

    /**
     * Every data type, in code order.
     */
    int[] VALUES = {SESSION_COUNT, DURATION, DISTANCE, CALORIES, STRIDES, BEATS, ASCENT};
}
