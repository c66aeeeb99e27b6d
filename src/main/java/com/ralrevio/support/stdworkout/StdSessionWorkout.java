/*
 * Records one live workout by taking timed sensor deltas and instant values and passing each one
 * to several consumers. These are the workout-level averages, any registered custom average sets,
 * the power, heart-rate and assist-level processors, the last session, and an interpolator that
 * feeds an optional FIT builder. The constructor always creates the first session, and only the
 * last session in mSessions receives live data. The live* calls round the clock to whole seconds,
 * change the session, lap or interval structure, and then queue a database commit. liveEndWorkout
 * finishes the workout by closing the FIT output, marking the workout COMPLETE and dropping the
 * custom sets.
 */
package com.ralrevio.support.stdworkout;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.jalsalix.plus.nikefuelengine.BodyMetrics;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Weight;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.fit.ICruxFitMesg;
import com.ralrevio.crux.plan.CruxWorkoutTypeGroup;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.analysis.NikeFuelHelper;
import com.ralrevio.support.analytics.StdAnalyticsEvent_PollerAccuracy;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.map.StdMapPath;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves as a workout period for value lookups and as the parent of its sessions. Values that
 * processors derive are routed back through the same addDelta and addInstant path as sensor data.
 */
public class StdSessionWorkout implements StdWorkout, StdValue.IStdValueProvider, StdPeriod, StdSessionSession.Parent {

    /**
     * Per-workout log tag, built in the constructor from the workout id so that log lines from
     * concurrent workouts can be told apart.
     */
    private final String TAG;

    /**
     * Supplies the athlete profile and configuration. FTP, weight, height, age, gender, resting
     * and max heart rate and the zone tables are read at construction. The FTP, power zones,
     * auto-lap config and context are read again later, whenever they are used.
     */
    public interface Parent extends StdDataAvgMinMaxSet.Parent {

        @Nullable
        CruxAutoLapCfg getCruxAutoLapCfg();

        int getFtp();

        int getLifestyle();

        double getAgeYears();

        Weight getWeight();

        Distance getHeight();

        int getHrRestBpm();

        @Nullable
        ZoneTracker.ZoneDef[] getHrZoneDefs();

        @Nullable
        ZoneTracker.ZoneDef[] getBbZoneDefs();

        @Nullable
        ZoneTracker.ZoneDef[] getPwrZoneDefs();

        int getHrMaxBpm();

        int getGenderType();

        @Nullable
        Context getContext();

    }

    /**
     * Receives whatever values the processors report and feeds them back into addDelta or
     * addInstant. Derived values therefore reach the averages, the interpolator and the last
     * session exactly like sensor values.
     */
    @NonNull
    private final StdSessionProcessor.Parent mStdSessionProcessorParent = new StdSessionProcessor.Parent() {
        @Override
        public void onNewDelta(int sensorId, CruxDataType type, long timeMs, long deltaMs_sys, long deltaMs_sensor, double deltaV) {
            addDelta(sensorId, type, timeMs, deltaMs_sys, deltaMs_sensor, deltaV);
        }

        @Override
        public void onNewInstant(int sensorId, CruxDataType type, long timeMs, double instantV) {
            addInstant(sensorId, type, timeMs, instantV);
        }
    };

    @NonNull
    private final Parent mParent;

    @NonNull
    private final StdWorkoutId mStdWorkoutId;

    /**
     * Database row for the workout, created with the rounded start time. It is refilled from this
     * object on every commitSync.
     */
    @NonNull
    private final StdPeriodDao mWorkoutDao;

    /**
     * Null when no FIT file was given; every use below checks for null first.
     */
    @Nullable
    private final StdFitBuilder mStdFitBuilder;

    /**
     * Non-null only when a delta file was given and the delta source type is 5 or 2. It is started
     * in the constructor and stopped in liveEndWorkout.
     */
    @Nullable
    private final StdFitDeltaBuilderLive mStdFitDeltaBuilderLive;

    /**
     * Values it interpolates are written to the FIT builder with the interpolated flag true.
     * Glucose and assist-level instants bypass it and are written with false.
     */
    @NonNull
    private final StdDataInterpolator mStdDataInterpolator = new StdDataInterpolator(20000) {
        @Override
        protected void onInterpolatedValue(int sensorId, CruxDataType type, long timeMs, double value) {
            if (mStdFitBuilder != null)
                mStdFitBuilder.addValue(sensorId, type, timeMs, value, true);
        }
    };

    @NonNull
    private final StdSessionNormalizedPowerHelper mStdSessionNormalizedPowerHelper;

    @NonNull
    private final StdSessionProcessorHeartrate mStdSessionProcessorHeartrate;

    @NonNull
    private final StdSessionProcessorPower mStdSessionProcessorPower;

    @NonNull
    private final StdSessionProcessorNikeFuel mStdSessionProcessorNikeFuel;

    @NonNull
    private final StdSessionProcessorLevTravelAssistLevel mStdSessionProcessorLevTravelAssistLevel;

    @NonNull
    private final StdDataAvgMinMaxSet mWorkoutAvgMinMaxSet;

    /**
     * Polled on each onPoll and tracked once, when liveEndWorkout runs.
     */
    @NonNull
    private final StdAnalyticsEvent_PollerAccuracy mPollerAccuracyEvent = new StdAnalyticsEvent_PollerAccuracy("Workout");

    /**
     * Resolves every value it needs through getValue(CruxDefn), so history sees the same numbers
     * as any other caller.
     */
    @NonNull
    private final StdValueHistoryHelper mStdValueHistoryHelper = new StdValueHistoryHelper() {
        @Override
        protected StdValue getValue(@NonNull CruxDefn defn) {
            return StdSessionWorkout.this.getValue(defn);
        }
    };

    /**
     * Copy-on-write, so the loops over sessions work on a snapshot. A session added by liveSession
     * on another thread does not cause a ConcurrentModificationException. The list is never
     * emptied, which getLastSession depends on.
     */
    @NonNull
    private final CopyOnWriteArrayList<StdSessionSession> mSessions = new CopyOnWriteArrayList<>();

    /**
     * A set, so adding the same custom set twice registers it only once.
     */
    @NonNull
    private final CopyOnWriteArraySet<StdDataAvgMinMaxSet> mCustomAvgMinMaxSets = new CopyOnWriteArraySet<>();

    /**
     * Only reflects the last live* call. isActive ignores this field and asks the last session.
     */
    @NonNull
    private StdSessionWorkoutState mStdSessionWorkoutState = StdSessionWorkoutState.ACTIVE;

    @Nullable
    private String mWorkoutName;

    /**
     * When null, getTimeMs uses the wall clock.
     */
    @Nullable
    private StdSessionWorkoutTimeProvider mStdSessionWorkoutTimeProvider;

    /**
     * Gates every database commit. While false, commitLastAsync does nothing and the sync commits
     * log an error and return.
     */
    private boolean mIsCommitEnabled;

    /**
     * Type 3 makes the constructor mark the transfer INCOMPLETE and liveEndWorkout mark it
     * COMPLETE.
     */
    private final int mWorkoutTransferProviderType;

    /**
     * Creates a new workout starting at the given time.
     *
     * @param workoutNum      if null, the next local workout number is allocated
     * @param stdFitDeltaFile null if delta recording is not required
     */
    @StdManager.BgThread
    @StdManager.MainThread
    public StdSessionWorkout(@NonNull Parent parent,
                             @NonNull CloudId cloudId,
                             @NonNull String token,
                             @Nullable Integer workoutNum,
                             long timeMs,
                             int workoutType,
                             @Nullable String workoutName,
                             @Nullable File stdFitFile,
                             @Nullable File stdFitDeltaFile,
                             @Nullable StdSessionWorkoutTimeProvider workoutTimeNow,
                             boolean isCommitEnabled,
                             int workoutTransferProviderType,
                             int deltaDetails_sourceType) {
        // Rounds the start down to a whole second, for example 12,345,678 ms becomes 12,345,000
        // ms. The session, DAO and FIT start all share this aligned value.
        timeMs = NumberUtils.roundDownTo(timeMs, 1000);

        if (workoutNum != null) {
            mStdWorkoutId = new StdWorkoutId(token, workoutNum);
        } else {
            // Without a given number, the next local workout number for the token is taken and the
            // counter advances, so repeated constructions get distinct ids.
            int local_workoutNum = StdPeriodDao.getAndIncrementNextWorkoutNum(token);
            mStdWorkoutId = new StdWorkoutId(token, local_workoutNum);
        }

        TAG = "StdSessionWorkout-" + mStdWorkoutId.toString();

        mParent = parent;
        mStdSessionWorkoutTimeProvider = workoutTimeNow;
        mIsCommitEnabled = isCommitEnabled;

        // Read once for the power processor and the normalized-power helper. getFtp later reads
        // the parent live, so the two can differ if the profile changes.
        final int ftp = parent.getFtp();

        mWorkoutDao = StdPeriodDao.createWorkout(cloudId, mStdWorkoutId, timeMs);
        mWorkoutName = workoutName;

        final Weight weight = parent.getWeight();
        final double age = parent.getAgeYears();
        final int gender = parent.getGenderType();

        mStdSessionProcessorHeartrate = new StdSessionProcessorHeartrate(mStdSessionProcessorParent,
                parent.getHrZoneDefs(), parent.getBbZoneDefs(), parent.getHrMaxBpm(), workoutType);

        mStdSessionProcessorPower = new StdSessionProcessorPower(mStdSessionProcessorParent,
                parent.getPwrZoneDefs(), ftp, weight.asKg());

        BodyMetrics bodyMetrics = NikeFuelHelper.createBodyMetrics(gender,
                age, parent.getHeight().asM(), parent.getWeight().asKg(), parent.getHrRestBpm());

        mStdSessionProcessorNikeFuel = new StdSessionProcessorNikeFuel(mStdSessionProcessorParent, workoutType, bodyMetrics);

        // A CSV log of the normalized-power calculation is written only when the named config file
        // exists.
        File logFile = StdFileManager.isSdCfgFileExists("cfg_StdSessionBikePowerCalculator_LogToCsv")
                ? StdFileManager.get().getLogFile("StdSessionNormalizedPowerHelper.csv", true)
                : null;

        mStdSessionNormalizedPowerHelper = new StdSessionNormalizedPowerHelper(ftp, logFile) {
            @Override
            protected void onPwrMa30Sec(long timeMs, double pwrMa30sec, boolean hasFullWindow) {
                // Goes to whichever session is last when the 30-second average is produced, so
                // after liveSession new averages land in the new session.
                getLastSession().addPwrMa30Sec(timeMs, pwrMa30sec, hasFullWindow);
            }
        };

        mStdSessionProcessorLevTravelAssistLevel = new StdSessionProcessorLevTravelAssistLevel(mStdSessionProcessorParent);

        // Duration and current time come back from this workout, so averages over time use the
        // summed active duration of all sessions.
        mWorkoutAvgMinMaxSet = new StdDataAvgMinMaxSet(parent,"workout") {
            @Override
            protected long getActiveDurationMs() {
                return StdSessionWorkout.this.getActiveDurationMs();
            }

            @Override
            protected long getTimeMs() {
                return StdSessionWorkout.this.getTimeMs();
            }
        };

        if (stdFitFile != null) {
            mStdFitBuilder = new StdFitBuilder();
            StdFitFile stdFitFileObj = new StdFitFile(stdFitFile,
                    mStdWorkoutId.getAppToken(), mStdWorkoutId.getWorkoutNum(),
                    TimeInstant.fromMs(timeMs));

            // The FIT file is opened before the workout start and zone messages are written, all
            // stamped with the rounded start time.
            mStdFitBuilder.open(stdFitFileObj);
            mStdFitBuilder.startWorkout(timeMs, mStdWorkoutId.getAppToken(), mStdWorkoutId.getWorkoutNum(), workoutType, getName());

            mStdFitBuilder.setHrZones(timeMs, parent.getHrZoneDefs());
            mStdFitBuilder.setPwrZones(timeMs, parent.getPwrZoneDefs());
        } else {
            mStdFitBuilder = null;
        }

        if (stdFitDeltaFile != null && (deltaDetails_sourceType == 5
                || deltaDetails_sourceType == 2)) {
            mStdFitDeltaBuilderLive = new StdFitDeltaBuilderLive(this, stdFitDeltaFile);
            mStdFitDeltaBuilderLive.start();
        } else {
            mStdFitDeltaBuilderLive = null;
        }

        // Add first session
        CruxAutoLapCfg cruxAutoLapCfg = parent.getCruxAutoLapCfg();
        int idx = mSessions.size();
        // Index 0 with no previous session. Later sessions take the current list size as their
        // index and link to the session before them.
        mSessions.add(new StdSessionSession(this, mStdWorkoutId, timeMs, null, idx, cruxAutoLapCfg));
        // Records the starting workout type through the normal instant path, so getCruxWorkoutType
        // finds it in the workout set. Sensor id 0 is used for it.
        addInstant(0, CruxDataType.WORKOUT_TYPE, timeMs, workoutType);

        mWorkoutTransferProviderType = workoutTransferProviderType;
        if (workoutTransferProviderType == 3) {
            Log.v(TAG, "StdSessionWorkout setting LOCAL workout INCOMPLETE");
            StdWorkoutTransferStateManager.get().setTransferState(mStdWorkoutId,
                    StdWorkoutTransferStateManager.StdWorkoutTransferState.INCOMPLETE, workoutTransferProviderType);
        }

        // Runs only when commits are enabled; otherwise nothing is queued.
        commitLastAsync("start");

        // Compares with the same whole-second rounding. A mismatch is only logged; the start time
        // passed in is kept.
        if ((workoutTimeNow != null) && (NumberUtils.roundDownTo(workoutTimeNow.getTimeMs(), 1000) != timeMs)) {
            Log.e(TAG, "StdSessionWorkout timeProvider/startTimeMs mismatch");
        }
    }

    /**
     * The set then receives the same active-only deltas and instants as the workout set, until it
     * is removed or the workout ends.
     */
    public void addCustomAvgMinMaxSet(StdDataAvgMinMaxSet customAvgMinMaxSet) {
        mCustomAvgMinMaxSets.add(customAvgMinMaxSet);
        Log.v(TAG, "addCustomAvgMinMaxSet", mCustomAvgMinMaxSets.size(), "remaining");
    }

    /**
     * Add a new delta data point.
     */
    @StdManager.BgThread
    public void addDelta(int sensorId, CruxDataType accumType, long timeMs, long deltaMs_sys, long deltaMs_sensor, double deltaV) {
        // Read once so every consumer of this delta sees the same active or paused decision.
        boolean isActive = isActive();

        // Negative inputs are only logged; processing continues with them unchanged.
        if ((deltaV < 0) || (deltaMs_sys < 0) || (deltaMs_sensor < 0)) {
            Log.e(TAG, "addDelta negatives sensorId=" + sensorId + " accumType=" + accumType + " timeMs=" + timeMs,
                    "deltaMs_sys=" + deltaMs_sys,
                    "deltaMs_sensor=" + deltaMs_sensor,
                    "deltaEvents=" + deltaV,
                    "active=" + isActive);
        }

        // While paused, the interpolator gets a zero delta, so its timeline advances without
        // adding to the total. For example, a paused delta of 5 events adds 0 to the FIT data but
        // still passes 5 to the session.
        double tmp_deltaV = isActive ? deltaV : 0;
        mStdDataInterpolator.add_Dy(sensorId, accumType, timeMs, tmp_deltaV);

        // Averages, custom sets and the power and heart-rate processors count only active time.
        if (isActive) {
            mWorkoutAvgMinMaxSet.addDelta(accumType, deltaMs_sys, deltaMs_sensor, deltaV);

            for (StdDataAvgMinMaxSet customAvgMinMaxSet : mCustomAvgMinMaxSets) {
                customAvgMinMaxSet.addDelta(accumType, deltaMs_sys, deltaMs_sensor, deltaV);
            }

            mStdSessionProcessorPower.addDelta(sensorId, accumType, timeMs, deltaMs_sys, deltaMs_sensor, deltaV);
            mStdSessionProcessorHeartrate.addDelta(sensorId, accumType, timeMs, deltaMs_sys, deltaMs_sensor, deltaV);
        }

        // The last session always receives the raw delta and applies its own rules.
        getLastSession().addDelta(accumType, deltaMs_sys, deltaMs_sensor, deltaV);
    }

    /**
     * Add a new instant data point.
     */
    @StdManager.BgThread
    public void addInstant(int sensorId, CruxDataType type, long timeMs, double value) {
        // Glucose and assist-level readings go straight to the FIT builder and never through the
        // interpolator. Every other type is interpolated.
        switch (type) {
            case GLUCOSE:
                if (mStdFitBuilder != null)
                    mStdFitBuilder.addValue(sensorId, type, timeMs, value, false);
                break;

            case LEV_TRAVEL_ASSIST_LEVEL:
                if (mStdFitBuilder != null)
                    mStdFitBuilder.addValue(sensorId, type, timeMs, value, false);
                break;

            default:
                mStdDataInterpolator.add(sensorId, type, timeMs, value);
        }

        boolean isActive = isActive();

        // Workout and custom averages take instants only while active.
        if (isActive) {
            mWorkoutAvgMinMaxSet.addInstant(type, timeMs, value);

            for (StdDataAvgMinMaxSet customAvgMinMaxSet : mCustomAvgMinMaxSets) {
                customAvgMinMaxSet.addInstant(type, timeMs, value);
            }
        }

        getLastSession().addInstant(type, timeMs, value);

        // Every power sample reaches the helper along with its active flag. Once the helper has
        // data, NP, IF and TSS are written into the workout set on every sample, paused or not.
        // They are never sent to custom sets or the session.
        switch (type) {
            case POWER_BIKE:
                mStdSessionNormalizedPowerHelper.addPower(timeMs, isActive, value);
                if (mStdSessionNormalizedPowerHelper.hasData()) {
                    double np = mStdSessionNormalizedPowerHelper.getNormalizedPower();
                    double inst_if = mStdSessionNormalizedPowerHelper.getIntensityFactor();
                    double inst_tss = mStdSessionNormalizedPowerHelper.getTrainingStressScore();
                    mWorkoutAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_NP, timeMs, np);
                    mWorkoutAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_IF, timeMs, inst_if);
                    mWorkoutAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_TSS, timeMs, inst_tss);
                }
                break;
        }

        // Processors run last. Anything they report back re-enters addInstant after the original
        // value has already been recorded.
        mStdSessionProcessorPower.addInstant(sensorId, type, timeMs, value, isActive);

        mStdSessionProcessorHeartrate.addInstant(sensorId, type, timeMs, value, isActive);

        mStdSessionProcessorLevTravelAssistLevel.addInstant(sensorId, type, timeMs, value, isActive);

    }

    public void addStdFitSensor(long timeMs, @NonNull StdFitSensor stdFitSensor, boolean isFE, boolean isConnect) {
        if (mStdFitBuilder != null)
            mStdFitBuilder.addStdFitSensor(timeMs, stdFitSensor, isFE, isConnect);
    }

    /**
     * Commits the workout and all its sessions to the database synchronously.
     */
    @StdManager.MainThread
    public void commitAllSync() {
        // Requires commits to be enabled. It writes the workout row and then every session on the
        // calling thread, and logs how long that took.
        if (!isCommitEnabled()) {
            Log.e(TAG, "commitAllSync unexpected disabled");
            return;
        }

        Log.v(TAG, "commitAllSync");

        long upTimeMs = TimePeriod.upTimeMs();
        commitSync();
        for (StdSessionSession session : mSessions) {
            session.commitAllSync();
        }
        Log.v(TAG, "commitAllSync took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");
    }

    @Override
    public boolean contains(@NonNull CruxDataType keyDataType) {
        // Only types held by the workout set are reported. Durations, time and indexes answered
        // directly by getValue are not.
        return mWorkoutAvgMinMaxSet.contains(keyDataType);
    }

    public void flushAll() {
        if (mStdFitBuilder != null)
            mStdFitBuilder.flushAll();
    }

    public void flushOld() {
        if (mStdFitBuilder != null)
            mStdFitBuilder.flushOld();
    }

    @Override
    public long getActiveDurationMs() {
        // Sums the active time of all sessions, for example 600,000 + 300,000 = 900,000 ms.
        long activeDurationMs = 0;

        for (StdSessionSession session : mSessions) {
            activeDurationMs += session.getActiveDurationMs();
        }

        return activeDurationMs;
    }

    @Nullable
    public StdMapPath getBufferedLocations(LatLng lastLatLng) {
        // Null when no FIT builder is recording.
        return mStdFitBuilder != null ? mStdFitBuilder.getBufferedLocations(lastLatLng) : null;
    }

    @Override
    public CruxPeriodType getCruxPeriodType() {
        return CruxPeriodType.WORKOUT;
    }

    @Override
    public int getCruxWorkoutType() {
        // Takes the last WORKOUT_TYPE value in the workout set and rounds it to an int. When none
        // has been recorded, the default 47.0 is used.
        return (int) Math.round(getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, 47.0));
    }

    public int getCruxWorkoutTypeGroup() {
        return CruxWorkoutTypeGroup.fromWorkoutType(getCruxWorkoutType());
    }

    @Override
    public int getFtp() {
        // Read live from the parent, not the FTP captured at construction.
        return mParent.getFtp();
    }

    @Override
    public StdPeriod getLap(int idx) {
        // The index runs across all laps of all sessions in order. A new flattened array is built
        // on each call.
        return getLaps().get(idx);
    }

    public StdSessionLap getLastLap() {
        return getLastSession().getLastLap();
    }

    public LatLng getLastLocation() {
        return mStdValueHistoryHelper.getLastLocation();
    }

    @NonNull
    public StdSessionSession getLastSession() {
        // Never fails on an empty list, because the constructor adds a session and nothing removes
        // one.
        return mSessions.get(mSessions.size() - 1);
    }

    @Override
    public String getName() {
        if (mWorkoutName != null)
            return mWorkoutName;

        // Without an explicit name, uses the localized workout-type string in upper case for the
        // default locale.
        return CruxWorkoutTypeUtils.getString(mParent.getContext(), getCruxWorkoutType()).toUpperCase(LocaleUtils.getDefault());
    }

    @NonNull
    public Parent getParent() {
        return mParent;
    }

    @Override
    public long getPausedDurationMs() {
        // For example, total 1,000,000 ms minus active 900,000 ms gives 100,000 ms paused.
        return getTotalDurationMs() - getActiveDurationMs();
    }

    public int getPwrZoneCount() {
        ZoneTracker.ZoneDef[] pwrZoneDefs = mParent.getPwrZoneDefs();
        // Zero when the parent has no power zones.
        return pwrZoneDefs != null ? pwrZoneDefs.length : 0;
    }

    @Override
    public int getSampleCount() {
        // A workout keeps no samples of its own; calling this trips an assertion and returns 0.
        Log.assert_("Not supported");

        return 0;
    }

    @Override
    public StdPeriod getSession(int idx) {
        return mSessions.get(idx);
    }

    @Override
    public int getSessionCount() {
        return mSessions.size();
    }

    @Override
    public TimeInstant getStartTime() {
        return TimeInstant.fromMs(getStartTimeMs());
    }

    @Override
    public long getStartTimeMs() {
        // The rounded start time that was stored in the DAO at construction.
        return mWorkoutDao.getStartTimeMs();
    }

    @NonNull
    public StdSessionWorkoutState getState() {
        return mStdSessionWorkoutState;
    }

    @Nullable
    public StdMapPath getStdMapPath() {
        return mStdValueHistoryHelper.getStdMapPath();
    }

    @Override
    @NonNull
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    /**
     * @return StdSessionWorkoutTimeProvider.getTimeMs if exists otherwise TimeInstant.nowMs()
     */
    @Override
    public final long getTimeMs() {
        // Both live* timing and the Known value timestamps come from here, so a provider can drive
        // a workout on a clock other than the wall clock.
        return mStdSessionWorkoutTimeProvider != null
                ? mStdSessionWorkoutTimeProvider.getTimeMs()
                : TimeInstant.nowMs();
    }

    @Override
    public long getTotalDurationMs() {
        // Ends at the end of the last interval of the last session.
        return getEndTimeMs() - getStartTimeMs();
    }

    @Nullable
    @Override
    public Double getValue(@NonNull CruxDataType keyDataType) {
        return getValue(keyDataType, CruxAvgType.LAST);
    }

    @Override
    public double getValue(@NonNull CruxDataType keyDataType, double defaultValue) {
        return getValue(keyDataType, CruxAvgType.LAST, defaultValue);
    }

    @Override
    public double getValue(@NonNull CruxDataType keyDataType, @NonNull CruxAvgType avgType, double defaultValue) {
        Double value = getValue(keyDataType, avgType);
        // Falls back to the default only when the lookup yields null.
        return value != null ? value : defaultValue;
    }

    @Override
    @NonNull
    public StdValue getValue(@NonNull CruxDefn StdDefn) {
        CruxDataType cruxDataType = StdDefn.getCruxDataType();
        CruxAvgType cruxAvgType = StdDefn.getCruxAvgType();
        CruxPeriodDefn stdPeriodDefn = StdDefn.getStdPeriodDefn();

        // Accepts only definitions with an average type and a WORKOUT period. Anything else trips
        // an assertion and returns a Nonsense value instead of throwing.
        if ((cruxAvgType == null) || (stdPeriodDefn == null) || stdPeriodDefn.getStdPeriodType() != CruxPeriodType.WORKOUT) {
            Log.assert_(StdDefn);
            return StdValue.Nonsense(StdDefn);
        }

        switch (cruxDataType) {
            case DURATION_TOTAL:
            case DURATION_ACTIVE:
            case DURATION_PAUSED:
            case TIME:
            case SESSION_INDEX:
            case LAP_INDEX:
            case LENGTH_INDEX:
                // These types are computed by this class. The value is stamped with the current
                // time, or NotSourced when the lookup returns null, which only TIME with neither a
                // first nor a last average type produces.
                Double value = getValue(cruxDataType, cruxAvgType);
                return (value != null) ? StdValue.Known(StdDefn, getTimeMs(), value) : StdValue.NotSourced(StdDefn);
            default:
                return mWorkoutAvgMinMaxSet.getValue(StdDefn);
        }
    }

    @Override
    public Double getValue(@NonNull CruxDataType keyDataType, @NonNull CruxAvgType avgType) {
        switch (keyDataType) {
            case DURATION_TOTAL:
                return (double) getTotalDurationMs();
            case DURATION_ACTIVE:
                return (double) getActiveDurationMs();
            case DURATION_PAUSED:
                return (double) getPausedDurationMs();
            case TIME:
                // FIT-style first and last map to the workout start and end; any other average of
                // time gives null.
                if (avgType.isFirst()) {
                    return (double) getStartTimeMs();
                } else if (avgType.isLast()) {
                    return (double) getEndTimeMs();
                } else {
                    return null;
                }
            case SESSION_INDEX:
                // Returns the number of sessions, not a zero-based index, so two sessions give
                // 2.0.
                return (double) mSessions.size();
            case LAP_INDEX:
                // Total laps over all sessions.
                return (double) getWorkoutLapCount();
            case LENGTH_INDEX:
                return 0d;
            default:
                return mWorkoutAvgMinMaxSet.getValue(keyDataType, avgType);
        }
    }

    public StdValueHistory getValueHistory(@NonNull StdValueHistoryDefn StdValueHistoryDefn) {
        return mStdValueHistoryHelper.getValueHistory(StdValueHistoryDefn);
    }

    @NonNull
    public StdDataAvgMinMaxSet getWorkoutAvgMinMaxSet() {
        return mWorkoutAvgMinMaxSet;
    }

    @Override
    public int getWorkoutLapCount() {
        int lapCount = 0;

        for (StdSessionSession session : mSessions) {
            lapCount += session.getLapCount();
        }

        return lapCount;
    }

    public boolean isActive() {
        // Reflects the last session, so pause state lives in the session structure rather than in
        // mStdSessionWorkoutState.
        return getLastSession().isActive();
    }

    @Override
    public boolean isCommitEnabled() {
        return mIsCommitEnabled;
    }

    public void setCommitEnabled(boolean isCommitEnabled) {
        // Turning commits off makes later commitLastAsync calls silently skip, while commitSync
        // and commitAllSync log errors.
        Log.v(TAG, "setCommitEnabled", isCommitEnabled);
        mIsCommitEnabled = isCommitEnabled;
    }

    @Override
    public boolean isIncludeZerosInAvgCadence() {
        return mParent.isIncludeZerosInAvgCadence();
    }

    @Override
    public boolean isIncludeZerosInAvgPower() {
        return mParent.isIncludeZerosInAvgPower();
    }

    @SuppressWarnings("ConstantConditions")
    @StdManager.BgThread
    @StdManager.MainThread
    public void liveEndWorkout(Context context, boolean isFullEnd) {
        long timeMs = getTimeMs();
        Log.i(TAG, "liveEndWorkout", timeMs, "full=" + isFullEnd);

        // Rounds up rather than down so the end covers the last partial second, for example
        // 12,345,001 ms becomes 12,346,000 ms.
        timeMs = NumberUtils.roundUpTo(timeMs, 1000);

        StdSessionSession lastSession = getLastSession();
        lastSession.endSession(timeMs);

        long activeTimeMs = timeMs;
        StdSessionInterval lastInterval = getLastInterval();

        // If the workout ends while paused, that trailing pause interval is removed and its length
        // subtracted from the active end passed to the FIT stop. For example, an end at 1,000,000
        // ms with 60,000 ms paused gives 940,000 ms.
        if (!lastInterval.isActive()) {
            long pausedTimeMs = lastInterval.getPausedDurationMs();
            Log.v(TAG, "liveEndWorkout remove last pauysed period", pausedTimeMs);

            getLastLap().removeLastInterval();
            activeTimeMs -= pausedTimeMs;
        }

        if (mWorkoutTransferProviderType == 3) {
            Log.v(TAG, "liveEndWorkout setting LOCAL workout COMPLETE");
            StdWorkoutTransferStateManager.get().setTransferState(getStdWorkoutId(), StdWorkoutTransferStateManager.StdWorkoutTransferState.COMPLETE, 3);
        }

        // Queued after the session has ended and the paused interval was removed, so the commit
        // sees the final structure.
        commitLastAsync("end");

        if (mStdFitBuilder != null) {
            // The FIT stop messages are written only for a full end, but the file is closed either
            // way.
            if (isFullEnd) {
                StdSessionLap lastLap = getLastLap();
                mStdFitBuilder.stopWorkout(timeMs, activeTimeMs, this, lastSession, lastLap);
            }
            mStdFitBuilder.close(context);
        }

        if (mStdFitDeltaBuilderLive != null)
            mStdFitDeltaBuilderLive.stop();

        mStdSessionNormalizedPowerHelper.close();
        mStdSessionWorkoutState = StdSessionWorkoutState.COMPLETE;

        // Cleared so that nothing arriving after the end reaches the custom sets.
        mCustomAvgMinMaxSets.clear();

        StdAnalyticsManager.trackEvent(mPollerAccuracyEvent);
    }

    /**
     * Starts a new lap now.
     */
    @StdManager.BgThread
    @StdManager.MainThread
    public void liveLap() {
        // Lap boundaries use the whole-second clock, rounded down like the start.
        long timeMs = NumberUtils.roundDownTo(getTimeMs(), 1000);

        Log.i(TAG, "liveLap", timeMs);

        StdSessionSession session = getLastSession();
        // The session creates the lap, and the new lap is then passed to the FIT builder after the
        // commit is queued.
        StdSessionLap newLap = session.liveLap(timeMs);

        commitLastAsync("lap");

        if (mStdFitBuilder != null)
            mStdFitBuilder.newLap(timeMs, newLap);
    }

    /**
     * Pause the workout now.
     */
    @StdManager.BgThread
    @StdManager.MainThread
    public void livePause(boolean userInitiated) {
        long timeMs = NumberUtils.roundDownTo(getTimeMs(), 1000);

        Log.i(TAG, "livePause", timeMs);

        StdSessionSession session = getLastSession();
        // The pause is applied to the last session, and the state records whether the user or
        // auto-pause caused it.
        session.livePause(timeMs);

        commitLastAsync("pause");

        if (mStdFitBuilder != null)
            mStdFitBuilder.pauseWorkout(timeMs, userInitiated);

        mStdSessionWorkoutState = userInitiated ? StdSessionWorkoutState.PAUSED_USER : StdSessionWorkoutState.PAUSED_AUTO;
    }

    /**
     * Resume the workout.
     */
    @StdManager.BgThread
    @StdManager.MainThread
    public void liveResume(boolean userInitiated) {
        long timeMs = NumberUtils.roundDownTo(getTimeMs(), 1000);

        Log.i(TAG, "liveResume", timeMs);

        StdSessionLap lap = getLastLap();
        // Resume acts on the last lap rather than the session, opening a new active period there.
        lap.liveResume(timeMs);

        commitLastAsync("resume");

        if (mStdFitBuilder != null)
            mStdFitBuilder.resumeWorkout(timeMs, userInitiated);

        mStdSessionWorkoutState = StdSessionWorkoutState.ACTIVE;
    }

    @StdManager.BgThread
    @StdManager.MainThread
    public void liveSession(int cruxWorkoutType) {
        Log.v(TAG, "liveSession", CruxWorkoutType.toString(cruxWorkoutType));

        // The new session is created first, so the session count is above one when the workout
        // type is set.
        liveSession();

        // 62 is the multisport workout type
        setCruxWorkoutTypeForWorkout(62);
        setCruxWorkoutTypeForSession(cruxWorkoutType);
    }

    /**
     * Ends the current session and starts a new one now.
     */
    @StdManager.BgThread
    @StdManager.MainThread
    public void liveSession() {
        long timeMs = NumberUtils.roundDownTo(getTimeMs(), 1000);

        Log.i(TAG, "liveSession", timeMs);

        StdSessionSession lastSession = getLastSession();

        // The last lap is captured before the session ends because the FIT session message needs
        // the ended session's final lap.
        StdSessionLap lastLap = lastSession.getLastLap();
        lastSession.endSession(timeMs);
        // The ended session is committed on its own here. commitLastAsync below only reaches the
        // new last session.
        lastSession.commitLastAsync();

        CruxAutoLapCfg cruxAutoLapCfg = mParent.getCruxAutoLapCfg();
        int idx = mSessions.size();
        // The new session links to the previous one, takes the current list size as its index and
        // uses the parent's current auto-lap config.
        StdSessionSession newSession = new StdSessionSession(this /* parent */, mStdWorkoutId, timeMs, lastSession, idx, cruxAutoLapCfg);
        mSessions.add(newSession);

        commitLastAsync("session");

        if (mStdFitBuilder != null) {
            mStdFitBuilder.newSession(timeMs, lastSession, lastLap);
        }
    }

    @Override
    public boolean loop(StdSample.Looper looper) {
        // A workout cannot loop its samples; this asserts and returns false.
        Log.assert_("Not supported");

        return false;
    }

    @StdManager.BgThread
    @StdManager.MainThread
    public void onPoll(long timeMs) {
        if (mStdFitBuilder != null)
            mStdFitBuilder.flush(timeMs);

        mStdValueHistoryHelper.onPoll(timeMs);

        mStdSessionProcessorNikeFuel.onPoll(timeMs);

        mPollerAccuracyEvent.onPoll();
    }

    public void removeCustomAvgMinMaxSet(StdDataAvgMinMaxSet customAvgMinMaxSet) {
        // Removing an unregistered set only changes the logged count.
        mCustomAvgMinMaxSets.remove(customAvgMinMaxSet);
        Log.v(TAG, "removeCustomAvgMinMaxSet", mCustomAvgMinMaxSets.size(), "remaining");
    }

    @StdManager.BgThread
    @StdManager.MainThread
    public void setCruxWorkoutTypeForSession(int newCruxWorkoutType) {
        Log.v(TAG, "setCruxWorkoutTypeForSession", CruxWorkoutType.toString(newCruxWorkoutType));

        // Uses the unrounded current time.
        long timeMs = getTimeMs();

        // Written only to the last session, not to the workout set, so getCruxWorkoutType keeps
        // returning the workout-level type.
        getLastSession().addInstant(CruxDataType.WORKOUT_TYPE, timeMs, newCruxWorkoutType);

        mStdSessionProcessorNikeFuel.setStdWorkoutType(newCruxWorkoutType);

        if (mStdFitBuilder != null)
            mStdFitBuilder.writeSportMesg(timeMs, newCruxWorkoutType);
    }

    /**
     * Sets the workout type of the whole workout; with more than one session it is forced to multisport (62).
     */
    @StdManager.BgThread
    @StdManager.MainThread
    public void setCruxWorkoutTypeForWorkout(int newCruxWorkoutType) {
        Log.v(TAG, "setCruxWorkoutTypeForWorkout", CruxWorkoutType.toString(newCruxWorkoutType));

        long timeMs = getTimeMs();

        // With a single session, any requested type is kept unchanged.
        if (newCruxWorkoutType != 62) {
            if (mSessions.size() > 1) {
                Log.w(TAG, "setCruxWorkoutTypeForWorkout replacing", CruxWorkoutType.toString(newCruxWorkoutType), "with MULTISPORT");
                newCruxWorkoutType = 62;
            }
        }

        // Stored as the latest WORKOUT_TYPE in the workout set. getCruxWorkoutType and, for
        // unnamed workouts, getName return it from then on.
        mWorkoutAvgMinMaxSet.addInstant(CruxDataType.WORKOUT_TYPE, timeMs, newCruxWorkoutType);

        if (mStdFitBuilder != null) {
            String token = mStdWorkoutId.getAppToken();
            int workoutNum = mStdWorkoutId.getWorkoutNum();
            // The FIT id message carries the token, workout number and the possibly forced type.
            mStdFitBuilder.writeWahooIdMesg(timeMs, token, workoutNum, newCruxWorkoutType);
        }
    }

    /**
     * Returns this so it can be chained. Passing null reverts getTimeMs to the wall clock.
     */
    public StdSessionWorkout setTimeNowProvider(StdSessionWorkoutTimeProvider workoutTimeNow) {
        mStdSessionWorkoutTimeProvider = workoutTimeNow;
        return this;
    }

    public void setWorkoutName(@Nullable String workoutName) {
        // Null makes getName fall back to the workout-type name.
        mWorkoutName = workoutName;
    }

    @Override
    public String toString() {
        return "StdSessionWorkout [" + mStdWorkoutId + " " + mStdSessionWorkoutState + "]";
    }

    void addMesg(long timeMs, ICruxFitMesg mesg) {
        // Ignored when no FIT builder is recording.
        if (mStdFitBuilder != null)
            mStdFitBuilder.add(timeMs, mesg);
    }

    @StdManager.MainThread
    void commitLastAsync(String text) {
        // While disabled, only a verbose line is logged and nothing is queued.
        if (!isCommitEnabled()) {
            Log.v(TAG, "commitLastAsync disabled");
            return;
        }

        Log.i(TAG, "commitLastAsync", text);

        // The workout row is committed on the database manager's background thread. The last
        // session then queues its own commit; earlier sessions are not recommitted here.
        StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>(TAG + "-commitLastAsync") {
            @Override
            protected Void onBackground() {
                StdSessionWorkout.this.commitSync();
                return null;
            }
        });

        getLastSession().commitLastAsync();
    }

    /**
     * Commit any changes to the database.
     */
    @StdManager.BgThread
    void commitSync() {
        if (!isCommitEnabled()) {
            Log.e(TAG, "commitSync unexpected disabled");
            return;
        }

        // The DAO is refilled from this workout's current values before each commit, so the stored
        // row matches the latest totals.
        mWorkoutDao.populateFromStdPeriod(this);

        mWorkoutDao.commit(TAG);
    }

    Array<StdSessionLap> getLaps() {
        // Each session appends its laps into the shared array in session order.
        Array<StdSessionLap> laps = new Array<>();

        for (StdSessionSession session : mSessions) {
            session.getLaps(laps);
        }

        return laps;
    }

    StdSessionInterval getLastInterval() {
        return getLastSession().getLastInterval();
    }

    Array<StdSessionSession> getSessions() {
        return new Array<>(mSessions);
    }

    private long getEndTimeMs() {
        // The end of the whole workout is the end of the last interval.
        return getLastInterval().getEndTimeMs();
    }

    void setEndTimeMs(long timeMs) {
        // Moves the end by changing the last interval; earlier intervals are left untouched.
        getLastInterval().setEndTimeMs(timeMs);
    }

    @Override
    public StdPeriod getWorkout() {
        return this;
    }

    //**********************************************************************************************
    // UNSUPPORTED StdPeriod
    //**********************************************************************************************

    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        // A workout exposes no auto-lap config of its own; sessions take it from the parent when
        // they are created.
        return null;
    }

    @Override
    public int getLapIndex() {
        // A workout has no position among laps, lengths or sessions, so these index getters return
        // -1.
        return -1;
    }

    @Override
    public int getLengthIndex() {
        return -1;
    }

    @Override
    public int getSessionIndex() {
        return -1;
    }
}
