/*
 * Encodes a latitude and longitude in degrees as a geohash string through a static native call;
 * num_chars is passed through unchanged.
 */
package com.ralrevio.cruxjni.crux.utility;

public class CruxGeohash {
       
    public native static String    encode                          (double latitude_deg, double longitude_deg, int num_chars);
        
}
