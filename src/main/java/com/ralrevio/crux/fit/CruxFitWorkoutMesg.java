/*
 * Wraps a native FIT workout message whose handle the caller supplies, and owns it: the handle is
 * released with crux_free when the base class destroys the object. The getters read sport,
 * capabilities and workout name straight from the native message.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitWorkoutMesg extends CruxObject implements ICruxFitWorkoutMesg {

    private static final String TAG = "CruxFitWorkoutMesg";

    public CruxFitWorkoutMesg(long cppObj) {
        initCppObj(cppObj);
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    public int getSportCode() {
        return get_sport(mCppObj);
    }

    @Override
    @Nullable
    public Long getCapabilities() {
        // The raw capabilities value passes through CruxFitValid.uint32z, which can turn it into
        // null.
        return CruxFitValid.uint32z(get_capabilities(mCppObj));
    }

    @Override
    @Nullable
    public String getWktName() {
        return get_workout_name(mCppObj);
    }

    // C [OBJ]

    private static native int get_sport(long cppObj);

    private static native long get_capabilities(long cppObj);

    private static native String get_workout_name(long cppObj);

}
