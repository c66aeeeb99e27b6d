/*
 * Wraps a native FIT sport-message handle and exposes its sport and sub-sport codes as raw ints,
 * read through two handle-only natives. toString joins both codes. The constructor adopts the
 * handle, and the destroy hook releases it with crux_free.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

public class CruxFitSportMesg extends CruxObject implements ICruxFitSportMesg {

    private static final String TAG = "CruxFitSportMesg";

    public CruxFitSportMesg(long cppObj) {
        initCppObj(cppObj);
    }

    //
    // ICruxFitSportMesg
    //

    @Override
    public int getSportCode() {
        return get_sport(mCppObj);
    }

    @Override
    public int getSubSportCode() {
        return get_sub_sport(mCppObj);
    }

    /**
     * @return {@link #getSportCode()} - {@link #getSubSportCode()}
     */
    @NonNull
    @Override
    public String toString() {
        // Each call reads both codes from native again; for example, codes 2 and 7 produce
        // "CruxFitSportMesg [2-7]".
        return "CruxFitSportMesg [" + getSportCode() + "-" + getSubSportCode() + "]";
    }

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    //
    // Private
    //

    private static native int get_sport(long cppObj);

    private static native int get_sub_sport(long cppObj);

}
