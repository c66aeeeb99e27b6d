/*
 * Shared read side of laps and sessions, so code can summarise either kind through one type;
 * CruxFitSdkSessionMesg fills it for sessions and chooses the enhanced altitude and speed fields
 * first. Array-valued fields are read one entry at a time by index, and a count getter gives the
 * bound for the zone arrays.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * The values FIT lap and session messages share: averages, maxima and totals over the period.
 * Getters that may return null return it when the field is absent or invalid.
 */
public interface ICruxFitPeriodMesg extends ICruxFitMesg {

    @Nullable
    Float getAvgAltitude();

    @Nullable
    Short getAvgCadence();

    @Nullable
    Float getAvgGrade();

    @Nullable
    Short getAvgHeartRate();

    @Nullable
    Integer getAvgPower();

    @Nullable
    Short getAvgRunningCadence();

    /**
     * The hemoglobin getters are indexed per entry like the zone getters, but no count getter is
     * declared for these arrays.
     */
    @Nullable
    Float getAvgSaturatedHemoglobinPercent(int avgSaturatedHemoglobinPercentIx);

    @Nullable
    Float getAvgSpeed();

    @Nullable
    Byte getAvgTemperature();

    @Nullable
    Float getAvgTotalHemoglobinConc(int avgTotalHemoglobinConcIx);

    @Nullable
    Integer getLeftRightBalance();

    @Nullable
    Float getMaxAltitude();

    @Nullable
    Short getMaxCadence();

    @Nullable
    Short getMaxHeartRate();

    @Nullable
    Float getMaxNegGrade();

    @Nullable
    Float getMaxPosGrade();

    @Nullable
    Integer getMaxPower();

    @Nullable
    Short getMaxRunningCadence();

    @Nullable
    Float getMaxSaturatedHemoglobinPercent(int maxSaturatedHemoglobinPercentIx);

    @Nullable
    Float getMaxSpeed();

    @Nullable
    Byte getMaxTemperature();

    @Nullable
    Float getMaxTotalHemoglobinConc(int maxTotalHemoglobinConcIx);

    @Nullable
    Float getMinAltitude();

    @Nullable
    Short getMinHeartRate();

    @Nullable
    Float getMinSaturatedHemoglobinPercent(int minSaturatedHemoglobinPercentIx);

    @Nullable
    Float getMinTotalHemoglobinConc(int minTotalHemoglobinConcIx);

    @Nullable
    Integer getNormalizedPower();

    /**
     * Valid indices run from 0 to getNumTimeInHrZone() - 1; with 5 zones, for example, the last
     * index is 4.
     */
    @Nullable
    Float getTimeInHrZone(int timeInHrZoneIx);

    /**
     * Bounded by getNumTimeInPowerZone() in the same way.
     */
    @Nullable
    Float getTimeInPowerZone(int timeInPowerZoneIx);

    /**
     * A time in ms, which CruxFitSdkSessionMesg derives from the message timestamp through
     * CruxFitSdkMesg.toTimeMs.
     */
    @Nullable
    Long getTimeMs();

    @Nullable
    Integer getTotalAscent();

    @Nullable
    Integer getTotalCalories();

    @Nullable
    Integer getTotalDescent();

    @Nullable
    Float getTotalDistance();

    @Nullable
    Float getTotalElapsedTime();

    @Nullable
    Float getTotalTimerTime();

    @Nullable
    Long getTotalWork();

    /**
     * @return the number of entries of the time in heart rate zone array
     */
    int getNumTimeInHrZone();

    /**
     * @return the number of entries of the time in power zone array
     */
    int getNumTimeInPowerZone();
}
