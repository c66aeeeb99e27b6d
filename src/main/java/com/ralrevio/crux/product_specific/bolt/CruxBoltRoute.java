/*
 * Wraps a native route record with its name, polyline, distance, ascent, start location, provider
 * identity, timestamps, workout type and its starred, deleted and elevation flags. Unlike the plan
 * and point-of-interest wrappers, the value kept in mCppObj is the C object itself: the
 * one-argument constructor adopts a pointer directly and getCObj returns it unchanged. Getters and
 * setters call native code without a checkLoadCrux guard, and string getters replace null with an
 * empty string.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.route.CruxRouteId;

public class CruxBoltRoute extends CruxObject {
    private static final String TAG = "CruxBoltRoute";


    @Override
    protected String TAG() {
        return TAG;
    }
    /**
     * Returns a new native route pointer, which the two-argument constructor stores directly as
     * the handle.
     */
    private native long create_c_obj(int providerType, String providerId);
    private native void destroy_cpp_obj(long cptrRoute);

    private native double get_ascent_m(long cptrRoute);
    private native double get_distance_m(long cptrRoute);
    private native String get_name(long cptrRoute);
    private native String get_polyline(long cptrRoute);
    private native String get_provider_id(long cptrRoute);
    private native int get_provider_type(long cptrRoute);
    private native long get_provider_update_time_ms(long cptrRoute);
    private native double get_start_lat_deg(long cptrRoute);
    private native double get_start_lon_deg(long cptrRoute);
    private native long get_update_time_ms(long cptrRoute);
    private native int get_workout_type(long cptrRoute);
    private native boolean has_elevations(long cptrRoute);
    private native boolean is_deleted(long cptrRoute);
    private native boolean is_starred(long cptrRoute);
    private native void set_ascent_m(long cptrRoute,double ascentM);
    private native void set_deleted(long cPtr, boolean isDeleted);
    private native void set_distance_m(long cptrRoute,double distanceM);
    private native void set_has_elevations(long cptrRoute,boolean hasElevations);
    private native void set_name(long cptrRoute, String name);
    private native void set_polyline(long cptrRoute, String polyline);
    private native void set_provider_update_time_ms(long cPtr, long timeMs);
    private native void set_starred(long cptrRoute, int starred);
    private native void set_start_location(long cptrRoute, double startLatDeg,double startLonDeg);
    private native void set_update_time_ms(long cptrRoute, long timeMs);
    private native void set_workout_type(long cPtr, int workoutType);


    public CruxBoltRoute(int workoutType, @Nullable String name) {
        initCppObj(create_c_obj(workoutType, name));

    }

    /**
     * Adopts an existing pointer as the handle without any native wrapping call;
     * CruxBoltPrefs.getCruxBoltRoutes builds its list this way.
     */
    public CruxBoltRoute(long cObj) {
        initCppObj(cObj);
    }

    public double getAscentM() {
        return get_ascent_m(mCppObj);
    }

    public void setAscentM(double ascentM) {
        set_ascent_m(mCppObj, ascentM);
    }

    /**
     * Returns the stored handle itself, which is the value CruxBoltPrefs.registerRoute sends to
     * native code.
     */
    public long getCObj() {
        return mCppObj;
    }

    /**
     * Builds a new id from the provider type and id on each call; the id part is empty when native
     * code returns null.
     */
    public @NonNull CruxRouteId getCruxRouteId() {
        return new CruxRouteId(getProviderType(), getProviderId());
    }

    public double getDistanceM() {
        return get_distance_m(mCppObj);
    }

    public void setDistanceM(double distanceM) {
        set_distance_m(mCppObj, distanceM);
    }

    /**
     * A null from native code becomes an empty string, as in getPolyline and getProviderId.
     */
    public @NonNull String getName() {
        String route = get_name(mCppObj);
        return route != null ? route : "";

    }

    public void setName(String name) {
        set_name(mCppObj, name);
    }

    public @NonNull String getPolyline() {
        String route = get_polyline(mCppObj);
        return route != null ? route : "";

    }

    public void setPolyline(String polyline) {
        set_polyline(mCppObj, polyline);
    }

    public @NonNull String getProviderId() {
        String providerId = get_provider_id(mCppObj);
        return providerId != null ? providerId : "";

    }

    public int getProviderType() {
        return get_provider_type(mCppObj);
    }

    public long getProviderUpdateTimeMs() {
        return get_provider_update_time_ms(mCppObj);
    }

    public void setProviderUpdateTimeMs(long startTimeMs) {
        set_provider_update_time_ms(mCppObj, startTimeMs);
    }

    public double getStartLatDeg() {
        return get_start_lat_deg(mCppObj);
    }

    public double getStartLonDeg() {
        return get_start_lon_deg(mCppObj);
    }

    public long getUpdateTimeMs() {
        return get_update_time_ms(mCppObj);
    }

    public void setUpdateTimeMs(long updateTimeMs) {
        set_update_time_ms(mCppObj, updateTimeMs);
    }

    public int getWorkoutType() {
        return get_workout_type(mCppObj);
    }

    public void setWorkoutType(int workoutType) {
        set_workout_type(mCppObj,workoutType);
    }

    public boolean hasElevations() {
        return has_elevations(mCppObj);
    }

    public boolean isDeleted() {
        return is_deleted(mCppObj);
    }

    public void setDeleted(boolean deleted) {
        set_deleted(mCppObj, deleted);
    }

    public boolean isStarred() {
        return is_starred(mCppObj);
    }

    /**
     * Native code takes the flag as an int, so true is sent as 1 and false as 0, while isStarred
     * reads it back as a boolean.
     */
    public void setStarred(boolean starred) {
        set_starred(mCppObj, starred ? 1 : 0);
    }

    public void setHasElevations(boolean hasElevations) {
        set_has_elevations(mCppObj, hasElevations);
    }

    /**
     * Sets latitude and longitude in one native call; getStartLatDeg and getStartLonDeg read them
     * back separately.
     */
    public void setStartLocation(double latDeg, double lonDeg) {
        set_start_location(mCppObj,latDeg,lonDeg);
    }

    @NonNull
    @Override
    public String toString() {
        return "CruxBoltRoute []";
    }

    /**
     * Frees the native route for the given handle.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

}
