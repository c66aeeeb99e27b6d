/*
 * Decodes a workout's FIT file on a background thread and collects graph, map, swim, zone and
 * segment data into one StdWorkoutDetailsData result. onBackground builds an anonymous
 * StdFitWorkoutDecoder whose callbacks fill the task's lists and maps as samples and messages
 * arrive. After decode() returns, the summary values stored for the workout replace the decoded
 * ones, and the result is built. onComplete may then fetch a Strava activity before passing the
 * result to the subclass's onComplete. All mutable fields belong to one run of the task and are
 * written from the decoder callbacks.
 */
package com.ralrevio.support.workoutdetail;

import android.content.Context;
import android.text.TextUtils;

import com.garmin.fit.DisplayMeasure;
import com.github.mikephil.charting.utils.Utils;
import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.android.Screen;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.GearSelection;
import com.ralrevio.crux.fit.ICruxFitSegmentLapMesg;
import com.ralrevio.crux.fit.ICruxFitWahooSegmentLeaderboardEntryMesg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.segments.StdSegmentEffortType;
import com.ralrevio.support.segments.StdSegmentId;
import com.ralrevio.support.share.StravaActivity;
import com.ralrevio.support.stdprocessors.StdPowerMovAvgSet;
import com.ralrevio.support.stdworkout.StdDataTypeAvgTypePair;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdFitWorkoutDecoder;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdPeriodDao;
import com.ralrevio.support.stdworkout.StdPeriodGen;
import com.ralrevio.support.stdworkout.StdSample;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply onComplete(StdWorkoutDetailsData) to receive the result and may override
 * onPreComplete for heavy work that must run off the main thread.
 */
public abstract class StdWorkoutDetailsDataTask extends AsyncTask<Void, Void, StdWorkoutDetailsData> {

    private static final String TAG = "StdWorkoutDetailsDataTask";

    private final Context mContext;

    private final StdPeriodDao mWorkoutDao;

    /**
     * The target number of graph points per graph, set once in the constructor and used as the
     * divisor for the sample skip counts.
     */
    private final int mSampleCount;

    /**
     * Keep one sample in every this many for the whole-workout graph; always at least 1.
     */
    private final long mGraphSampleSkipWorkout;

    /**
     * Starts equal to the workout skip, then is recomputed from each session's own active duration
     * as new sessions appear in the sample stream.
     */
    private long mGraphSampleSkipSession;

    /**
     * When set, this file is decoded instead of the stored FIT file for the workout.
     */
    private StdFitFile mModifiedWorkoutFile;

    /**
     * One graph per session, indexed by the session index of the samples it holds.
     */
    private final List<StdWorkoutDetailsDataLineGraph> mLineGraphSessionData = new ArrayList<>();

    /**
     * Built only for multi-sport workouts; stays null otherwise.
     */
    private StdWorkoutDetailsDataLineGraph mLineGraphWorkoutData;

    /**
     * Because this is false, only active samples reach the graphs, although paused samples still
     * add map points.
     */
    private final boolean mShowPausedSamples = false;

    private final StdMapPath.Builder mStdMapPathBuilder = new StdMapPath.Builder();

    private final List<StdWorkoutDetailsDataSegment> mSegmentsData = new ArrayList<>();

    /**
     * Effort times in whole seconds per segment, filled from leaderboard entry messages; a later
     * entry for the same segment replaces an earlier one.
     */
    private final Map<StdSegmentId, Integer> mSegmentPrEffortTimesSec = new HashMap<>();

    private final Map<StdSegmentId, Integer> mSegmentKomEffortTimesSec = new HashMap<>();

    private final Map<StdSegmentId, Integer> mSegmentGoalEffortTimesSec = new HashMap<>();

    /**
     * One path builder per lap, indexed by the lap index of the samples.
     */
    private final List<StdMapPath.Builder> mStdMapPathLapsBuilder = new ArrayList<>();

    private final List<StdPeriod> mLengths = new ArrayList<>();

    private final List<StdPeriod> mLaps = new ArrayList<>();

    private final List<StdPeriod> mSessions = new ArrayList<>();

    /**
     * Zone ceilings from the decoder; null until decoding completes.
     */
    private int[] mHrZoneCeils = null;

    private int[] mPwrZoneCeils = null;

    /**
     * Running sample counters used with the skip counts to thin the graph data.
     */
    private int mStdSampleCountWorkout = 0;
    private int mStdSampleCountSession = 0;

    /**
     * Set by onDecodeComplete; if it is still null after decoding, onBackground returns null.
     */
    private StdPeriodGen mWorkout = null;

    private Float mPoolLengthM = null;

    private DisplayMeasure mPoolLengthUnit;

    public StdWorkoutDetailsDataTask(String name,
                                     Context context,
                                     StdPeriodDao workoutDao) {
        super(name, TAG);
        this.mContext = context;
        this.mWorkoutDao = workoutDao;

        // Workout types 25 and 3 keep one graph sample per active second
        if ((workoutDao.getCruxWorkoutType() == 25) ||
                (workoutDao.getCruxWorkoutType() == 3)) {
            // With one point per second the skip count becomes 1, so every active sample is
            // graphed.
            mSampleCount = (int) (workoutDao.getActiveDurationMs() / 1000);
        } else {
            // Otherwise points are spaced about three pixels apart; for example, 1080 px gives 360
            // points.
            mSampleCount = Screen.getWidthPixels(context) / 3;
        }

        // mSampleCount must be set before this call because the skip count divides by it.
        mGraphSampleSkipWorkout = getGraphSampleSkipCount(workoutDao);
        // Until the first session's own duration is known, sessions are thinned at the workout
        // rate.
        mGraphSampleSkipSession = mGraphSampleSkipWorkout;
    }

    public StdWorkoutDetailsDataTask(String name,
                                     Context context,
                                     StdPeriodDao workoutDao,
                                     StdFitFile modifiedWorkoutFile) {
        this(name, context, workoutDao);
        this.mModifiedWorkoutFile = modifiedWorkoutFile;
    }

    public StdWorkoutDetailsDataTask start(Context context) {
        // Prepares the chart library's utilities with the context before the background work
        // starts.
        Utils.init(context);
        super.start();
        return this;
    }

    /**
     * Divides active seconds by the target point count, with a floor of 1. For example, 3600 s and
     * 360 points give 10; 120 s and 360 points give 0, which is raised to 1. A zero point count
     * also yields 1, which avoids division by zero.
     */
    private long getGraphSampleSkipCount(StdPeriodDao workoutDao) {
        final long activeSec = workoutDao.getActiveDurationMs() / 1000;
        final long skip = (mSampleCount == 0) ? 1 : activeSec / mSampleCount;
        return (skip < 1) ? 1 : skip;
    }

    /**
     * Decodes the workout FIT file and builds the workout details data.
     */
    @Override
    protected final StdWorkoutDetailsData onBackground(Void... params) {
        final long startUpTimeMs = TimePeriod.upTimeMs();

        final File fitFolder = StdFileManager.get().getFitFolder();
        if (fitFolder == null) {
            Log.e(TAG, "onBackground getFitFolder returned null");
            return null;
        }

        // A modified file passed to the constructor takes precedence over the first FIT file
        // stored for the workout.
        final StdFitFile stdFitFile = mModifiedWorkoutFile != null ? mModifiedWorkoutFile :
                StdFitFile.queryFirst(fitFolder, mWorkoutDao);
        if (stdFitFile == null) {
            Log.e(TAG, "onBackground no stdFitFile");
            return null;
        }

        // Session 0 is looked up before decoding so that the first session starts with its own
        // skip count. If it is not found, the workout skip count stays in use.
        final StdPeriodDao workoutSession = StdPeriodDao.querySession(
                mWorkoutDao.getStdWorkoutId().getAppToken(),
                mWorkoutDao.getStdWorkoutId().getWorkoutNum(),
                0);
        if (workoutSession != null) {
            mGraphSampleSkipSession = getGraphSampleSkipCount(workoutSession);
        }

        final File file = stdFitFile.getFile();
        final StdFitWorkoutDecoder stdDecoder = new StdFitWorkoutDecoder(file) {

            @Override
            protected void onDecodeComplete(StdPeriod stdWorkout,
                                            List<StdPeriod> stdSessions,
                                            List<StdPeriod> stdLaps,
                                            List<StdPeriod> stdLengths,
                                            String deviceUnitId,
                                            int[] hrZoneCeilings,
                                            int[] powerZoneCeilings,
                                            int[] speedZoneCeilings,
                                            int swimLapCount,
                                            final int poolsLengthType,
                                            final Float poolLengthM,
                                            final DisplayMeasure poolLengthUnit) {

                super.onDecodeComplete(stdWorkout, stdSessions, stdLaps, stdLengths, deviceUnitId,
                        hrZoneCeilings, powerZoneCeilings, speedZoneCeilings, swimLapCount,
                        poolsLengthType, poolLengthM, poolLengthUnit);
                // mWorkout is assigned before the session graphs are notified because
                // getAvgPowerData reads it.
                mWorkout = (StdPeriodGen) stdWorkout;
                mSessions.addAll(stdSessions);
                mLaps.addAll(stdLaps);
                mLengths.addAll(stdLengths);

                Log.v(TAG, "Total number of lengths: " + stdLengths.size());
                // Each existing session graph receives the same power curve, lap count and
                // pool-length type.
                for (StdWorkoutDetailsDataLineGraph data : mLineGraphSessionData) {
                    data.onDecodeComplete(getAvgPowerData(), swimLapCount, poolsLengthType);
                }

                mHrZoneCeils = hrZoneCeilings;
                mPwrZoneCeils = powerZoneCeilings;

                mPoolLengthM = poolLengthM;
                mPoolLengthUnit = poolLengthUnit;

                // Swim lengths are matched to the session graphs that the earlier samples created.
                if (!mLengths.isEmpty()) {
                    processSwimmingData();
                }
            }

            @Override
            protected void onGearStatus(long timeMs, GearSelection.GearStatus gearStatus) {
                Log.v(TAG, "onGearStatus", timeMs, gearStatus);
                // Gear changes seen before any session graph exists are dropped.
                if (mLineGraphSessionData.isEmpty()) {
                    return;
                }
                // The change is attached to the most recently created session graph, which is the
                // session currently being decoded.
                StdWorkoutDetailsDataLineGraph sessionGraphData =
                        mLineGraphSessionData.get(mLineGraphSessionData.size()-1);
                if (sessionGraphData != null) {
                    sessionGraphData.addGearData(timeMs, gearStatus);
                }
            }

            @Override
            protected void onSegmentLapMesg(ICruxFitSegmentLapMesg segmentLapMesg) {
                StdWorkoutDetailsDataTask.this.onSegmentLapMesg(segmentLapMesg);
            }

            @Override
            protected void onStdSample(int lapNum, StdSample stdSample) {
                final int lapIdx = stdSample.getLapIndex();
                // A new lap builder is added when the first sample with the next lap index
                // arrives. This relies on lap indexes rising one at a time from 0.
                if (lapIdx == mStdMapPathLapsBuilder.size()) {
                    mStdMapPathLapsBuilder.add(new StdMapPath.Builder());
                }

                final Double lat = stdSample.getValue(CruxDataType.LAT);
                final Double lon = stdSample.getValue(CruxDataType.LON);
                // A point is recorded only when both coordinates are present, and it goes into
                // both the lap path and the whole-workout path.
                if ((lat != null) && (lon != null)) {
                    final StdMapPath.Builder lapPathBuilder = mStdMapPathLapsBuilder.get(lapIdx);
                    if (lapPathBuilder != null) {
                        lapPathBuilder.add(lat, lon);
                    }

                    mStdMapPathBuilder.add(lat, lon);
                }

                // The pause check comes after the map update, so paused movement still appears on
                // the map but not in the graphs.
                if (stdSample.isActive() || mShowPausedSamples) {
                    StdWorkoutDetailsDataTask.this.onStdSample(stdSample);
                }
            }

            @Override
            protected void onWahooSegmentLeaderboardEntryMesg(ICruxFitWahooSegmentLeaderboardEntryMesg segmentLeaderboardEntryMesg) {
                StdWorkoutDetailsDataTask.this.onWahooSegmentLeaderboardEntryMesg(
                        segmentLeaderboardEntryMesg);
            }
        };

        // The decoded periods take the DAO's workout id rather than any id read from the file.
        stdDecoder.setStdWorkoutIdOverride(mWorkoutDao.getStdWorkoutId());
        stdDecoder.decode();

        if (mWorkout == null) {
            Log.e(TAG, "onBackground no workout");
            return null;
        } else {
            // Any data/average pair that has a stored value on the DAO overrides the decoded
            // value, so the details match the stored summary.
            for (StdDataTypeAvgTypePair stdDataTypeAvgTypePair : StdDataTypeAvgTypePair.VALUES) {
                final Double value = mWorkoutDao.getValue(stdDataTypeAvgTypePair.dt,
                        stdDataTypeAvgTypePair.at);
                if (value != null) {
                    mWorkout.putOverride(stdDataTypeAvgTypePair.dt, stdDataTypeAvgTypePair.at, value);
                }
            }
        }

        final StdMapPath stdMapPath = mStdMapPathBuilder.build();

        Log.i(TAG, "onBackground took", TimePeriod.upTimeElapsedMs(startUpTimeMs), "ms");
        final StdWorkoutDetailsData scratch = new StdWorkoutDetailsData(
                mWorkout,
                mLaps,
                mLengths,
                mSessions,
                mLineGraphSessionData,
                mLineGraphWorkoutData,
                stdMapPath,
                mStdMapPathLapsBuilder,
                mSegmentsData,
                mSegmentKomEffortTimesSec,
                mSegmentPrEffortTimesSec,
                mSegmentGoalEffortTimesSec,
                getHrZoneDefs(),
                getPwrZoneDefs(),
                mPoolLengthM,
                mPoolLengthUnit);

        // Runs on the background thread before the result is handed back.
        onPreComplete(scratch);

        return scratch;
    }

    /**
     * Post-process the results of onBackground, then calls {@link #onComplete(StdWorkoutDetailsData)}
     */
    @Override
    protected final void onComplete(final StdWorkoutDetailsData cardData,
                                    final boolean cancelled) {

        // Only workouts with FIT segments wait for the Strava activity fetch. A null result or one
        // with no segments goes straight to the subclass.
        if ((cardData != null) && (cardData.getFitSegments().size() > 0)) {
            Log.i(TAG, ">> StravaActivity fetchAsync in onComplete");
            StravaActivity.fetchAsync(mContext,
                    mWorkoutDao,
                    null,
                    Long.MAX_VALUE,
                    new StravaActivity.FetchCallback() {
                @Override
                public void onComplete(StravaActivity stravaActivity) {
                    Log.i(TAG, "<< StravaActivity onComplete in onComplete", stravaActivity);
                    // If no activity is returned, the data is still delivered, just without the
                    // activity attached.
                    if (stravaActivity != null) {
                        cardData.setStravaActivity(stravaActivity);
                    }
                    StdWorkoutDetailsDataTask.this.onComplete(cardData);
                }
            });
        } else {
            onComplete(cardData);
        }
    }

    protected abstract void onComplete(StdWorkoutDetailsData cardData);

    /**
     * Will be called in the background; so if there is intermediate heavy processing, do it here
     * and store the results in {@code cardData}.
     */
    protected void onPreComplete(StdWorkoutDetailsData cardData) {
    }

    /**
     * Builds a map from duration in ms to the best power over that duration, in insertion order.
     * Key 1 holds the maximum power, then each moving-average period follows in POWER_MAS order
     * until the first missing or -1 maximum. The last key is the total duration, whose value is
     * the accumulated WORK, or 0 when there is none. Returns null when there is no workout or no
     * maximum power.
     */
    private Map<Long, Float> getAvgPowerData() {
        if (mWorkout == null) {
            Log.i(TAG, "getAvgPowerData workout null");
            return null;
        }

        final Double maxPower = mWorkout.getValue(CruxDataType.POWER, CruxAvgType.MAX);
        if (maxPower == null) {
            Log.i(TAG, "getAvgPowerData no power data");
            return null;
        }

        final Map<Long, Float> vpAvgMax = new LinkedHashMap<>();

        // 1 ms stands for the instantaneous peak.
        vpAvgMax.put(1L, maxPower.floatValue());

        for (CruxDataType ma : StdPowerMovAvgSet.POWER_MAS) {
            final Double maxValue = mWorkout.getValue(ma, CruxAvgType.MAX);
            if ((maxValue == null) || (maxValue == -1)) {
                // break rather than continue: every period after the first missing one is left out
                // too.
                break;
            }
            vpAvgMax.put((long) ma.getMaPeriodMs(), maxValue.floatValue());
        }

        vpAvgMax.put(mWorkout.getTotalDurationMs(),
                (float) mWorkout.getValue(CruxDataType.WORK, CruxAvgType.ACCUM_OVER_TIME, 0.0));

        return vpAvgMax;
    }

    /**
     * Turns the ceilings into five consecutive zones starting at 0, reading ceilings 0 to 4. For
     * example, ceilings 120,140,160,180,200 give 0–120, 120–140, 140–160, 160–180 and 180–200.
     */
    private ZoneTracker.ZoneDef[] getHrZoneDefs() {
        if (mHrZoneCeils == null) {
            return null;
        }

        return new ZoneTracker.ZoneDef[]{
                new ZoneTracker.ZoneDef(0, mHrZoneCeils[0]),
                new ZoneTracker.ZoneDef(mHrZoneCeils[0], mHrZoneCeils[1]),
                new ZoneTracker.ZoneDef(mHrZoneCeils[1], mHrZoneCeils[2]),
                new ZoneTracker.ZoneDef(mHrZoneCeils[2], mHrZoneCeils[3]),
                new ZoneTracker.ZoneDef(mHrZoneCeils[3], mHrZoneCeils[4])
        };
    }

    /**
     * Builds one zone per ceiling, each starting at the previous ceiling and the first at 0. For
     * example, 150,200,250 give 0–150, 150–200 and 200–250. Null and empty arrays both give null.
     */
    private ZoneTracker.ZoneDef[] getPwrZoneDefs() {
        if (mPwrZoneCeils == null) {
            Log.e(TAG, "getPwrZoneDefs, power zone ceils null");
            return null;
        } else if (mPwrZoneCeils.length == 0) {
            Log.e(TAG, "getPwrZoneDefs, power zone ceils length zero");
            return null;
        } else {
            int numZoneBoarders = mPwrZoneCeils.length;
            final ZoneTracker.ZoneDef[] zoneDef = new ZoneTracker.ZoneDef[numZoneBoarders];
            zoneDef[0] = new ZoneTracker.ZoneDef(0, mPwrZoneCeils[0]);
            for (int zone = 1; zone < numZoneBoarders; ++zone) {
                zoneDef[zone] = new ZoneTracker.ZoneDef(mPwrZoneCeils[zone - 1], mPwrZoneCeils[zone]);
            }

            return zoneDef;
        }
    }

    /**
     * Adds a segment effort only when the message has a uuid that StdSegmentId can parse, a
     * non-empty name, a timer time and a start time. Otherwise it logs and ignores the message.
     */
    private void onSegmentLapMesg(ICruxFitSegmentLapMesg segmentLapMesg) {
        Log.i(TAG, "onSegmentLapMesg", segmentLapMesg);
        final String uuid = segmentLapMesg.getUuid();
        if (uuid == null) {
            Log.e(TAG, "onSegmentLapMesg no uuid");
            return;
        }
        final StdSegmentId id = StdSegmentId.fromFitId(uuid);
        if (id == null) {
            Log.e(TAG, "onSegmentLapMesg invalid uuid", uuid);
            return;
        }

        final String name = segmentLapMesg.getName();
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "onSegmentLapMesg no name", name, uuid);
            return;
        }

        final Float timeSecF = segmentLapMesg.getTotalTimerTime();
        if (timeSecF == null) {
            Log.e(TAG, "onSegmentLapMesg no timeSec", name, uuid);
            return;
        }

        final Long startTimeMs = segmentLapMesg.getStartTimeMs();
        if (startTimeMs == null) {
            Log.e(TAG, "onSegmentLapMesg no startTimeMs", name, uuid);
            return;
        }

        // The timer time is rounded to whole seconds; for example, 61.5 becomes 62 and 61.4
        // becomes 61.
        final int elapsedTimeSec = Math.round(timeSecF);

        final StdWorkoutDetailsDataSegment segmentData = new StdWorkoutDetailsDataSegment(
                id, name, startTimeMs, elapsedTimeSec);

        mSegmentsData.add(segmentData);
    }

    private void onStdSample(StdSample stdSample) {
        // Update data for all of the sessions
        if (mGraphSampleSkipSession != 0) {
            // A sample is graphed if it opens a new session or if the session counter is on a
            // multiple of the skip count. For example, with skip 10, counts 0, 10, 20 and so on
            // are kept. When the first test is true, short-circuiting means the counter is not
            // incremented.
            if ((stdSample.getSessionIndex() == mLineGraphSessionData.size())
                    || ((mStdSampleCountSession++ % mGraphSampleSkipSession) == 0)) {
                final int session = stdSample.getSessionIndex();
                // This relies on session indexes arriving in order from 0, so that a new index
                // always equals the current list size.
                if (session == mLineGraphSessionData.size()) {
                    mLineGraphSessionData.add(new StdWorkoutDetailsDataLineGraph());

                    // Each new session takes the skip count derived from its own active duration,
                    // falling back to the workout rate, and restarts its counter at 0.
                    final StdPeriodDao workoutSession = StdPeriodDao.querySession(
                            mWorkoutDao.getStdWorkoutId().getAppToken(),
                            mWorkoutDao.getStdWorkoutId().getWorkoutNum(),
                            session);
                    if (workoutSession != null) {
                        mGraphSampleSkipSession = getGraphSampleSkipCount(workoutSession);
                    } else {
                        mGraphSampleSkipSession = mGraphSampleSkipWorkout;
                    }
                    mStdSampleCountSession = 0;
                }

                final StdWorkoutDetailsDataLineGraph graphData = mLineGraphSessionData.get(session);
                if (graphData != null) {
                    graphData.addStdSample(stdSample, true, mContext);
                }
            }
        }

        // If multi-sport activity, keep separate graph data for workout
        if (mGraphSampleSkipWorkout != 0) {
            // The workout counter advances for every active sample, even though the workout graph
            // is only kept for multi-sport types.
            if ((mStdSampleCountWorkout++ % mGraphSampleSkipWorkout) == 0) {
                if (CruxWorkoutType.isMultiSport(mWorkoutDao.getCruxWorkoutType())) {
                    if (mLineGraphWorkoutData == null) {
                        mLineGraphWorkoutData = new StdWorkoutDetailsDataLineGraph();
                    }
                    mLineGraphWorkoutData.addStdSample(stdSample, false, mContext);
                }
            }
        }
    }

    /**
     * Records PR and KOM effort times for segments whose uuid parses and whose leaderboard type
     * maps to an effort type. Other mapped types are logged but not stored.
     */
    private void onWahooSegmentLeaderboardEntryMesg(ICruxFitWahooSegmentLeaderboardEntryMesg segmentLeaderboardEntryMesg) {
        Log.i(TAG,
                "onWahooSegmentLeaderboardEntryMesg",
                segmentLeaderboardEntryMesg);

        final String uuid = segmentLeaderboardEntryMesg.getSegmentUuid();
        if (uuid == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg no uuid");
            return;
        }
        final StdSegmentId id = StdSegmentId.fromFitId(uuid);
        if (id == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg invalid uuid", uuid);
            return;
        }

        final Float time = segmentLeaderboardEntryMesg.getSegmentTime();
        if (time == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg no effortTimeSec");
            return;
        }

        final int rawType = segmentLeaderboardEntryMesg.getSegmentLeaderboardType();
        final StdSegmentEffortType type = StdSegmentEffortType.fromSegmentLeaderboardType(rawType);
        if (type == null) {
            Log.e(TAG, "onWahooSegmentLeaderboardEntryMesg invalid rawType", rawType);
            return;
        }

        // Rounded the same way as segment lap times, so the times can be compared in whole
        // seconds.
        final int timeSec = Math.round(time);

        switch (type) {
            case PR:
                mSegmentPrEffortTimesSec.put(id, timeSec);
                break;
            case KOM:
                mSegmentKomEffortTimesSec.put(id, timeSec);
                break;
        }

        Log.i(TAG, "onWahooSegmentLeaderboardEntryMesg", type, time);
    }

    /**
     * For each swim length, sends its start time, stroke value scaled by 60 and average speed to
     * the graph of its session. Missing values count as 0, and null lengths are skipped with a
     * warning.
     */
    private void processSwimmingData() {
        for (int process_counter = 0; process_counter < this.mLengths.size(); process_counter++) {
            final StdPeriod lengthData = this.mLengths.get(process_counter);

            if (lengthData == null) {
                Log.w(TAG, "processSwimmingData expected length but found null");
            } else {
                int session_index = lengthData.getSessionIndex();

                long startTime = lengthData.getStartTimeMs();
                double avgSpeed = lengthData.getValue(CruxDataType.SPEED, CruxAvgType.AVG, 0.0);
                // The accumulated stroke value is multiplied by 60 to give a per-minute rate.
                double strokesPerMin = 60 * lengthData.getValue(CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM_OVER_TIME, 0.0);

                // should be consistent with graph data stored when "decoding" (lap?) samples
                StdWorkoutDetailsDataLineGraph graphData = this.mLineGraphSessionData.get(
                        session_index);
                if (graphData == null) {
                    Log.w(TAG, "processSwimmingData expected graphData but found null");
                } else {
                    graphData.addSwimmingData(startTime, (float) strokesPerMin, (float) avgSpeed);
                }
            }
        }
    }
}
