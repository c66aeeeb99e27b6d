/*
 * Holds a source-only marker annotation with no IntDef value list, so it documents run type ints
 * but restricts none.
 */
package com.ralrevio.crux.plan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The type of a run plan, read from the PLAN_TYPE action of the plan (CruxPlan.getCruxPlanType).
 */
public class CruxPlanRunType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanRunTypeEnum {
    }
}
