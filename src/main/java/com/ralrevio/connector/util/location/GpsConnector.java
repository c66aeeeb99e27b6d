/*
 * Wraps the Android location manager's GPS provider and turns each location fix into both a stored
 * location and a speed sample. start() registers the inner LocationListener, and each fix then
 * passes through the optional fixer. The fix is cached under the ML lock, and both listener sets
 * are told through mCallbackHandler. getLocation and getSpeedData read the cached values under the
 * same lock. stop() reverses start and drops every listener, so callers must add listeners again
 * before another start.
 */
package com.ralrevio.connector.util.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.capabilities.SpeedProvider;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A GPS provider. Also provides speed as reported by the GPS location updates.
 */
public class GpsConnector implements SpeedProvider {

    private static final String TAG = "GpsConnector";

    /**
     * Listener calls are posted to this handler rather than made inline, so they run outside the
     * ML lock held by onLocationChanged.
     */
    private final Handler mCallbackHandler = new Handler("GpsConnector");

    private final CopyOnWriteArraySet<Listener> mGpsDataListeners = new CopyOnWriteArraySet<>();

    public static interface Listener {
        public void onLocation(Location location);
    }

    /**
     * Every field here is read or written only inside synchronized (ML); a non-null context is
     * what marks the connector as started.
     */
    private static class MustLock {

        Context context;

        Gps.GpsLocationFixer gpsLocationFixer;

        /**
         * If non-null then latest location from the GPS.
         */
        Location location;

        /**
         * If non-null then latest data.
         */
        SpeedProvider.Data gpsSpeedData;

    }

    private final MustLock ML = new MustLock();

    public GpsConnector addListener(Listener listener) {
        mGpsDataListeners.add(listener);
        return this;
    }

    public void removeListener(Listener listener) {
        mGpsDataListeners.remove(listener);
    }

    /**
     * Prefers the last fix received since start; with allowLastKnown it falls back to the passive
     * provider's last known location, but only while started, because that needs the stored
     * context.
     */
    public Location getLocation(boolean allowLastKnown) {
        synchronized (ML) {
            if (ML.location != null) {
                return ML.location;
            }
            if (allowLastKnown && ML.context != null) {
                return getLastKnownLocation(ML.context, ML.gpsLocationFixer);
            } else {
                return null;
            }
        }
    }

    private final CopyOnWriteArraySet<SpeedProvider.Listener> mSpeedProviderListeners
            = new CopyOnWriteArraySet<SpeedProvider.Listener>();

    @Override
    public void addListener(SpeedProvider.Listener listener) {
        mSpeedProviderListeners.add(listener);
    }

    @Override
    public void removeListener(SpeedProvider.Listener listener) {
        mSpeedProviderListeners.remove(listener);
    }

    @Override
    public SpeedProvider.Data getSpeedData() {
        synchronized (ML) {
            return ML.gpsSpeedData;
        }
    }

    /**
     * Registered with the GPS provider in start and removed in stop; only onLocationChanged does
     * any work.
     */
    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location == null)
                return;

            synchronized (ML) {
                // The fixer may change the location in place before anything reads it, so the
                // speed sample and the cached location both reflect the fixed values.
                if (ML.gpsLocationFixer != null) {
                    ML.gpsLocationFixer.fixLocation(location);
                }

                final Speed speed = Speed.fromMetersPerSecond(location.getSpeed());
                Log.d(TAG, "onLocationChanged", location, speed);

                // The sample is stamped with the local clock at receipt, not with the fix's own
                // time.
                final long ts = TimeInstant.nowMs();
                ML.gpsSpeedData = new SpeedProvider.Data(ts, speed);
                // Speed listeners are notified before location listeners for the same fix; both
                // notifications only post work, so holding the lock here does not run listener
                // code under it.
                notifyGpsSpeedData(ML.gpsSpeedData);

                ML.location = location;
                notifyLocation(ML.location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Returns true if updates were requested now or already running; a repeated call keeps the
     * first context and fixer and ignores the new ones. Returns false without changing state when
     * there is no location manager or no fine-location permission.
     */
    public boolean start(Context context,
                         Gps.GpsLocationFixer gpsLocationFixer) {
        synchronized (ML) {
            if (ML.context != null) {
                Log.i(TAG, "start already started");
                return true;
            }

            Log.i(TAG, "start");

            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager == null) {
                Log.e(TAG, "start no locationManager");
                return false;
            }

            // From API 23 the permission is granted at runtime, so it is checked before requesting
            // updates.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "start no permission");
                    return false;
                }
            }

            // A minimum time of 0 ms and distance of 0 m asks for every update the provider
            // produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, mLocationListener);

            // Set only after the request succeeds, so a failed start leaves the connector stopped
            // and a later stop() does nothing.
            ML.context = context;
            ML.gpsLocationFixer = gpsLocationFixer;

            return true;
        }
    }

    public void stop() {
        final Context context;
        synchronized (ML) {
            if (ML.context == null) {
                Log.i(TAG, "stop already stopped");
                return;
            }

            Log.i(TAG, "stop");

            // The context is taken out under the lock so the LocationManager calls below run
            // without holding it.
            context = ML.context;
            ML.context = null;
            ML.gpsLocationFixer = null;
        }

        // No more callbacks
        mGpsDataListeners.clear();
        // Every listener is dropped, including ones added before start; callers wanting data from
        // a later start must add theirs again.
        mSpeedProviderListeners.clear();

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            Log.e(TAG, "stop no LocationManager");
            return;
        }

        // If permission was revoked, updates are not removed here even though the state already
        // reads as stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "stop no permissions");
                return;
            }
        }

        locationManager.removeUpdates(mLocationListener);
    }

    /**
     * Uses the passive provider, which returns whatever fix another app or provider last produced.
     * It returns null when there is no manager, no permission or no stored fix; otherwise the
     * fixer is applied just as for live updates.
     */
    public static Location getLastKnownLocation(Context context, Gps.GpsLocationFixer gpsLocationFixer) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null)
            return null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return null;
        }

        final Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        if (location == null) {
            return null;
        }

        if (gpsLocationFixer != null) {
            gpsLocationFixer.fixLocation(location);
        }

        return location;
    }

    public static boolean isLocationServicesEnabled(Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null) {
            Log.e(TAG, "isLocationServicesEnabled no locationManager");
            return false;
        }

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider that throws is logged and counted as disabled, so one missing provider does
        // not hide the other.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, "isLocationServicesEnabled no GPS_PROVIDER", e);
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Log.e(TAG, "isLocationServicesEnabled no NETWORK_PROVIDER", e);
        }

        // True when either GPS or network location is enabled.
        return gps_enabled || network_enabled;
    }

    private void notifyLocation(final Location location) {
        Log.v(TAG, "notifyLocation", location);

        if (mGpsDataListeners.isEmpty())
            return;

        // The listener set is iterated when the runnable runs, so a listener added or removed
        // between post and run is seen at that point.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mGpsDataListeners) {
                    listener.onLocation(location);
                }
            }
        });
    }

    private void notifyGpsSpeedData(final SpeedProvider.Data data) {
        Log.v(TAG, "notifyGpsSpeedData", data);

        if (mSpeedProviderListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SpeedProvider.Listener listener : mSpeedProviderListeners) {
                    listener.onSpeedData(data);
                }
            }
        });
    }

}
