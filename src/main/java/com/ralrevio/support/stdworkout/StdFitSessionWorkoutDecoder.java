/*
 * Rebuilds a StdSessionWorkout from a FIT file by reacting to each message callback that the
 * StdFitMesgDecoder base class raises while decoding. The first timer-start event creates the
 * workout, and later timer events pause or resume it. Record messages become samples whose values
 * are added to the workout as instants and deltas. Lap and session messages only mark boundaries,
 * which are applied when the next record or sport message arrives. One forward-only FIT timestamp,
 * mTimeMs, is shared by every handler and read by the workout's time provider, and decode()
 * optionally ends and commits the workout before reporting it through onDecodeComplete.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.GearSelection;
import com.ralrevio.crux.derived_data.processors.CruxDerivedDataProcessorAscent;
import com.ralrevio.crux.fit.ICruxFitActivityMesg;
import com.ralrevio.crux.fit.ICruxFitDeviceInfoMesg;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;
import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.database.StdDeviceIdManager;

import java.io.File;

/**
 * The StdFitSessionWorkoutDecoder decodes DataMesgs like:
 * [S][W][R][R][E] LAP [R][R][E] LAP [R][R][E] SESSION [R][R][E] LAP [R][R][E] SESSION
 */
public class StdFitSessionWorkoutDecoder extends StdFitMesgDecoder {

    private static final String TAG = "StdFitSessionWorkoutDecoder";

    /**
     * Optional parent handed unchanged to the StdSessionWorkout when the first timer-start event
     * creates it.
     */
    private final StdSessionWorkout.Parent mStdSessionWorkoutParent;

    private final CloudId mCloudId;

    private final File mFitFolder;

    private final boolean mStopWorkoutAfterDecode;

    private final boolean mCommitAllAfterDecode;

    /**
     * Keeps state across samples, so it must be fed record samples in timestamp order for its
     * ascent deltas to make sense.
     */
    private final CruxDerivedDataProcessorAscent mCruxDerivedDataProcessorAscent = new CruxDerivedDataProcessorAscent();

    /**
     * Stays null until the first timer-start event; most handlers log an error and return while it
     * is null, so messages before that event are dropped.
     */
    private StdSessionWorkout mWorkout;

    /**
     * Filled from the activity message and used only to log a warning when it differs from the
     * workout's own total in decode().
     */
    private long mTotalDurationMs;

    /**
     * getBestWorkoutTypeForWorkout treats 47 as "no type from this source", so these two keep that
     * value until a sport or wahoo id message sets them.
     */
    private int mWorkoutTypeFromSportsMesg = 47;
    private int mWorkoutTypeFromWahooIdMesg = 47;

    /**
     * Incremented once per record message handled while a workout exists, giving each sample a
     * zero-based index for onStdSample.
     */
    private int mSampleCount = 0;

    /**
     * Trimmed name from the workout message, given to the workout when it is created or set on it
     * if it already exists.
     */
    private String mWorkoutName = null;

    /**
     * 0xFF marks "no assist level seen"; while it holds that value, samples get no
     * LEV_TRAVEL_ASSIST_LEVEL field.
     */
    private int mLevTravelAssistLevel = 0xFF;

    /**
     * Latest gear state per gear set, copied into every following record sample until a newer gear
     * event replaces it.
     */
    private GearSelection.GearStatus mGearStatusFront;
    private GearSelection.GearStatus mGearStatusRear;

    /**
     * Running totals over active samples, written into every sample as ASCENT and DESCENT.
     */
    private double mAscentM = 0.0;
    private double mDescentM = 0.0;

    /** Overall fit timestamp, used for state information */
    private long mTimeMs = -1;
    /**
     * Names the handler that last moved mTimeMs forward; it appears only in the backwards-time
     * warning.
     */
    private String mTimeMsReason;

    /** See {@link #checkPendingSessionLap()} */
    private boolean mSessionPending = false;
    private boolean mLapPending = false;

    /**
     * Every session message seen so far, used to rebuild the workout-wide overrides each time a
     * new session arrives.
     */
    private final Array<ICruxFitSessionMesg> mSessionMesgs = new Array<>();

    /**
     * Previous record sample, needed to compute each rate's delta over the gap between samples.
     */
    private StdSampleGen mLastStdSample;

    /**
     * Counts messages whose timestamp was earlier than mTimeMs and therefore left it unchanged.
     */
    private int mOutOfOrderFitMesgs;

    /**
     * @param stdSessionWorkoutParent optional parent, passed to the StdSessionWorkout
     */
    public StdFitSessionWorkoutDecoder(StdSessionWorkout.Parent stdSessionWorkoutParent,
                                       CloudId cloudId,
                                       File file,
                                       int cruxAthleteId,
                                       File fitFolder,
                                       boolean stopWorkoutAfterDecode,
                                       boolean commitAllAfterDecode) {
        super(file, false);

        mStdSessionWorkoutParent = stdSessionWorkoutParent;
        mCloudId = cloudId;
        mFitFolder = fitFolder;

        mCommitAllAfterDecode = commitAllAfterDecode;
        mStopWorkoutAfterDecode = stopWorkoutAfterDecode;
    }

    @Override
    synchronized public boolean decode() {
        // The base decode runs every message callback below; if it fails, listeners still get
        // onDecodeComplete with null.
        if (!super.decode()) {
            onDecodeComplete(null);
            return false;
        }

        if (mWorkout == null) {
            Log.e(TAG, "decode no workout");
            onDecodeComplete(null);
            return false;
        }

        // A mismatch is only logged; the workout's own total is kept.
        if (mWorkout.getTotalDurationMs() != mTotalDurationMs) {
            Log.w(TAG, "decode TotalDuration mismatch", mWorkout.getTotalDurationMs(), mTotalDurationMs);
        }

        // The workout is ended here rather than in onEventMesgTimerStopAll, so a caller can decode
        // a partial file and leave the workout live.
        if (mStopWorkoutAfterDecode) {
            mWorkout.liveEndWorkout(null, true);
        }

        if (mCommitAllAfterDecode) {
            mWorkout.setCommitEnabled(true);
            mWorkout.commitAllSync();
        }

        onDecodeComplete(mWorkout);
        return true;
    }

    /**
     * Called exactly once per decode() call, with null on any failure.
     */
    protected void onDecodeComplete(StdSessionWorkout workout) {
        // Clients can override rather than poll decode return value
    }

    synchronized public int getOutOfOrderFitMesgs() {
        return mOutOfOrderFitMesgs;
    }

    @Override
    synchronized protected void onActivityMesg(ICruxFitActivityMesg mesg) {
        // A missing total timer time leaves the previous value, zero by default, in place.
        Float sec = mesg.getTotalTimerTime();
        if (sec == null) return;

        // Example: 3600.5 s becomes 3600500 ms; the cast truncates any fraction of a millisecond.
        mTotalDurationMs = (long) (sec * 1000);
        Log.v(TAG, "onActivityMesg totalDurationMs", mTotalDurationMs);
    }

    @Override
    synchronized protected void onDeviceInfoMesg(ICruxFitDeviceInfoMesg mesg) {
        Log.v(TAG, "onDeviceInfoMesg");

        Short deviceIndex = mesg.getDeviceIndex();
        // Device index 0 and messages without an index are not forwarded; every other index is
        // passed to the workout at the current timestamp.
        if ((deviceIndex != null) && (deviceIndex != 0)) {
            // Forward device info for a sensor to StdSession
            forwardFitMesg(mesg);
        }
    }

    @Override
    protected synchronized void onEventMesgGearChange(int gearSet, ICruxFitEventMesg mesg) {
        // Gear set 0 updates the front status and 1 the rear; any other value is ignored.
        switch (gearSet) {
            default:
                break;

            case 0: {
                Short gearNumber = mesg.getFrontGearNum();
                if (gearNumber != null) {
                    // Example: front gear number 3 gives cog index 2 and count 3; if an earlier
                    // event had left a count of 11, the count stays 11, so the count is the
                    // highest gear number seen.
                    int index = gearNumber - 1;
                    int count = gearNumber;
                    if (mGearStatusFront != null) {
                        // Store the highest number of cogs seen
                        count = Math.max(count, mGearStatusFront.getCogCount());
                    }
                    mGearStatusFront = new GearSelection.GearStatus(gearSet, index, count);
                } else {
                    Log.e(TAG, "onEventMesgGearChange missing gearNumber", gearSet);
                }
                break;
            }

            case 1: {
                Short gearNumber = mesg.getRearGearNum();
                if (gearNumber != null) {
                    int index = gearNumber - 1;
                    int count = gearNumber;
                    if (mGearStatusRear != null) {
                        // Store the highest number of cogs seen
                        count = Math.max(count, mGearStatusRear.getCogCount());
                    }
                    mGearStatusRear = new GearSelection.GearStatus(gearSet, index, count);
                } else {
                    Log.e(TAG, "onEventMesgGearChange missing gearNumber", gearSet);
                }
                break;
            }
        }
    }

    @Override
    protected synchronized void onEventLevTravelAssistLevelChange(int levTravelAssistLevel, ICruxFitEventMesg mesg) {
        // Stored only; it reaches the workout through the next record samples.
        mLevTravelAssistLevel = levTravelAssistLevel;
    }

    @Override
    synchronized protected void onEventMesgTimerStart(ICruxFitEventMesg mesg) {
        Log.d(TAG, "onEventMesgTimerStart");

        // The time is updated first so a new workout starts at this event's timestamp.
        setTimeMs(mesg.getTimeMs(), "onEventMesgTimerStart");

        if (mWorkout == null) {
            Log.d(TAG, "onEventMesgTimerStart start workout");

            // The workout's clock reads mTimeMs under the decoder's lock, so it follows FIT
            // timestamps rather than wall-clock time.
            StdSessionWorkoutTimeProvider timeProvider = new StdSessionWorkoutTimeProvider() {
                @Override
                public long getTimeMs() {
                    synchronized (StdFitSessionWorkoutDecoder.this) {
                        return mTimeMs;
                    }
                }
            };

            // At creation no sessions exist, so the type comes from a wahoo id or sport message
            // seen earlier, or is 0.
            int workoutType = getBestWorkoutTypeForWorkout();
            String appToken = StdDeviceIdManager.get().getAppToken();
            int cruxWahooProductTypeApp = StdDeviceIdManager.get().getCruxWahooProductTypeApp();

            mWorkout = new StdSessionWorkout(mStdSessionWorkoutParent,
                    mCloudId,
                    appToken,
                    null,
                    mTimeMs,
                    workoutType,
                    mWorkoutName,
                    mFitFolder,
                    null,
                    timeProvider,
                    false,
                    3,
                    cruxWahooProductTypeApp);
            onWorkoutStart(mTimeMs);
        } else {
            Log.d(TAG, "onEventMesgTimerStart resume workout");
            int timerTriggerCode = mesg.getTimerTriggerCode();
            // Trigger code 1 counts as a manual resume; any other code counts as automatic.
            boolean auto = (timerTriggerCode != 1);
            mWorkout.liveResume(auto);
            onWorkoutResume(mTimeMs, auto);
        }
    }

    @Override
    synchronized protected void onEventMesgTimerStop(ICruxFitEventMesg mesg) {
        Log.d(TAG, "onEventMesgTimerStop is a pause");

        setTimeMs(mesg.getTimeMs(), "onEventMesgTimerStop");

        if (mWorkout == null) {
            Log.e(TAG, "onEventMesgTimerStop no workout");
            return;
        }

        int timerTriggerCode = mesg.getTimerTriggerCode();
        // Same rule as resume: only trigger code 1 is manual.
        boolean auto = (timerTriggerCode != 1);

        mWorkout.livePause(auto);
        onWorkoutPause(mTimeMs, auto);
    }

    @Override
    synchronized protected void onEventMesgTimerStopAll(ICruxFitEventMesg mesg) {
        Log.d(TAG, "onEventMesgTimerStopAll is a stop");

        setTimeMs(mesg.getTimeMs(), "onEventMesgTimerStopAll");

        if (mWorkout == null) {
            Log.e(TAG, "onEventMesgTimerStopAll no workout");
            return;
        }

        // Only the hook is told; the workout itself is ended in decode() when
        // mStopWorkoutAfterDecode is set.
        onWorkoutStop(mTimeMs);
    }

    @Override
    synchronized protected void onLapMesg(ICruxFitLapMesg mesg) {
        Log.d(TAG, "onLapMesg");

        setTimeMs(mesg.getTimeMs(), "onLapMesg");

        if (mWorkout == null) {
            Log.e(TAG, "onLapMesg no workout");
            return;
        }

        // The lap message describes the lap that is ending, so its values override the current
        // last lap; the split itself waits for checkPendingSessionLap.
        StdSessionLap lap = mWorkout.getLastLap();
        StdFitUtils.putOverridesFromPeriodMesg(lap.getLapAvgMinMaxSet(), mesg);
        mLapPending = true;

        onWorkoutLap(mTimeMs, lap);
    }

    protected void onWorkoutStart(long timeMs) {
        // Clients can override rather than poll decode return value
    }

    protected void onWorkoutPause(long timeMs, boolean auto) {
        // Clients can override rather than poll decode return value
    }

    protected void onWorkoutResume(long timeMs, boolean auto) {
        // Clients can override rather than poll decode return value
    }

    protected void onWorkoutStop(long timeMs) {
        // Clients can override rather than poll decode return value
    }

    synchronized protected void onWorkoutLap(long timeMs, StdPeriod lap) {
        // Clients can override rather than poll decode return value
    }

    @Override
    synchronized protected void onRecordMesg(ICruxFitRecordMesg mesg, boolean active) {
        // Inactive records do not move mTimeMs and are stamped with the last accepted time.
        if (active) {
            setTimeMs(mesg.getTimeMs(), "onRecordMesg");
        }

        if (mWorkout == null) {
            Log.e(TAG, "onRecordMesg no workout");
            return;
        }

        // A mismatch is logged, but the sample is still added with the record's own active flag.
        if (mWorkout.isActive() != active) {
            Log.w(TAG, "onRecordMesg active mismatch sample=", active);
        }

        // Pending lap or session boundaries are applied before this sample is added, so the sample
        // lands in the new period.
        checkPendingSessionLap();

        final int sampleIndex = mSampleCount++;

        // Every sample and value is added under lap number 0.
        final int lapNum = 0;
        final StdSampleGen sample = StdFitUtils.createStdSample(mesg, mTimeMs, lapNum, lapNum, active);
        if (mGearStatusFront != null) {
            sample.put(CruxDataType.GEAR_INDEX_FRONT, mGearStatusFront.getCogIndex());
            sample.put(CruxDataType.GEAR_COUNT_FRONT, mGearStatusFront.getCogCount());
        }
        if (mGearStatusRear != null) {
            sample.put(CruxDataType.GEAR_INDEX_REAR, mGearStatusRear.getCogIndex());
            sample.put(CruxDataType.GEAR_COUNT_REAR, mGearStatusRear.getCogCount());
        }
        if (mLevTravelAssistLevel != 0xFF) {
            sample.put(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL, mLevTravelAssistLevel);
        }

        // Adds running ASCENT and DESCENT, and VERT_SPEED when it can be derived, before the
        // values are copied into the workout.
        accumulateElevationData(sample);

        // Zero fill calorie rate when only the calorie accum is present
        if ((sample.getValue(CruxDataType.CALORIES) != null) && (sample.getValue(CruxDataType.CALORIE_RATE) == null)) {
            sample.put(CruxDataType.CALORIE_RATE, 0.0);
        }

        for (CruxDataType cruxDataType : sample.getCruxDataTypes()) {

            Double rateValue = sample.getValue(cruxDataType);
            if (rateValue == null) {
                Log.e(TAG, "onRecordMesg no value", cruxDataType);
                continue;
            }

            // A rate is stored as an instant and also produces a delta for its accumulator type,
            // provided a previous sample exists.
            if (cruxDataType.isRate()) {
                mWorkout.addInstant(lapNum, cruxDataType, mTimeMs, rateValue);

                CruxDataType accumType = cruxDataType.getAccumType();
                if (accumType == null) {
                    Log.e(TAG, "onRecordMesg missing accumType for", cruxDataType);
                    continue;
                }

                if (mLastStdSample == null) {
                    continue;
                }

                long periodTimeMs = mTimeMs - mLastStdSample.getTimeMs();

                // Only gaps from 0 to 10000 ms inclusive produce a delta; a backwards or longer
                // gap adds only the instant.
                if ((periodTimeMs < 0) || (periodTimeMs > 10000)) {
                    // Unexpected gap between samples, skip the accumulation
                    Log.w(TAG, "onRecordMesg invalid deltaMs, skip accum", periodTimeMs);
                    continue;
                }

                double accumValue;
                Double sampleAccumValue = sample.getValue(accumType);

                // Example: a distance accumulator of 150 now and 140 in the last sample gives a
                // delta of 10.
                if (sampleAccumValue != null) {
                    // An accum value was found - subtract to get the deltaValue
                    Double lastSampleAccumValue = mLastStdSample.getValue(accumType);
                    if (lastSampleAccumValue == null) {
                        continue;
                    }
                    accumValue = sampleAccumValue - lastSampleAccumValue;
                } else {
                    // No accum value - estimate the delta value from the rates
                    Double lastSampleValue = mLastStdSample.getValue(cruxDataType);
                    // Without a previous rate, nothing can be estimated and no delta is added.
                    if (lastSampleValue == null) {
                        continue;
                    }
                    double eventsPerSecond = rateValue;
                    double lastSampleEventsPerSecond = lastSampleValue;
                    // The delta is estimated from the current and previous rates over the gap by
                    // Rate.getEventsOverPeriod.
                    accumValue = Rate.getEventsOverPeriod(eventsPerSecond, lastSampleEventsPerSecond, periodTimeMs);
                }

                // The same gap is passed for both period arguments, and the delta is stamped at
                // the current time.
                mWorkout.addDelta(lapNum, accumType, mTimeMs, periodTimeMs, periodTimeMs, accumValue);

            } else if (cruxDataType.isAccum()) {
                // Accum values are not added directly

            } else {
                mWorkout.addInstant(lapNum, cruxDataType, mTimeMs, rateValue);
            }
        }

        // The hook sees the sample with all derived fields already added.
        onStdSample(sampleIndex, sample);

        // Saved even when some deltas were skipped, so the next record always compares against
        // this one.
        mLastStdSample = sample;

        // Polling after all values are added lets the workout act at the new timestamp.
        mWorkout.onPoll(mTimeMs);
    }

    protected void onStdSample(int sampleIndex, StdSample stdSample) {
        // Clients can override rather than poll decode return value
    }

    @Override
    synchronized protected void onSegmentLapMesg(ICruxFitSegmentLapMesg mesg) {
        forwardFitMesg(mesg);
    }

    @Override
    synchronized protected void onSessionMesg(ICruxFitSessionMesg mesg) {
        Log.v(TAG, "onSessionMesg");

        setTimeMs(mesg.getTimeMs(), "onSessionMesg");

        // Kept even if no workout exists yet, so later workout-wide overrides include it.
        mSessionMesgs.add(mesg);

        // The workout type from the developer field or the sport codes is only logged here; types
        // are applied from sport and wahoo id messages.
        Integer cruxWorkoutTypeFromDevField = StdFitDevFields.StdFitDevFieldsSessionMesg.WorkoutTypeData.getWorkoutType(mesg);
        if (cruxWorkoutTypeFromDevField != null) {
            Log.d(TAG, "onSessionMesg (from dev field)", CruxWorkoutType.toString(cruxWorkoutTypeFromDevField));
        } else {
            int sportFromFitSport = mesg.getSportCode();
            int subSportFromFitSport = mesg.getSubSportCode();
            int cruxWorkoutTypeFromSports = CruxWorkoutType.fromFitSport(sportFromFitSport, subSportFromFitSport);
            Log.d(TAG, "onSessionMesg (from sports)", CruxWorkoutType.toString(cruxWorkoutTypeFromSports));
        }

        Log.d(TAG, "onSessionMesg ignoring ftp", mesg.getThresholdPower());

        if (mWorkout != null) {
            // The session's values override the last session, and the workout-wide values are
            // rebuilt from all session messages; the new session itself starts later in
            // checkPendingSessionLap.
            StdFitUtils.putOverridesFromSessionMesg(mWorkout.getLastSession().getSessionAvgMinMaxSet(), mesg);
            StdFitUtils.putOverridesFromSessionMesgs(mWorkout.getWorkoutAvgMinMaxSet(), mSessionMesgs);
            mSessionPending = true;
        } else {
            Log.e(TAG, "onSessionMesg mWorkout null");
        }
    }

    @Override
    synchronized protected void onSportMesg(ICruxFitSportMesg mesg) {
        if (mWorkout == null) {
            Log.e(TAG, "onSportMesg no workout");
            // Before the workout exists, the type is only stored so that workout creation can use
            // it.
            mWorkoutTypeFromSportsMesg = CruxWorkoutType.fromFitSport(mesg.getSportCode(), mesg.getSubSportCode());
            return;
        }

        // Any pending lap or session is started first, so the session type set below is applied
        // after that boundary.
        checkPendingSessionLap();

        int sport = mesg.getSportCode();
        int subSport = mesg.getSubSportCode();
        int workoutTypeFromSportsMesg = CruxWorkoutType.fromFitSport(sport, subSport);
        mWorkoutTypeFromSportsMesg = workoutTypeFromSportsMesg;

        // Once two or more sessions exist, the workout type becomes 62 whatever this message says.
        int bestWorkoutType = getBestWorkoutTypeForWorkout();

        Log.v(TAG, "onSportMesg",
                CruxWorkoutType.toString(workoutTypeFromSportsMesg),
                "workout=" + CruxWorkoutType.toString(bestWorkoutType));

        if (mWorkout != null) {
            mWorkout.setCruxWorkoutTypeForWorkout(bestWorkoutType);
            mWorkout.setCruxWorkoutTypeForSession(workoutTypeFromSportsMesg);
        } else {
            Log.w(TAG, "onSportMesg no workout");
        }
    }

    @Override
    synchronized protected void onWahooIdMesg(ICruxFitWahooIdMesg mesg) {
        Integer stdWorkoutType = mesg.getStdWorkoutType();

        if (stdWorkoutType == null) {
            Log.e(TAG, "onWahooIdMesg missing stdWorkoutTypeCode");
            return;
        }

        // This type outranks the sport message type, but not the multi-session type.
        mWorkoutTypeFromWahooIdMesg = stdWorkoutType;

        int bestWorkoutType = getBestWorkoutTypeForWorkout();

        Log.v(TAG, "onWahooIdMesg",
                CruxWorkoutType.toString(stdWorkoutType),
                "workout=" + CruxWorkoutType.toString(bestWorkoutType));

        if (mWorkout != null) {
            mWorkout.setCruxWorkoutTypeForWorkout(bestWorkoutType);
        } else {
            Log.w(TAG, "onWahooIdMesg no workout");
        }
    }

    @Override
    synchronized protected void onWahooSegmentLeaderboardEntryMesg(ICruxFitWahooSegmentLeaderboardEntryMesg mesg) {
        forwardFitMesg(mesg);
    }

    @Override
    synchronized protected void onWorkoutMesg(ICruxFitWorkoutMesg mesg) {
        String wktName = mesg.getWktName();

        // A null or empty name is only logged and leaves any earlier name in place.
        if ((wktName == null) || wktName.isEmpty()) {
            Log.e(TAG, "onWorkoutMesg invalid wkName=", wktName);
        } else {
            Log.v(TAG, "onWorkoutMesg wkName=", wktName);

            mWorkoutName = wktName.trim();
            if (mWorkout != null) {
                mWorkout.setWorkoutName(mWorkoutName);
            }
        }
    }

    //
    // Private Methods
    //

    synchronized private void accumulateElevationData(StdSampleGen sample) {
        // Elevation and speed are both needed to compute ascent; without them only the current
        // totals are written.
        Double elevation = sample.getValue(CruxDataType.ELEVATION);
        Double speed = sample.getValue(CruxDataType.SPEED);

        if ((elevation != null) && (speed != null)) {
            long timeMs = sample.getTimeMs();
            CruxDerivedDataProcessorAscent.CruxDerivedDataProcessorAscentResult result =
                    mCruxDerivedDataProcessorAscent.calculate(timeMs, elevation, speed);
            if (result != null) {
                double deltaAscent = 0;
                double deltaDescent = 0;

                // Inactive samples still pass through the processor, keeping its state current,
                // but add nothing to the totals.
                if (sample.isActive()) {
                    deltaAscent = result.getDeltaAscentM();
                    deltaDescent = result.getDeltaDescentM();
                }

                mAscentM += deltaAscent;
                mDescentM += deltaDescent;

                sample.put(CruxDataType.VERT_SPEED, result.getVertSpeedMps());
            }
        }

        // Written for every sample, so a sample without elevation repeats the last totals.
        sample.put(CruxDataType.ASCENT, mAscentM);
        sample.put(CruxDataType.DESCENT, mDescentM);
    }

    /**
     * Pending session and lap mesgs are applied to the workout when the next record or sport mesg arrives.
     */
    synchronized private void checkPendingSessionLap() {
        if (mWorkout == null) {
            Log.e(TAG, "checkPendingSessionLap no workout");
            return;
        }

        // A pending session takes priority: only liveSession is called even if a lap is also
        // pending, and both flags are cleared either way.
        if (mSessionPending) {
            mWorkout.liveSession();
            if (!mLapPending) {
                Log.w(TAG, "checkPendingSessionLap mSessionPending without a mLapPending");
            }
        } else if (mLapPending) {
            mWorkout.liveLap();
        }

        mSessionPending = false;
        mLapPending = false;
    }

    synchronized private void forwardFitMesg(ICruxFitMesg mesg) {
        // Messages that arrive before the workout exists are logged and dropped.
        if (mWorkout == null) {
            Log.e(TAG, "forwardFitMesg no workout", mesg);
            return;
        }
        mWorkout.addMesg(mTimeMs, mesg);
    }

    synchronized private void setTimeMs(Long timeMs, String reason) {
        if (timeMs == null) {
            Log.e(TAG, "setTimeMs no timeMs");
            return;
        }

        // The first timestamp seen starts the clock, so its delta below is 0 and it is accepted.
        if (mTimeMs == -1) {
            // set intial time
            mTimeMs = timeMs;
        }

        // Example: with mTimeMs at 1000, a message at 900 gives -100, is counted as out of order
        // and leaves mTimeMs at 1000; an equal timestamp is accepted and only updates the reason.
        long deltaTimeMs = timeMs - mTimeMs;
        if (deltaTimeMs < 0) {
            Log.w(TAG, "setTimeMs backwards time " + timeMs + " " + mTimeMs, deltaTimeMs, reason, mTimeMsReason);

            mOutOfOrderFitMesgs++;
        } else {
            mTimeMs = timeMs;
            mTimeMsReason = reason;
        }
    }

    private int getBestWorkoutTypeForWorkout() {
        // Example: two sessions give 62; otherwise a wahoo id type of 5 gives 5; otherwise the
        // sport type; and 0 when neither source has set a type.
        int workoutType = 0;

        if ((mWorkout != null) && (mWorkout.getSessionCount() > 1)) {
            // Multi-session
            workoutType = 62;
        } else if (mWorkoutTypeFromWahooIdMesg != 47) {
            workoutType = mWorkoutTypeFromWahooIdMesg;
        } else if (mWorkoutTypeFromSportsMesg != 47) {
            workoutType = mWorkoutTypeFromSportsMesg;
        }

        return workoutType;
    }
}
