/*
 * Wraps a native activity message handle and exposes its total timer time as a nullable Float. The
 * constructor stores the handle through initCppObj, the getter reads it, and onDestroyCppObj
 * releases it with crux_free.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitActivityMesg extends CruxObject implements ICruxFitActivityMesg {
    private static final String TAG = "CruxFitActivityMesg";

    public CruxFitActivityMesg(long cppObj) {
        initCppObj(cppObj);
    }

    private static native long get_total_timer_time(long cppObj);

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
    public Float getTotalTimerTime() {
        // The raw native value and the factor 1000 go to CruxFitValid.uint32, whose result may be
        // null.
        return CruxFitValid.uint32(get_total_timer_time(mCppObj), 1000f);
    }
}
