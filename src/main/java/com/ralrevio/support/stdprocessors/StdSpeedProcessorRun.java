/*
 * Forwards readings from a running speed capability into the base rate processor and notifies them
 * under both the plain and the running speed types. The constructor and each poll call
 * checkNewRateData, which passes on speed, accumulated distance and accumulation period only for a
 * reading newer than the last one handled. getSpeedMps reads the capability's current data
 * directly.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.RunSpeed;
import com.ralrevio.crux.track.CruxDataType;

public class StdSpeedProcessorRun extends StdSpeedProcessor {

    private static final String TAG = "StdSpeedProcessorRun";

    private final RunSpeed mCap;

    private RunSpeed.Data mData;

    public StdSpeedProcessorRun(StdRateProcessor.Parent parent, RunSpeed cap) {
        super(parent);
        mCap = cap;
        // mCap is already assigned, so any reading the sensor already holds is processed
        // immediately.
        checkNewRateData();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public Double getSpeedMps() {
        RunSpeed.Data data = mCap.getRunSpeedData();
        // Returns null when the capability has no reading yet.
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
        checkNotifyRateData(CruxDataType.SPEED_RUN, timeMs, periodMs, accumWheelSpeed, avgWheelSpeedMps, accumulatedDistanceM);
    }

    @Override
    protected boolean supportsRateType(CruxDataType dataType) {
        return ((dataType == CruxDataType.SPEED) || (dataType == CruxDataType.SPEED_RUN));
    }

    private void checkNewRateData() {
        RunSpeed.Data newData = mCap.getRunSpeedData();

        if (newData == null) {
            return;
        }

        // Skips readings whose timestamp is not newer than the last processed one, so each reading
        // is counted once.
        if ((mData != null) && (newData.getTimeMs() <= mData.getTimeMs())) {
            return;
        }

        long timeMs = newData.getTimeMs();

        double speedMps = newData.getSpeed().asMps();

        // The distance total comes from the sensor as reported, with no summing done here.
        double distanceM = newData.getAccumulatedDistance().asMeters();

        long periodMs = newData.getAccumulationPeriod().asMs();

        onRawRateData(timeMs, speedMps, distanceM, periodMs);

        // Kept after processing for the next freshness check.
        mData = newData;
    }

}
