/*
 * Turns the live sensor values into a fuel rate on every poll and hands it to the parent twice:
 * once as an instant rate and once as an accumulated delta. The activity type comes from the
 * workout type number, first in the constructor and again whenever setStdWorkoutType runs. That
 * type and the fixed body metrics go to the rate helper together with the converted sensor inputs.
 * The time of the previous poll is kept between polls, so each delta covers the gap since the poll
 * before it.
 */
package com.ralrevio.support.stdworkout;

import com.jalsalix.plus.nikefuelengine.ActivityType;
import com.jalsalix.plus.nikefuelengine.BodyMetrics;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.analysis.NikeFuelHelper;
import com.ralrevio.support.managers.StdApp;

public class StdSessionProcessorNikeFuel extends StdSessionProcessor {

	private final BodyMetrics mBodyMetrics;

	private ActivityType mNikeActivityType;

	private Long mLastAccumTimeMs;

	public StdSessionProcessorNikeFuel(Parent parent, int cruxWorkoutTypeNumber, BodyMetrics bodyMetrics) {
		super(parent);

		mNikeActivityType = CruxWorkoutTypeUtils.getNikeFuelRateActivity(cruxWorkoutTypeNumber);
		mBodyMetrics = bodyMetrics;
	}

	@Override
	public void onPoll(long timeMs) {
		calcNikeFuel(timeMs);
	}

	@Override
	public void setStdWorkoutType(int cruxWorkoutTypeNumber) {
		mNikeActivityType = CruxWorkoutTypeUtils.getNikeFuelRateActivity(cruxWorkoutTypeNumber);
	}

	private void calcNikeFuel(long timeMs) {
		final Double calorieRate = StdApp.getValue(CruxDefn.instant(CruxDataType.CALORIE_RATE)).getValue();
		// Any input may be null when it is not sourced; nulls are passed through to the rate
		// helper rather than replaced by zero.
		final Double rph = (calorieRate != null) ? calorieRate * 60 : null;

		final Double grade = StdApp.getValue(CruxDefn.GRADE).getValue();
		final Double gradient = (grade != null) ? Angle.fromDegrees(grade).asPercentFraction() : null;

		final Double heartRate = StdApp.getValue(CruxDefn.instant(CruxDataType.HEARTRATE)).getValue();
		// Heart rate is scaled by 60 and rounded to a whole number before the helper sees it.
		final Integer hr = (heartRate != null) ? (int) Math.round(heartRate * 60) : null;

		final Double speed = StdApp.getValue(CruxDefn.SPEED).getValue();
		final Double mpm = (speed != null) ? Speed.fromMetersPerSecond(speed).asMetersPerMinute() : null;

		final Double power = StdApp.getValue(CruxDefn.POWER).getValue();

		double ratePps = NikeFuelHelper.calcRatePps(mNikeActivityType, mBodyMetrics, rph, gradient, hr, mpm, power);

		// Negative rates are clamped to zero so the accumulated total can never decrease.
		ratePps = ratePps < 0 ? 0 : ratePps;

		// On the first poll the gap is zero, so the first delta adds nothing; e.g. polls at 1000
		// and 3000 ms with a rate of 0.5 give dt 2 s and a delta of 1.0.
		if (mLastAccumTimeMs == null) {
			mLastAccumTimeMs = timeMs;
		}

		final long dtMs = timeMs - mLastAccumTimeMs;
		final double dtSec = (double) dtMs / 1000.0;

		getParent().onNewInstant(-1, CruxDataType.NIKE_FUEL_RATE, timeMs, ratePps);
		getParent().onNewDelta(-1, CruxDataType.NIKE_FUEL, timeMs, dtMs, dtMs, ratePps * dtSec);

		mLastAccumTimeMs = timeMs;
	}

}
