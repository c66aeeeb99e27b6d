package com.ralrevio.support.location;

import com.github.davidmoten.geo.Coverage;
import com.github.davidmoten.geo.GeoHash;
import com.ralrevio.common.datatypes.GeoLocation;
import com.ralrevio.common.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * A helper class that wraps GeoHash and returns empty sets/strings rather than throwing exceptions.
 * 
 */
public class StdGeoHashHelper {

    private static final Logger L = new Logger("StdGeoHashHelper");
    
    /**
     * Encode a lat & long as a GeoHash.
     * 
     * @return the encoded hash, or empty string
     */
    public static String encodeHash(double lat, double lng) {
        try {
            return GeoHash.encodeHash(lat, lng);
        } catch(Exception e) {
            L.e("encodeHash Exception", e);
            e.printStackTrace();
            // Any exception yields "", so callers must treat an empty string as "no hash".
            return "";
        }
    }
    
    /**
     * Find a set of GeoHashes can be used to determine if an arbitrary coordinate is within a arbitrary distance from the coordinate you
     * specify.
     * <p>
     * Not perfect for use cases where anything outside of <b>radiusM</b> has to be 100% guaranteed to be excluded.
     */
    public static Set<String> hashesToCoverArea(double lat, double lng, double radiusM) {
        L.v("hashesToCoverArea lat=" + lat, "lng=" + lng, "radiusM=" + radiusM);

        GeoLocation center = new GeoLocation(lat, lng);
        // Bearings 315 and 135 point northwest and southeast. Each corner is radiusM·√2 away
        // diagonally, so the box edges sit about radiusM from the center; 1000 m gives about
        // 1000 m.
        GeoLocation top_left = center.destinationFromLocation(315, radiusM * Math.sqrt(2));
        GeoLocation bottom_right = center.destinationFromLocation(135, radiusM * Math.sqrt(2));

        double top_left_lat = top_left.getLatDeg();
        double top_left_lng = top_left.getLonDeg();
        double bottom_right_lat = bottom_right.getLatDeg();
        double bottom_right_lng = bottom_right.getLonDeg();
        
        // If both corners lie north of the center, the southeast corner passed over the south
        // pole. The box is then stretched down to -90.
        if (top_left_lat > lat && bottom_right_lat > lat) {
            L.i("hashesToCoverArea covers the south pole fix lat values");
            top_left_lat = Math.max(top_left_lat, bottom_right_lat);
            bottom_right_lat = -90;
        } else if (top_left_lat < lat && bottom_right_lat < lat) {
            L.i("hashesToCoverArea covers the north pole fix lat values");
            bottom_right_lat = Math.min(top_left_lat, bottom_right_lat);
            top_left_lat = 90;
        }

        return hashSetToCoverBoundingBox(top_left_lat, top_left_lng, bottom_right_lat, bottom_right_lng);
    }
    
    /**
     * Find a set of GeoHashes that cover a rectilinear area. A box crossing the 180th Meridian is split into two boxes.
     */
    public static Set<String> hashSetToCoverBoundingBox(double top_left_lat, double top_left_lng, double bottom_right_lat, double bottom_right_lng) {
        L.v("hashesToCoverArea topLat=" + top_left_lat, "bottomLat=" + bottom_right_lat, "leftLon=" + top_left_lng, "rightLon=" + bottom_right_lng);

        Set<String> hashes = new HashSet<String>();
    
        // A left longitude greater than the right one means the box wraps across ±180. Each half
        // has left <= right, so the recursion stops after one level.
        if (top_left_lng > bottom_right_lng) {
            L.v("hashesToCoverArea covers the 180th meridian, split into 2 bounding boxes");
            hashes.addAll(hashSetToCoverBoundingBox(top_left_lat, -180, bottom_right_lat, bottom_right_lng));
            hashes.addAll(hashSetToCoverBoundingBox(top_left_lat, top_left_lng, bottom_right_lat, 180));
        } else {
            // The length lookup returns 0 on failure, so the precision is kept at least 1.
            int precision = Math.max(1, hashLengthToCoverBoundingBox(top_left_lat, top_left_lng, bottom_right_lat, bottom_right_lng));
            final Coverage coverage = coverBoundingBox(top_left_lat, top_left_lng, bottom_right_lat, bottom_right_lng, precision);
            // A failed cover adds nothing, so the caller gets an empty set rather than null.
            if (coverage != null) {
                Set<String> coverage_hashes = coverage.getHashes();
                if (coverage_hashes != null) {
                    hashes.addAll(coverage_hashes);
                }
            }
        }

        return hashes;
    }
    
    private static Coverage coverBoundingBox(double topLat, double leftLon, double bottomLat, double rightLon, int suggestedHashLength) {
        try {
            return GeoHash.coverBoundingBox(topLat, leftLon, bottomLat, rightLon, suggestedHashLength);
        } catch(Exception e) {
            L.e("coverBoundingBox Exception", e);
            e.printStackTrace();
            return null;
        }
    }
    
    private static int hashLengthToCoverBoundingBox(double topLat, double leftLon, double bottomLat, double rightLon) {
        try {
            return GeoHash.hashLengthToCoverBoundingBox(topLat, leftLon, bottomLat, rightLon);
        } catch(Exception e) {
            L.e("hashLengthToCoverBoundingBox Exception", e);
            e.printStackTrace();
            return 0;
        }
    }

}
