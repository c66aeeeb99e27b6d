/*
 * Feeds cadence from a GenericCadence capability into the rate pipeline by polling instead of
 * listening. It reads the capability once on construction and again on every onPoll tick, and
 * forwards only samples newer than the last one. The result is notified as CADENCE only.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.GenericCadence;
import com.ralrevio.crux.track.CruxDataType;

public class StdCadenceProcessorGeneric extends StdCadenceProcessor {
        
    private static final String TAG = "StdCadenceProcessorGeneric";

    private final GenericCadence mCap; 

    private GenericCadence.Data mData;

    public StdCadenceProcessorGeneric(Parent parent, GenericCadence cap) {
        super(parent);
        this.mCap = cap;
        // No listener is registered, so after this initial read new data arrives only through
        // onPoll.
        checkNewRateData();
    }

    @Override
    protected void onProcessedRateData(long accumulationPeriodMs, long sensorTimeMs, long accumulatedCount, float latestRateEventsPerSec, float avgRateEventsPerSec) {
        checkNotifyRateData(CruxDataType.CADENCE, accumulationPeriodMs, sensorTimeMs, accumulatedCount, latestRateEventsPerSec, avgRateEventsPerSec);
    }
        
    @Override
    public void onPoll(long timeNowMs) {
        // Base polling runs first, then this processor checks for a fresh sample.
        super.onPoll(timeNowMs);
        checkNewRateData();
    }

    @Override
    protected boolean supportsRateType(CruxDataType cruxDataType) {
        return cruxDataType == CruxDataType.CADENCE;
    }

    private void checkNewRateData() {
        GenericCadence.Data data = mCap.getCadenceData();
        if (data == null)
            return;

        // A sample with the same or an earlier timestamp than the last forwarded one is ignored,
        // so repeated polls of unchanged data feed nothing.
        if (mData != null) {
            if (data.getTimeMs() <= mData.getTimeMs())
                return;
        }

        long sensorTimeMs = data.getTimeMs();
        double latestRateEventsPerSec = data.getCadence().asEventsPerSecond();
        long accumulatedRateEvents = data.getAccumulatedMovements();

        // The accumulation period is converted to milliseconds to match the Bike processor's
        // argument.
        onRawRateData(sensorTimeMs, latestRateEventsPerSec, accumulatedRateEvents, data.getAccumulationPeriod().asMs());

        mData = data;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
