/*
 * Represents one session of a workout as an ordered list of laps plus session-wide running
 * statistics, and answers value queries for the session period. Incoming deltas and instants go
 * both to the session's average/min/max set and to the current, last lap. liveLap closes that lap
 * and opens the next one, while livePause and endSession forward to the last lap. Durations are
 * derived from the laps rather than stored. The workout parent supplies the time, FTP, settings
 * and the workout-wide lap count, and the commit methods write the session DAO and its laps to the
 * database.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxPeriodDefn;
import com.ralrevio.crux.track.CruxPeriodType;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.managers.StdManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StdSessionSession implements StdValue.IStdValueProvider, StdPeriod, StdSessionLap.Parent {

	private static final String TAG = "StdSessionSession";

	private final Parent mParentWorkout;

	private final StdWorkoutId mStdWorkoutId;

	private final CruxAutoLapCfg mAutoLapCfg;

	/**
	 * The session dao.
	 */
	private final StdPeriodDao mSessionDao;

	/**
	 * Never empty: the constructor adds the first lap and laps are only ever appended, so
	 * getLastLap always finds an element. The copy-on-write list lets the duration and commit
	 * loops iterate a snapshot while laps are added.
	 */
	private final CopyOnWriteArrayList<StdSessionLap> mLaps = new CopyOnWriteArrayList<StdSessionLap>();

	private final StdDataAvgMinMaxSet mSessionAvgMinMaxSet;

	private final StdNormalizedPowerHelper mStdNormalizedPowerHelper;

	StdSessionSession(Parent parent, StdWorkoutId stdWorkoutId, long timeMs, StdSessionSession lastSession,
			int sessionIndex, CruxAutoLapCfg autoMarkerMode) {
		// The start time is rounded down to a whole second, e.g. 12345 ms becomes 12000 ms, and
		// this rounded time starts both the session DAO and the first lap.
		timeMs = NumberUtils.roundDownTo(timeMs, 1000L);

		this.mParentWorkout = parent;
		this.mStdWorkoutId = stdWorkoutId;
		this.mAutoLapCfg = autoMarkerMode;

		this.mSessionDao = StdPeriodDao.createSession(stdWorkoutId, timeMs, sessionIndex);

		// The set reads its time and active duration back from this session, so its averages use
		// the session-wide active time.
		this.mSessionAvgMinMaxSet = new StdDataAvgMinMaxSet(parent, "session") {

			@Override
			protected long getTimeMs() {
				return StdSessionSession.this.getTimeMs();
			}

			@Override
			protected long getActiveDurationMs() {
				return StdSessionSession.this.getActiveDurationMs();
			}

		};
		this.mStdNormalizedPowerHelper = new StdNormalizedPowerHelper(parent.getFtp());

		StdSessionLap lastSessionLap = null;

		// A following session carries over the previous session's statistics and links its first
		// lap to that session's last lap; the first session starts fresh.
		if (lastSession != null) {
			mSessionAvgMinMaxSet.init(lastSession.mSessionAvgMinMaxSet);
			lastSessionLap = lastSession.getLastLap();
		}

		// The first lap gets 0 for both its workout-wide and its session lap index.
		mLaps.add(new StdSessionLap(this, stdWorkoutId, timeMs, lastSessionLap, sessionIndex, 0, 0));
	}

	// ******************************************************************** //
	// Public Data Update API
	// ******************************************************************** //

	public void addDelta(CruxDataType cruxDataType, long timeMs, long activeDurationMs, double deltaValue) {
		// Data that arrives while the last lap is not active is dropped from both the session and
		// the lap.
		if (isActive()) {
			mSessionAvgMinMaxSet.addDelta(cruxDataType, timeMs, activeDurationMs, deltaValue);
			getLastLap().addDelta(cruxDataType, timeMs, activeDurationMs, deltaValue);
		}
	}

	public void addInstant(CruxDataType cruxDataType, long timeMs, double activeDurationMs) {
		addInstant(cruxDataType, timeMs, activeDurationMs, true);
	}

	/**
	 * With shouldSave false the value updates the session statistics only and is not passed on to
	 * the lap.
	 */
	private void addInstant(CruxDataType cruxDataType, long timeMs, double activeDurationMs, boolean shouldSave) {
		if (isActive()) {
			mSessionAvgMinMaxSet.addInstant(cruxDataType, timeMs, activeDurationMs);
			if (shouldSave) {
				getLastLap().addInstant(cruxDataType, timeMs, activeDurationMs);
			}
		}
	}

	/**
	 * Unlike the other add methods, this one is not gated by isActive. Each 30 s power average
	 * updates the normalized-power helper, then the resulting normalized power, intensity factor
	 * and training stress score are recorded as session instants, and after that the lap gets the
	 * same sample.
	 */
	void addPwrMa30Sec(long timeMs, double pwrMa30Sec, boolean shouldSave) {
		mStdNormalizedPowerHelper.add(pwrMa30Sec, shouldSave);

		mSessionAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_NP, timeMs,
				mStdNormalizedPowerHelper.getNormalizedPower());
		mSessionAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_IF, timeMs,
				mStdNormalizedPowerHelper.getIntensityFactor());
		mSessionAvgMinMaxSet.addInstant(CruxDataType.POWER_BIKE_TSS, timeMs,
				mStdNormalizedPowerHelper.getTrainingStressScore());

		getLastLap().addPwrMa30Sec(timeMs, pwrMa30Sec, shouldSave);
	}

	public void endSession(long timeMs) {
		getLastLap().endLap(timeMs);
	}

	// ******************************************************************** //
	// StdSessionSession Properties
	// ******************************************************************** //

	private int getSessionIndexInWorkout() {
		return mSessionDao.getSessionIndex();
	}

	@Override
	public int getSessionIndex() {
		return getSessionIndexInWorkout();
	}

	@Override
	public int getCruxWorkoutType() {
		// 47 is used when no workout type has been recorded
		final double val = getValue(CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, 47.0);
		return (int) Math.round(val);
	}

	public int getLapCount() {
		return mLaps.size();
	}

	public StdSessionLap getLastLap() {
		return mLaps.get(mLaps.size() - 1);
	}

	public StdSessionInterval getLastInterval() {
		return getLastLap().getLastInterval();
	}

	public StdDataAvgMinMaxSet getSessionAvgMinMaxSet() {
		return mSessionAvgMinMaxSet;
	}

	@Override
	public long getStartTimeMs() {
		return mSessionDao.getStartTimeMs();
	}

	public boolean isActive() {
		return getLastLap().isActive();
	}

	/**
	 * The old lap ends at exactly the new lap's start, so no time falls between laps, and it is
	 * committed asynchronously. The new lap takes the workout-wide lap count and this session's
	 * lap count as its indexes, e.g. the third lap of a session gets session index 2. The method
	 * returns the closed lap, not the new one.
	 */
	public StdSessionLap liveLap(long timeMs) {
		final StdSessionLap oldLap = getLastLap();

		oldLap.endLap(timeMs); // 'end' with the same time as beginning of new lap
		oldLap.commitLastAsync();

		final int workoutLengthCount = mParentWorkout.getWorkoutLapCount();
		final int sessionLapCount = mLaps.size();
		final StdSessionLap newLap = new StdSessionLap(this, mStdWorkoutId, timeMs, oldLap, getSessionIndexInWorkout(),
				workoutLengthCount, sessionLapCount);

		mLaps.add(newLap);

		return oldLap;
	}

	public void livePause(long timeMs) {
		getLastLap().livePause(timeMs);
	}

	@Override
	public String toString() {
		return "StdSessionSession [indexInWorkout=" + getSessionIndexInWorkout() + "]";
	}

	@Override
	public CruxPeriodType getCruxPeriodType() {
		return CruxPeriodType.SESSION;
	}

	// ******************************************************************** //
	// Forwarding Methods - StdPeriod
	// ******************************************************************** //

	@Override
	public StdWorkoutId getStdWorkoutId() {
		return mStdWorkoutId;
	}

	@Override
	public CruxAutoLapCfg getCruxAutoLapCfg() {
		return mAutoLapCfg;
	}

	@Override
	public int getLapIndex() {
		// A session is neither a lap nor a length, so both of these indexes report -1.
		return -1;
	}

	@Override
	public int getLengthIndex() {
		return -1;
	}

	@Override
	public String getName() {
		// Sessions have no name; calling this trips an assertion and yields null.
		Log.assert_("should not be called against session");
		return null;
	}

	// ******************************************************************** //
	// Forwarding Methods - StdDataAvgMinMaxSet
	// ******************************************************************** //

	@Override
	public Double getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType) {
		// Period-derived fields are computed here instead of being stored in the statistics set.
		// LAP_INDEX reports the lap count, e.g. 3 for a session with three laps. TIME gives the
		// start or the end depending on whether the average type is first or last, and null
		// otherwise.
		switch (cruxDataType) {
		case DURATION_ACTIVE:
			return (double) getActiveDurationMs();
		case DURATION_PAUSED:
			return (double) getPausedDurationMs();
		case DURATION_TOTAL:
			return (double) getTotalDurationMs();
		case SESSION_INDEX:
			return (double) getSessionIndexInWorkout();
		case LAP_INDEX:
			return (double) getLapCount();
		case LENGTH_INDEX:
			return (double) 0;
		case TIME:
			if (cruxAvgType.isFirst()) {
				return (double) getStartTimeMs();
			}
			if (cruxAvgType.isLast()) {
				return (double) getEndTimeMs();
			}
			return null;
		default:
			return mSessionAvgMinMaxSet.getValue(cruxDataType, cruxAvgType);
		}
	}

	@Override
	public StdValue getValue(CruxDefn cruxDefn) {
		final CruxDataType cruxDataType = cruxDefn.getCruxDataType();
		final CruxAvgType cruxAvgType = cruxDefn.getCruxAvgType();
		final CruxPeriodDefn stdPeriodDefn = cruxDefn.getStdPeriodDefn();
		// Only defns with an average type and a SESSION period are answered; anything else
		// triggers an assertion and returns a Nonsense value.
		if (cruxAvgType == null || stdPeriodDefn == null || stdPeriodDefn.getStdPeriodType() != CruxPeriodType.SESSION) {
			Log.assert_(cruxDefn);
			return StdValue.Nonsense(cruxDefn);
		}

		switch (cruxDataType) {
		case DURATION_ACTIVE:
		case DURATION_PAUSED:
		case DURATION_TOTAL:
		case SESSION_INDEX:
		case LAP_INDEX:
		// Computed fields are wrapped as Known at the current workout time, or as NotSourced when
		// getValue returned null, e.g. TIME with an average type that is neither first nor last.
		// LENGTH_INDEX is not listed here, so this path answers it from the statistics set.
		case TIME:
			final Double value = getValue(cruxDataType, cruxAvgType);
			if (value != null) {
				return StdValue.Known(cruxDefn, getTimeMs(), value);
			}
			else {
				return StdValue.NotSourced(cruxDefn);
			}
		default:
			return mSessionAvgMinMaxSet.getValue(cruxDefn);
		}
	}

	@Override
	public Double getValue(CruxDataType cruxDataType) {
		return getValue(cruxDataType, CruxAvgType.LAST);
	}

	@Override
	public double getValue(CruxDataType cruxDataType, double nullValue) {
		return getValue(cruxDataType, CruxAvgType.LAST, nullValue);
	}

	@Override
	public double getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType, double nullValue) {
		// e.g. an unsourced value asked for with nullValue 0 returns 0.
		final Double val = getValue(cruxDataType, cruxAvgType);
		return (val != null) ? val : nullValue;
	}

	// ******************************************************************** //
	// Forwarding Methods - StdSessionLap.Parent (ie. StdDataAvgMinMaxSet)
	// ******************************************************************** //

	@Override
	public boolean isIncludeZerosInAvgCadence() {
		return mParentWorkout.isIncludeZerosInAvgCadence();
	}

	@Override
	public boolean isIncludeZerosInAvgPower() {
		return mParentWorkout.isIncludeZerosInAvgPower();
	}

	@Override
	public int getFtp() {
		return mParentWorkout.getFtp();
	}

	@Override
	public boolean isCommitEnabled() {
		return mParentWorkout.isCommitEnabled();
	}

	// ******************************************************************** //
	// Forwarding Methods - StdSessionWorkoutTimeProvider
	// ******************************************************************** //

	@Override
	public long getTimeMs() {
		return mParentWorkout.getTimeMs();
	}

	@Override
	public long getTotalDurationMs() {
		// e.g. a start of 0 and a last lap ending at 600000 give a total of 600000; with lap
		// active durations of 200000 and 250000, active is 450000 and paused is 150000.
		return getEndTimeMs() - getStartTimeMs();
	}

	@Override
	public long getActiveDurationMs() {
		long activeDurationMs = 0;
		for (final StdSessionLap lap : mLaps) {
			activeDurationMs += lap.getActiveDurationMs();
		}
		return activeDurationMs;
	}

	@Override
	public long getPausedDurationMs() {
		return getTotalDurationMs() - getActiveDurationMs();
	}

	// ******************************************************************** //
	// Internal Methods
	// ******************************************************************** //

	void getLaps(List<StdSessionLap> laps) {
		// Appends to the caller's list rather than replacing its contents.
		laps.addAll(mLaps);
	}

	Array<StdSessionLap> getLaps() {
		return new Array<StdSessionLap>(mLaps);
	}

	public StdPeriod getLap(int lapIndex) {
		// Indexes count laps within this session only; an out-of-range index throws from the list.
		return mLaps.get(lapIndex);
	}

	long getEndTimeMs() {
		return getLastLap().getEndTimeMs();
	}

	/**
	 * Save the StdSession and all its laps to the database.
	 */
	void commitAllSync() {
		// Commits the session row first and then every lap, all on the calling thread.
		commitSync();
		for (final StdSessionLap lap : mLaps) {
			lap.commitSync();
		}
	}

	/**
	 * Commit the session and its last lap.
	 */
	void commitLastAsync() {
		// When commits are disabled, neither the session nor its last lap is written.
		if (!isCommitEnabled()) {
			Log.v(TAG, "commitLastAsync disabled");
			return;
		}
		Log.v(TAG, "commitLastAsync");

		// Only the session commit is posted to the database manager's background runnable; the
		// last lap's commitLastAsync is called right after posting, on the calling thread.
		StdDatabaseManager.get().post(new StdManager.StdRunnable<Void>("StdSessionSession-commitLastAsync") {

			@Override
			protected Void onBackground() {
				StdSessionSession.this.commitSync();
				return null;
			}

		});
		getLastLap().commitLastAsync();
	}

	/**
	 * Populate the session dao from this period and commit it.
	 */
	void commitSync() {
		// The DAO is populated before the commit so that it holds the current durations and
		// statistics, read through this period's getters.
		mSessionDao.populateFromStdPeriod(this);
		mSessionDao.commit(TAG);
	}

	// ******************************************************************** //
	// Parent
	// ******************************************************************** //

	public interface Parent extends StdDataAvgMinMaxSet.Parent, StdSessionWorkoutTimeProvider {

		/**
		 * FTP is read once at construction for the normalized-power helper and forwarded on demand
		 * to the laps.
		 */
		public int getFtp();

		public int getCruxWorkoutType();

		public int getWorkoutLapCount();

		public boolean isCommitEnabled();

	}

}
