/*
 * Forwards readings from a generic speed capability, which reports speed, accumulated distance and
 * accumulation period directly, into the base rate processor under the plain speed type only. The
 * constructor and each poll call checkNewRateData, which passes on a reading only when its
 * timestamp is newer than the last one handled.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.GenericSpeed;
import com.ralrevio.crux.track.CruxDataType;

public class StdSpeedProcessorGeneric extends StdSpeedProcessor {

    private static final String TAG = "StdSpeedProcessorGeneric";

    private final GenericSpeed mCap;

    private GenericSpeed.Data mData;

    public StdSpeedProcessorGeneric(StdRateProcessor.Parent parent, GenericSpeed cap) {
        super(parent);
        mCap = cap;
        // mCap is assigned first, so a reading the capability already holds is processed at once.
        checkNewRateData();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public Double getSpeedMps() {
        GenericSpeed.Data data = mCap.getSpeedData();
        // Reads the capability's current reading directly and returns null when there is none.
        if (data == null)
            return null;
        else
            return data.getSpeed().asMps();
    }

    @Override
    public void onPoll(long nowMs) {
        super.onPoll(nowMs);
        checkNewRateData();
    }

    @Override
    protected void onProcessedRateData(long timeMs,
                                       long periodMs,
                                       long accumWheelSpeed,
                                       float avgWheelSpeedRpm,
                                       float avgRrInterval) {
        // The float parameters are widened and forwarded as speed and accumulated distance.
        double avgWheelSpeedMps = avgWheelSpeedRpm;
        double accumulatedDistanceM = avgRrInterval;

        checkNotifyRateData(CruxDataType.SPEED, timeMs, periodMs, accumWheelSpeed, avgWheelSpeedMps, accumulatedDistanceM);
    }

    @Override
    protected boolean supportsRateType(CruxDataType dataType) {
        return (dataType == CruxDataType.SPEED);
    }

    private void checkNewRateData() {
        GenericSpeed.Data newData = mCap.getSpeedData();

        if (newData == null) {
            return;
        }

        // Readings that are not newer than the last one processed are ignored.
        if ((mData != null) && (newData.getTimeMs() <= mData.getTimeMs())) {
            return;
        }

        long timeMs = newData.getTimeMs();

        double speedMps = newData.getSpeed().asMps();

        // The sensor's own accumulated distance is passed through, with no summing done here.
        double distanceM = newData.getAccumulatedDistance().asMeters();

        long periodMs = newData.getAccumulationPeriod().asMs();

        onRawRateData(timeMs, speedMps, distanceM, periodMs);

        // Stored only after processing, as the reference for the timestamp check.
        mData = newData;
    }

}
