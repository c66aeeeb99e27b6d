/*
 * Lap motion codes as plain int constants, with a source-only marker annotation for int parameters
 * meant to hold one of them.
 */
package com.ralrevio.cruxjni.crux.workout.analysis;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxWorkoutReanalyzerLapMotionType{
    public static final int UNKNOWN = 0;
    public static final int RUNNING = 1;
    public static final int WALKING = 2;


    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWorkoutReanalyzerLapMotionTypeEnum {}
}
