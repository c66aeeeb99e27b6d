/*
 * Wraps a native point-of-interest record holding a type, update time, token, name, address,
 * coordinates and deletion flag. A constructor either builds the record from field values or
 * adopts an existing C object. Each getter then reads through the stored mCppObj handle and calls
 * native code directly, with no checkLoadCrux guard. The nested CruxBoltPoiType class supplies the
 * known type constants and their printable names.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltPoi extends CruxObject {
    private static final String TAG = "CruxBoltPoi";


    @Override
    protected String TAG() {
        return TAG;
    }

    private native long create_cpp_obj(int poiType, long updateTimeMs, String token, String name, String address, float latDeg, float lonDeg, boolean isDeleted);
    private native long create_cpp_obj_from_c_obj(long cObj, boolean owned);
    private native void destroy_cpp_obj(long cppObj);
    private native long get_cobj(long cppObj);
    private native String get_address(long cppObj);
    private native double get_lat_deg(long cppObj);
    private native double get_lon_deg(long cppObj);
    private native String get_token(long cppObj);
    private native String get_name(long cppObj);
    private native long get_update_abs_time_ms(long cppObj);
    private native int get_poi_type(long cppObj);
    private native boolean is_deleted(long cppObj);
    private native void encode(long cppObj);



    /**
     * Latitude and longitude are cast to float before creation, so getLatDeg and getLonDeg return
     * the float-rounded value rather than the exact double passed here.
     */
    public CruxBoltPoi(int poiType, long updateMs, String token, String name, String address, double latDeg, double lonDeg, boolean isDeleted) {
        initCppObj(create_cpp_obj(poiType, updateMs, token, name, address, (float)latDeg,(float)lonDeg,isDeleted));
    }

    /**
     * Adopts an existing C object; CruxBoltPrefs.getCruxBoltPois calls this with owned set to
     * true.
     */
    public CruxBoltPoi(long cObj, boolean owned) {
        initCppObj(create_cpp_obj_from_c_obj(cObj,owned));
    }

    /**
     * Returns the native string as is, so unlike getName and getToken this can return null.
     */
    public String getAddress() {
        String address = get_address(mCppObj);
        return address;
    }

    /**
     * CruxBoltPrefs.registerPoi sends this value to native registration.
     */
    public long getCObj() {
        return get_cobj(mCppObj);
    }

    public double getLatDeg() {
        return get_lat_deg(mCppObj);
    }

    public double getLonDeg() {
        return get_lon_deg(mCppObj);
    }

    public @NonNull String getName() {
        String name = get_name(mCppObj);
        return name != null ? name : "";
    }

    public int getPoiType() {
        int poiType = get_poi_type(mCppObj);
        return poiType;
    }

    public @NonNull String getToken() {
        String token = get_token(mCppObj);

        return token != null ? token : "";
    }

    public long getUpdateTimeMs() {
        return get_update_abs_time_ms(mCppObj);
    }

    public boolean isDeleted() {
        return is_deleted(mCppObj);
    }

    @NonNull
    @Override
    public String toString() {
        return "CruxBoltPoi [" + getName() + "]";
    }


    /**
     * Frees the native record for the given handle.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }


    /**
     * The IntDef below has source retention, so it only guides lint checks, and any int passed as
     * a type still reaches native code.
     */
    public static class CruxBoltPoiType {

        public static final @CruxBoltPoiTypeEnum int SAVED_LOCATION = 0;
        public static final @CruxBoltPoiTypeEnum int PREVIOUS_SEARCH = 1;

        /**
         * Maps known codes to names and any other code to a prefixed number, e.g. 1 gives
         * PREVIOUS_SEARCH and 4 gives UNNOWN_4.
         */
        public static @NonNull
        String toString(@CruxBoltPoiTypeEnum int poiType) {
            switch (poiType) {
                case CruxBoltPoiType.SAVED_LOCATION:
                    return "SAVED_LOCATION";
                case CruxBoltPoiType.PREVIOUS_SEARCH:
                    return "PREVIOUS_SEARCH";
            }
            return "UNNOWN_" + poiType;
        }

        @IntDef({
                SAVED_LOCATION,
                PREVIOUS_SEARCH
        })

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltPoiTypeEnum {

        }
    }
}
