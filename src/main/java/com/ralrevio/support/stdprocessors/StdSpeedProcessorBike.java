/*
 * Turns wheel-revolution readings from a bike sensor into speed and a running distance, and
 * notifies them under both the generic and bike speed types. Each poll first runs the optional
 * wheel-circumference auto-calibration, then checks for a newer wheel reading. Calibration
 * compares GPS distance with wheel revolutions and saves the averaged circumference to sensor
 * config. checkNewRateData reads that config for every reading, so a new calibration changes the
 * speed and distance of later readings. State carried between polls is the last processed reading,
 * the distance total and the calibration baseline.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.AvgMinMax;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.WheelRevs;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

public class StdSpeedProcessorBike extends StdSpeedProcessor {

    /**
     * Extends the rate parent with the product type, used to look up the configured circumference,
     * and the workout state, which gates calibration.
     */
    public interface Parent extends StdRateProcessor.Parent {

        ProductType getProductType();

        boolean isWorkoutActive();
    }

    private static final String TAG = "StdSpeedProcessorBike";

    private static final Logger L = new Logger(TAG);

    private static final CruxDefn GPS_DISTANCE_DEFN = CruxDefn.overWorkout(CruxDataType.DISTANCE_GPS, CruxAvgType.ACCUM);

    private static final CruxDefn GPS_SPEED_DEFN = CruxDefn.current(CruxDataType.SPEED_GPS);

    /**
     * GPS distance in metres that must be covered since the baseline before one circumference
     * estimate is taken.
     */
    private static final int WHEEL_SIZE_CAL_DISTANCE_M = 200;

    private final WheelRevs mCap;

    /**
     * Last reading passed to onRawRateData. It is used to reject stale readings and to take the
     * revolution difference.
     */
    private WheelRevs.Data mData;

    /**
     * Calibration baseline. Null means no window is open, and the next eligible poll starts one.
     */
    private TimeDistWheelRevs mLastWheelSizeCalibrationData;

    /**
     * Holds every accepted circumference estimate for this processor's lifetime. It is not cleared
     * when the baseline resets, so its average keeps earlier windows.
     */
    private AvgMinMax mWheelSizeAmmM = new AvgMinMax();

    /**
     * Distance total built only from revolution differences times the circumference in force at
     * each reading.
     */
    private double mAccumDistM = 0;

    public StdSpeedProcessorBike(Parent parent, WheelRevs cap) {
        super(parent);
        mCap = cap;
        // Runs after mCap is assigned, so a reading the sensor already holds is processed at once.
        checkNewRateData();
    }

    @Override
    public Double getSpeedMps() {
        // Returns the base class's rate, which for this processor is the speed passed to
        // onRawRateData.
        return getRateEventsPerSec();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public void onPoll(long nowMs) {
        super.onPoll(nowMs);

        // Calibration runs before the new-data check, so a circumference saved on this poll
        // already applies to this poll's reading.
        if (StdCfgManager.get().isSensorWheelAutoCalibration(null, getSensorId())) {
            checkCalibrate();
        }

        checkNewRateData();
    }

    @Override
    protected void onProcessedRateData(long timeMs,
                                       long periodMs,
                                       long accumWheelSpeed,
                                       float avgWheelSpeedRpm,
                                       float avgRrInterval) {
        // The float parameters are widened and forwarded as speed in m/s and accumulated distance
        // in metres.
        double avgWheelSpeedMps = avgWheelSpeedRpm;
        double accumulatedDistanceM = avgRrInterval;

        checkNotifyRateData(CruxDataType.SPEED, timeMs, periodMs, accumWheelSpeed, avgWheelSpeedMps, accumulatedDistanceM);
        checkNotifyRateData(CruxDataType.SPEED_BIKE, timeMs, periodMs, accumWheelSpeed, avgWheelSpeedMps, accumulatedDistanceM);
    }

    @Override
    protected int getZeroRateSuspicionTimeoutMs() {
        return 30_000;
    }

    @Override
    protected StdSpeedProcessorBike.Parent getParent() {
        // The constructor only accepts this subclass's Parent, which is what the cast relies on.
        return (Parent) super.getParent();
    }

    @Override
    protected boolean supportsRateType(CruxDataType dataType) {
        return ((dataType == CruxDataType.SPEED) || (dataType == CruxDataType.SPEED_BIKE));
    }

    /**
     * Estimates the wheel circumference from GPS distance covered per wheel revolution.
     */
    private void checkCalibrate() {
        boolean isWorkoutActive = getParent().isWorkoutActive();
        long timeMs = TimePeriod.upTimeMs();
        StdValue.Known knownGpsSpeed = StdApp.getValue(GPS_SPEED_DEFN).asKnown(false);
        StdValue.Known knownGpsDistance = StdApp.getValue(GPS_DISTANCE_DEFN).asKnown(false);
        WheelRevs.Data wheelRevsData = mCap.getWheelRevsData();

        if ((knownGpsSpeed == null) || (knownGpsDistance == null) || (wheelRevsData == null)) {
            L.v("checkCalibrate gps speed or distance not known, do not proceed");
            return;
        }

        double gpsSpeedMps = knownGpsSpeed.getValue();
        double gpsDistanceM = knownGpsDistance.getValue();
        double wheelRevs = wheelRevsData.getWheelRevs();

        // Pausing or dropping below 0.5 m/s clears the baseline, so a window never spans a stop,
        // and calibration restarts from a fresh baseline.
        if (!isWorkoutActive || (gpsSpeedMps < 0.5)) {
            L.v("checkCalibrate workout paused or user not moving, reset calibration process");
            mLastWheelSizeCalibrationData = null;
            return;
        }

        // The first eligible poll only records a baseline and computes nothing.
        if (mLastWheelSizeCalibrationData == null) {
            mLastWheelSizeCalibrationData = new TimeDistWheelRevs(timeMs, gpsDistanceM, wheelRevs);
            return;
        }

        double distM = gpsDistanceM - mLastWheelSizeCalibrationData.distM;
        double wheelRevsDiff = wheelRevs - mLastWheelSizeCalibrationData.wheelRevs;

        // Until more than 200 m of GPS distance and at least one revolution have built up, the
        // baseline is kept and the window keeps growing.
        if (distM > WHEEL_SIZE_CAL_DISTANCE_M && wheelRevsDiff > 0) {
            // Example: 210 m of GPS distance over 100 revolutions gives 2.1 m per revolution.
            double wheelSizeM = distM / wheelRevsDiff;

            // Estimates above 2.75 m are logged and dropped, but the baseline still moves forward
            // below.
            if (wheelSizeM >= 0.0 && wheelSizeM <= 2.75) {
                mWheelSizeAmmM.add(timeMs, wheelSizeM);

                double avgWheelCircM = mWheelSizeAmmM.avg();
                // The saved value is the average of all accepted estimates, not the latest one.
                StdCfgManager.get().setSensorWheelCircM(null, getSensorId(), avgWheelCircM, null);

                L.v("checkCalibrate wheelCircM", wheelSizeM, "using avgWheelSizeM", avgWheelCircM);
            } else {
                L.v("checkCalibrate out of range wheelCircM", wheelSizeM);
            }

            // Starts the next window from this point, whether or not the estimate was accepted.
            mLastWheelSizeCalibrationData = new TimeDistWheelRevs(timeMs, gpsDistanceM, wheelRevs);
        }
    }

    /**
     * Check for updated rate data and pass it on for processing.
     */
    private void checkNewRateData() {
        WheelRevs.Data newData = mCap.getWheelRevsData();

        if (newData == null) {
            return;
        }

        // Skips readings whose timestamp is not newer than the last processed one, so repeated
        // polls do not count the same reading twice.
        if ((mData != null) && (newData.getTimeMs() <= mData.getTimeMs())) {
            return;
        }

        long timeMs = newData.getTimeMs();

        Parent parent = getParent();
        double sensorWheelCircM = StdCfgManager.get().getSensorWheelCircM(null, getSensorId(), parent.getProductType());
        // Speed comes from the wheel rpm and the configured circumference, so it follows any
        // calibration update.
        Speed speed = Speed.fromAngularSpeed(newData.getWheelSpeed().asRpm(), sensorWheelCircM);
        double speedMps = speed.asMps();

        double numWheelRevolutions = newData.getAccumulatedWheelRevs();
        double deltaDistanceM = 0;

        // The first reading only sets the revolution baseline, so it adds no distance.
        if (mData != null) {
            double prevNumWheelRevolutions = mData.getAccumulatedWheelRevs();
            double deltaWheelRevs = numWheelRevolutions - prevNumWheelRevolutions;

            // A revolution count that goes backwards is logged and counted as zero, so the
            // distance total never decreases.
            if (deltaWheelRevs < 0) {
                L.e("checkNewRateData negative deltaWheelRevs", deltaWheelRevs, prevNumWheelRevolutions, numWheelRevolutions);
                deltaWheelRevs = 0;
            }

            // Example: 10 revolutions with a 2.1 m circumference adds 21 m.
            deltaDistanceM = deltaWheelRevs * sensorWheelCircM;
        }

        mAccumDistM += deltaDistanceM;

        long periodMs = newData.getAccumulationPeriodMs();

        onRawRateData(timeMs, speedMps, mAccumDistM, periodMs);

        // Updated after processing, so the next reading's difference is taken against this one.
        mData = newData;
    }

    private static class TimeDistWheelRevs {

        final long timeMs;

        final double distM;

        final double wheelRevs;

        public TimeDistWheelRevs(long timeMs, double distM, double wheelRevs) {
            this.timeMs = timeMs;
            this.distM = distM;
            this.wheelRevs = wheelRevs;
        }
    }

}
