/*
 * Static native accessors for a closest-point-to-line result held in native memory: distance,
 * elevation, latitude, longitude and a between-points flag, each with a getter and a setter. No
 * Java object or state exists. Callers pass the address, such as the one
 * CruxLocationCheapRuler.getClosestPointToLine returns, and must keep it valid themselves.
 */
package com.ralrevio.cruxjni.crux.location;

public class CruxLocationCheapRulerClosestPointToLineResult {
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native float get_distance_m(
        long instance
    );
    
    public static native float get_elevation_m(
        long instance
    );
    
    public static native boolean get_is_between_points(
        long instance
    );
    
    public static native double get_lat_deg(
        long instance
    );
    
    public static native double get_lon_deg(
        long instance
    );
    
    /**
     * Setters write straight into the native result at the given address.
     */
    public static native void set_distance_m(
        long instance,
        float distance_m /* float */
    );
    
    public static native void set_elevation_m(
        long instance,
        float elevation_m /* float */
    );
    
    public static native void set_is_between_points(
        long instance,
        boolean is_between_points
    );
    
    public static native void set_lat_deg(
        long instance,
        double lat_deg /* double */
    );
    
    public static native void set_lon_deg(
        long instance,
        double lon_deg /* double */
    );
}
