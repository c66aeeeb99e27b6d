/*
 * Wraps a native course point handle and reads distance, name, position and type code on each
 * call. Distance and position go through CruxFitValid helpers and may come back null, while the
 * type code is returned raw. toString includes the name for logging.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitCoursePointMesg extends CruxObject implements ICruxFitCoursePointMesg {
    private static final String TAG = "CruxFitCoursePointMesg";

    public CruxFitCoursePointMesg(long cppObj) {
        initCppObj(cppObj);
    }

    private static native long get_distance(long nativeObj);

    private static native String get_name(long nativeObj);

    private static native int get_position_lat(long nativeObj);

    private static native int get_position_long(long nativeObj);

    private static native int get_type_code(long nativeObj);

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    @Nullable
    @Override
    public Float getDistance() {
        // The distance is read as a long to hold an unsigned 32-bit value and passed with the
        // factor 100 to CruxFitValid.uint32.
        return CruxFitValid.uint32(get_distance(mCppObj), 100f);
    }

    @Nullable
    @Override
    public String getName() {
        return get_name(mCppObj);
    }

    @Nullable
    @Override
    public Integer getPositionLat() {
        // Latitude and longitude stay as signed 32-bit ints; nothing here converts them to
        // degrees.
        return CruxFitValid.sint32(get_position_lat(mCppObj));
    }

    @Nullable
    @Override
    public Integer getPositionLong() {
        return CruxFitValid.sint32(get_position_long(mCppObj));
    }

    @Override
    public int getCoursePointTypeCode() {
        return get_type_code(mCppObj);
    }

    @Override
    public String toString() {
        // Calls getName(), so it reaches native code, and Java string concatenation prints "null"
        // when the name is null.
        return "CruxFitCoursePointMesg [" + getName() + ']';
    }
}
