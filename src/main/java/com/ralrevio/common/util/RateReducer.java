/*
 * Throttles events by uptime. tooSoon lets a call through only when the minimum period has passed
 * since the last allowed call, and it records the time only then.
 */
package com.ralrevio.common.util;

import com.ralrevio.common.datatypes.TimePeriod;

public class RateReducer {
	
	private final long mMinPeriodMs;
	
	private long mLastUpTimeMs;
	
	public RateReducer(long minPeriodMs) {
		mMinPeriodMs = minPeriodMs;
	}
	
	public synchronized boolean tooSoon() {
		return tooSoon(TimePeriod.upTimeMs());
	}
	
	public synchronized boolean tooSoon(long upTime) {
		// A zero last time means nothing has happened yet, so the next call goes through;
		// reset(true) restores this state.
		if (mLastUpTimeMs != 0 && (upTime - mLastUpTimeMs) < mMinPeriodMs) {
			return true;
		} else {
			mLastUpTimeMs = upTime;
			return false;
		}
	}
	
	public synchronized boolean goodToGo() {
		return !tooSoon();
	}
	
	public synchronized void reset(boolean nothingJustHappened) {
		if (nothingJustHappened) {
			mLastUpTimeMs = 0;
		} else {
			mLastUpTimeMs = TimePeriod.upTimeMs();
		}
	}

}
