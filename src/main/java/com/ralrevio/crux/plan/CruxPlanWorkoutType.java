/*
 * Holds a source-only marker annotation with no IntDef value list, so it documents workout type
 * ints but restricts none.
 */
package com.ralrevio.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The workout type of a plan, read from its WORKOUT_TYPE action (CruxPlan.getCruxPlanWorkoutType).
 */
public class CruxPlanWorkoutType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanWorkoutTypeEnum {
    }
}
