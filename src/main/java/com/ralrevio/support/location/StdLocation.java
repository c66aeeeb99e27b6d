/*
 * Immutable location fix with required time and coordinates, plus optional heading, elevation and
 * accuracies where null means unknown. Several accessors come in pairs, returning either the
 * nullable value or a caller-supplied default. It also converts to and from CruxLocation.
 */
package com.ralrevio.support.location;

import com.ralrevio.crux.location.CruxLocation;

/**
 * A simple wrapper for a location.
 * 
 */
public class StdLocation {

    private final long mTimeMs;
    private final double mLatDeg;
    private final double mLonDeg;

    private final Float mHeadingDeg;
    private final Double mElevationM;

    private final Float mHorAccM;
    private final Float mVertAccM;

    public StdLocation(long timeMs, double latDeg, double lonDeg, Float headingDeg, Double elevationM, Float horAccM, Float vertAccM) {
        mTimeMs = timeMs;
        mLatDeg = latDeg;
        mLonDeg = lonDeg;
        mHeadingDeg = headingDeg;
        mElevationM = elevationM;
        mHorAccM = horAccM;
        mVertAccM = vertAccM;
    }

    /**
     * Only the optional fields that are non-null are set on the CruxLocation, and heading is never
     * set.
     */
    public CruxLocation getCruxLocation() {
        CruxLocation location = new CruxLocation(mLatDeg, mLonDeg);
        // Integer division drops the milliseconds, so 1500 ms becomes 1 s.
        location.setAbsTimeSec(mTimeMs / 1000);
        if (mElevationM != null) {
            location.setAltitudeM(mElevationM);
        }
        if (mHorAccM != null)
            location.setHorAccM(mHorAccM);
        if (mVertAccM != null)
            location.setVertAccM(mVertAccM);

        return location;
    }

    public Double getElevationM() {
        return mElevationM;
    }

    /**
     * Returns the default only when no elevation was given, so null with a default of 0.0 gives
     * 0.0.
     */
    public double getElevationM(double defaultElevationM) {
        return mElevationM != null ? mElevationM : defaultElevationM;
    }

    public float getHeadingDeg(float defaultHeadingDeg) {
        return mHeadingDeg != null ? mHeadingDeg : defaultHeadingDeg;
    }

    public Float getHeadingDeg() {
        return mHeadingDeg;
    }

    public Float getHorAccM() {
        return mHorAccM;
    }

    public double getLatDeg() {
        return mLatDeg;
    }

    public double getLonDeg() {
        return mLonDeg;
    }

    public long getTimeMs() {
        return mTimeMs;
    }

    /**
     * Keeps the fraction, so 1500 ms gives 1.5, unlike the whole seconds passed to CruxLocation.
     */
    public double getTimeSec() {
        return mTimeMs / 1000.0;
    }

    public Float getVertAccM() {
        return mVertAccM;
    }

    @Override
    public String toString() {
        return "StdLocation [" + mTimeMs + " lat=" + mLatDeg + " lon=" + mLonDeg + "]";
    }

    /**
     * Only time, latitude and longitude are carried over; heading, elevation and accuracies come
     * back null.
     */
    public static StdLocation fromCruxLocation(CruxLocation location) {
        return fromLatLon(location.getAbsTimeMs(0), location.getLatDeg(), location.getLonDeg());
    }

    public static StdLocation fromLatLon(long timeMs, double latDeg, double lonDeg) {
        return new StdLocation(timeMs, latDeg, lonDeg, null, null, null, null);
    }

    public static StdLocation fromLatLonHeading(long timeMs, double latDeg, double lonDeg, Float headingDeg) {
        return new StdLocation(timeMs, latDeg, lonDeg, headingDeg, null, null, null);
    }

}
