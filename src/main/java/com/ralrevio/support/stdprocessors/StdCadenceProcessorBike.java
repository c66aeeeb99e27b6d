/*
 * Feeds crank-revolution samples from a CrankRevs capability into the StdRateProcessor pipeline.
 * Samples are pulled from the capability on construction and each time its listener fires, and
 * only samples with a strictly newer timestamp are passed on. Each processed rate is notified as
 * both CADENCE and CADENCE_BIKE.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.CrankRevs;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDataType;

public class StdCadenceProcessorBike extends StdCadenceProcessor {

    private static final String TAG = "StdCadenceProcessorBike";

    /**
     * The product type is what isTickr consults; getParent is cast to this interface.
     */
    public interface Parent extends StdRateProcessor.Parent {

        public ProductType getProductType();

    }

    private final CrankRevs mCap;

    /**
     * Last sample forwarded, used only to reject samples that are not newer.
     */
    private CrankRevs.Data mData;

    public StdCadenceProcessorBike(Parent parent, CrankRevs cap) {
        super(parent);

        this.mCap = cap;

        // Picks up any sample the capability already holds before listening, so an existing
        // reading is not missed.
        checkNewRateData();

        cap.addListener(new CrankRevs.Listener() {

            @Override
            public void onCrankRevsData(CrankRevs.Data data) {
                checkNewRateData();
            }

        });
    }

    public boolean isTickr() {
        return ((Parent) getParent()).getProductType().isTickr();
    }

    @Override
    protected void onProcessedRateData(long accumulationPeriodMs, long sensorTimeMs, long accumulatedCount,
                                       float latestRateEventsPerSec, float avgRateEventsPerSec) {
        // The same numbers are sent under both data types, matching supportsRateType.
        checkNotifyRateData(CruxDataType.CADENCE, accumulationPeriodMs, sensorTimeMs, accumulatedCount,
                            latestRateEventsPerSec, avgRateEventsPerSec);
        checkNotifyRateData(CruxDataType.CADENCE_BIKE, accumulationPeriodMs, sensorTimeMs,
                            accumulatedCount, latestRateEventsPerSec, avgRateEventsPerSec);
    }

    @Override
    protected boolean supportsRateType(CruxDataType cruxDataType) {
        return cruxDataType == CruxDataType.CADENCE || cruxDataType == CruxDataType.CADENCE_BIKE;
    }

    /**
     * Reads the capability's current sample rather than the one in the callback, so a repeated or
     * older timestamp is skipped; for example, a sample at 5000 ms after one at 5000 ms is
     * ignored.
     */
    private void checkNewRateData() {
        CrankRevs.Data data = mCap.getCrankRevsData();
        if (data == null)
            return;

        if (mData != null) {
            if (data.getTimeMs() <= mData.getTimeMs())
                return;
        }

        long sensorTimeMs = data.getTimeMs();
        double latestRateEventsPerSec = data.getCrankSpeed().asRevolutionsPerSecond();
        // The cast drops any fractional revolution from the accumulated count.
        long accumulatedRateEvents = (long) data.getAccumulatedCrankRevs();

        onRawRateData(sensorTimeMs, latestRateEventsPerSec, accumulatedRateEvents, data.getAccumulationPeriodMs());

        // The sample is recorded only after it has been forwarded, so a skipped sample never
        // becomes the comparison baseline.
        mData = data;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected int getZeroRateSuspicionTimeoutMs() {
        // The bike cadence sets this timeout to 30 seconds; the generic cadence processor does not
        // override it.
        return 30000;
    }
}
