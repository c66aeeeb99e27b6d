/*
 * Runs a one-shot request for a single location that meets optional accuracy limits, with an
 * optional timeout. Each request owns its own GpsConnector and listens to it from construction.
 * start() begins GPS updates and schedules the timeout on mHandler. Whichever comes first, an
 * acceptable fix or the timeout, calls the callback once and then stop(). stop() stops the
 * connector and cancels the pending timeout.
 */
package com.ralrevio.connector.util.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.capabilities.Gps;

public class GpsLocationRequest {

    private final String TAG;
    private final Handler mHandler;
    private final GpsConnector mGpsConnector;
    private final GpsLocationRequestCallback mCallback;

    /**
     * Maximum horizontal accuracy radius in metres; null means no limit.
     */
    private final Integer mHorizontalAccuracyM;

    private final Integer mVerticalAccuracyM;

    /**
     * Delay before onTimeout in milliseconds; null means the request waits for an acceptable fix
     * indefinitely.
     */
    private final Integer mTimeoutMs;

    private boolean mIsActive;

    public Location getLocation() {
        return mGpsConnector.getLocation(true);
    }

    public boolean isActive() {
        return mIsActive;
    }

    public GpsLocationRequest(Integer horizontalAccuracyM,
                              Integer verticalAccuracyM,
                              Integer timeoutMs,
                              GpsLocationRequestCallback callback,
                              String id) {
        this.TAG = "GpsLocationRequest-" + id;
        this.mHandler = Handler.main(TAG);
        this.mHorizontalAccuracyM = horizontalAccuracyM;
        this.mVerticalAccuracyM = verticalAccuracyM;
        this.mTimeoutMs = timeoutMs;
        this.mCallback = callback;

        this.mGpsConnector = new GpsConnector();
        mGpsConnector.addListener(new GpsConnector.Listener() {
            @Override
            public void onLocation(Location location) {
                GpsLocationRequest.this.onLocation(location);
            }
        });
    }

    /**
     * The connector's start result is ignored, so if GPS cannot start, the request still reads as
     * active and only the timeout, if set, will end it.
     */
    public void start(Context context, Gps.GpsLocationFixer gpsLocationFixer) {
        Log.v(TAG, "start");
        mIsActive = true;
        mGpsConnector.start(context, gpsLocationFixer);

        if (mTimeoutMs != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GpsLocationRequest.this.onTimeout();
                }
            }, mTimeoutMs.intValue());
        }
    }

    public void stop() {
        Log.v(TAG, "stop");
        mGpsConnector.stop();
        // Clears the pending timeout so it cannot fire after a successful fix or a manual stop.
        mHandler.removeCallbacksAndMessages(null);
        mIsActive = false;
    }

    private void onLocation(Location location) {
        // A set limit rejects fixes that report no accuracy. The comparison is strict: with a
        // limit of 20, an accuracy of 20.0 is accepted and 25.5 is rejected.
        if (mHorizontalAccuracyM != null) {
            if (location.hasAccuracy()) {
                if (location.getAccuracy() > mHorizontalAccuracyM) {
                    Log.v(TAG, "onLocation", location, "insufficient horizontal accuracy");
                    return;
                }
            } else {
                Log.v(TAG, "onLocation", location, "no horizontal accuracy");
                return;
            }
        }

        // Vertical accuracy exists only from API 26, so on older versions the vertical limit is
        // skipped and is never applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mVerticalAccuracyM != null) {
                if (location.hasVerticalAccuracy()) {
                    if (location.getVerticalAccuracyMeters() > mVerticalAccuracyM) {
                        Log.v(TAG, "onLocation", location, "insufficient verical accuracy");
                        return;
                    }
                } else {
                    Log.v(TAG, "onLocation", location, "no verical accuracy");
                    return;
                }
            }
        }

        Log.v(TAG, "onLocation", location);
        mCallback.onLocation(location);
        stop();
    }

    /**
     * The location handed over may be a cached fix that failed the accuracy limits, the passive
     * provider's last known location, or null.
     */
    private void onTimeout() {
        final Location location = getLocation();
        Log.v(TAG, "onTimeout", location);
        mCallback.onTimeout(location);
        stop();
    }

    public interface GpsLocationRequestCallback {
        public void onLocation(Location location);

        public void onTimeout(Location location);
    }
}
