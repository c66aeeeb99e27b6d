package com.ralrevio.support.stdprocessors;

import android.location.Location;

import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.datatypes.Pressure;

/**
 * A helper that calibrates the StdHelper based upon a statistical analysis of input GPS readings
 */
class StdBaromCalibHelperInitial {

    /**
     * 60 s windows. The span check below needs at least 55 s of this.
     */
    private final MovAvg  mGpsElevationMA   = new MovAvg(60 * 1000);    // 60 seconds of data
    private final MovAvg  mGpsSpeedMA       = new MovAvg(60 * 1000);    // 60 seconds of data
    private final MovAvg  mLocSpeedMA       = new MovAvg(60 * 1000);    // 60 seconds of data
    private final MovAvg  mPressureMA       = new MovAvg(60 * 1000);    // 60 seconds of data
    private final MovAvg  mHorAccMA         = new MovAvg(60 * 1000);

    private boolean       mCalibrated       = false;

    private Location      mLastLocation;
    /**
     * Only compared once a calibration has happened. It then holds that calibration's average
     * accuracy.
     */
    private double        mLastHorAccM      = 30;

    /**
     * Return a certain class of calibration result when statistical tests on the input GPS and
     * barometric data indicates that we can calibrate both with a reasonable degree of certainty.
     *
     * @param inputLocation
     *            raw location as per call to onLocationChanged()
     * @param inputPressureMbar
     *            raw air pressure in millibars
     * @return the result (null if no calibration)
     */
    public synchronized StdBaromCalibResult checkCalibration(Location inputLocation,
            double inputPressureMbar) {

        // Speed needs two fixes, so the first one is only stored.
        if (mLastLocation == null) {
            mLastLocation = inputLocation;
            return null;
        }

        final long newGpsTimeMs = inputLocation.getTime();
        final double dtS = (newGpsTimeMs - mLastLocation.getTime()) / 1000.0d;

        // A zero or negative interval is rejected below before this value is added.
        final double locSpeedMpS = inputLocation.distanceTo(mLastLocation) / dtS;
        mLastLocation = inputLocation;

        // A gap over 5 s clears every window and the last location. The current fix is still added
        // and starts the new window.
        if (dtS > 5) {
            mGpsElevationMA.reset();
            mGpsSpeedMA.reset();
            mLocSpeedMA.reset();
            mPressureMA.reset();
            mHorAccMA.reset();
            mLastLocation = null;
        } else if (dtS == 0) {
            return null;
        } else if (dtS < 0) {
            return null; // don't add negative time stamps
        }

        mGpsElevationMA.add(newGpsTimeMs, inputLocation.getAltitude());
        mGpsSpeedMA.add(newGpsTimeMs, inputLocation.getSpeed());
        mLocSpeedMA.add(newGpsTimeMs, locSpeedMpS);
        mHorAccMA.add(newGpsTimeMs, inputLocation.getAccuracy());
        mPressureMA.add(newGpsTimeMs, inputPressureMbar);

        double timeRangeMs = mGpsElevationMA.timeRangeMs();
        double dataRangeS = timeRangeMs / 1000.0d;

        // Need at least 55 s of data spread before any test.
        if (dataRangeS < 55)
            return null;

        // Check if the altitudes reported make any sense
        double maxElevationGpsM = mGpsElevationMA.max(100000);
        double minElevationGpsM = mGpsElevationMA.min(100000);
        double avgElevationM = mGpsElevationMA.avg(100000);
        // The 10000 m limit also rejects the 100000 passed as argument.
        if (maxElevationGpsM > 10000 || minElevationGpsM > 10000 || avgElevationM > 10000)
            return null;

        // how much can I trust the GPS?
        double avgGpsSpeedMpS = mGpsSpeedMA.avg(-1);
        if (avgGpsSpeedMpS < 0)
            return null;

        double avgLocSpeedMpS = mLocSpeedMA.avg(-1);
        if (avgLocSpeedMpS < 0)
            return null;
        double avgHorAccM = mHorAccMA.avg(-1);
        if (avgHorAccM < 0)
            return null;

        double avgPressureMbar = mPressureMA.avg(-1);
        if (avgPressureMbar < 0)
            return null;

        // calculate the number of meters we've moved
        double totalDistGpsM = avgGpsSpeedMpS * dataRangeS;
        double totalDistLocM = avgLocSpeedMpS * dataRangeS;
        double deltaElevationGpsM = maxElevationGpsM - minElevationGpsM;

        // Your horizontal accuracy is worsening. Don't calibrate
        if (mCalibrated && avgHorAccM > mLastHorAccM)
            return null;

        // GPS elevation must not have varied by more than 50 meters
        if (maxElevationGpsM - minElevationGpsM > 50)
            return null;

        // we're moving a fair amount. Cross check the GPS readings
        if (((totalDistGpsM > 10) || (deltaElevationGpsM > 10))
                && (deltaElevationGpsM > 0.3 * totalDistGpsM))
            return null;

        // if we're moving more than 10m ...
        if (((totalDistGpsM > 10) || (totalDistLocM > 10))
                && // cross-check speed between two different sources
                ((totalDistLocM < 0.7 * totalDistGpsM) || (totalDistLocM > totalDistGpsM * 1.3)))
            return null;

        // The result carries N/m². Example: 1013.25 mbar becomes 101325 N/m².
        double avgPressureNpM2 = Pressure.millibar_to_NpM2(avgPressureMbar);

        mCalibrated = true;
        // Kept for the accuracy check on later calls.
        mLastHorAccM = avgHorAccM;
        return new StdBaromCalibResult(avgElevationM, avgPressureNpM2);
    }

    public synchronized boolean isCalibrated() {
        return mCalibrated;
    }
}
