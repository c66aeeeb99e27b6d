/*
 * Wraps a native Wahoo CLM message handle and exposes its timestamp and raw data bytes. getTimeMs
 * passes the native timestamp through TimeInstant.sec1989_to_ms1970 to get epoch milliseconds.
 * getClmData returns the byte array from the native getter as-is.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxFitWahooClmMesg extends CruxObject implements ICruxFitWahooClmMesg {

    private static final String TAG = "CruxFitWahooClmMesg";

    public CruxFitWahooClmMesg(long cppObj) {
        initCppObj(cppObj);
    }

    //
    // ICruxFitWahooClmMesg
    //

    @Override
    public long getTimeMs() {
        // There is no validity check here, so any native timestamp is converted, including an
        // unusable one.
        return TimeInstant.sec1989_to_ms1970(get_timestamp(getCObj()));
    }

    @NonNull
    @Override
    public byte[] getClmData() {
        return get_data(getCObj());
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

    private static native byte[] get_data(long cObj);

}
