/*
 * Wraps a native route record that is created from a provider type and an id, or rebuilt from a
 * native decoder, and can be written out through a native encoder. Fields are read and written by
 * selector: a CruxBoltRouteDataType code picks the field, with string and float accessors, and
 * each setter also takes an absolute time in milliseconds. Separate getters and setters cover the
 * record's update time and provider update time. Cleanup follows the owned or borrowed flag used
 * by the other wrappers here.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltRoute {

    /**
     * Field selectors numbered 0 to 12; the same int goes to both the string and the number
     * accessors, and the Java side does not check which accessor suits which code.
     */
    public static class CruxBoltRouteDataType {
        public static final int CRUX_ROUTE_DATA_TYPE_PROVIDER_TYPE = 0;
        public static final int CRUX_ROUTE_DATA_TYPE_PROVIDER_ID = 1;
        public static final int CRUX_ROUTE_DATA_TYPE_NAME = 2;
        public static final int CRUX_ROUTE_DATA_TYPE_WORKOUT_TYPE = 3;
        public static final int CRUX_ROUTE_DATA_TYPE_STARRED = 4;
        public static final int CRUX_ROUTE_DATA_TYPE_DISTANCE = 5;
        public static final int CRUX_ROUTE_DATA_TYPE_ASCENT = 6;
        public static final int CRUX_ROUTE_DATA_TYPE_START_LAT = 7;
        public static final int CRUX_ROUTE_DATA_TYPE_START_LON = 8;
        public static final int CRUX_ROUTE_DATA_TYPE_POLYLINE = 9;
        public static final int CRUX_ROUTE_DATA_TYPE_HAS_ELEVATIONS = 10;
        public static final int CRUX_ROUTE_DATA_TYPE_ROUTE_TOKEN = 11;
        public static final int CRUX_ROUTE_DATA_TYPE_DELETED = 12;


        @IntDef({CRUX_ROUTE_DATA_TYPE_PROVIDER_TYPE, CRUX_ROUTE_DATA_TYPE_PROVIDER_ID, CRUX_ROUTE_DATA_TYPE_NAME, CRUX_ROUTE_DATA_TYPE_WORKOUT_TYPE, CRUX_ROUTE_DATA_TYPE_STARRED, CRUX_ROUTE_DATA_TYPE_DISTANCE, CRUX_ROUTE_DATA_TYPE_ASCENT, CRUX_ROUTE_DATA_TYPE_START_LAT, CRUX_ROUTE_DATA_TYPE_START_LON, CRUX_ROUTE_DATA_TYPE_POLYLINE, CRUX_ROUTE_DATA_TYPE_HAS_ELEVATIONS, CRUX_ROUTE_DATA_TYPE_ROUTE_TOKEN, CRUX_ROUTE_DATA_TYPE_DELETED})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltRouteDataTypeEnum {
        }
    }

    /**
     * Native route address and the flag telling finalize whether to destroy it; both are fixed at
     * construction.
     */
    private final long     instance;
    private final boolean  instance_is_owned;

    /**
     * Returns the handle while this wrapper keeps ownership, so keep an owning wrapper reachable
     * while the handle is used.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    private CruxBoltRoute(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    public static CruxBoltRoute createWrapperFromOwnedInstance(long instanceOwned) {
        return new CruxBoltRoute(instanceOwned,true);
    }

    public static CruxBoltRoute createWrapperFromBorrowedInstance(long instanceBorrowed) {
        return new CruxBoltRoute(instanceBorrowed,false);
    }

    /**
     * route_type is checked only by lint against the CruxBoltRouteProviderType codes, such as 1001
     * or 65535; the native create receives the plain int and the id, and the result is owned.
     */
    public static CruxBoltRoute createWrapper(@CruxBoltRouteProviderTypeE.CruxBoltRouteProviderType.CruxBoltRouteProviderTypeEnum int route_type, String id) {
        return new CruxBoltRoute(CruxBoltRoute.create(route_type,id),true);
    }

    /**
     * Builds the route from the native decoder whose handle is given; the resulting route handle
     * is owned by this wrapper.
     */
    public static CruxBoltRoute createWrapperFromDecoder(long decoder) {
        return new CruxBoltRoute(CruxBoltRoute.create_from_decoder(decoder),true);
    }

    /**
     * Destroys the native route only when owned, whenever the collector finalizes this wrapper.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (instance_is_owned) {
            CruxBoltRoute.destroy(instance);
        }
    }

    /**
     * Calls the static two-argument encode through overloading, writing this route into the
     * encoder whose handle is given.
     */
    public void encode(long encoder) {
        encode(instance, encoder);
    }

    public String cloneStr(@CruxBoltRouteDataType.CruxBoltRouteDataTypeEnum int data) {
        return clone_str(instance, data);
    }

    public String getStr(@CruxBoltRouteDataType.CruxBoltRouteDataTypeEnum int data) {
        return get_str(instance, data);
    }

    /**
     * abs_time_ms comes first and is sent with each field write; it is separate from the time set
     * through setUpdateAbsTimeMs.
     */
    public void setStr(long abs_time_ms, @CruxBoltRouteDataType.CruxBoltRouteDataTypeEnum int data, String str) {
        set_str(instance, abs_time_ms, data, str);
    }

    /**
     * Reads and writes the update time directly, apart from the time passed with setStr and
     * setNum.
     */
    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(instance);
    }

    public void setUpdateAbsTimeMs(long abs_time_ms) {
        set_update_abs_time_ms(instance, abs_time_ms);
    }

    public long getProviderUpdateAbsTimeMs() {
        return get_provider_update_abs_time_ms(instance);
    }

    public void setProviderUpdateAbsTimeMs(long abs_time_ms) {
        set_provider_update_abs_time_ms(instance, abs_time_ms);
    }

    /**
     * Returns a float for any selector; the Java side does not restrict which codes hold numbers.
     */
    public float getNum(@CruxBoltRouteDataType.CruxBoltRouteDataTypeEnum int data) {
        return get_num(instance, data);
    }

    public void setNum(long abs_time_ms, @CruxBoltRouteDataType.CruxBoltRouteDataTypeEnum int data, float num) {
        set_num(instance, abs_time_ms, data, num);
    }


    /**
     * create and create_from_decoder return new native handles, which the factories above mark as
     * owned.
     */
    public static native long create(int route_type, String id);
    public static native long create_from_decoder(long decoder);
    public static native long clone (long instance);
    public static native void destroy(long instance);
    public static native void encode(long instance, long encoder);
    public static native String clone_str (long instance, int  data);
    public static native String get_str(long instance, int  data);
    public static native void set_str(long instance, long abs_time_ms, int  data, String str);
    public static native long get_update_abs_time_ms(long instance);
    public static native void set_update_abs_time_ms(long instance, long abs_time_ms);
    public static native long get_provider_update_abs_time_ms(long instance);
    public static native void set_provider_update_abs_time_ms(long instance, long abs_time_ms);
    public static native float get_num (long instance, int  data);
    public static native void set_num (long instance, long abs_time_ms, int  data, float num);
}
