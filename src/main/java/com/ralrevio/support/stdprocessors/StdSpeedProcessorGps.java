/*
 * Forwards GPS readings into the base rate processor and notifies them under both the plain and
 * the GPS speed types. The constructor and each poll call checkNewRateData, which ignores readings
 * that are not newer than the last. For a new reading it passes on the speed, the accumulated
 * distance and the accumulated duration converted to milliseconds. getSpeedMps reads the
 * capability's current data directly, not the processed value.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.crux.track.CruxDataType;

public class StdSpeedProcessorGps extends StdSpeedProcessor {

    private static final String TAG = "StdSpeedProcessorGps";

    private final Gps mCap;

    private Gps.Data mData;

    public StdSpeedProcessorGps(StdRateProcessor.Parent parent, Gps cap) {
        super(parent);
        mCap = cap;
        // mCap is set first, so any reading already present is processed at once.
        checkNewRateData();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public Double getSpeedMps() {
        Gps.Data gpsData = mCap.getGpsData();
        // Null when the capability has no GPS data yet.
        if (gpsData == null) {
            return null;
        } else {
            return gpsData.getSpeedMps();
        }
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
        checkNotifyRateData(CruxDataType.SPEED_GPS, timeMs, periodMs, accumWheelSpeed, avgWheelSpeedMps, accumulatedDistanceM);
    }

    @Override
    protected boolean supportsRateType(CruxDataType dataType) {
        return ((dataType == CruxDataType.SPEED) || (dataType == CruxDataType.SPEED_GPS));
    }

    private void checkNewRateData() {
        Gps.Data gpsData = mCap.getGpsData();

        if (gpsData == null) {
            return;
        }

        // A reading whose timestamp is not newer than the stored one has already been handled.
        if ((mData != null) && (gpsData.getTimeMs() <= mData.getTimeMs())) {
            return;
        }

        long timeMs = gpsData.getTimeMs();

        double speedMps = gpsData.getSpeedMps();

        double distanceM = gpsData.getAccumulatedDistanceM();

        double durationSec = gpsData.getAccumulatedDurationSec();
        // Seconds to milliseconds, truncated toward zero: 12.5005 s gives 12500 ms.
        long periodMs = (long) (durationSec * 1000);

        onRawRateData(timeMs, speedMps, distanceM, periodMs);

        // Saved after processing, as the reference for the next timestamp check.
        mData = gpsData;
    }

}
