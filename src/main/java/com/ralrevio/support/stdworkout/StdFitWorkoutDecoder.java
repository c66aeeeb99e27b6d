/*
 * Builds workout, session, lap and swim-length periods from a FIT file as the base decoder hands
 * over its messages one at a time. Records open whichever periods are not open yet and are added
 * to all three. Lap and session messages copy the file's summary values onto the open period and
 * close it, and length messages become periods of their own. All handlers share the current time,
 * the latest gear and assist state, and the workout type sources. Once decoding ends, the open
 * periods are closed and everything goes to onDecodeComplete.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.DisplayMeasure;
import com.garmin.fit.HrZoneMesg;
import com.garmin.fit.PowerZoneMesg;
import com.garmin.fit.SpeedZoneMesg;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.GearSelection;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.fit.ICruxFitEventMesg;
import com.ralrevio.crux.fit.ICruxFitHrZoneMesg;
import com.ralrevio.crux.fit.ICruxFitLapMesg;
import com.ralrevio.crux.fit.ICruxFitLengthMesg;
import com.ralrevio.crux.fit.ICruxFitPowerZoneMesg;
import com.ralrevio.crux.fit.ICruxFitRecordMesg;
import com.ralrevio.crux.fit.ICruxFitSessionMesg;
import com.ralrevio.crux.fit.ICruxFitSpeedZoneMesg;
import com.ralrevio.crux.fit.ICruxFitSportMesg;
import com.ralrevio.crux.fit.ICruxFitWahooIdMesg;
import com.ralrevio.crux.fit.ICruxFitWorkoutMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.cruxjni.crux.data_types.CruxPoolLengthType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a workout FIT file into generated periods: the workout, its sessions, laps and swim
 * lengths, each summing the records that fall in it and then taking the summary values the file
 * holds for it (lap and session messages). Every record is also handed to onStdSample, and
 * onDecodeComplete receives the whole result.
 * <p>
 * A FIT workout reads [S][W][E] R R E LAP [LEN] R R LAP SESSION ... ACTIVITY: a period's message
 * follows its records, so a lap or session is closed by its message and the next one is opened by
 * the next record.
 */
public class StdFitWorkoutDecoder extends StdFitMesgDecoder {

    private static final String TAG = "StdFitWorkoutDecoder";

    /**
     * Gaps between records above this are not counted as workout time.
     */
    private static final long MAX_SAMPLE_GAP_MS = 10000;

    /**
     * Pool lengths closer than this to a standard one are taken as that standard.
     */
    private static final float POOL_LENGTH_TOLERANCE_M = 0.1f;

    /**
     * Used to turn the pool length and the tolerance into yards, so 0.1 m becomes about 0.109 yd.
     */
    private static final float METERS_PER_YARD = 0.9144f;

    /**
     * Used as the fallback source of the workout id and in the log when the file held no workout.
     */
    private final File mFile;

    @Nullable
    private String mAppToken;

    /**
     * -1 means not set, and getStdWorkoutId then looks in the file name for it.
     */
    private int mWorkoutNum = -1;

    @Nullable
    private StdWorkoutId mStdWorkoutIdOverride;

    /**
     * The periods being filled, null while none is open. The workout is opened once and never
     * closed; sessions and laps are set back to null when they close.
     */
    private StdPeriodGen mWorkout;
    private StdPeriodGen mSession;
    private StdPeriodGen mLap;

    /**
     * Closed periods in order. A lap's index is mLaps.size() when it opens, so lap indexes run
     * across the whole workout and do not restart per session.
     */
    private final Array<StdPeriod> mSessions = new Array<>();
    private final Array<StdPeriod> mLaps = new Array<>();
    private final Array<StdPeriod> mLengths = new Array<>();
    /**
     * Every session message so far, fed again to the workout's overrides each time a session
     * closes.
     */
    private final Array<ICruxFitSessionMesg> mSessionMesgs = new Array<>();

    /**
     * Filled in message order with the non-null ceilings only, so these lists never hold null.
     */
    private final List<Integer> mHrZoneCeils = new ArrayList<>();
    private final List<Integer> mPwrZoneCeils = new ArrayList<>();
    private final List<Integer> mSpeedZoneCeils = new ArrayList<>();

    /**
     * The workout type from the WahooId message and from the last sport message; OTHER until
     * given.
     */
    private int mWorkoutTypeFromWahooId = CruxWorkoutType.OTHER;
    private int mWorkoutTypeFromSport = CruxWorkoutType.OTHER;

    /**
     * Set only from a non-blank workout name, trimmed, and applied to the workout at the end of
     * decoding.
     */
    @NonNull
    private String mName = "";

    private int mSampleCount;

    /**
     * The latest time any message gave, -1 before the first. Messages without a time fall back to
     * it.
     */
    private long mTimeMs = -1;

    /**
     * The previous record, kept across lap and session boundaries, so the gap after a closed
     * period is counted in the period the next record opens.
     */
    @Nullable
    private StdSampleGen mLastSample;

    /**
     * The latest gear per side, stamped on every later record until the next gear change.
     */
    @Nullable
    private GearSelection.GearStatus mGearStatusFront;
    @Nullable
    private GearSelection.GearStatus mGearStatusRear;

    /**
     * -1 until a travel assist level event arrives; after that every record carries the level.
     */
    private int mLevTravelAssistLevel = -1;

    /**
     * Laps holding at least one active length.
     */
    private int mSwimLapCount;
    /**
     * Set back to false when a lap opens and read when it closes, to count swim laps.
     */
    private boolean mLapHasActiveLength;

    /**
     * Taken from the last session message that gives a pool length.
     */
    @Nullable
    private Float mPoolLengthM;
    @Nullable
    private DisplayMeasure mPoolLengthUnit;

    /**
     * Decodes the file to its end in one pass.
     */
    public StdFitWorkoutDecoder(File file) {
        this(file, false);
    }

    /**
     * @param isStreamMode true to decode a file still being written: decode() returns at the
     *                     current end, resume() decodes what was added since, and close() ends the
     *                     decode.
     */
    public StdFitWorkoutDecoder(File file, boolean isStreamMode) {
        super(file, isStreamMode);
        mFile = file;
    }

    // //////////////////////////////////////////////////////////////////////
    // API
    // //////////////////////////////////////////////////////////////////////

    /**
     * The app token of the workout id, when the file name does not give it.
     */
    public synchronized void setAppToken(@NonNull String appToken) {
        // Read by getStdWorkoutId when the workout opens and again for each length, so set it
        // before decoding.
        mAppToken = appToken;
    }

    /**
     * The workout number of the workout id, when the file name does not give it.
     */
    public synchronized void setWorkoutNum(int workoutNum) {
        mWorkoutNum = workoutNum;
    }

    /**
     * The id every decoded period gets, whatever the file says.
     */
    public synchronized void setStdWorkoutIdOverride(@NonNull StdWorkoutId stdWorkoutId) {
        mStdWorkoutIdOverride = stdWorkoutId;
    }

    /**
     * @return the workout decoded so far, null before its first record
     */
    @Nullable
    public synchronized StdPeriodGen getWorkout() {
        return mWorkout;
    }

    /**
     * @return the laps decoded so far, the lap still open included
     */
    public synchronized int getLapCountInWorkout() {
        // For example, with 3 closed laps and one open, this gives 4.
        return mLaps.size() + (mLap != null ? 1 : 0);
    }

    /**
     * @param lapIndex from 0 to getLapCountInWorkout() - 1; the last one may still be open
     * @return null for an index out of range
     */
    @Nullable
    public synchronized StdPeriod getLap(int lapIndex) {
        // Closed laps come first by index; index mLaps.size() is the open lap, if there is one.
        if (lapIndex >= 0 && lapIndex < mLaps.size()) {
            return mLaps.get(lapIndex);
        }
        if (lapIndex == mLaps.size() && mLap != null) {
            return mLap;
        }
        return null;
    }

    // //////////////////////////////////////////////////////////////////////
    // Callbacks for subclasses
    // //////////////////////////////////////////////////////////////////////

    /**
     * Called for every record, in file order.
     *
     * @param sampleNum counts the records from 0
     */
    protected void onStdSample(int sampleNum, StdSample stdSample) {
        // Subclasses override to receive the samples
    }

    /**
     * Called with the gear selected from this time on, after each gear change event.
     */
    protected void onGearStatus(long timeMs, GearSelection.GearStatus gearStatus) {
        // Subclasses override to receive the gear changes
    }

    /**
     * Called once the file is decoded (for a stream, once it is closed).
     *
     * @param workout          the workout; its type from the WahooId message, else the sport one
     * @param sessions         the sessions in order
     * @param laps             the laps of the workout in order, indexed across sessions
     * @param lengths          the swim lengths in order
     * @param name             the workout name the file gives, "" when none
     * @param hrZoneCeilings   the heart rate zone ceilings (bpm), in the file's order
     * @param powerZoneCeilings the power zone ceilings (W)
     * @param speedZoneCeilings the speed zone ceilings (mm/s)
     * @param swimLapCount     the laps with at least one active length
     * @param poolLengthType   a CruxPoolLengthType, LENGTH when the file gives no pool length
     * @param poolLengthM      the pool length, null when not given
     * @param poolLengthUnit   the unit the pool length was set in, null when not given
     */
    protected void onDecodeComplete(StdPeriod workout,
                                    List<StdPeriod> sessions,
                                    List<StdPeriod> laps,
                                    List<StdPeriod> lengths,
                                    String name,
                                    int[] hrZoneCeilings,
                                    int[] powerZoneCeilings,
                                    int[] speedZoneCeilings,
                                    int swimLapCount,
                                    int poolLengthType,
                                    Float poolLengthM,
                                    DisplayMeasure poolLengthUnit) {
        // The base version only logs the counts.
        Log.v(TAG, "onDecodeComplete", workout, "sessions=" + sessions.size(), "laps=" + laps.size(),
                "lengths=" + lengths.size());
    }

    // //////////////////////////////////////////////////////////////////////
    // StdFitMesgDecoder
    // //////////////////////////////////////////////////////////////////////

    @Override
    protected synchronized void onDecodeComplete() {
        // With no record, timer start, lap, length or session message, no workout was opened and
        // the hook is never called.
        if (mWorkout == null) {
            Log.w(TAG, "onDecodeComplete no workout in", mFile);
            return;
        }

        // Periods still open at the end of the file are kept as they are.
        closeLap();
        closeSession();

        // Set here because the workout message may come before or after the workout opens.
        mWorkout.setName(mName);

        // Derived only at the end, from the last pool length given.
        final int poolLengthType = getPoolLengthType(mPoolLengthM, mPoolLengthUnit);

        onDecodeComplete(mWorkout, mSessions, mLaps, mLengths, mName,
                toArray(mHrZoneCeils), toArray(mPwrZoneCeils), toArray(mSpeedZoneCeils),
                mSwimLapCount, poolLengthType, mPoolLengthM, mPoolLengthUnit);
    }

    @Override
    protected synchronized void onWahooIdMesg(ICruxFitWahooIdMesg mesg) {
        final Integer stdWorkoutType = mesg.getStdWorkoutType();
        if (stdWorkoutType == null) {
            Log.w(TAG, "onWahooIdMesg no workout type");
            return;
        }
        // A valid type replaces OTHER, so it now wins over the sport type unless there is more
        // than one session.
        mWorkoutTypeFromWahooId = stdWorkoutType;
        // Before the workout opens, openWorkout reads the type through getWorkoutTypeForWorkout.
        if (mWorkout != null) {
            mWorkout.setCruxWorkoutType(getWorkoutTypeForWorkout());
        }
    }

    @Override
    protected synchronized void onWorkoutMesg(ICruxFitWorkoutMesg mesg) {
        final String wktName = mesg.getWktName();
        // The last non-blank name in the file wins.
        if ((wktName != null) && !wktName.trim().isEmpty()) {
            mName = wktName.trim();
        }
    }

    @Override
    protected synchronized void onSportMesg(ICruxFitSportMesg mesg) {
        // Also kept for the sessions opened later, since openSession starts each one with this
        // type.
        mWorkoutTypeFromSport = fromFitSport(mesg.getSportCode(), mesg.getSubSportCode());
        if (mSession != null) {
            // The type of the session being recorded; the next session is opened with it too.
            mSession.setCruxWorkoutType(mWorkoutTypeFromSport);
        }
        if (mWorkout != null) {
            mWorkout.setCruxWorkoutType(getWorkoutTypeForWorkout());
        }
    }

    @Override
    protected synchronized void onEventMesgTimerStart(ICruxFitEventMesg mesg) {
        final Long timeMs = mesg.getTimeMs();
        if (timeMs != null) {
            setTimeMs(timeMs);
            // The workout can then start at the timer start rather than at the first record.
            openWorkout(timeMs);
        }
    }

    @Override
    protected synchronized void onEventMesgGearChange(int frontOrRear, ICruxFitEventMesg mesg) {
        // 0 selects the front gear; any other value selects the rear.
        final Short gearNum = (frontOrRear == 0) ? mesg.getFrontGearNum() : mesg.getRearGearNum();
        if (gearNum == null) {
            Log.w(TAG, "onEventMesgGearChange no gear number", frontOrRear);
            return;
        }
        final GearSelection.GearStatus previous = (frontOrRear == 0) ? mGearStatusFront : mGearStatusRear;
        // FIT gear numbers start at 1; the count is the highest gear seen so far.
        final int count = (previous != null) ? Math.max(gearNum, previous.getCogCount()) : gearNum;
        // For example, rear gear 3 after an earlier count of 11 gives cog index 2 and count 11;
        // the first event with gear 5 gives index 4 and count 5.
        final GearSelection.GearStatus gearStatus = new GearSelection.GearStatus(frontOrRear, gearNum - 1, count);
        if (frontOrRear == 0) {
            mGearStatusFront = gearStatus;
        } else {
            mGearStatusRear = gearStatus;
        }
        final Long timeMs = mesg.getTimeMs();
        // Falls back to the latest known time, which is -1 if no message has given one.
        onGearStatus(timeMs != null ? timeMs : mTimeMs, gearStatus);
    }

    @Override
    protected synchronized void onEventLevTravelAssistLevelChange(int level, ICruxFitEventMesg mesg) {
        mLevTravelAssistLevel = level;
    }

    @Override
    protected synchronized void onRecordMesg(ICruxFitRecordMesg mesg, boolean isLapMesg) {
        final long timeMs = mesg.getTimeMs();
        setTimeMs(timeMs);

        // The order matters: a session needs the workout's id, and a lap needs the session's
        // index. After a lap message closes the lap, the next record opens the next one here.
        openWorkout(timeMs);
        openSession(timeMs);
        openLap(timeMs);

        // isLapMesg is false for the records kept while paused.
        final boolean active = isLapMesg && mesg.isActive();

        // The sample is stamped with the indexes of the open session and lap.
        final StdSampleGen sample = StdFitUtils.createStdSample(mesg, timeMs,
                mSession.getSessionIndex(), mLap.getLapIndex(), active);
        if (mGearStatusFront != null) {
            sample.put(CruxDataType.GEAR_INDEX_FRONT, mGearStatusFront.getCogIndex());
            sample.put(CruxDataType.GEAR_COUNT_FRONT, mGearStatusFront.getCogCount());
        }
        if (mGearStatusRear != null) {
            sample.put(CruxDataType.GEAR_INDEX_REAR, mGearStatusRear.getCogIndex());
            sample.put(CruxDataType.GEAR_COUNT_REAR, mGearStatusRear.getCogCount());
        }
        if (mLevTravelAssistLevel != -1) {
            sample.put(CruxDataType.LEV_TRAVEL_ASSIST_LEVEL, mLevTravelAssistLevel);
        }

        // The same sample object goes into all three periods.
        mWorkout.add(sample);
        mSession.add(sample);
        mLap.add(sample);

        // The time since the previous record counts as active or paused as this record is.
        if (mLastSample != null) {
            final long deltaMs = timeMs - mLastSample.getTimeMs();
            // For example, records at 1000 ms and 2000 ms add 1000 ms, as active or paused. A
            // 15000 ms gap, a repeated time or a time going back adds nothing.
            if ((deltaMs > 0) && (deltaMs <= MAX_SAMPLE_GAP_MS)) {
                final long activeMs = active ? deltaMs : 0;
                final long pausedMs = active ? 0 : deltaMs;
                mWorkout.addDurations(activeMs, pausedMs);
                mSession.addDurations(activeMs, pausedMs);
                mLap.addDurations(activeMs, pausedMs);
            }
        }
        mLastSample = sample;

        // Post-increment, so the first record is number 0.
        onStdSample(mSampleCount++, sample);
    }

    @Override
    protected synchronized void onLapMesg(ICruxFitLapMesg mesg) {
        final Long timeMs = mesg.getTimeMs();
        if (timeMs != null) {
            setTimeMs(timeMs);
        }
        // The end is the message time, else the latest known time.
        final long endMs = timeMs != null ? timeMs : mTimeMs;
        final Float elapsedSec = mesg.getTotalElapsedTime();
        // A lap without records (e.g. a swim rest) starts where its elapsed time says.
        final long startMs = (elapsedSec != null) ? endMs - Math.round(elapsedSec * 1000.0) : endMs;

        // The start is used only for periods not open yet; a lap opened by its records keeps its
        // first record's time.
        openWorkout(startMs);
        openSession(startMs);
        openLap(startMs);

        // The file's summary values go on before the lap is added to mLaps.
        StdFitUtils.putOverridesFromPeriodMesg(mLap.getStdDataAvgMinMaxSet(), mesg);
        closeLap();
    }

    @Override
    protected synchronized void onLengthMesg(ICruxFitLengthMesg mesg) {
        final Long timeMs = mesg.getTimeMs();
        // A length without a time is dropped and does not count toward the swim laps.
        if (timeMs == null) {
            Log.w(TAG, "onLengthMesg no time");
            return;
        }
        setTimeMs(timeMs);

        final Float elapsedSec = mesg.getTotalElapsedTime();
        // Without an elapsed time the length has zero duration and starts at its message time.
        final long elapsedMs = (elapsedSec != null) ? Math.round(elapsedSec * 1000.0) : 0;
        final long startMs = timeMs - elapsedMs;

        openWorkout(startMs);
        openSession(startMs);
        openLap(startMs);

        // The length takes the open session and lap indexes and a workout-wide length index. It
        // receives no samples; its values are all overrides.
        final StdPeriodGen length = StdPeriodGen.length(getStdWorkoutId(), startMs,
                mSession.getSessionIndex(), mLap.getLapIndex(), mLengths.size());

        // FIT length type 1 is an active length, 0 an idle one (rest at the wall).
        final boolean active = mesg.getLengthTypeCode() == 1;
        // For example, an active 30 s length gets 30000 ms total, 30000 active, 0 paused and 30000
        // swim active.
        length.putOverride(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, elapsedMs);
        length.putOverride(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, active ? elapsedMs : 0);
        length.putOverride(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, active ? 0 : elapsedMs);
        length.putOverride(active ? CruxDataType.DURATION_SWIM_ACTIVE : CruxDataType.DURATION_SWIM_IDLE,
                CruxAvgType.ACCUM, elapsedMs);

        final Float avgSpeed = mesg.getAvgSpeed();
        // Only the values the message gives are set.
        if (avgSpeed != null) length.putOverride(CruxDataType.SPEED_SWIM, CruxAvgType.AVG, avgSpeed);
        final Integer strokes = mesg.getTotalStrokes();
        if (strokes != null) length.putOverride(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, strokes);
        final Short strokeRate = mesg.getAvgSwimmingCadence();
        // Strokes per minute in the file, per second here, like every rate.
        if (strokeRate != null) length.putOverride(CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, strokeRate / 60.0);

        // The lap is counted in mSwimLapCount when it closes.
        if (active) {
            mLapHasActiveLength = true;
        }
        mLengths.add(length);
    }

    @Override
    protected synchronized void onSessionMesg(ICruxFitSessionMesg mesg) {
        final Long timeMs = mesg.getTimeMs();
        if (timeMs != null) {
            setTimeMs(timeMs);
        }
        final long endMs = timeMs != null ? timeMs : mTimeMs;
        final Float elapsedSec = mesg.getTotalElapsedTime();
        // Same start rule as for laps: the end time less the elapsed time.
        final long startMs = (elapsedSec != null) ? endMs - Math.round(elapsedSec * 1000.0) : endMs;

        openWorkout(startMs);
        // A session with no records is opened here, at its derived start.
        openSession(startMs);

        // The session's own type: the developer field, else its sport.
        final Integer devFieldType = StdFitDevFields.StdFitDevFieldsSessionMesg.WorkoutTypeData.getWorkoutType(mesg);
        // The developer field wins over the sport codes, and it replaces any type an earlier sport
        // message set.
        final int sessionType = (devFieldType != null) ? devFieldType
                : fromFitSport(mesg.getSportCode(), mesg.getSubSportCode());
        mSession.setCruxWorkoutType(sessionType);

        final Integer ftp = mesg.getThresholdPower();
        // The workout takes the last FTP a session gives.
        if (ftp != null) {
            mSession.setFtp(ftp);
            mWorkout.setFtp(ftp);
        }

        final Float poolLength = mesg.getPoolLength();
        if (poolLength != null) {
            mPoolLengthM = poolLength;
            final Short unitCode = mesg.getPoolLengthUnitCode();
            // The unit is null when the message gives no unit code.
            mPoolLengthUnit = (unitCode != null) ? DisplayMeasure.getByValue(unitCode) : null;
        }

        StdFitUtils.putOverridesFromSessionMesg(mSession.getStdDataAvgMinMaxSet(), mesg);
        mSessionMesgs.add(mesg);
        // The workout's overrides are recomputed from all session messages so far, not just this
        // one.
        StdFitUtils.putOverridesFromSessionMesgs(mWorkout.getStdDataAvgMinMaxSet(), mSessionMesgs);

        // A session message also ends its last lap, if the file gave no lap message for it.
        closeLap();
        closeSession();

        // Called after closing, so a second session now gives MULTISPORT.
        mWorkout.setCruxWorkoutType(getWorkoutTypeForWorkout());
    }

    @Override
    protected synchronized void onHrZoneMesg(ICruxFitHrZoneMesg mesg) {
        // Only the FIT SDK's own message classes are read; other implementations add nothing.
        if (mesg instanceof HrZoneMesg) {
            final Short highBpm = ((HrZoneMesg) mesg).getHighBpm();
            if (highBpm != null) mHrZoneCeils.add((int) highBpm);
        }
    }

    @Override
    protected synchronized void onPowerZoneMesg(ICruxFitPowerZoneMesg mesg) {
        if (mesg instanceof PowerZoneMesg) {
            final Integer highValue = ((PowerZoneMesg) mesg).getHighValue();
            if (highValue != null) mPwrZoneCeils.add(highValue);
        }
    }

    @Override
    protected synchronized void onSpeedZoneMesg(ICruxFitSpeedZoneMesg mesg) {
        if (mesg instanceof SpeedZoneMesg) {
            final Float highValue = ((SpeedZoneMesg) mesg).getHighValue();
            // Meters per second to mm/s: for example, 4.2 becomes 4200.
            if (highValue != null) mSpeedZoneCeils.add(Math.round(highValue * 1000));
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Internal
    // //////////////////////////////////////////////////////////////////////

    @NonNull
    private StdWorkoutId getStdWorkoutId() {
        // The order is: the override, then the setters, then the file name, then the bare file
        // name as the token.
        if (mStdWorkoutIdOverride != null) {
            return mStdWorkoutIdOverride;
        }
        String appToken = mAppToken;
        int workoutNum = mWorkoutNum;
        // The file name is parsed only when a part is missing, and only the missing parts are
        // taken from it.
        if ((appToken == null) || (workoutNum == -1)) {
            // A file named the standard way carries both.
            final StdFitFile stdFitFile = StdFitFile.fromFile(mFile);
            if (stdFitFile != null) {
                if (appToken == null) appToken = stdFitFile.getAppToken();
                if (workoutNum == -1) workoutNum = stdFitFile.getWorkoutNum();
            }
        }
        if (appToken == null) {
            // The workout number can still be -1 here.
            appToken = mFile.getName();
        }
        return new StdWorkoutId(appToken, workoutNum);
    }

    private void openWorkout(long timeMs) {
        if (mWorkout == null) {
            mWorkout = StdPeriodGen.workout(getStdWorkoutId(), timeMs, getWorkoutTypeForWorkout(), -1);
        }
    }

    private void openSession(long timeMs) {
        if (mSession == null) {
            // A session starts with the latest sport type and the workout's current FTP; its index
            // is the count of closed sessions.
            mSession = StdPeriodGen.session(mWorkout.getStdWorkoutId(), timeMs, mWorkoutTypeFromSport,
                    mWorkout.getFtp(), mSessions.size());
        }
    }

    private void openLap(long timeMs) {
        if (mLap == null) {
            mLap = StdPeriodGen.lap(mWorkout.getStdWorkoutId(), timeMs, mSession.getSessionIndex(), mLaps.size());
            // Each lap starts counting active lengths afresh.
            mLapHasActiveLength = false;
        }
    }

    private void closeLap() {
        if (mLap != null) {
            // The closed lap keeps its place; closeSession then adds the session, so a lap closes
            // before its session.
            mLaps.add(mLap);
            if (mLapHasActiveLength) {
                mSwimLapCount++;
            }
            mLap = null;
        }
    }

    private void closeSession() {
        if (mSession != null) {
            mSessions.add(mSession);
            mSession = null;
        }
    }

    /**
     * MULTISPORT for more than one session, else the WahooId message's type, else the sport's.
     */
    private int getWorkoutTypeForWorkout() {
        // The open session counts too: one closed plus one open gives 2, which means MULTISPORT.
        final int sessionCount = mSessions.size() + (mSession != null ? 1 : 0);
        if (sessionCount > 1) {
            return CruxWorkoutType.MULTISPORT;
        } else if (mWorkoutTypeFromWahooId != CruxWorkoutType.OTHER) {
            return mWorkoutTypeFromWahooId;
        } else {
            return mWorkoutTypeFromSport;
        }
    }

    /**
     * The mapping is native: without the library every sport is OTHER.
     */
    private static int fromFitSport(int sport, int subSport) {
        // The native library must be loaded before CruxWorkoutType.fromFitSport is called.
        if (!CruxObject.checkLoadCrux()) {
            return CruxWorkoutType.OTHER;
        }
        return CruxWorkoutType.fromFitSport(sport, subSport);
    }

    private void setTimeMs(long timeMs) {
        // Time only moves forward; an older message leaves it as it is.
        if (timeMs > mTimeMs) {
            mTimeMs = timeMs;
        }
    }

    /**
     * The standard pool the length matches in its unit, else the custom type of the unit.
     */
    private static int getPoolLengthType(@Nullable Float poolLengthM, @Nullable DisplayMeasure unit) {
        // Without a pool length, LENGTH is returned whatever the unit.
        if (poolLengthM == null) {
            return CruxPoolLengthType.LENGTH;
        }
        // For example, 22.86 m in statute units is 25.0 yd, which gives _25YD. A null or any other
        // unit is matched in meters, where 33.3 m is 0.033 m from 33 1/3 and gives _33_1_3M.
        if (unit == DisplayMeasure.STATUTE) {
            final float yd = poolLengthM / METERS_PER_YARD;
            final float tolYd = POOL_LENGTH_TOLERANCE_M / METERS_PER_YARD;
            if (Math.abs(yd - 25f) < tolYd) return CruxPoolLengthType._25YD;
            if (Math.abs(yd - 100f / 3f) < tolYd) return CruxPoolLengthType._33_1_3YD;
            if (Math.abs(yd - 50f) < tolYd) return CruxPoolLengthType._50YD;
            return CruxPoolLengthType.CUSTOM_YD;
        }
        if (Math.abs(poolLengthM - 25f) < POOL_LENGTH_TOLERANCE_M) return CruxPoolLengthType._25M;
        if (Math.abs(poolLengthM - 100f / 3f) < POOL_LENGTH_TOLERANCE_M) return CruxPoolLengthType._33_1_3M;
        if (Math.abs(poolLengthM - 50f) < POOL_LENGTH_TOLERANCE_M) return CruxPoolLengthType._50M;
        return CruxPoolLengthType.CUSTOM_M;
    }

    @NonNull
    private static int[] toArray(@NonNull List<Integer> values) {
        // Unboxing is fine here because the lists only ever receive non-null values.
        final int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }
}
