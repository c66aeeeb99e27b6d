package com.ralrevio.crux.plan;

import androidx.annotation.IntDef;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * C++ CRUXWKG type enum.
 */
public class CruxWorkoutTypeGroup {

    public static final int BIKING = 0;

    public static final int RUNNING = 1;

    public static final int SWIMMING = 2;

    /**
     * OTHER is 7, not 3. Codes 3 to 6 have no constant and print as "OTHER_<n>".
     */
    public static final int OTHER = 7;

    /**
     * Labels are short forms (BIKE, RUN, SWIM) rather than the constant names.
     */
    public static String toString(@CruxWorkoutTypeGroupEnum int type) {
        switch (type) {
            case BIKING:
                return "BIKE";
            case RUNNING:
                return "RUN";
            case SWIMMING:
                return "SWIM";
            case OTHER:
                return "OTHER";
            default:
                return "OTHER_" + type;
        }
    }

    /**
     * Converts a workout type into its group.
     *
     * @param workoutType the workout type
     * @return workout type group, OTHER if Crux could not be loaded
     */
    @CruxWorkoutTypeGroupEnum
    public static int fromWorkoutType(int workoutType) {
        // Falls back to OTHER without calling native code. The native result is returned as is.
        if (!CruxObject.checkLoadCrux())
            return OTHER;
        return from_crux_workout_type(workoutType);
    }

    private static native int from_crux_workout_type(int workoutType);

    @IntDef(value = {BIKING, RUNNING, SWIMMING, OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWorkoutTypeGroupEnum {
    }

}
