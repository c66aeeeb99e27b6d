/*
 * Encodes and decodes the polyline text format. In this format each point is stored as latitude
 * and longitude deltas from the previous point, scaled by 1e5, zig-zag signed and written as 5-bit
 * groups offset by 63 into printable characters. encode walks a PointProvider, while decode
 * reports each point to a callback, and the generic overload collects the points built by a
 * PointFactory into an Array.
 */
package com.ralrevio.support.location;

import com.ralrevio.common.util.Array;

public class StdPolylineCodec<T> {
	
    /**
     * Indexed source of points for encode; indices run from 0 to getSize() - 1.
     */
    public abstract static class PointProvider {
        public abstract int getSize();
        
        public abstract double getLatitude(int i);

        public abstract double getLongitude(int i);
    }
    
    public static interface PolylineLatLonCallback {
        public void onPolylineLatLon(double latitude, double longitude);
    }
    
	public static abstract class PointFactory<T> {

        public abstract T newPoint(double lat, double lon);        

	}
	
    public Array<T> decode(String encoded, final PointFactory<T> pointFactory) {
        final Array<T> path = new Array<>();
        decode(encoded, new PolylineLatLonCallback() {
            @Override
            public void onPolylineLatLon(double latitude, double longitude) {
                path.add(pointFactory.newPoint(latitude, longitude));
            }
        });
        return path;
    }
    
    /**
     * Decodes an encoded polyline, reporting each point to the callback.
     */
    public static void decode(String encoded, PolylineLatLonCallback callback) {
        // The running latitude and longitude accumulate the decoded deltas in units of 1e-5
        // degree. An empty string reports no points, and a string cut off inside a value throws
        // StringIndexOutOfBoundsException from charAt.
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        int i = 0;

        while (i < len) {
            int b;
            int shift = 0;
            // Starting at 1 and subtracting 64 instead of 63 makes the extra terms cancel. For
            // example, '_' then '@' gives b=31 and result=32, then b=0 and result stays 32, a
            // zig-zag value that decodes to 16.
            int result = 1;
            do {
                b = encoded.charAt(i++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f); // checks if 6th bit is set
            // Odd zig-zag values are negative: result 1 (from '@') gives ~0 = -1.
            lat += ((result & 1) != 0 ? ~ (result >> 1) : (result >> 1)); // if the lowest bit is set then complement

            shift = 0;
            result = 1;
            do {
                b = encoded.charAt(i++) - 63 - 1;
                result += b << shift;
                shift += 5;
            } while (b >= 0x1f);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            callback.onPolylineLatLon(lat * 1e-5, lng * 1e-5);
        }
    }

    // ==============================================================================================================
    
    public static String encode(PointProvider points) {
    	final StringBuffer output = new StringBuffer();
    	{
    		final int size = points.getSize();
    		long lastLat = 0;
    		long lastLon = 0;
    		for (int i = 0; i < size; ++i) {
    			final long lat = Math.round(points.getLatitude(i) * 1e5);
    			final long lon = Math.round(points.getLongitude(i) * 1e5);
    			encode(lat - lastLat, output);
    			encode(lon - lastLon, output);
    			lastLat = lat;
    			lastLon = lon;
    		}
    	}
    	
	    return output.toString();
    }

    private static void encode(long num, final StringBuffer output) {
        // Zig-zag step: shift left and invert negatives, so -1 becomes 1 and 16 becomes 32.
        long value = num << 1;
        if (num < 0)
            value = ~value;
        // Emits the low 5 bits first, with 0x20 marking that more follow. For example, 32 gives
        // '_' (0x20+0x3f) then '@' (1+0x3f), and 0 gives just '?'.
        while (value >= 0x20) {
        	output.append(Character.toChars((int) ((0x20 | (0x1f & value)) + 0x3f)));
            value >>= 5;
        }
        output.append(Character.toChars((int) (value + 0x3f)));
    }
}
