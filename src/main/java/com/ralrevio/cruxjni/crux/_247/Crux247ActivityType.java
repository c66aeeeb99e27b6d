/*
 * Defines integer codes for six activity kinds, 0 through 5, and declares native functions that
 * map a code to a debug name, to a FIT sport value, or back from FIT sport and sub-sport values or
 * a workout type. The toString helper wraps the debug-name lookup so callers never receive null.
 */
package com.ralrevio.cruxjni.crux._247;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Crux247ActivityType {
    public static final int SWIM = 0;
    public static final int BIKE = 1;
    public static final int RUN  = 2;
    public static final int GYM  = 3;
    public static final int OTHER = 4;
    public static final int NO_WORKOUT = 5;

    /**
     * Lists every code in ascending order, so each code equals its index here.
     */
    public static final int[] VALUES = { SWIM, BIKE, RUN, GYM, OTHER, NO_WORKOUT };
    
    @Retention(RetentionPolicy.SOURCE)
    public @interface Crux247ActivityTypeEnum{}
    
    public static native String get_debug_string(@Crux247ActivityTypeEnum int activityType);
    public static native int get_247_fit_sport(@Crux247ActivityTypeEnum int activityType);
    public static native @Crux247ActivityTypeEnum int from_fit_sport(int fitSport, int fitSubSport, boolean swimmingUsesLaps);
    public static native @Crux247ActivityTypeEnum int from_workout_type(int workout_type, boolean swimmingUsesLaps);

    public static String toString(@Crux247ActivityTypeEnum int activityType) {
        String str = Crux247ActivityType.get_debug_string(activityType);
        // A null from native becomes the literal text "NULL", so the result can be logged or
        // concatenated directly.
        return str == null ? "NULL" : str;
    }
}
