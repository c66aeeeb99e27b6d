/*
 * Registers a named Android test location provider and feeds it synthetic fixes. start adds and
 * enables the provider. Each pushLocation builds a Location and, when the caller gives no bearing
 * or speed, fills them in from the previously accepted fix. shutdown tears the provider down. The
 * last accepted fix and the running flag share one lock object so that players on other threads
 * can read them.
 */
package com.ralrevio.support.routes.test;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;

/**
 * A very rough way to start mocking phone GPS behavior. Signals here are perfect and the app
 * that requests the mock locations must have permissions to do so.
 */
public class MockLocationProvider  {
    private static final String TAG = "MockLocationProvider";

    /**
     * Fields here are read and written only while holding ML.
     */
    private static class MustLock {
        private Location lastLocation;
        private boolean running;
    }
    private final MustLock ML = new MustLock();

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final String mProviderName;

    public MockLocationProvider(Context context, String providerName)
    {
        mContext = context;
        mProviderName = providerName;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

     }

    public Location getLocation() {
        synchronized (ML) {
            return ML.lastLocation;
        }
    }

    public boolean isRunning() {
        synchronized (ML) {
            return ML.running;
        }
    }

    public void start() {
        try {
            // Declares no network, satellite or cell use and no monetary cost, with altitude,
            // speed and bearing support, low power and fine accuracy.
            mLocationManager.addTestProvider(
                    mProviderName,
                    false, false,
                    false, false,
                    true, true,
                    true, Criteria.POWER_LOW,
                    Criteria.ACCURACY_FINE);

            mLocationManager.setTestProviderEnabled(mProviderName, true);

            synchronized (ML) {
                Log.i(TAG, "start MockLocation provider started");
                ML.running = true;
            }
        } catch (Exception e) {
            // Android throws here, typically a SecurityException, when the app is not the selected
            // mock location app; running then stays false.
            Log.e(TAG, "start MockLocations not allowed", e);
        }
    }

    /**
     * Uses phone clock for Location.setTime
     */
    public long pushLocation(double latDeg, double lonDeg, Double altM)
    {
        return pushLocation(TimeInstant.nowMs(), latDeg, lonDeg, altM);
    }

    /**
     * Computes bearing and speed from the last pushed location.
     *
     * returns the time of the pushed location.
     */
    public long pushLocation(long timeMs, double latDeg, double lonDeg, Double altM) {
        return pushLocation(timeMs, latDeg, lonDeg, altM, null, null);
    }

    public long pushLocation(long timeMs,
                             double latDeg, double lonDeg, Double altM,
                             Float bearingDeg,
                             Float speedMpS)
    {
        Location location = new Location(mProviderName);
        location.setLatitude(latDeg);
        location.setLongitude(lonDeg);

        location.setTime(timeMs);

        if (altM != null) {
            location.setAltitude(altM);
        }

        // Bearing runs from the previous accepted fix toward this one; the first fix gets 0.
        if (bearingDeg == null) {
            // bearing from the last location, 0 if there is none
            synchronized (ML) {
                bearingDeg = (ML.lastLocation == null)
                        ? 0.0f
                        : ML.lastLocation.bearingTo(location);
            }
        }
        location.setBearing(bearingDeg);

        if (speedMpS == null) {
            // speed from the last location, 0 if there is none
            synchronized (ML) {
                // Distance divided by seconds elapsed since the previous fix: 10 m covered 2000 ms
                // later gives 10 / 2.0 = 5 m/s.
                speedMpS = (ML.lastLocation == null)
                        ? 0.0f
                        : (ML.lastLocation.distanceTo(location) / ((timeMs - ML.lastLocation.getTime()) / 1000.0f));
            }
        }
        location.setSpeed(speedMpS);

        // Android rejects test locations that lack time, elapsed realtime or accuracy, so all
        // three are set before the push.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5f); // this might matter at some point to, 5 might be ok...

        try {
            synchronized (ML) {
                // lastLocation changes only when the push succeeds, so later bearing and speed are
                // measured from the last fix the system accepted.
                mLocationManager.setTestProviderLocation(mProviderName, location);
                ML.lastLocation = location;
            }
        } catch (Exception e) {
            // mock locations not allowed, ignored
        }

        // Returned even when the push failed, so the callers' timing goes on either way.
        return timeMs;
    }

    public void shutdown() {
        try {
            // All steps share one try, so the first failing call skips the rest; the finally block
            // clears running in every case.
            mLocationManager.clearTestProviderLocation(mProviderName);
            mLocationManager.setTestProviderEnabled(mProviderName, false);
            mLocationManager.clearTestProviderEnabled(mProviderName);
            mLocationManager.clearTestProviderStatus(mProviderName);
            mLocationManager.removeTestProvider(mProviderName);
        } catch (Exception e) {
            // ignored
        } finally {
            synchronized (ML) {
                ML.running = false;
            }
        }
    }
}
