/*
 * Wraps a native Wahoo custom numeric message handle with a timestamp, a type, a sub-type and a
 * double value. Each getter reads one field through a handle-only native. Type, sub-type and value
 * go through CruxFitValid helpers and may be null. The timestamp is always converted by
 * TimeInstant.sec1989_to_ms1970, never nulled.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxFitWahooCustomNumMesg extends CruxObject implements ICruxFitWahooCustomNumMesg {

    private static final String TAG = "CruxFitWahooCustomNumMesg";

    public CruxFitWahooCustomNumMesg(long cppObj) {
        initCppObj(cppObj);
    }

    //
    // ICruxFitWahooCustomNumMesg
    //

    @Nullable
    @Override
    public Integer getSubType() {
        return CruxFitValid.uint16(get_sub_type(getCObj()));
    }

    @Override
    public long getTimeMs() {
        return TimeInstant.sec1989_to_ms1970(get_timestamp(getCObj()));
    }

    @Nullable
    @Override
    public Integer getType() {
        // The native type arrives as an int holding an 8-bit field; uint8AsInt validates it and
        // boxes it as Integer rather than Short.
        return CruxFitValid.uint8AsInt(get_type(getCObj()));
    }

    @Nullable
    @Override
    public Double getValue() {
        // The double is checked with float64, so the helper can report an unusable value as null.
        return CruxFitValid.float64(get_value(getCObj()));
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

    private long getCObj() {
        return mCppObj;
    }

    private static native long get_timestamp(long cObj);

    private static native int get_type(long cObj);

    private static native int get_sub_type(long cObj);

    private static native double get_value(long cObj);

}
