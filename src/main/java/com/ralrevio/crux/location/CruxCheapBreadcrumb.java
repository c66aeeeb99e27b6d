package com.ralrevio.crux.location;

import androidx.annotation.IntDef;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * CheapBreadcrumb contains an array of locations that have been added. The total number of
 * locations added (whether saved or not) can be queried.
 */
public class CruxCheapBreadcrumb extends CruxObject {

    private static final String TAG = "CruxCheapBreadcrumb";

    /**
     * Per-location states returned by getActiveType(). The native int is passed through unchanged,
     * so these numbers must match the codes the native side uses.
     */
    public static class CruxCheapBreadcrumbActiveType {
        public static final int ACTIVE = 0;
        public static final int ACTIVE_TO_PAUSED = 1;
        public static final int PAUSED = 2;
        public static final int PAUSED_TO_ACTIVE = 3;

        @IntDef({
                ACTIVE, ACTIVE_TO_PAUSED, PAUSED, PAUSED_TO_ACTIVE,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxCheapBreadcrumbActiveTypeEnum {
        }

    }

    /**
     * If the native library cannot be loaded, no native object is created and every method returns
     * its fallback value instead.
     */
    public CruxCheapBreadcrumb() {
        if (!checkLoadCrux()) {
            return;
        }
        initCppObj(create_cpp_obj());
    }

    /**
     * add() will possibly save the location.
     *
     * @param time   the time of the location
     * @param active is the state of the user
     * @param lat    latitude at the specified time
     * @param lon    longitude at the specified time
     */
    public void add(long time, boolean active, double lat, double lon) {
        if (!checkLoadCrux()) {
            return;
        }
        // The native signature takes active before time, the reverse of this method's parameter
        // order.
        add(mCppObj, active, time, lat, lon);
    }

    /**
     * getActiveType() returns the type of location at the specified index.
     *
     * @param index specifies the location to query
     * @return CruxCheapBreadcrumbActiveType, returns ACTIVE if no JNI
     */
    @CruxCheapBreadcrumbActiveType.CruxCheapBreadcrumbActiveTypeEnum
    public int getActiveType(int index) {
        if (!checkLoadCrux()) {
            return CruxCheapBreadcrumbActiveType.ACTIVE;
        }
        return get_active_type(mCppObj, index);
    }

    /**
     * getLat() returns the latitude at the specified index.
     *
     * @param index specifies the location to query
     * @return the latitude at the specified index, returns 0 if no JNI
     */
    public double getLat(int index) {
        if (!checkLoadCrux()) {
            return 0.0;
        }
        return get_lat(mCppObj, index);
    }

    /**
     * getLon() returns the longitude at the specified index.
     *
     * @param index specifies the location to query
     * @return the longitude at the specified index, returns 0 if no JNI
     */
    public double getLon(int index) {
        if (!checkLoadCrux()) {
            return 0.0;
        }
        return get_lon(mCppObj, index);
    }

    /**
     * getTotalAdds() returns the total number of locations added.
     *
     * @return the total number of locations collected.
     */
    public int getTotalAdds() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_total_adds(mCppObj);
    }

    /**
     * size() returns the total number of locations saved.
     *
     * @return the size of the breadcrumb, 0 if no JNI
     */
    public int size() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return size(mCppObj);
    }

    @Override
    public String toString() {
        int size = size();
        int totalAdds = getTotalAdds();
        // Integer division truncates: 3 saved of 7 added gives 300 / 7 = 42%. The zero guard
        // covers both an empty breadcrumb and a missing library, where getTotalAdds() returns 0.
        int percent = totalAdds != 0 ? 100 * size / totalAdds : 0;
        return "CruxCheapBreadcrumb [size=" + size + " total=" + totalAdds + " " + percent + "%]";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // NATIVE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj();

    private native void add(long cppObj, boolean active, long time, double lat, double lon);

    private native int get_active_type(long cppObj, int index);

    private native double get_lat(long cppObj, int index);

    private native double get_lon(long cppObj, int index);

    private native int get_total_adds(long cpp_obj);

    private native int size(long cppObj);

    private native void destroy_cpp_obj(long cppObj);

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (!checkLoadCrux()) {
            return;
        }
        destroy_cpp_obj(cppObj);
    }
}
