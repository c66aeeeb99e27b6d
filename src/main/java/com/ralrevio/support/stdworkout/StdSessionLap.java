/*
 * Models one lap of a live session as an ordered list of intervals that alternate between active
 * and paused, the newest being the one still recorded until the lap ends. The lap starts with a
 * single active interval; livePause and liveResume close the last interval at the given time and
 * open a new one, and endLap freezes the last interval's end. Durations are summed from the
 * intervals, while the current time comes from the parent session. Index, time and duration values
 * are answered here; every other data type goes to a lap-scoped avg/min/max set seeded from the
 * previous lap, and commits copy the lap into its period DAO.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.managers.StdManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the StdPeriod view of the lap for value queries and for the DAO, and as the parent of
 * its own intervals, which read the live clock through getTimeMs.
 */
class StdSessionLap implements StdValue.IStdValueProvider, StdPeriod, StdSessionInterval.Parent {
    private static final String TAG = "StdSessionLap";

    /**
     * Supplies the session clock, the commit switch and the FTP handed to this lap's
     * normalized-power helper; the include-zero averaging flags are also read from it.
     */
    public interface Parent extends StdDataAvgMinMaxSet.Parent, StdSessionWorkoutTimeProvider {

        boolean isCommitEnabled();

        public int getFtp();

    }

    /**
     * Chronological intervals, the last being the open one while the lap is live. Copy-on-write
     * lets duration sums iterate a snapshot while live pause/resume appends, including when the
     * DAO reads the lap on the database thread. The constructor adds one interval, so the list is
     * non-empty unless removeLastInterval drops the only entry.
     */
    private final CopyOnWriteArrayList<StdSessionInterval> mIntervals = new CopyOnWriteArrayList<>();

    private final Parent mParentSession;

    private final StdWorkoutId mStdWorkoutId;

    private final int mLapIndexInSession;

    private final StdPeriodDao mLapDao;

    private final StdDataAvgMinMaxSet mLapAvgMinMaxSet;

    private final StdNormalizedPowerHelper mStdNormalizedPowerHelper;

    StdSessionLap(Parent parentSession, StdWorkoutId stdWorkoutId, long timeMs, StdSessionLap prevLap,
                  int sessionIndex, int lapIndexInWorkout, int lapIndexInSession) {
        // Rounded with roundDownTo to a 1000 ms step, the same rounding StdSessionInterval
        // applies, so the DAO start time and the first interval's start match.
        timeMs = NumberUtils.roundDownTo(timeMs, 1000);

        mParentSession = parentSession;
        mStdWorkoutId = stdWorkoutId;
        mLapIndexInSession = lapIndexInSession;
        // FTP is read from the session once, here; a later change on the session does not reach
        // this lap's normalized power.
        mStdNormalizedPowerHelper = new StdNormalizedPowerHelper(mParentSession.getFtp());

        // The DAO holds the start time, session index and lap index; the lap's getters for these
        // read them back from it.
        mLapDao = StdPeriodDao.createLap(mStdWorkoutId, timeMs, sessionIndex, lapIndexInWorkout);
        // The overrides make the set measure against this lap's active duration and the session
        // clock rather than session-wide figures.
        mLapAvgMinMaxSet = new StdDataAvgMinMaxSet(mParentSession, "lap") {

            @Override
            protected long getActiveDurationMs() {
                return StdSessionLap.this.getActiveDurationMs();
            }

            @Override
            protected long getTimeMs() {
                return StdSessionLap.this.getTimeMs();
            }
        };

        // Done only when a previous lap exists; what init copies from it is decided by
        // StdDataAvgMinMaxSet.
        if (prevLap != null) {
            // On new lap carry prev values forward
            mLapAvgMinMaxSet.init(prevLap.mLapAvgMinMaxSet);
        }

        //
        // Init with a value, adjust when paused/resumed
        //

        mIntervals.add(new StdSessionInterval(this, true, timeMs));
    }

    @Override
    public long getActiveDurationMs() {
        // Each closed active interval adds end minus start, and an open active interval adds up to
        // the session's current time, so the sum grows while recording. Example: active 0–60 s,
        // paused 60–90 s, active from 90 s with the clock at 120 s gives 60,000 + 30,000 = 90,000
        // ms.
        long cumActiveDurationMs = 0;

        for (StdSessionInterval interval : mIntervals) {
            cumActiveDurationMs += interval.getActiveDurationMs();
        }

        return cumActiveDurationMs;
    }

    @Override
    public CruxPeriodType getCruxPeriodType() {
        return CruxPeriodType.LAP;
    }

    @Override
    public int getCruxWorkoutType() {
        Log.assert_("should not be called against lap");
        return 0;
    }

    /**
     * The lap's own FTP comes from the session at construction; calling this on a lap logs an
     * assertion and returns 200.
     */
    @Override
    public int getFtp() {
        Log.assert_("should not be called against lap");
        return 200;
    }

    @Override
    public long getPausedDurationMs() {
        // Derived as total minus active rather than summed from paused intervals; with the example
        // in getActiveDurationMs, 120,000 − 90,000 = 30,000 ms.
        return getTotalDurationMs() - getActiveDurationMs();
    }

    @Override
    public int getSessionIndex() {
        return getSessionIndexInWorkout();
    }

    @Override
    public long getStartTimeMs() {
        return mLapDao.getStartTimeMs();
    }

    @Override
    public StdWorkoutId getStdWorkoutId() {
        return mStdWorkoutId;
    }

    @Override
    public long getTimeMs() {
        return mParentSession.getTimeMs();
    }

    @Override
    public long getTotalDurationMs() {
        // Last interval's end minus the DAO start; while the last interval is open this follows
        // the session clock.
        return getEndTimeMs() - getStartTimeMs();
    }

    public StdDataAvgMinMaxSet getLapAvgMinMaxSet() {
        return mLapAvgMinMaxSet;
    }

    @Override
    public int getLapIndex() {
        return getLapIndexInWorkout();
    }

    @Override
    public String getName() {
        Log.assert_("should not be called against lap");
        return null;
    }

    @Override
    public int getLengthIndex() {
        return -1;
    }

    @Override
    public Double getValue(CruxDataType cruxDataType) {
        // Without an explicit average type LAST is used, so TIME resolves to the lap's end.
        return getValue(cruxDataType, CruxAvgType.LAST);
    }

    @Override
    public double getValue(CruxDataType cruxDataType, double defaultValue) {
        return getValue(cruxDataType, CruxAvgType.LAST, defaultValue);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        CruxDataType cruxDataType = cruxDefn.getCruxDataType();
        CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
        CruxPeriodDefn stdPeriodDefn = cruxDefn.getStdPeriodDefn();
        // Only definitions with an average type and a lap period are answered; anything else logs
        // an assertion and yields Nonsense.
        if (cruxAvgType != null && stdPeriodDefn != null && stdPeriodDefn.getStdPeriodType() == CruxPeriodType.LAP) {
            switch (cruxDataType) {

                case SESSION_INDEX:
                case LAP_INDEX:
                case LENGTH_INDEX:
                case TIME:
                case DURATION_TOTAL:
                case DURATION_ACTIVE:
                case DURATION_PAUSED:
                    // Computed locally and stamped with the current session time; a null result,
                    // such as TIME with an average type that is neither first nor last, becomes
                    // NotSourced.
                    Double value = getValue(cruxDataType, cruxAvgType);
                    if (value != null) {
                        return StdValue.Known(cruxDefn, getTimeMs(), value);

                    } else {
                        return StdValue.NotSourced(cruxDefn);
                    }

                default:
                    // Every other data type is resolved by the lap's avg/min/max set.
                    return getLapAvgMinMaxSet().getValue(cruxDefn);
            }
        }

        Log.assert_(cruxDefn);
        return StdValue.Nonsense(cruxDefn);
    }

    @Override
    public double getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType, double defaultValue) {
        Double value = getValue(cruxDataType, cruxAvgType);

        if (value != null) {
            return value;

        } else {
            return defaultValue;
        }
    }

    @Override
    public Double getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType) {
        // cruxAvgType is read only for TIME, where it must be non-null; the other lap-level types
        // ignore it.
        switch (cruxDataType) {

            case SESSION_INDEX:
                return (double) getSessionIndexInWorkout();

            case LAP_INDEX:
                return (double) getLapIndexInWorkout();

            case LENGTH_INDEX:
                return 0d;

            case TIME:
                // First gives the DAO start, last gives the last interval's end, and any other
                // average type has no lap-level meaning, so null is returned.
                if (cruxAvgType.isFirst()) {
                    return (double) getStartTimeMs();

                } else if (cruxAvgType.isLast()) {
                    return (double) getEndTimeMs();

                } else {
                    return null;
                }

            case DURATION_TOTAL:
                return (double) getTotalDurationMs();

            case DURATION_ACTIVE:
                return (double) getActiveDurationMs();

            case DURATION_PAUSED:
                return (double) getPausedDurationMs();

            default:
                return mLapAvgMinMaxSet.getValue(cruxDataType, cruxAvgType);
        }
    }

    @Override
    public boolean isIncludeZerosInAvgCadence() {
        return mParentSession.isIncludeZerosInAvgCadence();
    }

    @Override
    public boolean isIncludeZerosInAvgPower() {
        return mParentSession.isIncludeZerosInAvgPower();
    }

    @Override
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        return null;
    }

    @Override
    public String toString() {
        return "StdSessionLap [indexInWorkout=" + getLapIndexInWorkout() + "]";
    }

    void addDelta(CruxDataType cruxDataType, long startTimeMs, long endTimeMs, double value) {
        mLapAvgMinMaxSet.addDelta(cruxDataType, startTimeMs, endTimeMs, value);
    }

    void addInstant(CruxDataType cruxDataType, long timeMs, double value) {
        mLapAvgMinMaxSet.addInstant(cruxDataType, timeMs, value);
    }

    void addPwrMa30Sec(long timeMs, double pwrMa30Sec, boolean isActive) {
        // The helper accumulates each 30-second moving-average power sample with its active flag,
        // and its current normalized power is recorded as a POWER_BIKE_NP instant, so the lap set
        // tracks the running value.
        mStdNormalizedPowerHelper.add(pwrMa30Sec, isActive);
        double normalisedPower = mStdNormalizedPowerHelper.getNormalizedPower();
        mLapAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_NP, timeMs, normalisedPower);
    }

    void commitLastAsync() {
        // When the session has commits disabled nothing is queued.
        if (!mParentSession.isCommitEnabled()) {
            Log.v(TAG, "commitLastAsync disabled");
            return;
        }

        Log.v(TAG, "commitLastAsync");

        // commitSync runs on the database manager's background thread, so the lap is read when the
        // task runs, not when it was posted.
        StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>("StdSessionLap-commitLastAsync") {
            @Override
            protected Void onBackground() {
                commitSync();
                return null;
            }
        });
    }

    void commitSync() {
        // The DAO is filled through this lap's StdPeriod getters before being committed; this runs
        // on the calling thread.
        mLapDao.populateFromStdPeriod(this);
        mLapDao.commit(TAG);
    }

    void endLap(long timeMs) {
        StdSessionInterval interval = getLastInterval();
        // The end time must be set before endInterval, because setEndTimeMs only logs an error
        // once the interval is no longer current; afterwards the lap's end time stops following
        // the clock.
        interval.setEndTimeMs(timeMs);

        // Stop tracking the live end time
        interval.endInterval();
    }

    //
    // StdSessionLap
    //

    long getEndTimeMs() {
        // The lap ends where its last interval ends, which is the live clock until endLap runs.
        StdSessionInterval interval = getLastInterval();
        return interval.getEndTimeMs();
    }

    /**
     * @return the amount of intervals in this lap.
     */
    int getIntervalCountInLap() {
        return mIntervals.size();
    }

    StdSessionInterval getLastInterval() {
        // Throws IndexOutOfBoundsException if the list is empty.
        return mIntervals.get(mIntervals.size() - 1);
    }

    boolean isActive() {
        // The lap counts as active when its newest interval is active.
        StdSessionInterval interval = getLastInterval();
        return interval.isActive();
    }

    void livePause(long timeMs) {
        liveResumePause(timeMs, false);
    }

    //
    // Live
    //

    void liveResume(long timeMs) {
        liveResumePause(timeMs, true);
    }

    public void removeLastInterval() {
        Log.v(TAG, "removeLastInterval");

        // Only the newest entry is dropped; the interval before it keeps its stored end time and
        // is not made current again.
        mIntervals.remove(mIntervals.size() - 1);
    }

    private int getLapIndexInWorkout() {
        return mLapDao.getLapIndex();
    }

    private int getSessionIndexInWorkout() {
        return mLapDao.getSessionIndex();
    }

    private void liveResumePause(long timeMs, boolean isResume) {
        // No state check is made, so pausing an already paused lap appends another paused
        // interval.
        StdSessionInterval lastInterval = getLastInterval();

        // Same order as endLap: fix the end, stop the interval following the clock, then append
        // the interval that becomes the open one at timeMs.
        lastInterval.setEndTimeMs(timeMs);

        // End it and start a new one
        lastInterval.endInterval();

        StdSessionInterval interval = new StdSessionInterval(this, isResume, timeMs);
        mIntervals.add(interval);
    }
}
