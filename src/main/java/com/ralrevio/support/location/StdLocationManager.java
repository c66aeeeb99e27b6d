/*
 * Converts GPS altitudes reported by the platform into mean-sea-level heights using a
 * StdGpsAltitudeConverter, and builds StdLocation snapshots either from the platform's last known
 * fix or from the current GPS values held by StdApp. The converter exists only when
 * isAltitudeFromPlatformWrtWgs84 returns true at construction. It is started on a background task
 * in onStart and stopped in onStop, and until it reports started, altitudes pass through
 * unchanged. The manager is its own Gps.GpsLocationFixer and hands itself to GpsConnector when
 * fetching the last known location, and get() caches one instance obtained from StdApp.
 */
package com.ralrevio.support.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.util.location.GpsConnector;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Converts location altitude from platform to mean sea level altitude.
 * 
 * @see {@link StdGpsAltitudeConverter}
 */
public class StdLocationManager extends StdManager implements Gps.GpsLocationFixer {

    private static final String TAG = "StdLocationManager";

    // =====================================================================================================================

    private static final CruxDefn HEADING_GPS = CruxDefn.current(CruxDataType.HEADING_GPS);
    /**
     * These current-value definitions, with HEADING_GPS above, are the keys getLocationFromStdApp
     * reads from StdApp.
     */
    private static final CruxDefn LAT_GPS = CruxDefn.current(CruxDataType.LAT_GPS);
    private static final CruxDefn LON_GPS = CruxDefn.current(CruxDataType.LON_GPS);
    private static final CruxDefn ELEVATION_GPS = CruxDefn.current(CruxDataType.ELEVATION_GPS);
    private static final CruxDefn HOR_ACC_GPS = CruxDefn.current(CruxDataType.HOR_ACC_GPS);

    /**
     * Filled on the first call to get() and guarded by the class lock of that synchronized method.
     */
    private static StdLocationManager sInstance;

    /**
     * Null when platform altitudes need no conversion; every use checks for null before touching
     * it.
     */
    private final StdGpsAltitudeConverter mStdGpsAltitudeConverter;

    // =====================================================================================================================

    public StdLocationManager(Context context) {
        super(context);

        // isAltitudeFromPlatformWrtWgs84 is overridable and is called here, during construction,
        // so a subclass that returns false gets no converter and every altitude method returns its
        // input unchanged.
        if (isAltitudeFromPlatformWrtWgs84())
            mStdGpsAltitudeConverter = new StdGpsAltitudeConverter();
        else
            mStdGpsAltitudeConverter = null;
    }

    /**
     * Impl of {@link Gps.GpsLocationFixer}.
     */
    @Override
    public void fixLocation(Location location) {
        // Locations without altitude are left untouched; otherwise the altitude is replaced in
        // place, with a value equal to the original when the converter is absent or not yet
        // started.
        if (location.hasAltitude()) {
            location.setAltitude(getAltitudeM_MeanSeaLevel(location.getLatitude(), location.getLongitude(),
                    location.getAltitude()));
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        if (mStdGpsAltitudeConverter != null) {
            // The converter is started off the calling thread, so fixes that arrive before it
            // finishes get unconverted altitudes (see getAltitudeM_MeanSeaLevel).
            new AsyncTaskV2<Void, Void, Void>(TAG, "startConverter") {
                @Override
                public Void onBackground(Void[] params) {
                    mStdGpsAltitudeConverter.start(getContext());
                    return null;
                }
            }.start();
        }
    }

    @Override
    protected void onStop() {
        if (mStdGpsAltitudeConverter != null) {
            mStdGpsAltitudeConverter.stop();
        }
    }

    /**
     * If the platform provides altitude already converted to mean sea level - return false to disable conversion here.
     */
    protected boolean isAltitudeFromPlatformWrtWgs84() {
        return true;
    }

    // =====================================================================================================================

    /**
     * @return Height above sea level in metres
     */
    public double getAltitudeM_MeanSeaLevel(double latitude, double longitude, double altitude) {

        // Three cases: with no converter the altitude is returned as given; with a converter not
        // yet started an error is logged and it is also returned as given; only a started
        // converter actually converts.
        if (mStdGpsAltitudeConverter == null) {
            return altitude;
        } else if (!mStdGpsAltitudeConverter.isStarted()) {
            Log.e(TAG, "getAltitudeM_MeanSeaLevel not started");
            return altitude;
        } else {
            return mStdGpsAltitudeConverter.getAltitudeM_MeanSeaLevel(latitude, longitude, altitude);
        }
    }

    // =====================================================================================================================

    public Location getLastKnownLocation() {
        // Passes this manager as the Gps.GpsLocationFixer argument.
        return GpsConnector.getLastKnownLocation(getContext(), this);
    }

    public StdLocation getLastKnownStdLocation() {
        Location location = getLastKnownLocation();

        // Null when no last known location is available, so callers must handle a null result.
        if (location == null) {
            return null;
        }

        long timeMs = location.getTime();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Optional fields become null rather than a default value when the Location lacks them.
        Float heading = location.hasBearing() ? location.getBearing() : null;
        Double altitude = location.hasAltitude() ? location.getAltitude() : null;
        Float accuracy = location.hasAccuracy() ? location.getAccuracy() : null;
        // Vertical accuracy is queried only on Android 8.0 (API 26) and later, where Location
        // gained that accessor; older devices report null.
        Float verticalAccuracy = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy())
                ? location.getVerticalAccuracyMeters()
                : null;

        return new StdLocation(timeMs, latitude, longitude, heading, altitude, accuracy, verticalAccuracy);
    }

    /**
     * Collates the last (current) GPS location from the StdApp values - see {@link #getLastKnownStdLocation()}
     */
    public StdLocation getLocationFromStdApp(boolean heading, boolean altitude, boolean accuracy) {
        // Both latitude and longitude must be known or the result is null; the timestamp is taken
        // from the latitude value alone.
        StdValue.Known latKnown = StdApp.getValue(LAT_GPS).asKnown(false);
        StdValue.Known lonKnown = StdApp.getValue(LON_GPS).asKnown(false);

        if ((latKnown == null) || (lonKnown == null))
            return null;

        long timeMs = latKnown.getTimeMs();
        double latitude = latKnown.getValue();
        double longitude = lonKnown.getValue();

        // Each optional field is read only when its flag is set, and it stays null if the flag is
        // false or StdApp holds no known value.
        Float h = null;
        if (heading) {
            StdValue.Known known = StdApp.getValue(HEADING_GPS).asKnown(false);
            if (known != null)
                h = known.getValue().floatValue();
        }

        Double alt = null;
        if (altitude) {
            StdValue.Known known = StdApp.getValue(ELEVATION_GPS).asKnown(false);
            if (known != null)
                alt = known.getValue();
        }

        Float acc = null;
        if (accuracy) {
            StdValue.Known known = StdApp.getValue(HOR_ACC_GPS).asKnown(false);
            if (known != null)
                acc = known.getValue().floatValue();
        }

        // StdApp values give no vertical accuracy, so it is always null here.
        return new StdLocation(timeMs, latitude, longitude, h, alt, acc, null);
    }

    // =====================================================================================================================

    public static synchronized StdLocationManager get() {
        // Fetched from StdApp on the first call and reused afterwards.
        if (sInstance == null)
            sInstance = StdApp.getManager(StdLocationManager.class);
        return sInstance;
    }

    public Gps.GpsLocationFixer getGpsAltitudeConverter() {
        // The manager itself implements the fixer, so this returns the same object.
        return this;
    }
}
