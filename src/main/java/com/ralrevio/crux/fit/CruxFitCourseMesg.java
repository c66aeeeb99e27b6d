/*
 * Wraps a native course message handle and exposes its name and sport code, reading the native
 * side on each call. The handle is stored via initCppObj and released with crux_free in
 * onDestroyCppObj.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitCourseMesg extends CruxObject implements ICruxFitCourseMesg {
    private static final String TAG = "CruxFitCourseMesg";

    public CruxFitCourseMesg(long cppObj) {
        initCppObj(cppObj);
    }

    private static native String get_name(long nativeObj);

    private static native int get_sport_code(long nativeObj);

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
    public String getName() {
        // The name comes straight from native code and may be null, as @Nullable warns.
        return get_name(mCppObj);
    }

    @Override
    public int getSportCode() {
        // The sport code is returned raw, with no CruxFitValid filtering, so it is never null.
        return get_sport_code(mCppObj);
    }
}
