/*
 * Wraps the Android GPS location provider as a device that publishes position, speed and
 * accumulated distance through the Gps capability. GPSDevice.connect requests GPS updates (plus
 * NMEA and GNSS status callbacks on API 24 and later) and re-posts itself every 2 seconds while
 * the provider is off or fine-location permission is missing. GPSHelper receives each fix and
 * drops those with too few satellites or poor accuracy. It derives speed and distance from the
 * previous kept fix and lets a motion detector decide whether the step counts as movement. It
 * pushes immutable GpsData snapshots to its Gps.Listener set. All mutable helper state sits in one
 * MustLock object and is read and written only while holding its monitor; optional CSV files
 * record every raw fix and satellite status event.
 */
package com.ralrevio.connector.conn.devices.internal;

import android.Manifest;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;

import com.ralrevio.common.android.PermissionChecker;
import com.ralrevio.common.avg.Exp;
import com.ralrevio.common.avg.MovAvg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the observer of its own helper (getHelperObserver returns this), so capabilities the
 * helper registers come back through onNewCapabilityDetected and are passed on to the BaseDevice
 * observer with this device attached.
 */
public class GPSDevice extends BaseDevice implements CharacteristicHelper.Observer {
    
    private static final String TAG = "GPSDevice";
    
    /**
     * DecimalFormat is not thread-safe, so fmt2 and fmt6 synchronize on these shared static
     * instances before formatting.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");
    private static final DecimalFormat DF6 = new DecimalFormat("0.000000");
    
    //------------------------------------------------------------------------------
    // GpsData
    //------------------------------------------------------------------------------
    
    private static class GpsData extends CapabilityData implements Gps.Data {
        
        final long mFixTimeMs;
        final double mSpeedMps; // Could be from Location.getSpeed() or calculated
        final boolean mSpeedIsFromGpsSpeed; // if false mSpeedMps is calc as (new latlon - old latlon)/duration
        /**
         * Running total since the helper was created; it grows only on steps the motion detector
         * calls moving.
         */
        final double mAccumDistanceM;
        /**
         * Running total of the time between consecutive kept fixes; unlike distance, it also grows
         * on steps that are not moving.
         */
        final double mAccumPeriodSec;
        final double mLatDeg;
        final double mLonDeg;
        final double mHorAccM;
        final double mAltitudeM;
        final double mHeadingDeg;
        final int mNumSats;
        /**
         * Result of the motion detector for this step; when false, mSpeedMps was forced to 0.
         */
        final boolean mMoving;

        GpsData(long timeMs, long fixTimeMs, 
                double speedMps, double accumDistanceM, double accumPeriodSec,
                double latDeg, double lonDeg, double altitudeM, double horAccM,
                double heading, int numSats, boolean moving,
                boolean speedIsFromGpsSpeed) {
            super(timeMs);

            mFixTimeMs = fixTimeMs;
            mSpeedMps = speedMps;
            mSpeedIsFromGpsSpeed = speedIsFromGpsSpeed;
            mAccumDistanceM = accumDistanceM;
            mAccumPeriodSec = accumPeriodSec;
            mLatDeg = latDeg;
            mLonDeg = lonDeg;
            mHorAccM = horAccM;
            mAltitudeM = altitudeM;
            mHeadingDeg = heading;
            mNumSats = numSats;
            mMoving = moving;
        }

        @Override
        public double getAccumulatedDistanceM() {
            return mAccumDistanceM;
        }

        @Override
        public double getAccumulatedDurationSec() {
            return mAccumPeriodSec;
        }

        @Override
        public double getAltitudeM(double defaultM) {
            // The sentinel test compares exactly, so only a value left unset by onLocationChanged
            // falls back to the default.
            return mAltitudeM != Double.MAX_VALUE ? mAltitudeM : defaultM;
        }

        @Override
        public double getHeadingDeg(double defaultDeg) {
            return mHeadingDeg != Double.MAX_VALUE ? mHeadingDeg : defaultDeg;
        }

        @Override   
        public long getFixTimeMs() {
            return mFixTimeMs;
        }

        @Override
        public double getHorizontalAccuracyM(double defaultM) {
            return mHorAccM != Double.MAX_VALUE ? mHorAccM : defaultM;
        }

        @Override
        public double getLatitudeDeg() {
            return mLatDeg;
        }

        @Override
        public double getLongitudeDeg() {
            return mLonDeg;
        }

        @Override
        public int getNumSats() {
            return mNumSats;
        }

        @Override
        public double getSpeedMps() {
            return mSpeedMps;
        }

        /**
         * fmt2 prints "?" for the MAX_VALUE sentinels, so missing altitude, accuracy or heading
         * appear as "?" instead of a huge number.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            
            sb.append("GpsData [");
            sb.append(" loc=" + fmt6(mLatDeg) + "," + fmt6(mLonDeg));
            sb.append(" alt=" + fmt2(mAltitudeM));
            sb.append(" moving=" + mMoving);
            sb.append(" spd=" + fmt2(mSpeedMps));
            sb.append(" spdIsGps=" + mSpeedIsFromGpsSpeed);
            sb.append(" horAcc=" + fmt2(mHorAccM));
            sb.append(" dist=" + fmt2(mAccumDistanceM));
            sb.append(" head=" + fmt2(mHeadingDeg));
            sb.append(" sats=" + mNumSats);
            sb.append("]");
            
            return sb.toString();
        }
        
    }

    //------------------------------------------------------------------------------
    // GPSHelper
    //------------------------------------------------------------------------------

    public class GPSHelper extends CharacteristicHelper implements Gps, GpsStatus.Listener, LocationListener {

        /**
         * Holds every mutable field the helper shares between location callbacks, status callbacks
         * and public calls; each access in this file happens inside synchronized (ML), including
         * getBestSpeed, which re-enters the lock already held by onLocationChanged.
         */
        class MustLock {
            
            CsvLogger satCsv;
            CsvLogger fixCsv;
            
            Gps.GpsLocationFixer gpsLocationFixer;
            
            /**
             * Smoothed location-derived speed, returned whenever getBestSpeed picks the location
             * source; it is never reset, unlike the two moving averages.
             */
            final Exp locationSpeedExpFilter = new Exp(0.75); // used if useGpsSpeed == false
            /**
             * These two 20 s moving averages are keyed by the fix's elapsed-realtime milliseconds
             * and are compared in getBestSpeed to judge how far the reported GPS speed drifts from
             * the position-derived speed.
             */
            final MovAvg locationSpeedMAFilter20s = new MovAvg(20000L);
            final MovAvg gpsSpeedMAFilter20s = new MovAvg(20000L);
            
            Gps.Data gpsData;
            
            /**
             * The previous fix that passed the satellite and accuracy checks; it is replaced even
             * when the step is rejected as a jump, duplicate or out-of-order sample, so the next
             * step is measured from the newest fix.
             */
            Location lastLocation;
            final GPSMotionDetectorSM motionDetector;
            double accumDistanceM;
            double accumPeriodSec;
            
            /**
             * Becomes true after a fix is published and false on the first rejected fix, so
             * listeners get onGpsAccuracyLost once per drop and not on every bad fix.
             */
            boolean gpsAccurate = false;
            /**
             * Starts CONNECTING; connect, disconnect and the provider callbacks change it only
             * through setState.
             */
            SensorConnectionState state = SensorConnectionState.CONNECTING;
            
            boolean useGpsSpeed = true; // if false we use locationSpeed
            
            /**
             * The motion detector's accuracy and speed thresholds are fixed at construction from
             * the connection params and are not re-read later.
             */
            MustLock(GPSConnectionParams params) {
                final double motionDetector_HorAccM_Good = params.getMotionDetector_HorAccM_Good();
                final double motionDetector_MotionSpeedMps_Good = params.getMotionDetector_MotionSpeedMps_Good();
                final double motionDetector_MotionSpeedMps_Bad = params.getMotionDetector_MotionSpeedMps_Bad();
                
                motionDetector = new GPSMotionDetectorSM(motionDetector_HorAccM_Good, motionDetector_MotionSpeedMps_Good, motionDetector_MotionSpeedMps_Bad);
            }
        }
        
        final MustLock ML;
        
        /**
         * A copy-on-write set lets the notify loops iterate without the lock and lets listeners
         * add or remove themselves during a notification; adding the same listener twice has no
         * effect.
         */
        private final Set<Gps.Listener> mGpsListeners = new CopyOnWriteArraySet<Gps.Listener>();

        GPSHelper(CharacteristicHelper.Observer observer, GPSConnectionParams params) {
            super(observer);
            ML = new MustLock(params);
        }
        
        /**
         * No packets reach this helper; all its data arrives through the LocationListener and
         * GpsStatus.Listener callbacks.
         */
        @Override
        public void processPacket(Packet packet) {
            // Do nothing
        }
        
        @Override
        public void addListener(Gps.Listener listener) {
            mGpsListeners.add(listener);
        }
        
        @Override
        public Gps.Data getGpsData() {
            synchronized (ML) {
                return ML.gpsData;
            }
        }
        
        /**
         * Passing null makes LocationManager allocate a fresh GpsStatus on each call.
         */
        public GpsStatus getGpsStatus() {
            synchronized (ML) {
                return mLocationManager.getGpsStatus(null);
            }
        }
        
        @Override
        public void onGpsStatusChanged(int event) {
            checkLogSatStatusCsvs();
        }

        @Override
        public void onLocationChanged(Location newLocation) {
            
            if (newLocation == null) {
                return;
            }
            
            synchronized (ML) {
                
                // The fixer may modify the Location in place before anything is read from it, so
                // the CSV row, the filters, the distance and the stored lastLocation all see the
                // corrected fix.
                if (ML.gpsLocationFixer != null) {
                    ML.gpsLocationFixer.fixLocation(newLocation);
                }
                
                // Elapsed-realtime nanoseconds are monotonic and feed the speed averages; getTime
                // is wall-clock time and is only carried as the fix time.
                final long fixElapsedNanos = newLocation.getElapsedRealtimeNanos();
                final long fixMs = newLocation.getTime();

                final int numSats;
                {
                    // The satellite count comes from the "satellites" extra. With no extras or no
                    // such key it is 0, which fails any satellite minimum of 1 or more.
                    final Bundle extras = newLocation.getExtras();
                    if (extras == null) {
                        numSats = 0; // No extras
                    } else {
                        numSats = extras.getInt("satellites", 0);
                    }
                }

                final double latDeg = newLocation.getLatitude();
                final double lonDeg = newLocation.getLongitude();
                // Absent optional fields become Double.MAX_VALUE, the sentinel GpsData and fmt2
                // recognise.
                final double altM = newLocation.hasAltitude() ? newLocation.getAltitude() : Double.MAX_VALUE;
                final double horAccM = newLocation.hasAccuracy() ? newLocation.getAccuracy() : Double.MAX_VALUE; 
                final double headingDeg = newLocation.hasBearing() ? newLocation.getBearing() : Double.MAX_VALUE;
                // Location.getSpeed returns 0 when the fix carries no speed, which getBestSpeed
                // then treats as stopped.
                final float gpsSpeedMps = newLocation.getSpeed();

                // The raw fix is written to the CSV before any filtering, so rejected fixes also
                // appear in the file.
                checkLogFixCsvs(fixMs, latDeg, lonDeg, altM, horAccM, headingDeg, gpsSpeedMps, numSats);

                if (Log.isv()) {
                    Log.v(TAG, "onLocationChanged " + fixMs
                          + " loc=" + fmt6(latDeg) + "," + fmt6(lonDeg)
                          + " alt=" + fmt2(altM)
                          + " horAcc=" + fmt2(horAccM)
                          + " bearing=" + fmt2(headingDeg)
                          + " gpsSpeed=" + fmt2(gpsSpeedMps)
                          + " sats=" + numSats);
                }
                
                final GPSConnectionParams params = getGPSConnectionParams();
                
                final int minSats = params.getMinNumberOfSatellites(); 
                // A negative minimum disables this check. For example, with a minimum of 4, a fix
                // reporting 3 satellites returns here before lastLocation is replaced, so the next
                // kept fix is measured from the last kept one.
                if ((minSats >= 0) && (numSats < minSats)) {
                    Log.w(TAG, "onLocationChanged insufficient numSats=", numSats,
                          "min=", minSats);
                    
                    if (ML.gpsAccurate) {
                        ML.gpsAccurate = false;
                        notifyGpsAccuracyLost();
                    }
                    return;
                }
                
                final float minAccM = params.getMinAccuracyMeters();
                // A minimum of 0 or less disables this check; when it is enabled, a fix without
                // accuracy carries MAX_VALUE and is always rejected.
                if ((minAccM > 0) && (horAccM > minAccM)) {
                    Log.w(TAG, "onLocationChanged insufficient horAcc=", fmt2(horAccM),
                          "min=", minAccM);
                    
                    if (ML.gpsAccurate) {
                        ML.gpsAccurate = false;
                        notifyGpsAccuracyLost();
                    }
                    return;
                }

                // The first kept fix only seeds lastLocation; nothing is published until a second
                // kept fix gives a time step.
                if (ML.lastLocation != null) {
                    
                    // Calculated speed
                    
                    final long lastFixNs = ML.lastLocation.getElapsedRealtimeNanos();
                    final long fixNs = newLocation.getElapsedRealtimeNanos();
                    
                    // Nanoseconds to seconds: fixes 2,000,000,000 ns apart give 2.0 s.
                    final double duration = (double)(fixNs - lastFixNs) / 1000000000.0;

                    if (duration > 0) {
                        
                        final double distance = ML.lastLocation.distanceTo(newLocation);
                        // For example, 10 m covered in 2.0 s gives 5 m/s.
                        final double locationSpeedMps = distance / duration;
                        
                        // A step at or above this speed is logged and dropped, but lastLocation
                        // still moves to the new fix at the bottom.
                        if (locationSpeedMps < 55) { // approx 120 mph
                            
                            // Determine bestSpeed
                            
                            final long speedMs = fixElapsedNanos / 1000000;
                            
                            double bestSpeedMps = getBestSpeed(gpsSpeedMps, locationSpeedMps, horAccM, speedMs, params.getHorAccThresholdMeters());
                            // The heading given to the motion detector is the bearing between the
                            // two fixes, while the published heading is the fix's own bearing.
                            final float heading = ML.lastLocation.bearingTo(newLocation);
                            final boolean moving = ML.motionDetector.add(gpsSpeedMps, heading, horAccM);
                            
                            if (moving) {
                                ML.accumDistanceM += distance; 
                            } else {
                                // Stationary steps publish zero speed and add no distance, though
                                // their duration still goes into accumPeriodSec below.
                                bestSpeedMps = 0.0;
                            }
                            
                            // The snapshot is stamped with local receive time, separate from the
                            // fix time taken from the Location.
                            final long nowMs = TimeInstant.nowMs();
                            ML.accumPeriodSec += duration;
                            
                            ML.gpsData = new GpsData(nowMs, fixMs, bestSpeedMps, ML.accumDistanceM, ML.accumPeriodSec,
                                                     latDeg, lonDeg, altM, horAccM, headingDeg, numSats, moving, ML.useGpsSpeed);
                        
                            // Listeners run on this callback's thread while the ML lock is still
                            // held.
                            notifyGpsData(ML.gpsData);
                            
                            ML.gpsAccurate = true;
                           
                        } else {
                            Log.e(TAG, "onLocationChanged location jump", newLocation, ML.lastLocation);
                        }
                        
                    } else if (duration < 0) {
                        // A negative duration means the new fix is older than the previous one;
                        // nothing is published for this step.
                        Log.e(TAG, "onLocationChanged out-of-order samples", newLocation, ML.lastLocation);
                        
                    } else {
                        // Equal timestamps would divide by zero, so the step is skipped.
                        Log.e(TAG, "onLocationChanged duplicate samples", newLocation, ML.lastLocation);
                    }
                }
                
                ML.lastLocation = newLocation;
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (provider == null) {
                return;
            }
            
            if (!provider.equals("gps")) { // LocationManager.GPS_PROVIDER
                // A different provider
                return;
            }
            
            Log.e(TAG, "onProviderDisabled");
            
            setState(SensorConnectionState.CONNECTING);
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (provider == null) {
                return;
            }
            
            if (!provider.equals("gps")) { // LocationManager.GPS_PROVIDER
                // A different provider
                return;
            }
            
            Log.i(TAG, "onProviderEnabled");
            
            setState(SensorConnectionState.CONNECTED);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (provider == null) {
                return;
            }
            
            Log.i(TAG, "onStatusChanged", provider);
            
            if (!provider.equals("gps")) { // LocationManager.GPS_PROVIDER
                // A different provider
                return;
            }
            
            switch (status) {
            
            case LocationProvider.AVAILABLE:
                Log.i(TAG, "onStatusChanged AVAILABLE");
                setState(SensorConnectionState.CONNECTED);
                break;
                
            case LocationProvider.OUT_OF_SERVICE:
                Log.i(TAG, "onStatusChanged OUT_OF_SERVICE");
                setState(SensorConnectionState.CONNECTING);
                break;
                
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                Log.i(TAG, "onStatusChanged TEMPORARILY_UNAVAILABLE");
                setState(SensorConnectionState.CONNECTING);
                break;
            }
        }

        @Override
        public void removeListener(Gps.Listener listener) {
            mGpsListeners.remove(listener);
        }
        
        @Override
        public void setGpsLocationFixer(Gps.GpsLocationFixer gpsLocationFixer) {
            Log.v(TAG, "setGpsLocationFixer", gpsLocationFixer);
            
            synchronized (ML) {
                ML.gpsLocationFixer = gpsLocationFixer;
            }
        }
        
        @Override
        protected void clearListeners() {
            mGpsListeners.clear();
        }
        
        /**
         * Does nothing unless fix CSV logging is open; missing optional values are written as the
         * MAX_VALUE sentinel unchanged.
         */
        void checkLogFixCsvs(long timeMs, double latDeg, double lonDeg, double altM, 
                             double horAccM, double headingDeg, float gpsSpeedMps, int numSats) {
            synchronized (ML) {
                if (ML.fixCsv != null) {
                    ML.fixCsv.setCell("time", timeMs);
                    ML.fixCsv.setCell("lat", latDeg);
                    ML.fixCsv.setCell("lon", lonDeg);
                    ML.fixCsv.setCell("alt", altM);
                    ML.fixCsv.setCell("acc", horAccM);
                    ML.fixCsv.setCell("bearing", headingDeg);
                    ML.fixCsv.setCell("speed", gpsSpeedMps);
                    ML.fixCsv.setCell("satellites", numSats);
                    ML.fixCsv.newLine();
                }
            }
        }
        
        /**
         * Writes one CSV row per visible satellite, stamped with the last published fix time, or 0
         * before any fix has been published.
         */
        void checkLogSatStatusCsvs() {
            synchronized (ML) {
                
                final GpsStatus gpsStatus;
                try {
                    gpsStatus = mLocationManager.getGpsStatus(null);
                } catch (Exception e) {
                    Log.e(TAG, "onGpsStatusChanged Exception", e);
                    e.printStackTrace();
                    return;
                }
                
                if (gpsStatus != null) {
                    Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                    
                    long fixTimeMs = 0L;
                    if (ML.gpsData != null) {
                        fixTimeMs = ML.gpsData.getFixTimeMs();
                    }
                    
                    int numSats = 0;
                    
                    for (GpsSatellite sat : satellites) {
                        boolean used = sat.usedInFix();
                        if (used) {
                            numSats++;
                        }
                        if (ML.satCsv != null) {
                            ML.satCsv.setCell("time", fixTimeMs);
                            ML.satCsv.setCell("prn", sat.getPrn());
                            ML.satCsv.setCell("az", sat.getAzimuth());
                            ML.satCsv.setCell("el", sat.getElevation());
                            ML.satCsv.setCell("snr", sat.getSnr());
                            ML.satCsv.setCell("used", used);
                            // The numSats column is a running count of used satellites up to that
                            // row: for satellites used, unused, used the rows show 1, 1, 2, so
                            // only the last row of an event carries the total.
                            ML.satCsv.setCell("numSats", numSats);
                            ML.satCsv.setCell("timeToFirstFix", gpsStatus.getTimeToFirstFix());
                            ML.satCsv.newLine();
                        }
                    }
                }
            }
        }
        
        @Override
        public void enableCsvLogging(String fixCsvFilename, String satCsvFilename) {
            Log.v(TAG, "enableCsvLogging", fixCsvFilename, satCsvFilename);
            
            synchronized (ML) {
                if ((fixCsvFilename == null) && (ML.fixCsv != null)) {
                    Log.v(TAG, "enableCsvLogging closing", ML.fixCsv);
                    ML.fixCsv.close();
                    ML.fixCsv = null;
                }
                
                if (fixCsvFilename != null) {
                    Log.v(TAG, "enableCsvLogging opening", fixCsvFilename);
                    
                    CsvLogger.Builder builder = new CsvLogger.Builder(new File(fixCsvFilename), true);
                    
                    builder.addColumn("time");
                    builder.addColumn("lat");
                    builder.addColumn("lon");
                    builder.addColumn("alt");
                    builder.addColumn("acc");
                    builder.addColumn("bearing");
                    builder.addColumn("speed");
                    builder.addColumn("satellites");
                    
                    try {
                        ML.fixCsv = builder.build();
                    } catch (IOException e) {
                        Log.e(TAG, "enableCsvLogging IOException", e);
                        e.printStackTrace();
                    }
                }
                
                if ((satCsvFilename == null) && (ML.satCsv != null)) {
                    Log.v(TAG, "enableCsvLogging closing", ML.satCsv);
                    ML.satCsv.close();
                    ML.satCsv = null;
                    // The satellite status listener is tied to the satellite CSV; mGpsHelper is
                    // this same helper, so status events stop once the file closes.
                    mLocationManager.removeGpsStatusListener(mGpsHelper);
                }
                
                if (satCsvFilename != null) {
                    Log.v(TAG, "enableCsvLogging opening", satCsvFilename);
                    
                    CsvLogger.Builder builder = new CsvLogger.Builder(new File(satCsvFilename), true);
                    
                    builder.addColumn("time");
                    builder.addColumn("prn");
                    builder.addColumn("az");
                    builder.addColumn("el");
                    builder.addColumn("snr");
                    builder.addColumn("used");
                    builder.addColumn("numSats");
                    builder.addColumn("timeToFirstFix");
                    
                    try {
                        ML.satCsv = builder.build();
                    } catch (IOException e) {
                        Log.e(TAG, "enableCsvLogging IOException", e);
                        e.printStackTrace();
                    }
                    
                    // Registered whenever a satellite filename is given, even if the logger could
                    // not be built.
                    mLocationManager.addGpsStatusListener(mGpsHelper);
                }
            }

        }
        
        //------------------------------------------------------------------------------
        // package methods
        //------------------------------------------------------------------------------

        SensorConnectionState getConnectionState() {
            // Read under the lock so it sees the latest value written by setState from any thread.
            synchronized (ML) {
                return ML.state;
            }
        }
        
        /**
         * Called from onLocationChanged with ML held, so listeners must not expect to take that
         * lock on another thread and wait for it.
         */
        void notifyGpsAccuracyLost() {
            Log.v(TAG, "notifyGpsAccuracyLost");
            for (Gps.Listener listener : mGpsListeners) {
                listener.onGpsAccuracyLost();
            }
        }
        
        void notifyGpsData(Gps.Data gpsData) {
            Log.v(TAG, "notifyGpsData", gpsData);
            for (Gps.Listener listener : mGpsListeners) {
                listener.onGpsData(gpsData);
            }
        }
        
        /**
         * Announces the Gps capability through the CharacteristicHelper machinery, which reaches
         * GPSDevice.onNewCapabilityDetected.
         */
        void registerCapability() {
            registerCapability(Capability.CapabilityType.Gps);
        }
        
        /**
         * The state is compared and stored under the lock, but the device callback runs after the
         * lock is released and only on a real change: CONNECTING to CONNECTING fires nothing.
         */
        void setState(SensorConnectionState state) {
            Log.i(TAG, "setState", state);
            
            boolean change;
            
            synchronized (ML) {
                change = ML.state != state;
                ML.state = state;
            }
            
            if (change) {
                GPSDevice.this.onSensorConnectionStateChanged(state);
            }
        }
        
        //------------------------------------------------------------------------------
        // private methods
        //------------------------------------------------------------------------------
        
        // Chooses between the reported gps speed and the speed calculated from successive locations
        private double getBestSpeed(double gpsSpeedMps, double locationSpeedMps, double currentHorAccM, long speedMs, int horAccThresholdM) {
            
            synchronized (ML) {
                // All three filters take the new sample before any branch returns, so the
                // exponential filter keeps history across the resets below.
                ML.locationSpeedExpFilter.add(locationSpeedMps);
                ML.locationSpeedMAFilter20s.add(speedMs, locationSpeedMps);
                ML.gpsSpeedMAFilter20s.add(speedMs, gpsSpeedMps);
  
                if (gpsSpeedMps < 0.1) {
                    // We're practically stopped - switch to use gps speed until we measure some speed 
                    Log.v(TAG, "getBestSpeed gps speed slow, reset MAs and use gps speed");
                    // Emptying both averages makes the window-length test below fail until about
                    // 15 s of new samples build up.
                    ML.locationSpeedMAFilter20s.reset(); // effectively switch in gpsSpeed without a ramp-up period
                    ML.gpsSpeedMAFilter20s.reset();
                    return gpsSpeedMps;
                }

                if (currentHorAccM > horAccThresholdM) {
                    // Poor accuracy - switch to use gps speed until accuracy gets better
                    Log.v(TAG, "getBestSpeed horAcc > " + horAccThresholdM + "m, reset MAs and use gps speed");
                    ML.locationSpeedMAFilter20s.reset(); // effectively switch in gpsSpeed without a ramp-up period
                    ML.gpsSpeedMAFilter20s.reset();
                    return gpsSpeedMps;
                }
          
                // With less than 15 s of samples in the GPS average, the previous choice is kept.
                // For example, right after a reset, useGpsSpeed still decides whether raw GPS
                // speed or the smoothed location speed is returned.
                if (ML.gpsSpeedMAFilter20s.timeRangeMs() < 15000L) {
                    // 20s MA timeRange < 15s 
                    if (ML.useGpsSpeed) {
                        Log.v(TAG, "getBestSpeed MAs too small, use last gps speed");
                        return gpsSpeedMps;
                    } else {
                        Log.v(TAG, "getBestSpeed MAs too small, use last location speed");
                        return ML.locationSpeedExpFilter.get();
                    }
                }
                
                final double gpsSpeedAvg = ML.gpsSpeedMAFilter20s.avg(1.0);
                final double locationSpeedAvg = ML.locationSpeedMAFilter20s.avg(1.0);
                
                // Guards the division in the error percentage below.
                if (locationSpeedAvg == 0) {
                   // Average location speed is 0 - cannot calc the % error since the avg speed from location calcs is 0 - use gps speed
                   Log.v(TAG, "getBestSpeed 0 location speed, use gps speed");
                   ML.useGpsSpeed = true;
                   return gpsSpeedMps;
                }
                
                // Example: gps average 9.0 and location average 10.0 give -10%, so the location
                // speed is used; 9.8 against 10.0 gives -2%, so GPS speed stays. A GPS average
                // higher than the location average never switches away from GPS.
                final double speedErrPct = (gpsSpeedAvg - locationSpeedAvg) / locationSpeedAvg * 100.0;
                
                if (speedErrPct < -5) { // -5%
                    Log.v(TAG, "getBestSpeed big speedErr=" + fmt2(speedErrPct) + ", use location speed");
                    ML.useGpsSpeed = false;
                    return ML.locationSpeedExpFilter.get();
                } else {
                    Log.v(TAG, "getBestSpeed small speedErr=" + fmt2(speedErrPct) + ", use gps speed");
                    ML.useGpsSpeed = true;
                    return gpsSpeedMps;
                }
            }
        }

    }
    
    //------------------------------------------------------------------------------
    // GPSDevice
    //------------------------------------------------------------------------------
    
    private final LocationManager mLocationManager;
    /**
     * Created once per device and registered in init; connect, disconnect and interrupt all
     * register or remove this same listener instance.
     */
    protected final GPSHelper mGpsHelper;
    
    /**
     * Both are created on the first successful connect on API 24 and later and reused afterwards,
     * so disconnect can remove the exact instance that was added.
     */
    private OnNmeaMessageListener mOnNmeaMessageListener; // Android N
    private GnssStatus.Callback mGnssStatusCallback; // Android N
    
    /**
     * Timestamp of the latest NMEA sentence; it stays 0 until one arrives and is never set below
     * API 24.
     */
    private long mNmeaSentenceTimeStamp;
    /**
     * Static, so the flag applies to every GPSDevice; it only gates logging, and the timestamp is
     * stored either way.
     */
    private static boolean sLogNmeaSentences = false;

    public GPSDevice(Context context, GPSConnectionParams params, BaseDevice.Observer observer) { 
        super(context, params, observer);
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGpsHelper = new GPSHelper(this, params);
    }
    
    //------------------------------------------------------------------------------
    // BaseDevice
    //------------------------------------------------------------------------------
    
    @Override
    protected String TAG() {
        return TAG;
    }
    
    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return this;
    }

    /**
     * The helper is registered before connect, so registerCapability inside connect runs against a
     * registered helper.
     */
    @Override
    public void init() {
        Log.i(TAG, "init");
        registerHelper(mGpsHelper);
        connect();
    }
    
    /**
     * Only location updates are cycled: they are removed now and requested again after 100 ms, and
     * the NMEA and GNSS listeners stay in place. If the device disconnects in that gap, the
     * re-request is skipped.
     */
    @Override
    public void interrupt(String reason) {
        if (!isConnected()) {
            Log.w(TAG, "interrupt not connected", reason);
            return;
        }
        
        Log.i(TAG, "interrupt disconnecting", reason);
        mLocationManager.removeUpdates(mGpsHelper);
        
        // Re-register for location updates after a short delay
        new Handler(TAG).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isConnected()) {
                    Log.w(TAG, "interrupt not connected");
                    return;
                }
                
                Log.i(TAG, "interrupt reconnecting");
                GPSConnectionParams params = getGPSConnectionParams();
                long minTimeMs = params.getMinTimeMs();
                float minDistanceMeters = params.getMinDistanceMeters();
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceMeters, mGpsHelper);
            }
        }, 100);
    }
    
    /**
     * Returns at once when the state is DISCONNECTED or DISCONNECTING, which also ends the 2 s
     * retry loop below after disconnect. On success it requests updates, adds the API 24+
     * listeners, registers the capability and marks the state CONNECTED.
     */
    public void connect() {
        SensorConnectionState state = getConnectionState();
        if (state.isDisconnected() || state.isDisconnecting()) {
            Log.e(TAG, "connect cannot connect while", state);
            return;
        }
        
        boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        
        boolean permissionGranted = PermissionChecker.has(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            
        boolean success;
        
        if (gpsEnabled && permissionGranted) {
            success = true;
            
            try {
                Log.i(TAG, "connect gpsEnabled true permissionGranted true");

                GPSConnectionParams params = getGPSConnectionParams();
                long minTimeMs = params.getMinTimeMs();
                float minDistanceMeters = params.getMinDistanceMeters();
                
                Log.i(TAG, "connect requestLocationUpdates GPS_PROVIDER minTimeMs=" + minTimeMs, "minDistanceMeter=" + minDistanceMeters);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceMeters, mGpsHelper);
                
                // OnNmeaMessageListener and GnssStatus.Callback exist only from API 24.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (mOnNmeaMessageListener == null) {
                        mOnNmeaMessageListener = new OnNmeaMessageListener() {
                            
                            @Override
                            public void onNmeaMessage(String message, long timestamp) {
                                if (sLogNmeaSentences) {
                                    Log.v(TAG, "onNmeaMessage", timestamp, message);
                                }
                                mNmeaSentenceTimeStamp = timestamp;
                            }
                        };
                    }
                    
                    mLocationManager.addNmeaListener(mOnNmeaMessageListener);
                    
                    if (mGnssStatusCallback == null) {
                        mGnssStatusCallback = new GnssStatus.Callback() {
                            
                            @Override
                            public void onFirstFix(int ttffMillis) {
                                Log.v(TAG, "mGnssStatusCallback onFirstFix", ttffMillis);
                                
                                // The time to first fix is reported as a coarse bucket label from
                                // getDurationStr, not as raw milliseconds.
                                Log.trackEvent("ElemntGpsPosAssist", "TimeToFirstFix", getDurationStr(ttffMillis));
                            }
                            
                            @Override
                            public void onStopped() {
                                Log.v(TAG, "mGnssStatusCallback onStopped");
                            }
                            
                            @Override
                            public void onStarted() {
                                Log.v(TAG, "mGnssStatusCallback onStarted");
                            }
                        };
                    }
                    
                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                }
                
                mGpsHelper.registerCapability();
                mGpsHelper.setState(SensorConnectionState.CONNECTED);
                
            } catch (Exception e) {
                Log.e(TAG, "connect Exception", e);
                e.printStackTrace();
                success = false;
            }
        } else {
            Log.e(TAG, "connect gpsEnabled", gpsEnabled, "permissionGranted", permissionGranted);
            success = false;
        }

        // Each failed attempt posts one retry on the main handler after 2 s and holds the state at
        // CONNECTING, so the loop repeats until connect succeeds or the device is disconnected.
        if (!success) {
            // Monitor the fact it is CONNECTING until we get the permission
            Log.i(TAG, ">> HANDLER delayed connect");
            Handler.main("GPSHelper").postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "<< HANDLER delayed connect");
                    connect();
                }
            }, 2000);
            
            mGpsHelper.setState(SensorConnectionState.CONNECTING);
        }
    }
    
    /**
     * Listeners are removed only while fine-location permission is held. The state always becomes
     * DISCONNECTED, which stops the connect retry loop and the interrupt re-request.
     */
    @Override
    public void disconnect() {
        Log.i(TAG, "disconnect");
        
        if (PermissionChecker.has(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            mLocationManager.removeUpdates(mGpsHelper);
            
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (mOnNmeaMessageListener != null) {    
                    mLocationManager.removeNmeaListener(mOnNmeaMessageListener);
                }
                
                if (mGnssStatusCallback != null) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                }
            }
        } else {
            Log.e(TAG, "disconnect missing permission");
        }
        
        mGpsHelper.setState(SensorConnectionState.DISCONNECTED);
    }
    
    /**
     * The helper owns the connection state, so the device and its capability report the same
     * value.
     */
    @Override
    public SensorConnectionState getConnectionState() {
        return mGpsHelper.getConnectionState();
    }
    
    @Override
    public boolean isConnected() {
        return getConnectionState().isConnected();
    }
    
    /**
     * Receives capability events from the helper and passes them to the device observer along with
     * this device.
     */
    @Override
    public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
        getObserver().onNewCapabilityDetected(this, capabilityType);
    }
    
    //------------------------------------------------------------------------------
    // Public Accessors
    //------------------------------------------------------------------------------
    
    public GPSHelper getGpsHelper() {
        return mGpsHelper;
    }
    
    public long getNmeaSentenceTimeStamp() {
        return mNmeaSentenceTimeStamp;
    }

    //------------------------------------------------------------------------------
    // private methods
    //------------------------------------------------------------------------------
    
    private GPSConnectionParams getGPSConnectionParams() {
        // The cast assumes the params passed to the constructor were GPSConnectionParams.
        return (GPSConnectionParams) getConnectionParams();
    }
    
    /**
     * Shows the missing-value sentinel as "?" so unset altitude, accuracy or heading are visible
     * in logs.
     */
    private static String fmt2(double val) {
        if (val == Double.MAX_VALUE) {
            return "?";
        }
        
        synchronized (DF2) {
            return DF2.format(val);
        }
    }
    
    /**
     * Latitude and longitude are always set, so there is no sentinel check here.
     */
    private static String fmt6(double val) {
        synchronized (DF6) {
            return DF6.format(val);
        }
    }
    
    /**
     * Maps the time to first fix to a bucket label. The first test uses < and the rest <=, so 4999
     * ms gives the first bucket, 5000 ms gives "6-10Secs", and 200000 ms falls under the 5-minute
     * test.
     */
    private static String getDurationStr(int ttffMillis) {
        if (ttffMillis < TimeUnit.SECONDS.toMillis(5)) {
            return "0-5Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(10)) {
            return "6-10Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(20)) {
            return "11-20Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(30)) {
            return "21-30Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(40)) {
            return "31-40Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(50)) {
            return "41-50Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(60)) {
            return "51-60Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(90)) {
            return "61-90Secs";
        }
        if (ttffMillis <= TimeUnit.SECONDS.toMillis(120)) {
            return "91-120Secs";
        }
        if (ttffMillis <= TimeUnit.MINUTES.toMillis(3)) {
            return "121-180ecs";
        }
        if (ttffMillis <= TimeUnit.MINUTES.toMillis(5)) {
            return "3-5min";
        }
        return "5min+";
    }

    //------------------------------------------------------------------------------
    // public static methods
    //------------------------------------------------------------------------------

    public static void setLogNmeaSentences(boolean logNmeaSentences) {
        sLogNmeaSentences = logNmeaSentences;
    }
}
