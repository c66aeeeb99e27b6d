/*
 * Holds everything shown for one workout: the whole-workout period, its sessions, laps and
 * lengths, per-lap and whole-workout graphs, map paths, FIT segment times, heart-rate and power
 * zones and pool settings. The constructor stores the given references without copying and scans
 * the sessions once to find triathlon transition positions, which the T1 and T2 getters then
 * report. Per-session lookups filter the flat lap and length lists by each period's session index,
 * and lap map paths are built on request from stored builders. Lookup misses are logged and
 * answered with null, or with an empty graph, instead of throwing. The Strava activity is the only
 * value with a setter.
 */
package com.ralrevio.support.workoutdetail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garmin.fit.DisplayMeasure;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.map.StdMapPath;
import com.ralrevio.support.segments.StdSegmentId;
import com.ralrevio.support.share.StravaActivity;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StdWorkoutDetailsData {

    private static final String TAG = "StdWorkoutDetailsData";

    //--------------------------------------------------------------------------------------------

    @NonNull
    private final StdPeriod mWorkout;

    @NonNull
    private final List<StdPeriod> mLengths;

    @NonNull
    private final List<StdPeriod> mSessions;

    @NonNull
    private final List<StdPeriod> mLaps;

    @NonNull
    private final List<StdWorkoutDetailsDataLineGraph> mGraphData;

    @Nullable
    private final StdWorkoutDetailsDataLineGraph mGraphDataWorkout;

    @Nullable
    private final StdMapPath mStdMapPath;

    /**
     * May be null, since the constructor accepts null here. It is indexed by a lap's own
     * getLapIndex value, not by the lap's position within a session.
     */
    private final List<StdMapPath.Builder>  mStdMapPathLaps;

    // FIT only

    @NonNull
    private final List<StdWorkoutDetailsDataSegment> mFitSegments;

    /**
     * These three maps are keyed by segment id and hold times in seconds. A segment with no entry
     * makes the matching getter return null.
     */
    @NonNull
    private final Map<StdSegmentId, Integer> mFitCustomTimesSec;

    @NonNull
    private final Map<StdSegmentId, Integer> mFitKomTimesSec;

    @NonNull
    private final Map<StdSegmentId, Integer> mFitPrTimesSec;

    // Zones

    @NonNull
    private final ZoneTracker.ZoneDef[] mHrZones;

    @NonNull
    private final ZoneTracker.ZoneDef[] mPwrZones;

    // Pool Swim

    @Nullable
    private Float mPoolLengthM;

    @Nullable
    private DisplayMeasure mPoolLengthUnit;

    // Strava

    @Nullable
    private StravaActivity mStravaActivity;

    // Transitions

    private int mTransitionOneIndex = -1;
    /**
     * A value of -1 means not found. Both indices are -1 when the sessions hold more than two
     * transitions.
     */
    private int mTransitionTwoIndex = -1;

    //--------------------------------------------------------------------------------------------

    StdWorkoutDetailsData(@NonNull StdPeriod workout,
                          @NonNull List<StdPeriod> laps,
                          @NonNull List<StdPeriod> lengths,
                          @NonNull List<StdPeriod> sessions,
                          @NonNull List<StdWorkoutDetailsDataLineGraph> graphData,
                          @Nullable StdWorkoutDetailsDataLineGraph graphDataWorkout,
                          @Nullable StdMapPath stdMapPath,
                          @Nullable List<StdMapPath.Builder> stdMapPathLaps,
                          @NonNull List<StdWorkoutDetailsDataSegment> fitSegments,
                          @NonNull Map<StdSegmentId, Integer> fitKomTimesSec,
                          @NonNull Map<StdSegmentId, Integer> fitPrTimesSec,
                          @NonNull Map<StdSegmentId, Integer> fitCustomTimesSec,
                          @NonNull ZoneTracker.ZoneDef[] hrZones,
                          @NonNull ZoneTracker.ZoneDef[] pwrZones,
                          @Nullable Float poolLengthM,
                          @Nullable DisplayMeasure poolLengthUnit) {
        mWorkout = workout;
        mSessions = sessions;
        mLaps = laps;
        mLengths = lengths;
        mGraphData = graphData;
        mGraphDataWorkout = graphDataWorkout;
        mStdMapPath = stdMapPath;
        mStdMapPathLaps = stdMapPathLaps;
        mFitSegments = fitSegments;
        mFitKomTimesSec = fitKomTimesSec;
        mFitPrTimesSec = fitPrTimesSec;
        mFitCustomTimesSec = fitCustomTimesSec;
        mHrZones = hrZones;
        mPwrZones = pwrZones;
        mPoolLengthM = poolLengthM;
        mPoolLengthUnit = poolLengthUnit;

        // Find t1 and t2 indices for triathlon workouts
        int transitionCount = 0;
        // Example: session types [swim, 63, bike, 63, run] give T1 = 1 and T2 = 3. A single
        // transition sets only T1, and a third one clears both and stops the scan.
        for (int i = 0; i < sessions.size(); i++) {
            StdPeriod session = sessions.get(i);
            // 63 is the crux workout type of a transition session
            if (session != null && session.getCruxWorkoutType() == 63) {
                transitionCount++;
                if (transitionCount > 2) {
                    // More than 2 transitions detected, reset values
                    mTransitionOneIndex = -1;
                    mTransitionTwoIndex = -1;
                    break;
                } else {
                    // The first match fills T1 and the second fills T2, so T1 is always the lower
                    // index.
                    if (mTransitionOneIndex == -1) {
                        mTransitionOneIndex = i;
                    } else {
                        mTransitionTwoIndex = i;
                    }
                }
            }
        }
    }

    @Nullable
    public Integer getFitCustomTimesSec(@NonNull StdSegmentId stdSegmentId) {
        return mFitCustomTimesSec.get(stdSegmentId);
    }

    @Nullable
    public Integer getFitKomTimesSec(@NonNull StdSegmentId stdSegmentId) {
        return mFitKomTimesSec.get(stdSegmentId);
    }

    @Nullable
    public Integer getFitPrTimesSec(@NonNull StdSegmentId stdSegmentId) {
        return mFitPrTimesSec.get(stdSegmentId);
    }

    @NonNull
    public List<StdWorkoutDetailsDataSegment> getFitSegments() {
        return mFitSegments;
    }

    /**
     * @param lap 0...n, or -1 for whole workout
     */
    @NonNull
    public StdWorkoutDetailsDataLineGraph getGraphData(int lap) {
        // Passing -1 selects the whole-workout graph. A missing graph yields a fresh empty graph,
        // so callers never receive null.
        if (lap == -1) {
            StdWorkoutDetailsDataLineGraph graphDataWhole = mGraphDataWorkout;
            if (graphDataWhole == null) {
                Log.e(TAG, "getGraphData mGraphDataWorkout is null");
                return new StdWorkoutDetailsDataLineGraph();
            }
            return graphDataWhole;
        } else {
            // Here lap is a position in mGraphData. Negative values other than -1 and values past
            // the end are logged and answered with an empty graph.
            if (lap >= 0 && lap < mGraphData.size()) {
                StdWorkoutDetailsDataLineGraph stdWorkoutDetailsDataLineGraph = mGraphData.get(lap);
                if (stdWorkoutDetailsDataLineGraph == null) {
                    Log.e(TAG, "getGraphData stdWorkoutDetailsDataLineGraph is null");
                    return new StdWorkoutDetailsDataLineGraph();
                }
                return stdWorkoutDetailsDataLineGraph;
            } else {
                Log.e(TAG, "getGraphData index out of bounds", lap);
                return new StdWorkoutDetailsDataLineGraph();
            }
        }
    }

    @NonNull
    public ZoneTracker.ZoneDef[] getHrZones() {
        return mHrZones;
    }

    /**
     * Here lap is a zero-based position among the laps of the given session, not a global index.
     * The loop counts only the laps whose session index matches. When the count reaches lap, that
     * lap's getLapIndex picks the builder. Example: laps with session indices [0, 0, 1, 1],
     * session 1 and lap 1 select the fourth lap. build() is called on the stored builder on every
     * request.
     */
    @Nullable
    public StdMapPath getLapStdMapPath(int session, int lap) {
        if (session >= 0 && session < mSessions.size()) {
            StdPeriod stdPeriod = mSessions.get(session);
            if (stdPeriod == null) {
                Log.e(TAG, "getLapStdMapPath session is null");
                return null;
            }

            int lapInSession = 0;
            for (StdPeriod lapStdPeriod : mLaps) {
                if (lapStdPeriod.getSessionIndex() == session) {
                    if (lap == lapInSession) {
                        int lapIndex = lapStdPeriod.getLapIndex();
                        if (mStdMapPathLaps != null && lapIndex >= 0 && lapIndex < mStdMapPathLaps.size()) {
                            StdMapPath.Builder lapMapPathBuilder = mStdMapPathLaps.get(lapIndex);
                            if (lapMapPathBuilder == null) {
                                Log.e(TAG, "getLapStdMapPath lapMapPath null");
                                return null;
                            }
                            return lapMapPathBuilder.build();
                        }
                        Log.e(TAG, "getLapStdMapPath workout index out of bounds", lapIndex);
                        return null;
                    }
                    lapInSession++;
                }
            }
            // A lap position past the session's lap count falls through to here and returns null
            // without logging.
            return null;
        } else {
            Log.e(TAG, "getLapStdMapPath session index out of bounds");
            return null;
        }
    }

    /**
     * Returns the list given to the constructor, so a caller's changes to it show through every
     * per-session lookup.
     */
    @NonNull
    public List<StdPeriod> getLaps() {
        return mLaps;
    }

    /**
     * @param activeOnly select active lengths only
     */
    @NonNull
    public List<StdPeriod> getLengths(boolean activeOnly) {
        if (!activeOnly) {
            return mLengths;
        } else {
            // A length counts as active when the last LENGTH_ACTIVE_INDEX value, cast to int, is
            // above zero. The cast truncates, so 0.9 counts as inactive. The result is a new list
            // in the original order.
            List<StdPeriod> activeLengths = new ArrayList<>();

            for (StdPeriod stdPeriod : mLengths) {
                int lengthActiveIndex = (int) stdPeriod.getValue(CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, 255.0);
                boolean active = lengthActiveIndex > 0;
                if (active) {
                    activeLengths.add(stdPeriod);
                }
            }

            return activeLengths;
        }
    }

    @Nullable
    public Float getPoolLengthM() {
        return mPoolLengthM;
    }

    @Nullable
    public DisplayMeasure getPoolLengthUnit() {
        return mPoolLengthUnit;
    }

    @NonNull
    public ZoneTracker.ZoneDef[] getPwrZones() {
        return mPwrZones;
    }

    @Nullable
    public StdPeriod getSession(int session) {
        if (session >= 0 && session < mSessions.size()) {
            StdPeriod stdPeriod = mSessions.get(session);
            return stdPeriod;
        } else {
            Log.e(TAG, "getSession index out of bounds");
            return null;
        }
    }

    @Nullable
    public List<StdPeriod> getSessionLaps(int session) {
        if (session >= 0 && session < mSessions.size()) {
            StdPeriod stdPeriod = mSessions.get(session);
            if (stdPeriod == null) {
                Log.e(TAG, "getSessionLaps session is null");
                return null;
            }

            // The result is a new list that keeps mLaps order. It is empty when no lap carries
            // this session index.
            List<StdPeriod> sessionLaps = new ArrayList<>();

            for (StdPeriod lapStdPeriod : mLaps) {
                if (lapStdPeriod.getSessionIndex() == session) {
                    sessionLaps.add(lapStdPeriod);
                }
            }

            return sessionLaps;
        } else {
            Log.e(TAG, "getSessionLaps index out of bounds");
            return null;
        }
    }

    @Nullable
    public List<StdPeriod> getSessionLengths(int session) {
        if (session >= 0 && session < mSessions.size()) {
            StdPeriod stdPeriod = mSessions.get(session);
            if (stdPeriod == null) {
                Log.e(TAG, "getSessionLaps session is null");
                return null;
            }

            // The same filtering as getSessionLaps, applied to mLengths. A null or out-of-range
            // session gives null, and no match gives an empty list.
            List<StdPeriod> sessionLengths = new ArrayList<>();

            for (StdPeriod lengthStdPeriod : mLengths) {
                if (lengthStdPeriod.getSessionIndex() == session) {
                    sessionLengths.add(lengthStdPeriod);
                }
            }

            return sessionLengths;
        } else {
            Log.e(TAG, "getSessionLaps index out of bounds");
            return null;
        }
    }

    /**
     * intervalIndex is matched against each length's getLapIndex, so an interval here is the set
     * of lengths tagged with one lap index. The call returns null when the session is missing, and
     * an empty list when nothing matches.
     */
    @Nullable
    public List<StdPeriod> getIntervalLengths(int session, int intervalIndex) {
        if (session >= 0 && session < mSessions.size()) {
            // getSessionLengths repeats the range check and also rejects a null session entry.
            List<StdPeriod> sessionLengths = getSessionLengths(session);
            if (sessionLengths == null) {
                return null;
            }
            List<StdPeriod> intervalLengths = new ArrayList<>();
            for (StdPeriod stdPeriod : sessionLengths) {
                if (stdPeriod.getLapIndex() == intervalIndex) {
                    intervalLengths.add(stdPeriod);
                }
            }
            return intervalLengths;
        } else {
            Log.e(TAG, "getIntervalLengths index out of bounds");
            return null;
        }
    }

    @NonNull
    public List<StdPeriod> getSessions() {
        return mSessions;
    }

    @Nullable
    public StdMapPath getStdMapPath() {
        return mStdMapPath;
    }

    @NonNull
    public StdWorkoutId getStdWorkoutId() {
        // Delegates to the whole-workout period.
        return mWorkout.getStdWorkoutId();
    }

    @Nullable
    public StravaActivity getStravaActivity() {
        return mStravaActivity;
    }

    /**
     * Can be called at any time after construction and accepts null to clear the value.
     */
    public void setStravaActivity(@Nullable StravaActivity stravaActivity) {
        mStravaActivity = stravaActivity;
    }

    /**
     * Returns -1 when there was no transition or more than two.
     */
    public int getT1Index() {
        return mTransitionOneIndex;
    }

    /**
     * Returns -1 when fewer than two transitions were found or more than two.
     */
    public int getT2Index() {
        return mTransitionTwoIndex;
    }

    @NonNull
    public StdPeriod getWorkout() {
        return mWorkout;
    }
}
