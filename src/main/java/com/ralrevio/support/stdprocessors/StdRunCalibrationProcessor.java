/*
 * Relays a RunCalibration capability's auto-calibration events to the rest of the app as local
 * broadcasts, each tagged with this processor's sensor id. The capability calls
 * mRunCalibrationListener. That listener logs each event and calls a static notify method on
 * Listener, which builds an Intent and sends it with sendLocalBroadcast. A Listener subclass
 * receives the Intent in onReceive, unpacks the extras and calls the matching overridable
 * callback. The capability listener is attached in the constructor and detached in onReleased.
 * Callers start and stop calibration through startAutoCalibration and stopAutoCalibration.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Uses a RunCalibration to run auto calibration and broadcast its progress.
 */
public class StdRunCalibrationProcessor extends StdProcessor {

    private static final String TAG = "StdRunCalibrationProcessor";

    /**
     * Receiving end of the calibration broadcasts: subclasses override only the callbacks they
     * need, since each callback defaults to doing nothing.
     */
    public static class Listener extends LocalIntentListener {

        @Override
        protected final void populateFilter(IntentFilter filter) {
            // All four actions share the PREFIX, so the filter matches only broadcasts built by
            // the notify methods below.
            filter.addAction(STARTED);
            filter.addAction(PROGRESS);
            filter.addAction(SENT);
            filter.addAction(STOPPED);
        }

        @Override
        protected final void onReceive(String action, Intent data) {
            switch (action) {
                case STARTED: {
                    // STARTED and SENT carry only the sensor id, written by notifyInteger and read
                    // back here as the first integer from extractIntegers.
                    int sensorId = extractIntegers(data)[0];
                    onCalibrationStarted(sensorId);
                    break;
                }
                case PROGRESS: {
                    // -1 stands for a missing extra. The notify side always writes sensorId and
                    // progress, but writes a speed only when it is non-null.
                    int sensorId = data.getIntExtra("sensorId", -1);
                    int progress = data.getIntExtra("progress", -1);
                    // A speed that was absent comes back as -1 and is mapped to null below. A real
                    // speed of exactly -1 m/s would also become null.
                    double referenceSpeedMps = data.getDoubleExtra("referenceSpeedMps", -1);
                    double currentSpeedMps = data.getDoubleExtra("currentSpeedMps", -1);
                    double calibratedSpeedMps = data.getDoubleExtra("calibratedSpeedMps", -1);
                    // Only the id and progress are required. With either missing, the callback is
                    // skipped and an error is logged instead.
                    if (sensorId != -1 && progress != -1) {
                        onCalibrationProgress(
                                sensorId,
                                progress,
                                referenceSpeedMps == -1 ? null : Speed.fromMps(referenceSpeedMps),
                                currentSpeedMps == -1 ? null : Speed.fromMps(currentSpeedMps),
                                calibratedSpeedMps == -1 ? null : Speed.fromMps(calibratedSpeedMps));
                    } else {
                        Log.e(TAG, "onReceive intent listener PROGRESS value(s) are invalid for sensorId " + sensorId,
                                progress, referenceSpeedMps, currentSpeedMps, calibratedSpeedMps);
                    }
                    break;
                }
                case SENT: {
                    int sensorId = extractIntegers(data)[0];
                    onCalibrationSent(sensorId);
                    break;
                }
                case STOPPED: {
                    int sensorId = data.getIntExtra("sensorId", -1);
                    // The Result enum travels as a Serializable extra, so it is cast back here.
                    // The value is null if the extra is absent.
                    RunCalibration.Result result = (RunCalibration.Result) data.getSerializableExtra("result");
                    if (sensorId != -1 && result != null) {
                        onCalibrationStopped(sensorId, result);
                    } else {
                        Log.e(TAG, "onReceive intent listener STOPPED value(s) are invalid for sensorId " + sensorId, result);
                    }
                    break;
                }
            }
        }

        private static final String PREFIX = "StdRunCalibrationProcessor.";

        private static final String STARTED = PREFIX + "STARTED";

        private static final String PROGRESS = PREFIX + "PROGRESS";

        private static final String SENT = PREFIX + "SENT";

        private static final String STOPPED = PREFIX + "STOPPED";

        public void onCalibrationStarted(int sensorId) {
        }

        public void onCalibrationProgress(int sensorId, int progress, Speed referenceSpeed, Speed currentSpeed, Speed calibratedSpeed) {
        }

        public void onCalibrationSent(int sensorId) {
        }

        public void onCalibrationStopped(int sensorId, RunCalibration.Result result) {
        }

        /**
         * Sending end: these static helpers are private, so only the enclosing processor can raise
         * these broadcasts.
         */
        private static void notifyCalibrationStarted(Context ctx, int sensorId) {
            notifyInteger(ctx, STARTED, sensorId);
        }

        private static void notifyCalibrationProgress(Context ctx, int sensorId, int progress, Speed referenceSpeed, Speed currentSpeed, Speed calibratedSpeed) {
            Intent data = new Intent(PROGRESS);
            data.putExtra("sensorId", sensorId);
            data.putExtra("progress", progress);
            // Null speeds are left out of the Intent rather than encoded, so the receiver's -1
            // default marks them as absent.
            if (referenceSpeed != null)
                data.putExtra("referenceSpeedMps", referenceSpeed.asMps());
            if (currentSpeed != null)
                data.putExtra("currentSpeedMps", currentSpeed.asMps());
            if (calibratedSpeed != null)
                data.putExtra("calibratedSpeedMps", calibratedSpeed.asMps());
            sendLocalBroadcast(ctx, data);
        }

        private static void notifyCalibrationSent(Context ctx, int sensorId) {
            notifyInteger(ctx, SENT, sensorId);
        }

        private static void notifyCalibrationStopped(Context ctx, int sensorId, RunCalibration.Result result) {
            Intent data = new Intent(STOPPED);
            data.putExtra("sensorId", sensorId);
            data.putExtra("result", result);
            sendLocalBroadcast(ctx, data);
        }

    }

    private final RunCalibration mCap;

    public StdRunCalibrationProcessor(Parent parent,
                                      RunCalibration cap) {
        super(parent);

        // mRunCalibrationListener is an instance field initializer, so it has already run by this
        // point and the listener passed to addListener is non-null.
        mCap = cap;

        mCap.addListener(mRunCalibrationListener);
    }

    //
    // StdProcessor overrides
    //

    @Override
    public StdValue getValue(CruxDefn defn) {
        // This processor only relays calibration events, so it reports every requested value as
        // not sourced.
        return StdValue.NotSourced(defn);
    }

    @Override
    public void onReleased() {
        super.onReleased();

        // Detaches from the capability so that later calibration events no longer raise broadcasts
        // for a released processor.
        mCap.removeListener(mRunCalibrationListener);
    }

    //
    // API
    //

    public boolean isCalibrating() {
        return mCap.isCalibrating();
    }

    /**
     * @param speedProvider may be null to start the calibration without a speed provider
     * @return true if the calibration was able to be started.
     */
    public boolean startAutoCalibration(SpeedProvider speedProvider) {
        // A null provider selects the capability's no-argument overload. The call reports success
        // or failure through a Result.
        RunCalibration.Result result = speedProvider == null ? mCap.startAutoCalibration() : mCap.startAutoCalibration(speedProvider);
        // Every Result other than SUCCESS counts as a failure to start, for example if the
        // capability refuses because it is already calibrating.
        return result == RunCalibration.Result.SUCCESS;
    }

    public void stopAutoCalibration() {
        mCap.stopAutoCalibration();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private final RunCalibration.Listener mRunCalibrationListener = new RunCalibration.Listener() {

        // The reset and get-calibration callbacks are only logged; neither produces a broadcast.
        @Override
        public void onResetCalibration(boolean success) {
            Log.i(TAG, "onResetCalibration(" + getSensorId() + ")", success);
        }

        @Override
        public void onGetCalibration(boolean success, ActivityControl.CalibrationData calibrationData) {
            Log.i(TAG, "onGetCalibration(" + getSensorId() + ")", calibrationData);
        }

        @Override
        public void onCalibrationStarted() {
            Log.i(TAG, "onCalibrationStarted(" + getSensorId() + ")");
            Listener.notifyCalibrationStarted(getContext(), getSensorId());
        }

        @Override
        public void onCalibrationProgress(int progress,
                                          Speed referenceSpeed,
                                          Speed currentSpeed,
                                          Speed calibratedSpeed) {
            Log.i(TAG, "onCalibrationProgress(" + getSensorId() + ")", progress, referenceSpeed, currentSpeed, calibratedSpeed);
            Listener.notifyCalibrationProgress(getContext(), getSensorId(), progress, referenceSpeed, currentSpeed, calibratedSpeed);
        }

        @Override
        public void onCalibrationStopped(RunCalibration.Result result) {
            Log.i(TAG, "onCalibrationStopped(" + getSensorId() + ")", result);
            Listener.notifyCalibrationStopped(getContext(), getSensorId(), result);
        }

        @Override
        public void onCalibrationSent(ActivityControl.CalibrationData data) {
            Log.i(TAG, "onCalibrationSent(" + getSensorId() + ")", data);
            Listener.notifyCalibrationSent(getContext(), getSensorId());
        }
    };

}
