/*
 * Calibrates a strap's running speed against a reference speed. startAutoCalibration checks the
 * connection and capabilities, then claims the single calibration slot by setting
 * ML.speedProvider, and subscribes to the provider. Each reference sample in onReferenceSpeed
 * pairs with the strap's latest RunSpeed data, adds both distances over the elapsed gap, reports
 * progress, and either times out or sends the reference/device ratio through ActivityControl.
 * Every end path goes through finish: it clears the slot once, unsubscribes, stops the phone's GPS
 * if it was the provider, and tells listeners the result. ActivityControl replies for running are
 * passed on to the RunCalibration listeners.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.RunSpeed;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.location.GpsConnector;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Auto-calibration of the running speed of a strap against a reference speed (e.g. GPS): while
 * the runner runs, the distance by the reference and by the strap are summed (each reference
 * sample over the time since the one before, on the uptime clock); once the reference
 * has covered the calibration distance, their ratio becomes the strap's calibration, sent
 * through its activity control. The run calibration results of the activity control are passed
 * on to the listeners.
 */
public class RunCalib_Helper extends CharacteristicHelper implements RunCalibration {

    private static final String TAG = "RunCalib_Helper";

    /** Reference distance a calibration runs over. */
    static final double CALIBRATION_DISTANCE_M = 400;

    /** Below this reference speed the runner is standing: nothing is summed. */
    static final double MIN_RUNNING_SPEED_MPS = 1.0;

    /** A gap between reference samples longer than this is not summed. */
    static final long MAX_SAMPLE_GAP_MS = 5000;

    /** A calibration not done by then fails. */
    static final long TIMEOUT_MS = 15 * 60 * 1000;

    /** The calibration factor is sent in 1/10000, as uint16. */
    static final int FACTOR_SCALE = 10000;

    /**
     * Listeners are called on whichever thread delivers the event. The copy-on-write set makes
     * iteration tolerate concurrent add and remove.
     */
    private final CopyOnWriteArraySet<RunCalibration.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Used only to start the phone's GPS.
     */
    private final Context mContext;

    /** The phone's GPS, the reference of {@link #startAutoCalibration()}. */
    private final GpsConnector mGpsConnector = new GpsConnector();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        /**
         * A non-null value means a calibration is running. It is both the busy flag and the
         * provider that finish must unsubscribe from.
         */
        SpeedProvider speedProvider;
        /**
         * Set to -1 at start and filled in by the first reference sample, so the timeout counts
         * from the first sample, not from the start call.
         */
        long startTimeMs;
        /**
         * -1 means no sample yet, which makes the first gap 0, so the first sample adds no
         * distance.
         */
        long lastSampleTimeMs = -1;
        /**
         * Reference distance in metres, summed only while the runner is moving.
         */
        double referenceDistanceM;
        /**
         * Strap distance in metres over the same gaps, using the strap speed read at each
         * reference sample.
         */
        double deviceDistanceM;
    }

    private final MustLock ML = new MustLock();

    /**
     * Forwards every sample from the current provider into onReferenceSpeed.
     */
    private final SpeedProvider.Listener mSpeedListener = new SpeedProvider.Listener() {
        @Override
        public void onSpeedData(SpeedProvider.Data speedData) {
            onReferenceSpeed(speedData);
        }
    };

    /**
     * Replies for other activity types are ignored. Only the get, reset and set calibration
     * replies for running are acted on.
     */
    private final ActivityControl.Listener mActivityControlListener = new ActivityControl.Listener() {
        @Override
        public void onGetActivityCalibration(boolean success, ActivityType activityType,
                                             ActivityControl.CalibrationData calibrationData) {
            if (activityType != ActivityType.RUNNING) return;
            for (RunCalibration.Listener listener : mListeners) {
                listener.onGetCalibration(success, calibrationData);
            }
        }

        @Override
        public void onGetActivityType(boolean success, ActivityType activityType) {
        }

        @Override
        public void onResetActivityCalibration(boolean success, ActivityType activityType) {
            if (activityType != ActivityType.RUNNING) return;
            for (RunCalibration.Listener listener : mListeners) {
                listener.onResetCalibration(success);
            }
        }

        @Override
        public void onSetActivityCalibration(boolean success, ActivityType activityType) {
            if (activityType != ActivityType.RUNNING) return;
            // sendCalibration has already finished the calibration with SUCCESS once the request
            // was sent. A failed reply therefore reports DEVICE_ERROR straight to the listeners
            // rather than through finish, which would do nothing now.
            Log.ie(TAG, success, "<< ActivityControl onSetActivityCalibration", success);
            if (!success) {
                notifyStopped(Result.DEVICE_ERROR);
            }
        }

        @Override
        public void onSetActivityType(boolean success, ActivityType requestedActivityType,
                                      ActivityType currentActivityType) {
        }
    };

    /**
     * @param context for the phone's GPS
     */
    public RunCalib_Helper(Context context, CharacteristicHelper.Observer observer) {
        super(observer);
        mContext = context;
    }

    @Override
    protected void onDeviceConnected() {
        // The capability is offered on every connection, but startAutoCalibration still needs
        // RunSpeed and ActivityControl at start time.
        registerCapability(Capability.CapabilityType.RunCalibration);
        final ActivityControl activityControl = getActivityControl();
        // Without an activity control, get and reset replies are never received, and
        // startAutoCalibration refuses with DEVICE_ERROR.
        if (activityControl != null) {
            activityControl.addListener(mActivityControlListener);
        }
    }

    @Override
    protected void onDeviceNotConnected() {
        // A calibration cannot go on without the strap.
        if (isCalibrating()) {
            // Ends a running calibration with CONNECTION_ERROR. When idle, the disconnect does
            // nothing here.
            finish(Result.CONNECTION_ERROR);
        }
    }

    private ActivityControl getActivityControl() {
        return (ActivityControl) getObserver().getCurrentCapability(Capability.CapabilityType.ActivityControl);
    }

    @Override
    public void addListener(RunCalibration.Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(RunCalibration.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean isCalibrating() {
        synchronized (ML) {
            // The answer can be stale as soon as the lock is released, because another thread may
            // start or finish a calibration.
            return ML.speedProvider != null;
        }
    }

    /**
     * Calibrates against the phone's GPS, started for the calibration.
     */
    @Override
    public Result startAutoCalibration() {
        // The GPS is started only after the slot is claimed, so BUSY and the other refusals never
        // start it. If it fails to start, finish frees the slot and reports DEVICE_ERROR to the
        // listeners before the caller gets DEVICE_ERROR too.
        final Result result = startAutoCalibration(mGpsConnector);
        if (result == Result.SUCCESS && !mGpsConnector.start(mContext, null)) {
            Log.e(TAG, "startAutoCalibration no GPS");
            finish(Result.DEVICE_ERROR);
            return Result.DEVICE_ERROR;
        }
        return result;
    }

    @Override
    public Result startAutoCalibration(SpeedProvider speedProvider) {
        // The checks run in this order: connection, then capabilities, then busy. A disconnected
        // strap therefore reports CONNECTION_ERROR even while a calibration is running.
        if (!isConnected()) {
            return Result.CONNECTION_ERROR;
        }
        if (getObserver().getCurrentCapability(Capability.CapabilityType.RunSpeed) == null
                || getActivityControl() == null) {
            Log.e(TAG, "startAutoCalibration no run speed or activity control");
            return Result.DEVICE_ERROR;
        }
        // Checking and setting the provider in one locked block means only one of two concurrent
        // starts can succeed.
        synchronized (ML) {
            if (ML.speedProvider != null) {
                return Result.BUSY;
            }
            ML.speedProvider = speedProvider;
            // Clears the sums and timestamps left by any earlier calibration.
            ML.startTimeMs = -1;
            ML.lastSampleTimeMs = -1;
            ML.referenceDistanceM = 0;
            ML.deviceDistanceM = 0;
        }
        Log.i(TAG, "startAutoCalibration");
        // Subscribing after the state is reset means every sample lands in a clean calibration.
        speedProvider.addListener(mSpeedListener);
        for (RunCalibration.Listener listener : mListeners) {
            listener.onCalibrationStarted();
        }
        return Result.SUCCESS;
    }

    @Override
    public void stopAutoCalibration() {
        if (isCalibrating()) {
            finish(Result.USER_CANCELLED);
        }
    }

    private void onReferenceSpeed(SpeedProvider.Data speedData) {
        // The strap speed is whatever RunSpeed last held when the reference sample arrived. It is
        // not matched in time to the sample.
        final RunSpeed runSpeed = (RunSpeed) getObserver().getCurrentCapability(Capability.CapabilityType.RunSpeed);
        final RunSpeed.Data deviceData = (runSpeed != null) ? runSpeed.getRunSpeedData() : null;
        // A sample with no reference speed, or arriving before the strap has any speed data, is
        // dropped. It does not count as a sample for the gap either.
        if (deviceData == null || speedData == null || speedData.getSpeed() == null) {
            return;
        }
        final double referenceMps = speedData.getSpeed().asMps();
        final double deviceMps = deviceData.getSpeed().asMps();
        // Gaps use the uptime clock at arrival, not a time carried in the sample.
        final long timeMs = TimePeriod.upTimeMs();

        final int progress;
        final boolean done;
        final boolean timedOut;
        final double factor;
        synchronized (ML) {
            // The calibration may have finished between the subscription firing and this point.
            // Late samples are discarded.
            if (ML.speedProvider == null) {
                return;
            }
            if (ML.startTimeMs < 0) {
                ML.startTimeMs = timeMs;
            }
            // The timestamp advances even for samples that are not summed. A pause or a long gap
            // therefore restarts the gap measurement instead of being bridged later.
            final long gapMs = (ML.lastSampleTimeMs < 0) ? 0 : timeMs - ML.lastSampleTimeMs;
            ML.lastSampleTimeMs = timeMs;
            // Example: a reference speed of 3.0 m/s, a strap speed of 2.5 m/s and a 1000 ms gap
            // add 3.0 m and 2.5 m. At 0.8 m/s reference speed, or with a 6000 ms gap, nothing is
            // added.
            if (referenceMps >= MIN_RUNNING_SPEED_MPS && gapMs > 0 && gapMs <= MAX_SAMPLE_GAP_MS) {
                ML.referenceDistanceM += referenceMps * gapMs / 1000.0;
                ML.deviceDistanceM += deviceMps * gapMs / 1000.0;
            }
            // Until the strap has some distance, the factor stays at 1.0. With 400 m of reference
            // and 380 m of strap distance, the factor is about 1.0526.
            factor = (ML.deviceDistanceM > 0) ? ML.referenceDistanceM / ML.deviceDistanceM : 1.0;
            // Capped at 100. For example, 200 m of reference distance gives 50.
            progress = (int) Math.min(100, ML.referenceDistanceM * 100 / CALIBRATION_DISTANCE_M);
            // Completion also needs strap distance above 0, so a strap stuck at zero speed runs on
            // until the timeout.
            done = ML.referenceDistanceM >= CALIBRATION_DISTANCE_M && ML.deviceDistanceM > 0;
            // Never true once done. Measured from the first sample, so 15 minutes of samples
            // without 400 m of running ends the calibration.
            timedOut = !done && timeMs - ML.startTimeMs > TIMEOUT_MS;
        }

        // Sent for every accepted sample, including the final one. The last speed is the strap
        // speed corrected by the current factor.
        for (RunCalibration.Listener listener : mListeners) {
            listener.onCalibrationProgress(progress, Speed.fromMps(referenceMps), Speed.fromMps(deviceMps),
                    Speed.fromMps(deviceMps * factor));
        }

        // These steps run outside ML. The result is either a TIMEOUT or the send of the computed
        // factor.
        if (timedOut) {
            finish(Result.TIMEOUT);
        } else if (done) {
            sendCalibration(factor);
        }
    }

    /**
     * Sends the factor as the strap's run calibration: uint16 little endian, in 1/10000.
     */
    private void sendCalibration(double factor) {
        // Rounded to 1/10000 and clamped to 65535, so the largest factor that can be sent is
        // 6.5535. Example: 1.0526 becomes 10526, sent as the low byte 0x1E and then the high byte
        // 0x29.
        final int scaled = (int) Math.min(0xFFFF, Math.round(factor * FACTOR_SCALE));
        final ActivityControl.CalibrationDataRun data =
                new ActivityControl.CalibrationDataRun(new byte[]{(byte) scaled, (byte) (scaled >> 8)});
        final ActivityControl activityControl = getActivityControl();
        // False when the activity control has gone away or refuses the request. Both cases end
        // with DEVICE_ERROR.
        final boolean sent = (activityControl != null) && activityControl.sendSetActivityCalibration(data);
        Log.ie(TAG, sent, "sendCalibration factor=" + factor, data);
        if (sent) {
            for (RunCalibration.Listener listener : mListeners) {
                listener.onCalibrationSent(data);
            }
            // Success here means the request was sent. The device's reply comes later through
            // onSetActivityCalibration.
            finish(Result.SUCCESS);
        } else {
            finish(Result.DEVICE_ERROR);
        }
    }

    /**
     * Swapping the provider out under the lock makes finish run once per calibration. Later or
     * concurrent calls see null and return without notifying.
     */
    private void finish(Result result) {
        final SpeedProvider speedProvider;
        synchronized (ML) {
            speedProvider = ML.speedProvider;
            ML.speedProvider = null;
        }
        if (speedProvider == null) {
            return;
        }
        speedProvider.removeListener(mSpeedListener);
        // Only the phone's GPS is stopped here. A provider passed in by a caller is just
        // unsubscribed and left running.
        if (speedProvider == mGpsConnector) {
            mGpsConnector.stop();
        }
        Log.i(TAG, "finish", result);
        notifyStopped(result);
    }

    private void notifyStopped(Result result) {
        for (RunCalibration.Listener listener : mListeners) {
            listener.onCalibrationStopped(result);
        }
    }

    /**
     * The data comes from the run speed and activity control capabilities, not from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        // Only the calibration listeners are cleared. A running calibration and its provider
        // subscription are left as they are.
        mListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
