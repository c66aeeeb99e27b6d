/*
 * Keeps a barometric workout elevation aligned with GPS elevation during a workout, returning a
 * corrected elevation only when a correction applies. While moving, each new pair of pressure and
 * GPS samples updates 30-minute moving averages, running means, and exponentially weighted
 * variances and covariance of the two elevations. Once more than 600 samples are in and the
 * correlation is at least 0.8, changes in the gap between the two averages are returned as an
 * offset change. While stopped, drift in the standard elevation is accumulated, returned as it
 * happens, and subtracted from later pressure samples. Stopped time is removed from averaging
 * timestamps so a pause does not age out moving data.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.MovAvg;

/**
 * A helper that calibrates the StdHelper in-workout dynamically using historic data.
 */
class StdBaromCalibHelperInWorkout {
    
    private static final int    MIN_SAMPLE_COUNT            = 600;
    private static final double MIN_CORR_COEFF              = 0.8;
    /**
     * Weight of each new sample in the variance and covariance estimates, so older samples fade
     * out over roughly 600 samples.
     */
    private static final double FORGET_FACTOR               = 1 / 600.0;

    /**
     * Timestamps added here have the stopped time removed, so the 30-minute window counts only
     * moving time.
     */
    private final MovAvg        mElevationGpsMA_30min       = new MovAvg(30 * 60 * 1000);
    private final MovAvg        mElevationPressureMA_30min  = new MovAvg(30 * 60 * 1000);

    private boolean             mLastIsMoving               = true;
    /**
     * Sum of standard-elevation change seen while stopped. It is subtracted from every later
     * pressure sample so the pressure series skips drift during pauses.
     */
    private double              mCumulativeElevationDriftStopped = 0;

    /**
     * Gap between the pressure and GPS averages at the last qualifying check; each new gap is
     * compared with it.
     */
    private double              mLastDeltaElevation         = 0;
    private Double              mLastStandardElevationM     = null;
    private boolean             mInitialGpsElevationOffsetSet = false;

    private long                mStopTime                   = 0;
    private long                mStoppedTimeOffset          = 0;
    private long                mLastGpsTimeMs              = 0;
    private long                mLastPressureTimeMs         = 0;

    private double              mCovariance                 = 0;
    /**
     * These two fields hold exponentially weighted variances; their square roots are taken when
     * forming the correlation.
     */
    private double              mStdevPressure              = 0;
    private double              mStdevGps                   = 0;
    private double              mCmaPressure                = 0;
    private double              mCmaGps                     = 0;
    /**
     * A stored value below 0.8 makes the next qualifying check set a new baseline instead of
     * reporting a change.
     */
    private double              mLastCorrCoeff              = 1; // last correlation coefficient
    
    private long                mSampleCount                = 0;

    /**
     * Calibrates the elevation (does not correct barometer since it is fixed).
     * 
     * @return the result (null if no calibration)
     */
    public synchronized StdBaromCalibResult checkCalibration(Boolean isMoving, long gpsTimeMs,
            double gpsElevationM, long inputPressureTimeMs, double inputPressureNpM2,
            double inputStandardElevationM, double inputWorkoutElevation) {

        double currentDeltaElevationDrift = 0;
        double currentGpsOffsetChange = 0;

        // A null isMoving counts as moving, so missing motion data never pauses the statistics.
        if (isMoving == null || isMoving) {
            // accumulate the stopped time once moving again
            if (mLastIsMoving == false) {
                // Example: stopping at pressure time 100000 ms and moving again at 160000 ms adds
                // 60000 ms, so a sample at 160000 ms is averaged as if taken at 100000 ms.
                mStoppedTimeOffset += inputPressureTimeMs - mStopTime;
                mLastIsMoving = true;
            }

            // Both timestamps must have changed. A repeat of either skips the whole update,
            // including the sample count.
            boolean hasNewSample = inputPressureTimeMs != mLastPressureTimeMs
                    && gpsTimeMs != mLastGpsTimeMs;
            if (hasNewSample) {
                // use corrected elevation
                double correctedElevation = inputStandardElevationM - mCumulativeElevationDriftStopped;
                long pressureElevationOffsetTimeMs = inputPressureTimeMs - mStoppedTimeOffset;
                mElevationPressureMA_30min.add(pressureElevationOffsetTimeMs, correctedElevation);
                mElevationGpsMA_30min.add(gpsTimeMs - mStoppedTimeOffset, gpsElevationM);

                // Cumulative means over all samples, so the variance and covariance terms measure
                // deviation from these rather than from the 30-minute windows.
                mCmaPressure = (mSampleCount*mCmaPressure + correctedElevation)/(mSampleCount+1);
                mCmaGps = (mSampleCount*mCmaGps + gpsElevationM)/(mSampleCount+1);

                mStdevPressure = (1.0 - FORGET_FACTOR) * mStdevPressure + FORGET_FACTOR * Math.pow((correctedElevation - mCmaPressure), 2);
                mStdevGps = (1.0- FORGET_FACTOR) * mStdevGps + FORGET_FACTOR * Math.pow((gpsElevationM - mCmaGps),2);

                mCovariance = (1.0 - FORGET_FACTOR) * mCovariance + FORGET_FACTOR *
                        (correctedElevation-mCmaPressure)* (gpsElevationM - mCmaGps);
                double corrCoeff = mCovariance / (Math.sqrt(mStdevPressure) * Math.sqrt(mStdevGps));

                mSampleCount++;
                if (mSampleCount > MIN_SAMPLE_COUNT) {
                    if (corrCoeff >= MIN_CORR_COEFF) {
                        // Despite the names, these are 30-minute averages. An average at or above
                        // 10000 m skips the offset update.
                        double maxElevationPressureM_30min = mElevationPressureMA_30min
                                .avg(100000);
                        double maxElevationGpsM_30min = mElevationGpsMA_30min.avg(100000);
                        if (maxElevationPressureM_30min < 10000 &&
                                maxElevationGpsM_30min < 10000) {
                            double elevationOffset_30min = maxElevationPressureM_30min -
                                    maxElevationGpsM_30min;
                            // The first qualifying check, or the first after correlation was below
                            // 0.8, only records the gap as a baseline. Later checks report the
                            // change; for example, a gap moving from 12 m to 15 m gives an offset
                            // change of 3 m.
                            if (!mInitialGpsElevationOffsetSet || mLastCorrCoeff < MIN_CORR_COEFF) {
                                mInitialGpsElevationOffsetSet = true;
                            } else {
                                currentGpsOffsetChange = elevationOffset_30min - mLastDeltaElevation;
                            }
                            mLastDeltaElevation = elevationOffset_30min;
                        }
                    }

                    // Recorded once past the sample minimum even when below 0.8, so a weak stretch
                    // forces a new baseline when correlation recovers.
                    mLastCorrCoeff = corrCoeff;
                }
                mLastPressureTimeMs = inputPressureTimeMs;
                mLastGpsTimeMs = gpsTimeMs;
            }
        } else {
            if (mLastIsMoving == true) {
                // The first stopped call only records the stop time; drift is measured from the
                // next stopped call on.
                mStopTime = inputPressureTimeMs;
                mLastIsMoving = false;
            } else {
                if (mLastStandardElevationM != null) {
                    // Example: a standard elevation of 250.0 m followed by 250.4 m while stopped
                    // adds 0.4 m of drift.
                    currentDeltaElevationDrift = inputStandardElevationM
                            - mLastStandardElevationM.doubleValue();

                    // accumulated change in altitude while stopped
                    mCumulativeElevationDriftStopped += currentDeltaElevationDrift;
                }
            }
        }
        // Stored on every call, moving or not, so drift while stopped is always measured between
        // consecutive calls.
        mLastStandardElevationM = inputStandardElevationM;

        if (currentDeltaElevationDrift == 0 && currentGpsOffsetChange == 0) {
            return null;
        } else {
            // Both corrections are subtracted from the caller's workout elevation; for example,
            // 300 m with 0.4 m of drift gives 299.6 m. The pressure passes through unchanged.
            final double computedElevationM = inputWorkoutElevation - currentDeltaElevationDrift - currentGpsOffsetChange;
            final StdBaromCalibResult theResult = new StdBaromCalibResult(computedElevationM, inputPressureNpM2);
            return theResult;
        }
    }

}
