/*
 * Feeds GenericPower samples into the base rate processor for the POWER type only. There is no
 * listener, so samples are picked up at construction and on each poll. A sample is forwarded only
 * if its timestamp is strictly newer than the last one forwarded.
 */
package com.ralrevio.support.stdprocessors;

import android.support.annotation.NonNull;

import com.ralrevio.connector.capabilities.GenericPower;
import com.ralrevio.crux.track.CruxDataType;

/**
 * Derived values over the Power capability of a sensor.
 * 
 * @see StdPowerProcessorBike
 * 
 */
public class StdPowerProcessorGeneric extends StdPowerProcessor {
	private static final String TAG = "StdPowerProcessorGeneric";
	
	private final GenericPower mCap;
	
	private GenericPower.Data mData;
	
	public StdPowerProcessorGeneric(@NonNull StdRateProcessor.Parent parent, @NonNull GenericPower cap) {
		super(parent);
		mCap = cap;
		
		checkNewRateData();
	}
	
	/**
	 * The base poll runs first, then any newer sample is forwarded.
	 */
	@Override
	public void onPoll(long elapsedRealtime) {
		super.onPoll(elapsedRealtime);
		checkNewRateData();
	}
	
	@Override
	protected boolean supportsRateType(CruxDataType rdt) {
		return rdt == CruxDataType.POWER;
	}
	
	/**
	 * Same rule as the bike processor: a repeated or older timestamp is ignored, and mData is set
	 * only after forwarding.
	 */
	private void checkNewRateData() {
		GenericPower.Data data = mCap.getPowerData();
		if (data == null) return;
		if (mData != null && data.getTimeMs() <= mData.getTimeMs()) return;
		onRawRateData(data.getTimeMs(), data.getPowerWatts(), data.getAccumulatedWorkJoules(), data.getAccumulationPeriodMs());
	    mData = data;
	}
	
	@Override
	protected @NonNull String TAG() {
		return TAG;
	}
}
