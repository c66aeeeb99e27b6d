package com.ralrevio.connector.capabilities;

import android.location.Location;

/**
 * The GPS Sensor interface.
 *
 * <p> Implementations of this interface can be created using the {@link HardwareConnector} object.
 */
public interface Gps extends Capability {

    /** The GPS data. Will contain the different GPS values that the connector knows about. */
    public interface Data extends Capability.Data {
        /**
         * Latitude in degrees
         *
         * @return Latitude in degrees.
         */
        double getLatitudeDeg();

        /**
         * Longitude in degrees
         *
         * @return Longitude in degrees.
         */
        double getLongitudeDeg();

        /**
         * Number of visible satellites.
         * <p> If not available, -1 will be returned.
         *
         * @return Number of visible satellites.
         */
        int getNumSats();

        /**
         * @return The time (in Java ticks) of the last valid GPS fix.
         */
        long getFixTimeMs();

        /**
         * Velocity over ground in m/s.
         * <p> If not available, -1 will be returned.
         *
         * @return Velocity over ground in m/s.
         */
        double getSpeedMps();

        /**
         * Altitude in meters based on location.
         *
         * @param maxLocationAgeSec The amount of time before the last location could be considered too old.
         * @return Altitude in meters based on location
         *
         * @see #getHorizontalAccuracyM(double)
         * @see GpsLocationFixer#fixLocation(Location)
         */
        double getAltitudeM(double maxLocationAgeSec);

        /**
         * Get the heading of this location, in degrees.
         * A heading of 0 degrees is north, 90 degrees is east, 180 degrees is south, etc.
         *
         * <p> If not available, -1 will be returned.
         *
         * @param maxLocationAgeSec The amount of time before the last location could be considered too old.
         * @return the heading in degrees.
         *
         * @see #getHorizontalAccuracyM(double)
         * @see GpsLocationFixer#fixLocation(Location)
         */
        double getHeadingDeg(double maxLocationAgeSec);

        /**
         * Get the estimated horizontal accuracy of this location, radial, in meters.
         * <p> If not available, -1 will be returned.
         *
         * <p>Only if this {@link Gps} is being driven by a phone, then the
         * hypothesized distance traveled since the last location was obtained will be added to the
         * horizontal accuracy.
         *
         * @param maxLocationAgeSec The amount of time before the last location could be considered too old.
         * @return estimated horizontal accuracy in meters.
         *
         * @see #getAltitudeM(double)
         * @see #getHeadingDeg(double)
         * @see GpsLocationFixer#fixLocation(Location)
         */
        double getHorizontalAccuracyM(double maxLocationAgeSec);

        /** @return Accumulated number of meters processed */
        double getAccumulatedDistanceM();

        /** @return the Accumulated number of seconds processed */
        double getAccumulatedDurationSec();
    }

    /** Listener to receive updates from a {@link Gps}. */
    public static interface Listener {

        /**
         * Used to indicate the sensor has lost GPS accuracy usually resulting from loss of satellite signals.
         * <p> While there is no GPS data to return, this method must be used to indicate this state.
         */
        public void onGpsAccuracyLost();

        /**
         * Receive GPS data from a {@link Gps}.
         *
         * <p>Keep in mind that {@link #getLatitudeDeg()} and {@link #getNumSats()}
         * will return the same value as long as the GPS receiver has not got another position fix.
         *
         * @param gpsData {@link Data} from the sensor.
         * @see #onGpsAccuracyLost()
         */
        public void onGpsData(Data gpsData);

    }

    /** Fixer used to adjust locations before they are used. */
    public static interface GpsLocationFixer {
        /**
         * @param androidLocation the {@link Location} to fix.
         */
        void fixLocation(Location androidLocation);
    }

    /**
     * Registers a {@link Listener} to receive GPS fix data.
     *
     * @param listener the {@link Listener} that will be notified of GPS fixes.
     * @see #removeListener(Listener)
     */
    public void addListener(Listener listener);

    /**
     * Deregisters the provided {@link Listener} so it stops receiving GPS fix data.
     *
     * @param listener the {@link Listener} that will be notified of GPS fixes.
     *
     * @see #addListener(Listener)
     */
    public void removeListener(Listener listener);

    /**
     * Returns the latest {@link Data} from the Gps.
     *
     * @return the latest {@link Data} received from the Gps.
     */
    public Data getGpsData();

    /** Enable GPS file logging. GPS data will be written to a file in CSV format. */
    public void enableCsvLogging(String fileName, String fileHeader);

    /**
     * Sets a {@link GpsLocationFixer}.
     *
     * <p>This only applies when GPS data is coming from a phone.
     * The SDK can consume/distribute GPS data from a phone.
     *
     * @param gpsLocationFixer the {@link GpsLocationFixer} to be used.
     */
    public void setGpsLocationFixer(GpsLocationFixer gpsLocationFixer);

}
