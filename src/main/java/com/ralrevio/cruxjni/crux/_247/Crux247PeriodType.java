/*
 * Two integer codes that select a reporting period, today or this week.
 */
package com.ralrevio.cruxjni.crux._247;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Crux247PeriodType {
    public static final int TODAY     = 0;
    public static final int THIS_WEEK = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Crux247PeriodTypeEnum{}
}
