/*
 * Accumulates a workout, session, lap or length period from individual samples and duration
 * deltas, and answers StdPeriod queries from that accumulation. Data values enter a
 * StdDataAvgMinMaxSet as instants through add. Durations are kept apart and enter only through
 * addDurations, as deltas that the duration getters read back as accumulated sums. The static lap,
 * length, session and workout factories are the only way to construct an instance; they set the
 * period type and put -1 in indices that don't apply. The workout type is stored as an override of
 * the WORKOUT_TYPE value rather than as a field.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxWorkoutType;

/**
 * StdPeriod generated from added samples and durations.
 */
public class StdPeriodGen implements StdPeriod {
    
    private static final String TAG = "StdPeriodGen";
    
    /**
     * Declared here so the constructor can give StdDataAvgMinMaxSet an anonymous implementation of
     * the callbacks it needs.
     */
    public interface Parent extends StdDataAvgMinMaxSet.Parent {
    }
    
    /**
     * -1 means no FTP; the session and workout factories leave it at -1 when passed -1.
     */
    private int mFtp = -1;
    
    private final CruxPeriodType mCruxPeriodType;
    
    /**
     * Not final, because setStdWorkoutId can move the period to another workout id after
     * construction.
     */
    private StdWorkoutId mStdWorkoutId;
    
    private final long mStartTimeMs;
    
    /**
     * -1 where it doesn't apply; a workout period, for example, has session, lap and length index
     * all -1.
     */
    private final int mSessionIndex;
    
    private final int mLapIndex;
    
    private final int mLengthIndex;
    
    private String mName;
    
    private final StdDataAvgMinMaxSet mStdDataAvgMinMaxSet;
    
    private StdPeriodGen(@NonNull CruxPeriodType cruxPeriodType,
                         @NonNull StdWorkoutId stdWorkoutId,
                         long startTimeMs,
                         int sessionIndex,
                         int lapIndex,
                         int lengthIndex) {
        mCruxPeriodType = cruxPeriodType;
        mStdWorkoutId = stdWorkoutId;
        mStartTimeMs = startTimeMs;
        mSessionIndex = sessionIndex;
        mLapIndex = lapIndex;
        mLengthIndex = lengthIndex;
        // Zero cadence and zero power samples count toward the averages instead of being skipped.
        mStdDataAvgMinMaxSet = new StdDataAvgMinMaxSet(new Parent() {
            @Override
            public boolean isIncludeZerosInAvgCadence() {
                return true; // Include zeros
            }
            @Override
            public boolean isIncludeZerosInAvgPower() {
                return true; // Include zeros
            }
        }, "gen") {
            // The set asks back for the active duration, which this class reads from the same
            // set's DURATION_ACTIVE accumulation.
            @Override
            protected long getActiveDurationMs() {
                return StdPeriodGen.this.getActiveDurationMs();
            }
        };
    }
    
    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        // Generated periods carry no auto-lap configuration, so callers always get null.
        return null;
    }
    
    @Override
    @Nullable
    public Double getValue(@NonNull CruxDataType dataType) {
        // Without an explicit average type, values are read as LAST.
        return getValue(dataType, CruxAvgType.LAST);
    }
    
    @Override
    public double getValue(@NonNull CruxDataType dataType, double defaultValue) {
        return getValue(dataType, CruxAvgType.LAST, defaultValue);
    }
    
    @Override
    @Nullable
    public Double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType) {
        return mStdDataAvgMinMaxSet.getValue(dataType, cruxAvgType);
    }
    
    @Override
    public double getValue(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType, double defaultValue) {
        // A missing value yields the default; getCruxWorkoutType, for example, passes -1 to detect
        // a missing WORKOUT_TYPE.
        Double value = getValue(dataType, cruxAvgType);
        return value != null ? value : defaultValue;
    }
    
    //------------------------------------------------------------------------
    // StdPeriod impl - Attributes
    //------------------------------------------------------------------------
    
    @Override
    public CruxPeriodType getCruxPeriodType() {
        return mCruxPeriodType;
    }
    
    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }
    void setStdWorkoutId(@NonNull StdWorkoutId stdWorkoutId) {
        mStdWorkoutId = stdWorkoutId;
    }
    
    @Override
    public int getCruxWorkoutType() {
        // Reads the LAST slot, which setCruxWorkoutType writes as an override. A missing value
        // maps to 0 with an error log, and a stored value of -1 also maps to 0.
        final int cruxWorkoutTypeValue = (int) getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, -1);
        if (cruxWorkoutTypeValue != -1) {
            return cruxWorkoutTypeValue; // We have a valid workout type
        } else {
            Log.e(TAG, "getCruxWorkoutType unexpected missing WORKOUT_TYPE");
            return 0;
        }
    }
    void setCruxWorkoutType(int cruxWorkoutType) {
        Log.v(TAG, "setCruxWorkoutType", this, CruxWorkoutType.toString(cruxWorkoutType));
        // Stored through putOverride under WORKOUT_TYPE and LAST, the slot getCruxWorkoutType
        // reads.
        putOverride(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, cruxWorkoutType);
    }
    
    public int getFtp() {
        return mFtp;
    }
    public void setFtp(int ftp) {
        mFtp = ftp;
    }
    
    @Override
    public int getLapIndex() {
        return mLapIndex;
    }
    
    @Override
    public long getStartTimeMs() {
        return mStartTimeMs;
    }
    
    @Override
    public int getSessionIndex() {
        return mSessionIndex;
    }
    
    @Override
    public int getLengthIndex() {
        return mLengthIndex;
    }
    
    //------------------------------------------------------------------------
    // StdPeriod impl - Duration
    //------------------------------------------------------------------------
    
    @Override
    public long getActiveDurationMs() {
        // Read as ACCUM, summing the active part of every addDurations call; 0 when none was
        // added.
        final Double durationMs = mStdDataAvgMinMaxSet.getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM);
        return durationMs != null ? durationMs.longValue() : 0L;
    }
    
    @Override
    public long getPausedDurationMs() {
        final Double durationMs = mStdDataAvgMinMaxSet.getValue(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM);
        return durationMs != null ? durationMs.longValue() : 0L;
    }
    
    @Override
    public long getTotalDurationMs() {
        final Double durationMs = mStdDataAvgMinMaxSet.getValue(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM);
        return durationMs != null ? durationMs.longValue() : 0L;
    }
    
    public StdDataAvgMinMaxSet getStdDataAvgMinMaxSet() {
        // Returns the live set, so changes made through it change this period's values.
        return mStdDataAvgMinMaxSet;
    }
    
    @Override
    public String getName() {
        return mName;
    }
    
    /**
     * Override the value for the given dataType and cruxAvgType.
     */
    public void putOverride(@NonNull CruxDataType dataType, @NonNull CruxAvgType cruxAvgType, @NonNull Number value) {
        Log.v(TAG, "putOverride", dataType, cruxAvgType, value);
        mStdDataAvgMinMaxSet.putOverride(dataType, cruxAvgType, value);
    }
    
    @Override
    public String toString() {
        return "StdPeriodGen [" + mCruxPeriodType + " ses=" + mSessionIndex + " lap=" + mLapIndex + "]";
    }
    
    //------------------------------------------------------------------------
    // Package Methods
    //------------------------------------------------------------------------

    /**
     * Add all non-duration values of the sample to sum / min value / max value.
     */
    void add(@NonNull StdSample sample) {
        // Durations are skipped here because they may only arrive through addDurations; each other
        // value is recorded at the sample's time.
        for (CruxDataType dataType : sample.getCruxDataTypes()) {
            if (dataType == CruxDataType.DURATION_TOTAL || 
                    dataType == CruxDataType.DURATION_ACTIVE || 
                    dataType == CruxDataType.DURATION_PAUSED) {
                continue;
            }
            final Double dataPoint = sample.getValue(dataType);
            if (dataPoint != null) {
                final long timeMs = sample.getTimeMs();
                add(dataType, timeMs, dataPoint);
            } else {
                Log.e(TAG, "add unexpected null for", dataType);
            }
        }
    }
    
    /**
     * Add raw data to sum / min value /max value. Avoids unnecessary Sample creation.
     */
    void add(@NonNull CruxDataType dataType, long timeMs, double value) {
        // Rejects durations with an error log instead of adding them, which keeps them out of the
        // instant accumulation.
        if (dataType == CruxDataType.DURATION_TOTAL || 
                dataType == CruxDataType.DURATION_ACTIVE || 
                dataType == CruxDataType.DURATION_PAUSED) {
            Log.e(TAG, "add cannot add", dataType);
        } else {
            mStdDataAvgMinMaxSet.addInstant(dataType, timeMs, value);
        }
    }
    
    void addDurations(long activeDurationMs, long pausedDurationMs) {
        // The total is derived as active plus paused. For example, 300,000 ms active and 60,000 ms
        // paused add a 360,000 ms total delta; each addDelta call passes its duration for all
        // three value arguments.
        final long totalDurationMs = activeDurationMs + pausedDurationMs;
        mStdDataAvgMinMaxSet.addDelta(CruxDataType.DURATION_TOTAL, totalDurationMs, totalDurationMs, totalDurationMs);
        mStdDataAvgMinMaxSet.addDelta(CruxDataType.DURATION_ACTIVE, activeDurationMs, activeDurationMs, activeDurationMs);
        mStdDataAvgMinMaxSet.addDelta(CruxDataType.DURATION_PAUSED, pausedDurationMs, pausedDurationMs, pausedDurationMs);
    }
    
    //------------------------------------------------------------------------
    // Package Constructor Methods
    //------------------------------------------------------------------------
    
    static StdPeriodGen lap(@NonNull StdWorkoutId stdWorkoutId, long startTimeMs, int sessionIndex, int lapIndex) {
        return new StdPeriodGen(CruxPeriodType.LAP, stdWorkoutId, startTimeMs, sessionIndex, lapIndex, -1);
    }
    
    static StdPeriodGen length(@NonNull StdWorkoutId stdWorkoutId,
                               long startTimeMs,
                               int sessionIndex,
                               int lapIndex,
                               int lengthIndex) {
        return new StdPeriodGen(CruxPeriodType.LENGTH, stdWorkoutId, startTimeMs, sessionIndex, lapIndex, lengthIndex);
    }
    
    static StdPeriodGen session(@NonNull StdWorkoutId stdWorkoutId, long startTimeMs, @Nullable Integer cruxWorkoutType, int ftp, int sessionIndex) {
        // Lap and length indices are -1. The workout type is set only when non-null, and the FTP
        // only when not -1.
        StdPeriodGen session = new StdPeriodGen(CruxPeriodType.SESSION, stdWorkoutId, startTimeMs, sessionIndex, -1, -1);
        if (cruxWorkoutType != null) {
            session.setCruxWorkoutType(cruxWorkoutType);
        }
        if (ftp != -1) {
            session.setFtp(ftp);
        }
        return session;
    }
    
    static StdPeriodGen workout(@NonNull StdWorkoutId stdWorkoutId, long startTimeMs, @Nullable Integer cruxWorkoutType, int ftp) {
        // A workout period has all three indices -1 and takes the optional type and FTP the same
        // way a session does.
        StdPeriodGen session = new StdPeriodGen(CruxPeriodType.WORKOUT, stdWorkoutId, startTimeMs, -1, -1, -1);
        if (cruxWorkoutType != null) {
            session.setCruxWorkoutType(cruxWorkoutType);
        }
        if (ftp != -1) {
            session.setFtp(ftp);
        }
        return session;
    }

    /**
     * The factories never set a name, so getName returns null until this is called.
     */
    public void setName(String mName) {
        this.mName = mName;
    }
}
