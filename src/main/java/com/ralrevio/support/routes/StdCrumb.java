/*
 * Holds one latitude/longitude point, a flag saying whether its elevation counts, and an optional
 * distance. The elevation lives inside the GeoLocation, so setting it replaces the location
 * object. The getters that take an argument return that argument when the value is absent.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.datatypes.GeoLocation;

public class StdCrumb {
	
    // **********************************************************************
	// Private Data
	// **********************************************************************

    private boolean mHasElevationM;

    /**
     * Null unless a non-null distance came through the four-argument constructor or setDistanceM
     * was called; getDistanceM then uses its fallback instead.
     */
    private Double mDistanceM;

    private GeoLocation mGeoLocation;


	// **********************************************************************
	// Constructor
	// **********************************************************************

    public StdCrumb(double latDeg, double lonDeg) {
        mGeoLocation = new GeoLocation(latDeg, lonDeg);
        mHasElevationM = false;
    }

    /**
     * A null elevation leaves mHasElevationM at its default of false, the same as the two-argument
     * constructor.
     */
    public StdCrumb(double latDeg, double lonDeg, Double elevationM) {
        if (elevationM != null) {
            mGeoLocation = new GeoLocation(latDeg, lonDeg, elevationM);
            mHasElevationM = true;
        } else {
            mGeoLocation = new GeoLocation(latDeg, lonDeg);
        }
    }

    public StdCrumb(double latDeg, double lonDeg, Double elevationM,
            Double distanceM) {
        if (elevationM != null) {
            mGeoLocation = new GeoLocation(latDeg, lonDeg, elevationM);
            mHasElevationM = true;
        } else {
            mGeoLocation = new GeoLocation(latDeg, lonDeg);
        }

        mDistanceM = distanceM;
    }


    /**
     * The flag is taken as given; when it is true, getElevationM returns the GeoLocation's
     * elevation unchecked.
     */
    public StdCrumb(GeoLocation geoLocation, boolean hasElevationM) {
        mGeoLocation = geoLocation;
        mHasElevationM = hasElevationM;
    }


	// **********************************************************************
	// Public Methods
	// **********************************************************************
    public double getDistanceM(double loc) {
        // The argument is a fallback used when no distance is stored. For example,
        // getDistanceM(0.0) on a crumb built from latitude and longitude alone returns 0.0.
        if (mDistanceM != null) {
            return mDistanceM;
        } else {
            return loc;
        }
    }


    public Double getElevationM() {
        if (hasElevation()) {
            return mGeoLocation.getElevM();
        } else {
            return null;
        }
    }
    
    public StdCrumb setElevationM(double value) {
        // The GeoLocation is rebuilt with the same latitude and longitude plus the new elevation.
        // The crumb returns itself so calls can be chained.
        mGeoLocation = new GeoLocation(mGeoLocation.getLatDeg(), mGeoLocation.getLonDeg(), value);
        mHasElevationM = true;
        return this;
    }


    /**
     * Works like getElevationM() but returns loc instead of null when no elevation is flagged.
     */
    public double getElevationM(double loc) {
        if (hasElevation()) {
            return mGeoLocation.getElevM();
        } else {
            return loc;
        }
    }
    

    public GeoLocation getGeoLocation() {
        return mGeoLocation;
    }

    public double getLatDeg() {
        return mGeoLocation.getLatDeg();
    }

    public double getLonDeg() {
        return mGeoLocation.getLonDeg();
    }
    
    public boolean hasElevation() {
        return mHasElevationM;
    }

    /**
     * The value is boxed into mDistanceM, so after this call getDistanceM ignores its fallback.
     */
    public void setDistanceM(double newDist) {
        this.mDistanceM = newDist;
    }
}
