package com.ralrevio.connector.conn.devices.sim;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.test.valuegenerators.IValueGenerator;
import com.ralrevio.common.test.valuegenerators.SineWaveGenerator;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.RunCalibration;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * RunCalibration of the simulated TICKR heart-rate strap (SIMDeviceCruxHrBtle). The strap
 * estimates the runner's speed from its motion, off from the true speed by a factor that drifts
 * between 0.9 and 1.1 (a sine generator), times the calibration it keeps. While a calibration
 * runs, the runner runs at the reference speed the app gives (the treadmill's belt speed, or the
 * GPS speed), read once a second: the reference distance and the strap's distance are summed
 * until the reference has covered 400 m (the distance the app's RunCalib_Helper calibrates over),
 * and their ratio becomes the strap's new calibration, sent as run calibration data (uint16 little
 * endian, in 1/10000).
 */
class SIMRunCalibrationHelper extends CharacteristicHelper implements RunCalibration {

    private static final String TAG = "SIMRunCalibrationHelper";

    static final double CALIBRATION_DISTANCE_M = 400;

    static final int FACTOR_SCALE = 10000;

    private final IValueGenerator mGeneratorSpeedError = new SineWaveGenerator(0.9, 1.1, TimeUnit.MINUTES.toMillis(7));

    private final CopyOnWriteArraySet<RunCalibration.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Every field is read and written only inside synchronized (ML).
     */
    private static class MustLock {
        double calibration = 1.0;
        SpeedProvider lastSpeedProvider;
        SpeedProvider speedProvider;
        long lastPollMs = -1;
        double referenceDistanceM;
        double strapDistanceM;
    }

    private final MustLock ML = new MustLock();

    /**
     * Listening keeps the reference running (a GPS speed starts with its first listener); the strap
     * reads the reference with getSpeedData on its polls.
     */
    private final SpeedProvider.Listener mSpeedListener = new SpeedProvider.Listener() {
        @Override
        public void onSpeedData(SpeedProvider.Data speedData) {
        }
    };

    SIMRunCalibrationHelper(CharacteristicHelper.Observer observer) {
        super(observer);
    }

    @Override
    protected void onDeviceConnected() {
        registerCapability(Capability.CapabilityType.RunCalibration);
    }

    @Override
    protected void onDeviceNotConnected() {
        finish(Result.CONNECTION_ERROR);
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
            return ML.speedProvider != null;
        }
    }

    /**
     * Calibrates against the reference given last.
     */
    @Override
    public Result startAutoCalibration() {
        final SpeedProvider speedProvider;
        synchronized (ML) {
            speedProvider = ML.lastSpeedProvider;
        }
        return (speedProvider != null) ? startAutoCalibration(speedProvider) : Result.DEVICE_ERROR;
    }

    @Override
    public Result startAutoCalibration(SpeedProvider speedProvider) {
        if (!isConnected()) {
            return Result.CONNECTION_ERROR;
        }
        synchronized (ML) {
            if (ML.speedProvider != null) {
                return Result.BUSY;
            }
            ML.speedProvider = speedProvider;
            ML.lastSpeedProvider = speedProvider;
            ML.lastPollMs = -1;
            ML.referenceDistanceM = 0;
            ML.strapDistanceM = 0;
        }
        Log.i(TAG, "startAutoCalibration", speedProvider);
        speedProvider.addListener(mSpeedListener);
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RunCalibration.Listener listener : mListeners) {
                    listener.onCalibrationStarted();
                }
            }
        });
        return Result.SUCCESS;
    }

    @Override
    public void stopAutoCalibration() {
        finish(Result.USER_CANCELLED);
    }

    /**
     * Called once a second by the device, on the main thread.
     */
    void onPoll(long upTimeMs) {
        final SpeedProvider speedProvider;
        synchronized (ML) {
            speedProvider = ML.speedProvider;
        }
        final SpeedProvider.Data reference = (speedProvider != null) ? speedProvider.getSpeedData() : null;
        if (reference == null || reference.getSpeed() == null) {
            return;
        }
        final double referenceMps = reference.getSpeed().asMps();
        final int progress;
        final double strapMps;
        final double factor;
        synchronized (ML) {
            strapMps = referenceMps * mGeneratorSpeedError.get(upTimeMs) * ML.calibration;
            if (ML.lastPollMs >= 0) {
                ML.referenceDistanceM += referenceMps * (upTimeMs - ML.lastPollMs) / 1000.0;
                ML.strapDistanceM += strapMps * (upTimeMs - ML.lastPollMs) / 1000.0;
            }
            ML.lastPollMs = upTimeMs;
            factor = (ML.strapDistanceM > 0) ? ML.referenceDistanceM / ML.strapDistanceM : 1.0;
            progress = (int) Math.min(100, ML.referenceDistanceM * 100 / CALIBRATION_DISTANCE_M);
        }
        for (RunCalibration.Listener listener : mListeners) {
            listener.onCalibrationProgress(progress, reference.getSpeed(), Speed.fromMps(strapMps),
                    Speed.fromMps(strapMps * factor));
        }
        if (progress < 100) {
            return;
        }
        final ActivityControl.CalibrationDataRun data;
        synchronized (ML) {
            ML.calibration *= factor;
            final int scaled = (int) Math.min(0xFFFF, Math.round(ML.calibration * FACTOR_SCALE));
            data = new ActivityControl.CalibrationDataRun(new byte[]{(byte) scaled, (byte) (scaled >> 8)});
        }
        Log.i(TAG, "onPoll calibrated factor=" + factor, data);
        for (RunCalibration.Listener listener : mListeners) {
            listener.onCalibrationSent(data);
        }
        finish(Result.SUCCESS);
    }

    private void finish(final Result result) {
        final SpeedProvider speedProvider;
        synchronized (ML) {
            speedProvider = ML.speedProvider;
            ML.speedProvider = null;
        }
        if (speedProvider == null) {
            return;
        }
        speedProvider.removeListener(mSpeedListener);
        Log.i(TAG, "finish", result);
        for (RunCalibration.Listener listener : mListeners) {
            listener.onCalibrationStopped(result);
        }
    }

    /**
     * The calibration is simulated, not read from packets.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public String toString() {
        return TAG;
    }
}
