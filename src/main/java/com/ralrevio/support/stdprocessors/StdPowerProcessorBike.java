/*
 * Turns one sensor's BikePower samples into rate data: checkNewRateData forwards each sample with
 * a strictly newer timestamp to the base class's onRawRateData. It does this at construction and
 * whenever the capability's listener fires. The base class then calls onProcessedRateData, which
 * reads sibling capabilities through the Parent: pedal contribution or balance, torque, smoothness
 * and torque effectiveness. It feeds two moving-average sets and, only when this processor is
 * preferred for POWER_BIKE, publishes instant and averaged values. getValue answers on-demand
 * queries for the same types and hands every other type to the superclass. Both average sets are
 * cleared on a session START event.
 */
package com.ralrevio.support.stdprocessors;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.connector.capabilities.BikePedalPowerBalance;
import com.ralrevio.connector.capabilities.BikePedalPowerContribution;
import com.ralrevio.connector.capabilities.BikePedalSmoothness;
import com.ralrevio.connector.capabilities.BikePower;
import com.ralrevio.connector.capabilities.BikeTorque;
import com.ralrevio.connector.capabilities.BikeTorqueEffectiveness;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionProcessorPower;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

/**
 * Derived values over the BikePower capability of a sensor.
 * 
 * NOTE: Uses the Left/Right balance of Power. Eg Left 70%, Right 30%
 * 
 * @see StdPowerProcessorGeneric
 * 
 */
public class StdPowerProcessorBike extends StdPowerProcessor {
	private static final String TAG = "StdPowerProcessorBike";
	
	/**
	 * Every capability getter below casts getParent() to this type, which is why the constructor
	 * takes a Parent and not a plain StdRateProcessor.Parent.
	 */
	public interface Parent extends StdRateProcessor.Parent {
		@Nullable Capability getCapability(@NonNull CapabilityType type);
	}
	
	/**
	 * Source of the raw rate samples read by checkNewRateData.
	 */
	private final BikePower mCap;
	
	/**
	 * Last sample forwarded to onRawRateData, used as the timestamp high-water mark; null until
	 * the first sample is forwarded.
	 */
	private BikePower.Data mData;
	
	/**
	 * checkNewRateData runs before the listener is registered so a sample already held by the
	 * capability is processed at once; the listener ignores its data argument and re-reads mCap.
	 */
	public StdPowerProcessorBike(@NonNull Parent parent, @NonNull BikePower cap) {
		super(parent);
		mCap = cap;
		
		checkNewRateData();
		
		cap.addListener(new BikePower.Listener() {
			@Override
			public void onBikePowerData(BikePower.Data data) {
				checkNewRateData();
			}
		});
	}
	
	/**
	 * Snapshot of total power plus the per-leg split, where -1 marks a field the source did not
	 * provide.
	 */
	private static class LeftRightPerc {
		final long timeMs;
		final float leftPercAndBalance, leftWatts, rightPerc, rightWatts,  powerWatts;
		/**
		 * Balance-only source: just the left percentage is known, so rightPerc, leftWatts and
		 * rightWatts stay -1.
		 */
		public LeftRightPerc(long timeMs, float powerWatts, float leftPercAndBalance) {
			this.timeMs = timeMs;
			this.leftPercAndBalance = leftPercAndBalance;
			this.leftWatts = -1;
			this.rightWatts = -1;
			this.rightPerc = -1;
			this.powerWatts = powerWatts;
		}
		/**
		 * Contribution source: the left percentage is stored in leftPercAndBalance, so
		 * POWER_BIKE_LR_BALANCE and POWER_BIKE_LEFT_PERC report the same number.
		 */
		public LeftRightPerc(long timeMs, float powerWatts, float leftWatts, float leftPerc, float rightWatts, float rightPerc) {
			this.timeMs = timeMs;
			this.leftWatts = leftWatts;
			this.leftPercAndBalance = leftPerc;
			this.rightWatts = rightWatts;
			this.rightPerc = rightPerc;
			this.powerWatts = powerWatts;
		}
	}
	
	/**
	 * Source definitions for the percent-of-FTP cases; getPercentFtpValue passes them back into
	 * getValue.
	 */
	private static final CruxDefn POWER_BIKE = CruxDefn.instant(CruxDataType.POWER_BIKE);
	private static final CruxDefn POWER_BIKE_03S_DEFN = CruxDefn.instant(CruxDataType.POWER_03S);
	private static final CruxDefn POWER_BIKE_05S_DEFN = CruxDefn.instant(CruxDataType.POWER_05S);
	private static final CruxDefn POWER_BIKE_20S_DEFN = CruxDefn.instant(CruxDataType.POWER_20S);
	private static final CruxDefn POWER_BIKE_30S_DEFN = CruxDefn.instant(CruxDataType.POWER_30S);

	/**
	 * Returns null when this processor has no source for the type and Waiting when a source exists
	 * but the reading is unusable, for example zero power or a negative percentage.
	 */
	@Override
	public @Nullable StdValue getValue(@NonNull CruxDefn defn) {
		CruxDataType cdt = defn.getCruxDataType();
		
		switch (cdt) {
		case TORQUE_BIKE: {
			BikeTorque.Data data = getBikeTorqueData();
			if (data == null) return null;
			return StdValue.Known(defn, data.getTimeMs(), data.getTorqueNm());
		}
		case POWER_BIKE_LR_BALANCE: {
			LeftRightPerc lrp = getLeftRightData();
			// With a balance of 52 and powerWatts 250 the result is Known 52; with powerWatts 0 it
			// is Waiting even though the balance is present.
			if (lrp == null || lrp.leftPercAndBalance < 0) return null;
			if (lrp.powerWatts <= 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, lrp.timeMs, lrp.leftPercAndBalance);
		}
		case POWER_BIKE_LEFT: {
			LeftRightPerc lrp = getLeftRightData();
			// A balance-only source leaves leftWatts at -1, so this case (and the right-side ones)
			// returns null for it.
			if (lrp == null || lrp.leftWatts < 0) return null;
			if (lrp.powerWatts <= 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, lrp.timeMs, lrp.leftWatts);
		}
		case POWER_BIKE_RIGHT: {
			LeftRightPerc lrp = getLeftRightData();
			if (lrp == null || lrp.rightWatts < 0) return null;
			if (lrp.powerWatts <= 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, lrp.timeMs, lrp.rightWatts);
		}
		case POWER_BIKE_LEFT_PERC: {
			LeftRightPerc lrp = getLeftRightData();
			if (lrp == null || lrp.leftPercAndBalance < 0) return null;
			if (lrp.powerWatts <= 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, lrp.timeMs, lrp.leftPercAndBalance);
		}
		case POWER_BIKE_RIGHT_PERC: {
			LeftRightPerc lrp = getLeftRightData();
			if (lrp == null || lrp.rightPerc < 0) return null;
			if (lrp.powerWatts <= 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, lrp.timeMs, lrp.rightPerc);
		}
		case POWER_BIKE_LR_BALANCE_03S:
		case POWER_BIKE_LR_BALANCE_05S:
		case POWER_BIKE_LR_BALANCE_20S:
		case POWER_BIKE_LR_BALANCE_30S: {
			// A negative time or average is treated as no data; get is used here, so a partly
			// filled window can still give a value.
			long timeMs = mMovAvgSet_LrBalance.lastAddTimeMs();
			float value = (float) mMovAvgSet_LrBalance.get(CruxAvgType.AVG, cdt.getMaPeriodMs(), -1);
			if (timeMs < 0 || value < 0) return null;
			return StdValue.Known(defn, timeMs, value);
		}
		
		case TORQUE_BIKE_03S:
		case TORQUE_BIKE_05S:
		case TORQUE_BIKE_20S:
		case TORQUE_BIKE_30S: {
			long timeMs = mMovAvgSet_Torque.lastAddTimeMs();
			float value = (float) mMovAvgSet_Torque.get(CruxAvgType.AVG, cdt.getMaPeriodMs(), -1);
			if (timeMs < 0 || value < 0) return null;
			return StdValue.Known(defn, timeMs, value);
		}
		// Each percent-of-FTP type is derived from the matching instant or windowed power value.
		case POWER_BIKE_PERCENT_FTP:		return getPercentFtpValue(defn, POWER_BIKE);
		case POWER_BIKE_03S_PERCENT_FTP:	return getPercentFtpValue(defn, POWER_BIKE_03S_DEFN);
		case POWER_BIKE_05S_PERCENT_FTP:	return getPercentFtpValue(defn, POWER_BIKE_05S_DEFN);
		case POWER_BIKE_20S_PERCENT_FTP:	return getPercentFtpValue(defn, POWER_BIKE_20S_DEFN);
		case POWER_BIKE_30S_PERCENT_FTP:	return getPercentFtpValue(defn, POWER_BIKE_30S_DEFN);
		case POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED: {
			BikePedalSmoothness.Data data = getSmoothnessData();
			// Combined smoothness is answered only for combined systems, and left/right smoothness
			// only for non-combined ones.
			if (data == null || !data.isCombinedSystem()) return null;
			float pct = data.getPedalSmoothnessCombinedPercent();
			if (pct < 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, data.getTimeMs(), pct);
		}
		case POWER_BIKE_PEDAL_SMOOTHNESS_LEFT: {
			BikePedalSmoothness.Data data = getSmoothnessData();
			if (data == null || data.isCombinedSystem()) return null;
			float pct = data.getPedalSmoothnessLeftPercent();
			if (pct < 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, data.getTimeMs(), pct);
		}
		case POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT: {
			BikePedalSmoothness.Data data = getSmoothnessData();
			if (data == null || data.isCombinedSystem()) return null;
			float pct = data.getPedalSmoothnessRightPercent();
			if (pct < 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, data.getTimeMs(), pct);
		}
		case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT: {
			BikeTorqueEffectiveness.Data data = getTorqueEffectivenessData();
			if (data == null) return null;
			float pct = data.getTorqueEffectivenessLeftPercent();
			if (pct < 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, data.getTimeMs(), pct);
		}
		case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT: {
			BikeTorqueEffectiveness.Data data = getTorqueEffectivenessData();
			if (data == null) return null;
			float pct = data.getTorqueEffectivenessRightPercent();
			if (pct < 0) return StdValue.Waiting(defn);
			return StdValue.Known(defn, data.getTimeMs(), pct);
		}
		
		default:
			return super.getValue(defn);
		}
	}

	/**
	 * Only delegates; new bike samples arrive through the capability listener, not by polling.
	 */
	@Override
	public void onPoll(long elapsedRealtime) {
		super.onPoll(elapsedRealtime);
	}
	
	/**
	 * Clearing both average sets on START keeps samples from before the session out of its
	 * averages; every other event is ignored.
	 */
	@Override
	public void onSessionEvent(@NonNull StdWorkoutId workoutId, @NonNull StdSessionManager.Event event) {
		switch (event) {
		case START:
			mMovAvgSet_LrBalance.reset();
			mMovAvgSet_Torque.reset();
			break;
		default:
			break;
		}
	}

	/**
	 * Windows come from the crux types in POWER_BIKE_LR_BALANCE_MAS and are fed
	 * leftPercAndBalance.
	 */
	private final MovAvgSet mMovAvgSet_LrBalance = StdMovAvgSet.fromCruxDataTypes(StdSessionProcessorPower.POWER_BIKE_LR_BALANCE_MAS);
	/**
	 * 3, 5, 20 and 30 second windows, matching the TORQUE_BIKE_03S to 30S cases in getValue.
	 */
	private final MovAvgSet mMovAvgSet_Torque = MovAvgSet.fromSeconds(3, 5, 20, 30);
	
	/**
	 * Both averages are fed before the preferred-source check, so they keep running even when
	 * nothing is published.
	 */
	@Override
	protected void onProcessedRateData(long timeMs, long accumulationPeriodMs, long accumulatedWorkJoules, float powerWatts, float averagePowerWatts) {
		super.onProcessedRateData(timeMs, accumulationPeriodMs, accumulatedWorkJoules, powerWatts, averagePowerWatts);
		
		LeftRightPerc lrp = getLeftRightData();
		
		// Samples with zero or unknown total power are kept out of the balance average.
		if (lrp != null && lrp.powerWatts > 0) {
			mMovAvgSet_LrBalance.add(timeMs, lrp.leftPercAndBalance);
		}
		
		BikeTorque.Data torqueNmData = getBikeTorqueData();
		// This stays -1 when there is no torque capability or data, and then no TORQUE_BIKE value
		// is sent at the end of this method.
		float torqueNmInstant = -1;
		if (torqueNmData != null) {
			torqueNmInstant = (float) torqueNmData.getTorqueNm();
			mMovAvgSet_Torque.add(timeMs, torqueNmInstant);
		}
		
		// Everything below is published only when this processor is the preferred POWER_BIKE
		// source.
		final boolean hasRelSource = isPreferred(CruxDataType.POWER_BIKE);
		if (!hasRelSource) return;

		notifyRateData(CruxDataType.POWER_BIKE, timeMs, accumulationPeriodMs, accumulatedWorkJoules, powerWatts, averagePowerWatts);
		
		if (lrp != null && lrp.powerWatts > 0) {
			notifyInstantData(CruxDataType.POWER_BIKE_LR_BALANCE, timeMs, lrp.leftPercAndBalance);
			// rightPerc is non-negative only for a contribution source, so a balance-only source
			// publishes just the balance.
			if (lrp.rightPerc >= 0) {
				notifyInstantData(CruxDataType.POWER_BIKE_LEFT_PERC, timeMs, lrp.leftPercAndBalance);
				notifyInstantData(CruxDataType.POWER_BIKE_LEFT, timeMs, lrp.leftWatts);
				notifyInstantData(CruxDataType.POWER_BIKE_RIGHT_PERC, timeMs, lrp.rightPerc);
				notifyInstantData(CruxDataType.POWER_BIKE_RIGHT, timeMs, lrp.rightWatts);
			}
		}
		
		BikePedalSmoothness.Data smoothnessData = getSmoothnessData();
		if (smoothnessData != null) {
			float pctCombined = smoothnessData.getPedalSmoothnessCombinedPercent();
			float pctLeft = smoothnessData.getPedalSmoothnessLeftPercent();
			float pctRight = smoothnessData.getPedalSmoothnessRightPercent();
			// Negative percentages mean the source has no reading for that field and are skipped.
			if (pctCombined >= 0) notifyInstantData(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, timeMs, pctCombined);
			if (pctLeft >= 0) notifyInstantData(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT, timeMs, pctLeft);
			if (pctRight >= 0) notifyInstantData(CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT, timeMs, pctRight);
		}
		
		BikeTorqueEffectiveness.Data teData = getTorqueEffectivenessData();
		if (teData != null) {
			float pctLeft = teData.getTorqueEffectivenessLeftPercent();
			float pctRight = teData.getTorqueEffectivenessRightPercent();
			if (pctLeft >= 0) notifyInstantData(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, timeMs, pctLeft);
			if (pctRight >= 0) notifyInstantData(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT, timeMs, pctRight);
		}		
		
		if (torqueNmData != null) {
			notifyInstantData(CruxDataType.TORQUE_BIKE, timeMs, torqueNmInstant);
		}
		// getIfFull is used here, unlike getValue; any window for which it returns -1 is not
		// published.
		for (CruxDataType cdt : StdSessionProcessorPower.TORQUE_BIKE_MAS) {
			float avg = (float) mMovAvgSet_Torque.getIfFull(CruxAvgType.AVG, cdt.getMaPeriodMs(), -1);
			if (avg >= 0) {
				notifyInstantData(cdt, timeMs, avg);
			}
		}
	}

	/**
	 * Accepts both the generic POWER type and the bike-specific POWER_BIKE.
	 */
	@Override
	protected boolean supportsRateType(CruxDataType rdt) {
		return (rdt == CruxDataType.POWER || rdt == CruxDataType.POWER_BIKE);
	}

	/**
	 * A sample is dropped when absent or not strictly newer: with the last forwarded sample at
	 * 1000 ms, a new one at 1000 ms is ignored and one at 1250 ms is forwarded. mData is updated
	 * only after onRawRateData returns.
	 */
	private void checkNewRateData() {
		BikePower.Data data = mCap.getBikePowerData();
		if (data == null) return;
		if (mData != null && data.getTimeMs() <= mData.getTimeMs()) return;
		onRawRateData(data.getTimeMs(), data.getPowerWatts(), data.getAccumulatedWorkJoules(), data.getAccumulationPeriodMs());
		mData = data;
	}
	
	@Override
	protected @NonNull String TAG() {
		return TAG;
	}
	
	/**
	 * Null when the parent has no torque capability or it holds no data yet.
	 */
	private @Nullable BikeTorque.Data getBikeTorqueData() {
		BikeTorque cap = (BikeTorque) ((Parent) getParent()).getCapability(CapabilityType.BikeTorque);
		return cap != null ? cap.getBikeTorqueData() : null;
	}
	
	/**
	 * Total power comes from the parent's BikePower capability (0 when absent or without data).
	 * Pedal contribution is tried before pedal balance, and null is returned when neither has
	 * data.
	 */
	private @Nullable LeftRightPerc getLeftRightData() {
	    Parent parent = (Parent) getParent();
		BikePower power = (BikePower) parent.getCapability(CapabilityType.BikePower);
		
		final float powerWatts;
		if (power != null) {
			BikePower.Data powerData = power.getBikePowerData();
			if (powerData != null) {
				powerWatts = (float) powerData.getPower().asWatts();
			}
			else {
				powerWatts = 0;
			}
		}
		else {
			powerWatts = 0;
		}
		
		BikePedalPowerContribution contrib = (BikePedalPowerContribution) parent.getCapability(CapabilityType.BikePedalPowerContribution);
		if (contrib != null) {
			BikePedalPowerContribution.Data contribData = contrib.getBikePedalPowerContributionData();
			if (contribData != null) {
				float leftPerc = contribData.getLeftPedalPowerContributionPercent();
				float leftWatts = (float) contribData.getLeftPedalPowerContribution().asWatts();
				float rightPerc = contribData.getRightPedalPowerContributionPercent();
				float rightWatts = (float) contribData.getRightPedalPowerContribution().asWatts();
				return new LeftRightPerc(contribData.getTimeMs(), powerWatts, leftWatts, leftPerc, rightWatts, rightPerc);
			}
		}
	    
		BikePedalPowerBalance balance = (BikePedalPowerBalance) parent.getCapability(CapabilityType.BikePedalPowerBalance);
		if (balance != null) {
			BikePedalPowerBalance.Data balanceData = balance.getBikePedalPowerBalanceData();
			if (balanceData != null) {
				float leftPerc = balanceData.getPedalPowerBalancePercent();
				return new LeftRightPerc(balanceData.getTimeMs(), powerWatts, leftPerc);
			}
		}
		
		return null;
	}
	
	/**
	 * Null from the source propagates and a non-known source gives Waiting; for example 250 W
	 * against a user FTP of 200 gives 250 / 200 * 100 = 125.
	 */
	private @Nullable StdValue getPercentFtpValue(@NonNull CruxDefn defn, @NonNull CruxDefn cruxDefn) {
		StdValue stdValue = getValue(cruxDefn);
		if (stdValue == null) return null;
		if (!stdValue.isKnown()) return StdValue.Waiting(defn);
		Double value = stdValue.getValue();
		long timeMs = stdValue.getTimeMs();
		double userFtp = StdCfgManager.get().getUserFtp();
		return StdValue.Known(defn, timeMs, value/userFtp*100);
	}
	
	/**
	 * Null when the parent lacks the smoothness capability or it has no data yet.
	 */
	private @Nullable BikePedalSmoothness.Data getSmoothnessData() {
		BikePedalSmoothness cap = (BikePedalSmoothness) ((Parent) getParent()).getCapability(CapabilityType.BikePedalSmoothness);
		return cap != null ? cap.getBikePedalSmoothnessData() : null;
	}
	
	/**
	 * Null when the parent lacks the torque-effectiveness capability or it has no data yet.
	 */
	private @Nullable BikeTorqueEffectiveness.Data getTorqueEffectivenessData() {
		BikeTorqueEffectiveness cap = (BikeTorqueEffectiveness) ((Parent) getParent()).getCapability(CapabilityType.BikeTorqueEffectiveness);
		return cap != null ? cap.getBikeTorqueEffectivenessData() : null;
	}
}
