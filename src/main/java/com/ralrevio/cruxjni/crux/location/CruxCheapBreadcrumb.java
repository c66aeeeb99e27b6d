/*
 * Java handle to a native breadcrumb object. It holds the object's address as a long and forwards
 * each instance method to a static native function, passing that address first. Samples go in
 * through add as a millisecond time, a GPS-active flag and a latitude/longitude pair. They come
 * back per index as latitude, longitude and an active-state code, alongside min/max latitude and
 * longitude, a length and a count of adds. Wrappers that own the address destroy the native object
 * when finalized; borrowed ones leave that to the owner.
 */
package com.ralrevio.cruxjni.crux.location;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCheapBreadcrumb {
    /**
     * Plain int codes for the values getGetActiveType returns, kept as ints so they pass through
     * JNI unchanged.
     */
    public static class CruxCheapBreadcrumbActiveType {
        public static final int ACTIVE = 0;
        public static final int ACTIVE_TO_PAUSED = 1;
        public static final int PAUSED = 2;
        public static final int PAUSED_TO_ACTIVE = 3;

        /**
         * Source-retention marker only: the compiler drops it, so it documents which ints hold
         * these codes but enforces nothing.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCheapBreadcrumbActiveTypeEnum {}
    }
    
    private final long instance;
    /**
     * Decides whether finalize destroys the native object; it is false for addresses whose
     * lifetime another owner manages.
     */
    private final boolean instance_is_owned;
    /**
     * The address is handed out without transferring ownership. When this wrapper owns it, the
     * wrapper must stay reachable while the address is in use, because finalizing it destroys the
     * native object.
     */
    public long getBorrowedInstance() {
        return instance;
    }
    
    private CruxCheapBreadcrumb(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }
    
    /**
     * The given address must not also be destroyed elsewhere, since this wrapper will destroy it
     * when finalized.
     */
    public static CruxCheapBreadcrumb createWrapperFromOwnedInstance(long instance) {
        return new CruxCheapBreadcrumb(instance, true);
    }
    
    public static CruxCheapBreadcrumb createWrapperFromBorrowedInstance(long instance) {
        return new CruxCheapBreadcrumb(instance, false);
    }
    
    /**
     * Runs on the garbage collector's schedule, so the native object lives until some unspecified
     * time after the last Java reference is dropped.
     */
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
    
    public static CruxCheapBreadcrumb createWrapper() {
        long long_instance = create();
        return new CruxCheapBreadcrumb(long_instance, true);
    }
    
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    
    public void add(
        long abs_time_ms, /* abs_time_ms_t */
        boolean gps_active,
        float lat, /* float */
        float lon /* float */) {
        add(
            instance,
                abs_time_ms, /* abs_time_ms_t */
            gps_active,
                lat, /* float */
                lon /* float */
        );
    }
    
    /**
     * idx is typed uint16_t on the native side, so only 0 to 65535 is meaningful.
     */
    public int getGetActiveType(
        int idx /* uint16_t */) {
        return get_get_active_type(
            instance,
            idx /* uint16_t */
        );
    }
    
    public float getLat(
        int idx /* uint16_t */) {
        return get_lat(
            instance,
            idx /* uint16_t */
        );
    }
    
    public int getLength() {
        return get_length(
            instance
        );
    }
    
    public float getLon(
        int idx /* uint16_t */) {
        return get_lon(
            instance,
            idx /* uint16_t */
        );
    }
    
    public float getMaxLat() {
        return get_max_lat(
            instance
        );
    }
    
    public float getMaxLon() {
        return get_max_lon(
            instance
        );
    }
    
    public float getMinLat() {
        return get_min_lat(
            instance
        );
    }
    
    public float getMinLon() {
        return get_min_lon(
            instance
        );
    }
    
    /**
     * This is a separate native query from getLength, so the two counts are not assumed equal
     * here.
     */
    public int getTotalAdds() {
        return get_total_adds(
            instance
        );
    }
    
    // ----------------------------------------------------------------------
    // NATIVE METHODS
    // ----------------------------------------------------------------------
    
    public static native long create();
    
    /**
     * The returned address is not wrapped; pass it to createWrapperFromOwnedInstance for it to be
     * destroyed on finalization.
     */
    public static native long clone(
        long instance
    );
    
    public static native void destroy(
        long instance
    );
    
    public static native void add(
        long instance,
        long abs_time_ms, /* abs_time_ms_t */
        boolean gps_active,
        float lat, /* float */
        float lon /* float */
    );
    
    public static native int get_get_active_type(
        long instance,
        int idx /* uint16_t */
    );
    
    public static native float get_lat(
        long instance,
        int idx /* uint16_t */
    );
    
    public static native int get_length(
        long instance
    );
    
    public static native float get_lon(
        long instance,
        int idx /* uint16_t */
    );
    
    public static native float get_max_lat(
        long instance
    );
    
    public static native float get_max_lon(
        long instance
    );
    
    public static native float get_min_lat(
        long instance
    );
    
    public static native float get_min_lon(
        long instance
    );
    
    public static native int get_total_adds(
        long instance
    );
}
