/*
 * Immutable point on a route's elevation profile: a distance, the elevation there and the grade,
 * kept as floats and returned unchanged by the getters.
 */
package com.ralrevio.support.routes;

public class StdRouteElevationPoint {

    private final float mDistanceM;
    
    private final float mElevationM;
    
    private final float mGradePercent;

    public StdRouteElevationPoint(float distanceM, float elevationM, float gradePercent) {
        mDistanceM = distanceM;
        mElevationM = elevationM;
        mGradePercent = gradePercent;
    }

    public float getDistanceM() {
        return mDistanceM;
    }

    public float getElevationM() {
        return mElevationM;
    }

    public float getGradePercent() {
        return mGradePercent;
    }

}
