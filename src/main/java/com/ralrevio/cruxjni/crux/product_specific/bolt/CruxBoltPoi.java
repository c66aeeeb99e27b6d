package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class representing a POI - saved location or previous search on BOLT.
 */
public class CruxBoltPoi {
    /**
     * Native POI handle. Only an owning wrapper destroys it, on finalize; borrowed wrappers leave
     * it to the owner.
     */
    private final long instance;

    private final boolean instance_is_owned;

    /**
     * WARNING - if used in a unsafe manner (eg use instance outside of lifetime of this object) then it will eventually cause a crash
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltPoi(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper object has no live references it
     * will destroy the wrapped object.
     * @return an (owning) instance of this object which wraps instance.
     */
    public static CruxBoltPoi createWrapperFromOwnedInstance(long instance) {
        final CruxBoltPoi wrapper = new CruxBoltPoi(instance, true);
        return wrapper;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper finalize is called the wrapped object will NOT be destroyed.
     * @return an (non-owning) instance of this object which wraps instance.
     */
    public static CruxBoltPoi createWrapperFromBorrowedInstance(long instance) {
        final CruxBoltPoi wrapper = new CruxBoltPoi(instance, false);
        return wrapper;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    /**
     * Arguments go to native code in this exact order. lat_deg and lon_deg are both float, so
     * swapping them still compiles.
     */
    public static CruxBoltPoi createWrapper(
        int poiType,
        long updateAbsTimeMs,
        String name,
        String address,
        String token,
        float lat_deg,
        float lon_deg,
        boolean isDeleted
    ) {
        // The handle is wrapped as owned without being checked.
        long result = create(poiType, updateAbsTimeMs, name, address, token, lat_deg, lon_deg, isDeleted);
        return CruxBoltPoi.createWrapperFromOwnedInstance(result);
    }

    /**
     * decoder is only read here; this wrapper neither owns nor destroys it.
     */
    public static CruxBoltPoi createWrapperFromDecoder(long decoder) {
        long result = create_from_decoder(decoder);
        return CruxBoltPoi.createWrapperFromOwnedInstance(result);
    }

    /**
     * From Java, the clone and get methods both return a String for the same field.
     */
    public String cloneAddress() {
        return clone_address(this.instance);
    }

    public String cloneName() {
        return clone_name(this.instance);
    }

    public String cloneToken() {
        return clone_token(this.instance);
    }

    public void encode(long e) {
        encode(this.instance, e);
    }

    public String getAddress() {
        return get_address(this.instance);
    }

    public float getLatDeg() {
        return get_lat_deg(this.instance);
    }

    public float getLonDeg() {
        return get_lon_deg(this.instance);
    }

    public String getName() {
        return get_name(this.instance);
    }

    public String getToken() {
        return get_token(this.instance);
    }

    /**
     * The IntDef marks the expected values, but the native int is returned unchecked.
     */
    @CruxBoltPoiType.CruxBoltPoiTypeEnum
    public int getType() {
        return get_type(this.instance);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(this.instance);
    }

    public boolean isDeleted() {
        return is_deleted(this.instance);
    }

    /**
     * ms is sent together with the new name in one native call.
     */
    public void setName(long ms, String name) {
        set_name(this.instance, ms, name);
    }

    public static native void destroy(long poi);

    /**
     * clone returns a raw handle no wrapper tracks. It must go through
     * createWrapperFromOwnedInstance to be destroyed on finalize.
     */
    public static native long clone(long obj);

    public static native long create(int poi_type, long update_abs_time_ms, String name, String address, String token, float lat_deg, float lon_deg, boolean is_deleted);

    public static native long create_from_decoder(long d);

    public static native String clone_address(long poi);

    public static native String clone_name(long poi);

    public static native String clone_token(long poi);

    public static native void encode(long poi, long e);

    public static native String get_address(long poi);

    public static native float get_lat_deg(long poi);

    public static native float get_lon_deg(long poi);

    public static native String get_name(long poi);

    public static native String get_token(long poi);

    public static native int get_type(long poi);

    public static native long get_update_abs_time_ms(long poi);

    public static native boolean is_deleted(long poi);

    public static native void set_name(long poi, long ms, String name);

    /**
     * POI (Point Of Interest) types
     */
    public static class CruxBoltPoiType {
        // Saved locations
        public static final int SAVED_LOCATION = 0;
        // Previous searches
        public static final int PREVIOUS_SEARCH = 1;

        /**
         * Source-only IntDef, so only lint checks values passed as a POI type.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(
            value = {
                CruxBoltPoiType.SAVED_LOCATION,
                CruxBoltPoiType.PREVIOUS_SEARCH
            }
        )
        public @interface CruxBoltPoiTypeEnum {}
    }
}
