/*
 * Adapts one engine period to StdPeriod by forwarding each call to the wrapped CruxWorkoutPeriod;
 * only the workout id is held here. Indices are masked to -1 by period type before the engine is
 * asked, and the FTP is derived from two stored averages. All four getValue overloads funnel into
 * the one that asks the engine for a data type and averaging type, widening its Float to a Double.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.workout.CruxWorkoutPeriod;

/**
 * A StdPeriod read from a period that the native engine built (e.g. while importing a FIT file).
 * Every value is read from the engine when asked.
 */
class StdPeriodCrux implements StdPeriod {

    @NonNull
    private final StdWorkoutId mStdWorkoutId;

    @NonNull
    private final CruxWorkoutPeriod mCruxWorkoutPeriod;

    StdPeriodCrux(@NonNull StdWorkoutId stdWorkoutId, @NonNull CruxWorkoutPeriod cruxWorkoutPeriod) {
        mStdWorkoutId = stdWorkoutId;
        mCruxWorkoutPeriod = cruxWorkoutPeriod;
    }

    @Override
    public CruxPeriodType getCruxPeriodType() {
        return mCruxWorkoutPeriod.getCruxPeriodType();
    }

    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    @Override
    public int getCruxWorkoutType() {
        return mCruxWorkoutPeriod.getCruxWorkoutType();
    }

    /**
     * The engine's periods do not keep the FTP they were recorded with, but they keep the average
     * power both in watts and as a percentage of that FTP, which gives it back: 250 W at 125 % is
     * an FTP of 200 W. -1 when the period has no power, as for a period recorded without FTP.
     */
    @Override
    public int getFtp() {
        final Double avgPower = getValue(CruxDataType.POWER_BIKE, CruxAvgType.AVG);
        final Double avgPercentFtp = getValue(CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG);
        // Both averages must be present and positive: a zero percentage would divide by zero, and
        // a zero or negative power would give an FTP of 0 or below.
        if ((avgPower == null) || (avgPercentFtp == null) || (avgPower <= 0) || (avgPercentFtp <= 0)) {
            return -1;
        }
        // Rounded to whole watts: 251 W at 120 % is 209.17 and gives 209.
        return (int) Math.round(avgPower * 100.0 / avgPercentFtp);
    }

    /**
     * Periods of the engine carry no name.
     */
    @Nullable
    @Override
    public String getName() {
        return null;
    }

    @Nullable
    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return mCruxWorkoutPeriod.getCruxAutoLapCfg();
    }

    @Override
    public long getStartTimeMs() {
        return mCruxWorkoutPeriod.getStartTimeMs();
    }

    @Override
    public int getSessionIndex() {
        // A workout spans all its sessions, so it has no session index; every other period type
        // returns what the engine reports.
        return getCruxPeriodType() == CruxPeriodType.WORKOUT ? -1 : mCruxWorkoutPeriod.getSessionIndex();
    }

    @Override
    public int getLapIndex() {
        final CruxPeriodType type = getCruxPeriodType();
        // Lengths sit inside laps, so both report the engine's lap index; a workout or a session
        // gets -1.
        return (type == CruxPeriodType.LAP || type == CruxPeriodType.LENGTH) ? mCruxWorkoutPeriod.getLapIndex() : -1;
    }

    @Override
    public int getLengthIndex() {
        if (getCruxPeriodType() != CruxPeriodType.LENGTH) {
            return -1;
        }
        // The length index is stored as a data value of the period, not as a field of its own;
        // when it is missing the result is -1, and intValue truncates any fraction.
        final Float value = mCruxWorkoutPeriod.getValue(CruxDataType.LENGTH_INDEX);
        return value != null ? value.intValue() : -1;
    }

    @Override
    public long getActiveDurationMs() {
        return mCruxWorkoutPeriod.getDurationActiveMs();
    }

    @Override
    public long getPausedDurationMs() {
        return mCruxWorkoutPeriod.getDurationPausedMs();
    }

    @Override
    public long getTotalDurationMs() {
        return mCruxWorkoutPeriod.getDurationTotalMs();
    }

    @Nullable
    @Override
    public Double getValue(@NonNull CruxDataType dataType) {
        return getValue(dataType, CruxAvgType.LAST);
    }

    @Override
    public double getValue(@NonNull CruxDataType dataType, double defaultValue) {
        return getValue(dataType, CruxAvgType.LAST, defaultValue);
    }

    @Nullable
    @Override
    public Double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType) {
        // The engine stores values as Float; null means it has no value for that pair and stays
        // null rather than becoming 0.
        final Float value = mCruxWorkoutPeriod.getValue(dataType, cruxAvgType);
        return value != null ? value.doubleValue() : null;
    }

    @Override
    public double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType, double defaultValue) {
        // Going through the boxed overload means that only a missing value selects defaultValue,
        // while a stored 0 is returned as is.
        final Double value = getValue(dataType, cruxAvgType);
        return value != null ? value : defaultValue;
    }

    @NonNull
    @Override
    public String toString() {
        return "StdPeriodCrux [" + mStdWorkoutId + " " + getCruxPeriodType() + "]";
    }
}
