/*
 * Holds a latitude, longitude and elevation and works out great-circle distances, intermediate
 * points and destinations on a sphere. distanceToM delegates to the static haversine
 * distanceBetweenM, geoLocationBetweenLocations interpolates between two points, and
 * destinationFromLocation projects along a bearing. Longitudes this class computes pass through
 * Angle.fix180 so they stay in [-180, 180). Elevation is carried through interpolation and
 * destinations but plays no part in distances.
 */
package com.ralrevio.common.datatypes;

import androidx.annotation.NonNull;

/**
 * An immutable point on the earth: latitude and longitude in degrees and an elevation in metres
 * (0 when not given). Distances and bearings are great-circle ones on a sphere of the earth's mean
 * radius.
 */
public class GeoLocation {

    /**
     * Mean earth radius in metres.
     */
    private static final double EARTH_RADIUS_M = 6371008.8;

    /**
     * Latitude and longitude are stored as given; only longitudes computed here get wrapped.
     */
    private final double mLatDeg;

    private final double mLonDeg;

    private final double mElevM;

    public GeoLocation(double latDeg, double lonDeg) {
        this(latDeg, lonDeg, 0);
    }

    public GeoLocation(double latDeg, double lonDeg, double elevM) {
        mLatDeg = latDeg;
        mLonDeg = lonDeg;
        mElevM = elevM;
    }

    public double getLatDeg() {
        return mLatDeg;
    }

    public double getLonDeg() {
        return mLonDeg;
    }

    public double getElevM() {
        return mElevM;
    }

    /**
     * The haversine distance in metres between this location and other.
     */
    public double distanceToM(@NonNull GeoLocation other) {
        return distanceBetweenM(this, other);
    }

    /**
     * The haversine (great-circle) distance in metres, ignoring elevation.
     */
    public static double distanceBetweenM(@NonNull GeoLocation a, @NonNull GeoLocation b) {
        double lat1 = Math.toRadians(a.mLatDeg);
        double lat2 = Math.toRadians(b.mLatDeg);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.mLonDeg - a.mLonDeg);
        // h is the haversine of the central angle, sin²(dLat/2) +
        // cos(lat1)·cos(lat2)·sin²(dLon/2), between 0 and 1 apart from rounding.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Math.min keeps asin's argument at most 1; rounding can exceed 1 for nearly opposite
        // points and would give NaN. One degree of latitude gives 2·R·asin(sin 0.5°), about 111195
        // m.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * The point at fraction ratio of the way from a to b (0 gives a, 1 gives b), interpolated
     * linearly in latitude, longitude (the short way across ±180) and elevation, which is close to
     * the great-circle path over the short legs of a route.
     */
    @NonNull
    public static GeoLocation geoLocationBetweenLocations(@NonNull GeoLocation a, @NonNull GeoLocation b,
            double ratio) {
        // Latitude and elevation interpolate directly, so a ratio outside 0..1 extrapolates.
        double lat = a.mLatDeg + (b.mLatDeg - a.mLatDeg) * ratio;
        // fix180 picks the shorter way round: from longitude 179 to -179 the raw difference of
        // -358 becomes 2.
        double dLon = Angle.fix180(b.mLonDeg - a.mLonDeg);
        // Halfway along that example, 179 + 1 = 180 wraps to -180, which is the same meridian.
        double lon = Angle.fix180(a.mLonDeg + dLon * ratio);
        double elev = a.mElevM + (b.mElevM - a.mElevM) * ratio;
        return new GeoLocation(lat, lon, elev);
    }

    /**
     * The point distanceM away from this one along the initial bearing (degrees clockwise from
     * north), at the same elevation.
     */
    @NonNull
    public GeoLocation destinationFromLocation(double bearingDeg, double distanceM) {
        double lat1 = Math.toRadians(mLatDeg);
        double lon1 = Math.toRadians(mLonDeg);
        double bearing = Math.toRadians(bearingDeg);
        // Angular distance in radians: 111195 m gives about 0.01745 rad, one degree.
        double d = distanceM / EARTH_RADIUS_M;
        // With a bearing of 0 and one degree of distance, this raises the latitude by one degree,
        // and the atan2 term below is 0, so the longitude is unchanged.
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d)
                + Math.cos(lat1) * Math.sin(d) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat1),
                Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        // lon2 can leave [-π, π] when the path crosses ±180, so it is wrapped again.
        return new GeoLocation(Math.toDegrees(lat2), Angle.fix180(Math.toDegrees(lon2)), mElevM);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoLocation)) return false;
        GeoLocation other = (GeoLocation) o;
        // Double.compare, so NaN equals NaN and 0.0 differs from -0.0, consistent with
        // Double.hashCode in hashCode; all three fields count, elevation included.
        return Double.compare(mLatDeg, other.mLatDeg) == 0 && Double.compare(mLonDeg, other.mLonDeg) == 0
                && Double.compare(mElevM, other.mElevM) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Double.hashCode(mLatDeg) + Double.hashCode(mLonDeg)) + Double.hashCode(mElevM);
    }

    @NonNull
    @Override
    public String toString() {
        return "GeoLocation[" + mLatDeg + "," + mLonDeg + "," + mElevM + "m]";
    }
}
