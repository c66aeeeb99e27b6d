/*
 * Turns samples from the Accelerometer capability into workout values in two ways. getValue
 * answers ACCEL_X, ACCEL_Y or ACCEL_Z queries by reading the capability's latest sample on demand.
 * onPoll pushes each newer sample out through notifyInstantData when ACCEL_X is preferred. The
 * only state kept between calls is the last sample handled, which stops the same sample being
 * pushed twice.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Accelerometer;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Processor for accelerometer data.
 */
public class StdAccelProcessor extends StdProcessor {

    private static final String TAG = "StdAccelProcessor";

    private final Accelerometer mCap;

    /**
     * Last sample handled by checkNewData. It is null until the first one arrives, so the first
     * non-null sample always passes the time check.
     */
    private Accelerometer.Data mData;

    public StdAccelProcessor(Parent parent, Accelerometer cap) {
        super(parent);
        mCap = cap;
    }

    // -----------------------------------------------------------------------

    @Override
    public StdValue getValue(CruxDefn defn) {
        switch (defn.getCruxDataType()) {
            case ACCEL_X:
                return accelX(defn);
            case ACCEL_Y:
                return accelY(defn);
            case ACCEL_Z:
                return accelZ(defn);
        }
        // Any other data type gives null here rather than a Waiting value.
        return null;
    }

    @Override
    public void onPoll(long pollCount) {
        super.onPoll(pollCount);
        // Only this path advances mData; getValue reads the capability without touching it.
        checkNewData();
    }

    private StdValue accelX(CruxDefn defn) {
        // Waiting is returned while the capability has no sample yet, so a query never fails just
        // because data has not arrived.
        final Accelerometer.Data data = mCap.getAccelerometerData();
        if (data != null) {
            final long timeMs = data.getTimeMs();
            final float accelX = data.getAccelerationX(true);
            return StdValue.Known(defn, timeMs, accelX);
        } else {
            return StdValue.Waiting(defn);
        }
    }

    private StdValue accelY(CruxDefn defn) {
        final Accelerometer.Data data = mCap.getAccelerometerData();
        if (data != null) {
            final long timeMs = data.getTimeMs();
            final float accelY = data.getAccelerationY(true);
            return StdValue.Known(defn, timeMs, accelY);
        } else {
            return StdValue.Waiting(defn);
        }
    }

    private StdValue accelZ(CruxDefn defn) {
        final Accelerometer.Data data = mCap.getAccelerometerData();
        if (data != null) {
            final long timeMs = data.getTimeMs();
            final float accelZ = data.getAccelerationZ(true);
            return StdValue.Known(defn, timeMs, accelZ);
        } else {
            return StdValue.Waiting(defn);
        }
    }

    // -----------------------------------------------------------------------

    private void checkNewData() {
        final Accelerometer.Data data = mCap.getAccelerometerData();
        if (data == null)
            return;

        // Drops samples whose time is not later than the last one handled. For example, a sample
        // at 1000 ms after one at 1000 ms is ignored, so a capability that keeps returning the
        // same sample across polls is reported only once.
        if (mData != null && data.getTimeMs() <= mData.getTimeMs())
            return;

        final float x = data.getAccelerationX(true);
        final float y = data.getAccelerationY(true);
        final float z = data.getAccelerationZ(true);
        final long timeMs = data.getTimeMs();

        // Preference is tested on ACCEL_X alone, and all three axes are sent together with one
        // shared timestamp.
        if (isPreferred(CruxDataType.ACCEL_X)) {
            notifyInstantData(CruxDataType.ACCEL_X, timeMs, x);
            notifyInstantData(CruxDataType.ACCEL_Y, timeMs, y);
            notifyInstantData(CruxDataType.ACCEL_Z, timeMs, z);
        }

        // Verbose logging of each new sample happens only while that named config file exists, and
        // the check is repeated for every new sample.
        if (StdFileManager.isSdCfgFileExists("cfg_StdAccelProcessor_LogAccelData")) {
            Log.v(TAG, "checkNewData", x, y, z, timeMs);
        }

        // Stored even when nothing was notified, so a sample already seen is never pushed on a
        // later poll.
        mData = data;
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
