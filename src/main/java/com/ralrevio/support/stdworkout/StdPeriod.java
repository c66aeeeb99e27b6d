/*
 * Read-only view of one workout period and its summary values, joining the instant and period
 * data-type provider interfaces. The index getters place the period in the workout's hierarchy,
 * with -1 marking the levels that do not apply. The getValue overloads take a data type,
 * optionally an averaging type, and optionally a fallback for when no value exists.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;
import com.ralrevio.crux.track.CruxDataTypeProviderPeriod;
import com.ralrevio.crux.track.CruxPeriodType;

/**
 * A period of a workout (the workout itself, a session, a lap or a length) with its summary
 * values: per data type and averaging type (first, last, average, min, max, accumulated...).
 */
public interface StdPeriod extends CruxDataTypeProviderInstant, CruxDataTypeProviderPeriod {

    CruxPeriodType getCruxPeriodType();

    StdWorkoutId getStdWorkoutId();

    int getCruxWorkoutType();

    /**
     * @return the FTP (W) the period was recorded with, -1 if none.
     */
    int getFtp();

    @Nullable
    String getName();

    @Nullable
    CruxAutoLapCfg getCruxAutoLapCfg();

    long getStartTimeMs();

    /**
     * @return -1 for a workout.
     */
    int getSessionIndex();

    /**
     * @return -1 for a workout or a session.
     */
    int getLapIndex();

    /**
     * @return -1 unless the period is a length.
     */
    int getLengthIndex();

    long getActiveDurationMs();

    long getPausedDurationMs();

    long getTotalDurationMs();

    /**
     * @return the LAST value of the type, or null if none.
     */
    @Nullable
    Double getValue(@NonNull CruxDataType dataType);

    /**
     * Reads the same LAST value, with defaultValue returned when there is none.
     */
    double getValue(@NonNull CruxDataType dataType, double defaultValue);

    @Nullable
    Double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType);

    /**
     * defaultValue is returned when the type has no value for that averaging type.
     */
    double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType, double defaultValue);
}
