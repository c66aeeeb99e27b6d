package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.Exp;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Base class used for StdProcessors that notify with RateAccum or Rate+Accum values.
 */
public abstract class StdRateProcessor extends StdProcessor {

	public interface Parent extends StdProcessor.Parent {
		public boolean isConnected();
	}

	private static class Data {

		final long timeMs;

		final double accumEvents;

		final long accumMs_sys;

		final long accumMs_sensor;

		final Rate rate;

		Data(long timeMs, Rate rate, double accumEvents, long accumMs_sys, long accumMs_sensor) {
			this.timeMs = timeMs;
			this.rate = rate;
			this.accumEvents = accumEvents;
			this.accumMs_sys = accumMs_sys;
			this.accumMs_sensor = accumMs_sensor;
		}
	}

	private Data mLastData;

	private Exp mRateSmoother;

	/**
	 * Set to now so the stale timeout counts from construction until the first positive rate
	 * arrives.
	 */
	private long mLastPositiveRateTimeMs = TimePeriod.upTimeMs();

	public StdRateProcessor(Parent parent) {
		super(parent);
		// Called from the constructor, so an override runs before the subclass's own fields are
		// set.
		mRateSmoother = createExpSmoother();
	}

	/**
	 * Creates an Exp that controls the smoothing the Rate value notified (SMOOTHED_SPEED).
	 * 
	 * @return Exp
	 */
	protected Exp createExpSmoother() {
		return new Exp(1d);
	}

	/**
	 * Creates the StdValue for a Defn (SMOOTHED_SPEED) with the passed speed (events/sec)
	 * 
	 * @param defn
	 * @param rateEventsPerSec as events/second
	 * @return STdValue
	 */
	protected StdValue createStdValue(CruxDefn defn, Double rateEventsPerSec) {
		final long timestampMs;

		// -1 means no reading yet and gives Waiting. 0 still gives Known, but with a zero
		// timestamp that marks the value as stale.
		if (mLastData == null)
			timestampMs = -1;
		else if (isSuspectStale())
			timestampMs = 0;
		else
			timestampMs = mLastData.timeMs;

		if (timestampMs == -1 || rateEventsPerSec == null)
			return StdValue.Waiting(defn);
		else
			return StdValue.Known(defn, timestampMs, rateEventsPerSec);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// IStdValueProvider
	// ////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public StdValue getValue(CruxDefn defn) {
		CruxDataType cdt = defn.getCruxDataType();

		if (supportsRateType(cdt)) {
			return createStdValue(defn, getRateEventsPerSec());
		} else {
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// StdRateProcessor
	// ////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Derived classes should override so that:-
	 * 
	 * 1. The correct rate (+accum) data is passed north.
	 * 
	 * 2. The Defn (e.g. SPEED_MPH) uses the correct source rate data (e.g.getRateEventsPerHour); you are responsible for time units conversion.
	 * 
	 * @param rateType
	 * @return true id supported
	 */
	protected abstract boolean supportsRateType(CruxDataType rateType);

	/**
	 * A negative timeout turns the staleness check off, so the last rate is reported as fresh
	 * however old it is.
	 */
	protected int getZeroRateSuspicionTimeoutMs() {
		return -1;
	}

	/**
	 * null if no {@link #onRawRateData} has yet be called.
	 * 
	 * @return
	 */
	protected Rate getRate() {
		return mLastData == null ? null : mLastData.rate;
	}

	/**
	 * null if no {@link #onRawRateData} has yet be called.
	 * 
	 * @return
	 */
	protected Double getRateEventsPerMin() {
		return mLastData == null ? null : mLastData.rate.asEventsPerMinute();
	}

	/**
	 * null if no {@link #onRawRateData} has yet be called.
	 * 
	 * @return
	 */
	protected Double getRateEventsPerSec() {
		return mLastData == null ? null : mLastData.rate.asEventsPerSecond();
	}

	protected void onRawRateData(long timeMs, double rateEventsPerSec, double accumEvents, long accumMs_sensor) {
		// -1 means no sensor time was supplied, fall back to the system time
		if (accumMs_sensor == -1)
			accumMs_sensor = timeMs;

		// Only positive rates reset the stale timer, so a steady stream of zeros lets the value go
		// stale.
		if (rateEventsPerSec > 0)
			mLastPositiveRateTimeMs = TimePeriod.upTimeMs();

		// The rate passed on and stored is the smoothed one, never the raw rate.
		mRateSmoother.add(rateEventsPerSec);

		double smoothedRateEventsPerSec = mRateSmoother.get();

		// The first reading only seeds mLastData and sends nothing, because there is no previous
		// reading to take deltas from. For example, 100 events at sensor time 5000 followed by 103
		// at 6000 gives a delta of 3 events over 1000 ms.
		if (mLastData != null) {
			long deltaMsSensor = accumMs_sensor - mLastData.accumMs_sensor;
			onProcessedRateData(timeMs, timeMs - mLastData.accumMs_sys, deltaMsSensor, (float) smoothedRateEventsPerSec, (float) (accumEvents - mLastData.accumEvents));
		}

		Rate rate = Rate.fromEventsPerSecond(smoothedRateEventsPerSec);

		// The system time is stored as timeMs, so the system delta is measured between the timeMs
		// of consecutive calls.
		mLastData = new Data(timeMs, rate, accumEvents, timeMs, accumMs_sensor);
	}

	/**
	 * Derived classes should override so that:-
	 * 
	 * 1. The correct data (e.g. cadencePerSec) is passed north.
	 * 
	 * 2. The Defn (e.g. SMOOTHED_CADENCE) uses the correct source rate data (e.g.getRateEventsPerHour).
	 */
	protected abstract void onProcessedRateData(long timeMs, long accumDeltaMs_sys, long accumDeltaMs_sensor, float smoothedRateEventsPerSec, float accumDeltaEvents);

	private boolean isSuspectStale() {
		final int zeroRateSuspicionTimeoutMs = getZeroRateSuspicionTimeoutMs();

		// For example, with a timeout of 3000 and the last positive rate 4000 ms ago, the value is
		// stale.
		if (zeroRateSuspicionTimeoutMs < 0)
			return false;
		else
			return TimePeriod.upTimeElapsedMs(mLastPositiveRateTimeMs) > zeroRateSuspicionTimeoutMs;
	}
}
