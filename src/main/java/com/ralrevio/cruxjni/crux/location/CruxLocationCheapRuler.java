/*
 * Java handle to a native ruler created for one reference latitude, answering bearing, distance
 * and closest-point-on-segment queries between coordinates in degrees. The reference latitude is
 * the ruler's only construction input and has no setter. Each query passes all of its coordinates
 * explicitly and forwards them with the stored address. getClosestPointToLine hands back a native
 * result address whose fields are read through CruxLocationCheapRulerClosestPointToLineResult.
 * Owned wrappers destroy the ruler when finalized.
 */
package com.ralrevio.cruxjni.crux.location;

public class CruxLocationCheapRuler {
    /**
     * Native ruler address; the instance_is_owned flag beside it decides whether finalize destroys
     * it.
     */
    private final long instance;
    private final boolean instance_is_owned;
    /**
     * Hands out the address without ownership; an owning wrapper must stay reachable while the
     * address is used.
     */
    public long getBorrowedInstance() {
        return instance;
    }
    
    private CruxLocationCheapRuler(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    
    public static CruxLocationCheapRuler createWrapperFromOwnedInstance(long instance) {
        return new CruxLocationCheapRuler(instance, true);
    }
    
    public static CruxLocationCheapRuler createWrapperFromBorrowedInstance(long instance) {
        return new CruxLocationCheapRuler(instance, false);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            destroy(instance);
        }
    }
    
    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------
    
    public static CruxLocationCheapRuler createWrapper(
        double lat /* double */) {
        // A different reference latitude needs a new ruler, since nothing here changes it later.
        long long_instance = create(
            lat /* double */
        );
        return new CruxLocationCheapRuler(long_instance, true);
    }
    
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    
    public float getBearingTo(
        double lat1, /* double */
        double lon1, /* double */
        double lat2, /* double */
        double lon2 /* double */) {
        // Both endpoints are passed explicitly as latitude then longitude. All four are doubles,
        // so swapped arguments compile silently.
        return get_bearing_to(
            instance,
            lat1, /* double */
            lon1, /* double */
            lat2, /* double */
            lon2 /* double */
        );
    }
    
    public long getClosestPointToLine(
        double start_lat_deg, /* double */
        double start_lon_deg, /* double */
        double end_lat_deg, /* double */
        double end_lon_deg, /* double */
        float start_elevation_m, /* float */
        double lat_deg, /* double */
        double lon_deg, /* double */
        float elevation_m /* float */) {
        // Argument order is segment start, segment end, then the start elevation, then the query
        // point with its own elevation; only the start of the segment carries an elevation. The
        // long returned is a native result address, read with the static getters of
        // CruxLocationCheapRulerClosestPointToLineResult. Neither class offers a destroy for it.
        return get_closest_point_to_line(
            instance,
            start_lat_deg, /* double */
            start_lon_deg, /* double */
            end_lat_deg, /* double */
            end_lon_deg, /* double */
            start_elevation_m, /* float */
            lat_deg, /* double */
            lon_deg, /* double */
            elevation_m /* float */
        );
    }
    
    public float getDistanceBetween(
        double lat1, /* double */
        double lon1, /* double */
        double lat2, /* double */
        double lon2 /* double */) {
        // The result is a float even though every coordinate argument is a double.
        return get_distance_between(
            instance,
            lat1, /* double */
            lon1, /* double */
            lat2, /* double */
            lon2 /* double */
        );
    }
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native long create(
        double lat /* double */
    );
    
    public static native void destroy(
        long instance
    );
    
    public static native float get_bearing_to(
        long instance,
        double lat1, /* double */
        double lon1, /* double */
        double lat2, /* double */
        double lon2 /* double */
    );
    
    public static native long get_closest_point_to_line(
        long instance,
        double start_lat_deg, /* double */
        double start_lon_deg, /* double */
        double end_lat_deg, /* double */
        double end_lon_deg, /* double */
        float start_elevation_m, /* float */
        double lat_deg, /* double */
        double lon_deg, /* double */
        float elevation_m /* float */
    );
    
    public static native float get_distance_between(
        long instance,
        double lat1, /* double */
        double lon1, /* double */
        double lat2, /* double */
        double lon2 /* double */
    );
}
