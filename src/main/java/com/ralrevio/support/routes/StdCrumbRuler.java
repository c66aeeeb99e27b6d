/*
 * Measures positions against a route's ordered crumbs: the nearest point on the crumb polyline,
 * straight-line distance to a crumb, and whether a heading agrees with the route or points at a
 * crumb. One ruler is made in the constructor from the first crumb's latitude and is reused by
 * every distance and bearing call. closestPointOnCrumb walks the segments forward from a
 * next-crumb hint, and its nextCrumbIndex uses the same numbering that the heading and distance
 * methods take.
 */
package com.ralrevio.support.routes;

import com.ralrevio.common.log.Logger;
import com.ralrevio.cruxjni.crux.location.CruxLocationCheapRuler;
import com.ralrevio.cruxjni.crux.location.CruxLocationCheapRulerClosestPointToLineResult;

public class StdCrumbRuler {
    
    public static class ClosestPointResult {
        public final boolean isAlongCrumb;
        public final double distanceM; // the distance between the lat/lon and the returned point
        public final double latitude; // the closest point to the lat/lon
        public final double longitude; // the closest point to the lat/lon
        public final double elevationM; // the elevation at the closest point to the lat/lon
        public final int nextCrumbIndex; // index of the crumb ending the segment holding the closest point
        
        ClosestPointResult(double latitude, double longitude, double elevationM, double distanceM,
                boolean isBetweenPoints, int nextCrumbIndex, boolean isAlongCrumb) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.elevationM = elevationM;
            this.distanceM = distanceM;
            this.nextCrumbIndex = nextCrumbIndex;
            this.isAlongCrumb = isAlongCrumb;
        }
    }
    
    final StdCrumbDefn mStdCrumbDefn;
    
    final CruxLocationCheapRuler mCheapRuler;

    public StdCrumbRuler(StdCrumbDefn stdCrumbDefn) {
        mStdCrumbDefn = stdCrumbDefn;
        
        // With no crumbs there is no latitude to anchor the ruler, so latitude 0 is used and an
        // assert is logged.
        if ( mStdCrumbDefn.getStdCrumbCount() > 0 ) {
            mCheapRuler = CruxLocationCheapRuler.createWrapper(mStdCrumbDefn.getStdCrumb(0).getLatDeg());
        } else {
            mCheapRuler = CruxLocationCheapRuler.createWrapper(0);
            Logger.assert_("StdCrumbDefn doesn't have any locations!");
        }
    }
    
    /**
     * Segment i runs from crumb i-1 to crumb i, starting at i = hint+1, and the closest point over
     * the visited segments is kept; because the compare is strict, an earlier segment wins a tie.
     * Returns null when the hint is the last crumb, since then no segment is visited.
     */
    public ClosestPointResult closestPointOnCrumb(double lat, double lon, int nextCrumbIndexHint,
            double searchRadiusHintBackM, double searchRadiusHintFwdM, double isAlongCrumbThrsM) {
        StdCrumb firstStdCrumb = mStdCrumbDefn.getStdCrumb(nextCrumbIndexHint);
        StdCrumb lastStdCrumb = mStdCrumbDefn.getStdCrumb(mStdCrumbDefn.getStdCrumbCount() -1);
        double crumb0LatDeg = firstStdCrumb.getLatDeg();
        double crumb0LonDeg = firstStdCrumb.getLonDeg();
        double crumb0FromStartM = firstStdCrumb.getDistanceM(0);
        double crumbBackDistanceFromStartM = crumb0FromStartM;
        double crumbFrwdDistanceFromStartM = crumb0FromStartM;

        // Both search bounds are the hint crumb's distance from start plus a radius, clamped to
        // the last crumb's distance. Example: hint crumb at 1000 m, back radius 200, forward
        // radius 500 and last crumb at 5000 m give bounds of 1200 m and 1500 m.
        crumbBackDistanceFromStartM += searchRadiusHintBackM;
        crumbFrwdDistanceFromStartM += searchRadiusHintFwdM;

        double lastCrumbDistanceFromStartM = lastStdCrumb.getDistanceM(0);
        double searchDistanceFromStartBackM = Math.min(crumbBackDistanceFromStartM, lastCrumbDistanceFromStartM);
        double searchDistanceFromStartFwdM = Math.min(crumbFrwdDistanceFromStartM, lastCrumbDistanceFromStartM);
        
        int nextCrumbIndex = -1;
        double distanceM = 0;
        double elevationM = 0;
        double latitude = 0;
        double longitude = 0;
        boolean isBetweenPoints = false;
        
        for (int i = nextCrumbIndexHint +1, l = mStdCrumbDefn.getStdCrumbCount(); i < l; i++) {
            StdCrumb nextStdCrumb = mStdCrumbDefn.getStdCrumb(i);
            double crumb1DistanceFromStartM = nextStdCrumb.getDistanceM(0);
            double crumb1LatDeg = nextStdCrumb.getLatDeg();
            double crumb1LonDeg = nextStdCrumb.getLonDeg();

            long closestPointToLineResult =
                    mCheapRuler.getClosestPointToLine(lat, lon,
                            crumb0LatDeg, crumb0LonDeg, 0,
                            crumb1LatDeg, crumb1LonDeg, 0);
            double distanceFromLineSegmentM =
                    CruxLocationCheapRulerClosestPointToLineResult.get_distance_m(closestPointToLineResult);
            
            // The first visited segment always seeds the best result, because nextCrumbIndex is
            // still -1.
            if (nextCrumbIndex == -1 || distanceFromLineSegmentM < distanceM) {
                latitude = CruxLocationCheapRulerClosestPointToLineResult.get_lat_deg(closestPointToLineResult);
                longitude = CruxLocationCheapRulerClosestPointToLineResult.get_lon_deg(closestPointToLineResult);
                elevationM = CruxLocationCheapRulerClosestPointToLineResult.get_elevation_m(closestPointToLineResult);
                distanceM = distanceFromLineSegmentM;
                isBetweenPoints = CruxLocationCheapRulerClosestPointToLineResult.get_is_between_points(closestPointToLineResult);
                nextCrumbIndex = i;
            }

            // stop once a close enough point lies past the back search radius or between crumbs,
            // or once the search goes past the forward search radius
            if ((crumb1DistanceFromStartM >= searchDistanceFromStartBackM || isBetweenPoints) && distanceM < isAlongCrumbThrsM
                    || crumb1DistanceFromStartM > searchDistanceFromStartFwdM)
                break;

            // Only reached when the loop continues: the current segment's end becomes the next
            // segment's start. The break test above uses the best-so-far distance and
            // isBetweenPoints, not this segment's own values. With the 1200/1500 m example, a best
            // match under the threshold that lies between points ends the search at once. One that
            // does not lie between points ends it at the first segment whose end reaches 1200 m.
            // Any segment ending past 1500 m stops the search regardless.
            crumb0LatDeg = crumb1LatDeg;
            crumb0LonDeg = crumb1LonDeg;
        }
        
        if (nextCrumbIndex >= 0) {
            boolean isAlongCrumb;
            // A best match on the first segment that falls outside it is treated as not along the
            // route, whatever its distance; otherwise the flag is simply whether the distance is
            // under isAlongCrumbThrsM.
            if (nextCrumbIndex == 1 && !isBetweenPoints) {
                isAlongCrumb = false; // maybe it isn't, or it's on the initial spur we ignore with our search radius hint
            } else {
                isAlongCrumb = distanceM < isAlongCrumbThrsM;
            }
            
            ClosestPointResult result = new ClosestPointResult(latitude, longitude, elevationM, distanceM,
                    isBetweenPoints, nextCrumbIndex, isAlongCrumb);
            return result;
        }
        
        return null;
    }

    /**
     * Straight-line ruler distance to one crumb, not distance along the route; distanceToEnd and
     * distanceToStart use the last and the first crumb.
     */
    public double distanceTo(double lat, double lon, int nextCrumbIndex) {
        StdCrumb crumb = mStdCrumbDefn.getStdCrumb(nextCrumbIndex);
        double latDeg = crumb.getLatDeg();
        double lonDeg = crumb.getLonDeg();
        
        return mCheapRuler.getDistanceBetween(lat, lon, latDeg, lonDeg);
    }

    public double distanceToEnd(double lat, double lon) {
        return distanceTo(lat, lon, mStdCrumbDefn.getStdCrumbCount() - 1);
    }

    public double distanceToStart(double lat, double lon) {
        return distanceTo(lat, lon, 0);
    }
    
    /**
     * Compares the heading with the bearing of the segment leaving the next crumb, or with the
     * final segment when the next crumb is the last one. The absolute difference is folded into
     * 0..180: heading 350 against bearing 10 gives 340, folded to 20, which passes a threshold of
     * 30.
     */
    public boolean headingSameDirection(double headingDeg, int nextCrumbIndex, double fovThreshold) {
        int srcIndex, dstIndex;
        if (nextCrumbIndex == mStdCrumbDefn.getStdCrumbCount() - 1) {
            srcIndex = nextCrumbIndex -1;
            dstIndex = nextCrumbIndex;
        } else {
            srcIndex = nextCrumbIndex;
            dstIndex = nextCrumbIndex +1;
        }
        
        StdCrumb srcCrumb = mStdCrumbDefn.getStdCrumb(srcIndex);
        StdCrumb dstCrumb = mStdCrumbDefn.getStdCrumb(dstIndex);
        
        double srcCrumbLatDeg = srcCrumb.getLatDeg();
        double srcCrumbLonDeg = srcCrumb.getLonDeg();
        double dstCrumbLatDeg = dstCrumb.getLatDeg();
        double dstCrumbLonDeg = dstCrumb.getLonDeg();
        
        double bearingDiffDeg = Math.abs(headingDeg - mCheapRuler.getBearingTo(
                srcCrumbLatDeg, srcCrumbLonDeg, dstCrumbLatDeg, dstCrumbLonDeg));
        
        if (bearingDiffDeg > 180)
            bearingDiffDeg = 360 - bearingDiffDeg;
        
        return bearingDiffDeg <= fovThreshold;
    }

    public boolean headingTowards(double lat, double lon, double headingDeg, int nextCrumbIndex) {
        StdCrumb crumb = mStdCrumbDefn.getStdCrumb(nextCrumbIndex);
        return headingTowards(lat, lon, headingDeg, crumb.getLatDeg(), crumb.getLonDeg());
    }

    /**
     * Half of a full circle: a target within 90 degrees either side of the heading counts as
     * ahead.
     */
    private static final double kFovThreshold = 90.0d;
    
    public boolean headingTowardsStart(double lat, double lon, double headingDeg) {
        return headingTowards(lat, lon, headingDeg, 0);
    }
    
    /**
     * Same folding as headingSameDirection, but the bearing runs from the given position to the
     * target crumb; for example, heading 90 with bearing 200 gives 110, which fails.
     */
    private boolean headingTowards(double lat, double lon, double heading, double latDeg, double lonDeg) {
        double bearingDiff = Math.abs(heading - mCheapRuler.getBearingTo(lat, lon, latDeg, lonDeg));
        
        if (bearingDiff > 180.0)
            bearingDiff = 360.0 - bearingDiff;
        
        return bearingDiff <= kFovThreshold;
    }
}
