/*
 * Derives power metrics from work deltas, raw power readings and left/right balance readings, and
 * emits each one to the parent as an instant. Work deltas feed a moving-average set that is read
 * as accumulated work over time, which gives the averaged power for each window in
 * StdPowerMovAvgSet.POWER_MAS. The 3 s average also drives the zone helper, whose callbacks report
 * the time spent in each zone and the current zone. Raw power gives percent of FTP and
 * power-to-weight, and a reading from an inactive sensor pauses zone tracking. FTP and weight are
 * fixed at construction.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.avg.ZoneTracker;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.stdprocessors.StdMovAvgSet;
import com.ralrevio.support.stdprocessors.StdPowerMovAvgSet;

public class StdSessionProcessorPower extends StdSessionProcessor {

	public static final CruxDataType[] POWER_BIKE_LR_BALANCE_MAS = { CruxDataType.POWER_BIKE_LR_BALANCE_03S,
			CruxDataType.POWER_BIKE_LR_BALANCE_05S, CruxDataType.POWER_BIKE_LR_BALANCE_20S,
			CruxDataType.POWER_BIKE_LR_BALANCE_30S };

	public static final CruxDataType[] TORQUE_BIKE_MAS = { CruxDataType.TORQUE_BIKE_03S, CruxDataType.TORQUE_BIKE_05S,
			CruxDataType.TORQUE_BIKE_20S, CruxDataType.TORQUE_BIKE_30S };

	private final MovAvgSet mMovAvgSet_AccumWork = StdMovAvgSet.fromCruxDataTypes(StdPowerMovAvgSet.POWER_MAS);

	private final MovAvgSet mMovAvgSet_LrBalance = StdMovAvgSet.fromCruxDataTypes(POWER_BIKE_LR_BALANCE_MAS);

	private final StdZoneHelper mStdZoneHelperPwrWatts;

	private final double mFtp;

	private final double mWeightKg;

	public StdSessionProcessorPower(Parent parent, ZoneTracker.ZoneDef[] powerZones, double ftp, double weightKg) {
		super(parent);

		// Power
		this.mStdZoneHelperPwrWatts = new StdZoneHelper(powerZones) {

			@Override
			protected void onDeltaZoneTimeMs(int periodIndex, int zoneIndex, long timeMs, long periodDurationMs,
					long deltaMs) {
				final CruxDataType zoneType = CruxDataType.getPwrZone(zoneIndex);
				StdSessionProcessorPower.this.getParent().onNewDelta(periodIndex, zoneType, timeMs, periodDurationMs,
						periodDurationMs, deltaMs);
			}

			@Override
			protected void onZoneIndex(int periodIndex, long timeMs, int zoneIndex) {
				StdSessionProcessorPower.this.getParent().onNewInstant(periodIndex, CruxDataType.PWR_ZONE, timeMs,
						zoneIndex);
			}

		};

		this.mFtp = ftp;
		this.mWeightKg = weightKg;
	}

	public void addDelta(int periodIndex, CruxDataType cruxDataType, long timeMs, long activeDurationMs,
			long timeDeltaMs, double deltaValue) {

		switch (cruxDataType) {
		case WORK:
			// Adds the work delta over its time span, so reading ACCUM_OVER_TIME yields work per
			// unit time, which is the average power over each window.
			mMovAvgSet_AccumWork.add_Dt_Dy(timeDeltaMs, deltaValue);
			final Parent parent = getParent();
			for (final CruxDataType powerMaType : StdPowerMovAvgSet.POWER_MAS) {
				// The -1 fallback is returned until the window has a full period of history; real
				// power averages are not negative, so any negative result means the window is not
				// ready.
				final double powerMaValue = mMovAvgSet_AccumWork.getIfFull(CruxAvgType.ACCUM_OVER_TIME,
						powerMaType.getMaPeriodMs(), -1);
				if (powerMaValue < 0) {
					continue; // this average is not filled yet
				}

				parent.onNewInstant(periodIndex, powerMaType, timeMs, powerMaValue);

				switch (powerMaType) {
				// Only the 3 s average feeds the zone helper, while each of the four averages is
				// also expressed as a percent of FTP, e.g. 250 W with FTP 200 gives 125.
				case POWER_03S:
					mStdZoneHelperPwrWatts.addValue(periodIndex, timeMs, powerMaValue);

					final double power03sPercentFtp = powerMaValue / mFtp * 100;
					parent.onNewInstant(periodIndex, CruxDataType.POWER_BIKE_03S_PERCENT_FTP, timeMs,
							power03sPercentFtp);
					break;
				case POWER_05S:
					final double power05sPercentFtp = powerMaValue / mFtp * 100;
					parent.onNewInstant(periodIndex, CruxDataType.POWER_BIKE_05S_PERCENT_FTP, timeMs,
							power05sPercentFtp);
					break;
				case POWER_20S:
					final double power20sPercentFtp = powerMaValue / mFtp * 100;
					parent.onNewInstant(periodIndex, CruxDataType.POWER_BIKE_20S_PERCENT_FTP, timeMs,
							power20sPercentFtp);
					break;
				case POWER_30S:
					final double power30MaPercentFtp = powerMaValue / mFtp * 100;
					parent.onNewInstant(periodIndex, CruxDataType.POWER_BIKE_30S_PERCENT_FTP, timeMs,
							power30MaPercentFtp);
					break;
				default:
					break;
				}

			}
			break;
		}
	}

	public void addInstant(int periodIndex, CruxDataType cruxDataType, long timeMs, double activeDurationMs,
			boolean activeSensor) {
		// The reading arrives in the activeDurationMs argument and is used as the value: watts for
		// POWER_BIKE and the balance figure for POWER_BIKE_LR_BALANCE.
		switch (cruxDataType) {
		case POWER_BIKE:
			if (activeSensor) {
				final Parent parent = getParent();
				// e.g. 300 W at FTP 250 gives 120 percent; at 75 kg the power-to-weight ratio is
				// 4.0.
				final double percentFtp = activeDurationMs / mFtp * 100;
				parent.onNewInstant(periodIndex, CruxDataType.POWER_BIKE_PERCENT_FTP, timeMs, percentFtp);

				final double ptw = activeDurationMs / mWeightKg;
				parent.onNewInstant(periodIndex, CruxDataType.POWER_TO_WEIGHT, timeMs, ptw);
			}
			else {
				// An inactive sensor emits no percentages and pauses zone tracking.
				mStdZoneHelperPwrWatts.pause();
			}
			break;
		case POWER_BIKE_LR_BALANCE:
			// Zero or negative balance readings and inactive sensors are skipped, so they never
			// enter the averages; the balance windows use a plain AVG rather than accumulation
			// over time.
			if (activeSensor && activeDurationMs > 0) {
				mMovAvgSet_LrBalance.add(timeMs, activeDurationMs);
				final Parent parent = getParent();
				for (final CruxDataType powerLrBalanceMaType : POWER_BIKE_LR_BALANCE_MAS) {
					final double powerLrBalanceMaValue = mMovAvgSet_LrBalance.getIfFull(CruxAvgType.AVG,
							powerLrBalanceMaType.getMaPeriodMs(), -1);
					if (powerLrBalanceMaValue < 0) {
						continue; // this average is not filled yet
					}

					parent.onNewInstant(periodIndex, powerLrBalanceMaType, timeMs, powerLrBalanceMaValue);
				}
			}
			break;
		default:
			break;
		}
	}

}
