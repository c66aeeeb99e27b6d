/*
 * Read-only view of one day's 24/7 totals: the day code, the seconds the totals cover, and each
 * data type's value per activity type or summed over all of them.
 */
package com.ralrevio.crux._247;

/**
 * The 24/7 totals of one day, per activity type and data type.
 */
public interface I247DaySummary {

    /**
     * @return the day, as counted by Crux247Utils day codes
     */
    int getDayCode();

    /**
     * @return how many seconds of the day the totals cover
     */
    int getDaySeconds();

    /**
     * @return the total of a data type over all activity types
     */
    float getTotalValue(@Crux247DataType int dataType);

    float getValue(@Crux247ActivityType int activityType, @Crux247DataType int dataType);
}
