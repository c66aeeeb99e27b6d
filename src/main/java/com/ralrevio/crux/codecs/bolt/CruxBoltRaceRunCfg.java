/*
 * Holds a race running configuration as a native object and converts it to and from its binary
 * encoding. The constructor creates the native default when the library loads. decode and encode
 * then work on that one object, and onDestroyCppObj releases it through the native destroy.
 */
package com.ralrevio.crux.codecs.bolt;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

/**
 * Race running configuration of the device (pace plan, splits, pace units), kept in the app's cfg
 * as its compact binary encoding. Java side of a native configuration. When the native library is
 * not loaded there is no native object: decode fails and encode gives an empty array.
 */
public class CruxBoltRaceRunCfg extends CruxObject {

    private static final String TAG = "CruxBoltRaceRunCfg";

    /**
     * The default configuration, with paces in metric or imperial units.
     */
    public CruxBoltRaceRunCfg(boolean isPaceUnitsMetric) {
        // Without the native library mCppObj stays 0, and every method below checks for that.
        if (checkLoadCrux()) {
            initCppObj(create_default(isPaceUnitsMetric));
        }
    }

    /**
     * Decodes the compact binary encoding into this configuration.
     *
     * @return true if decoding succeeded
     */
    public boolean decode(@NonNull byte[] data) {
        // Decoding needs the object the constructor made; with none it returns false without
        // reading data.
        if (mCppObj == 0) {
            return false;
        }
        return decode(mCppObj, data, data.length);
    }

    /**
     * @return the compact binary encoding, empty when there is no native object
     */
    @NonNull
    public byte[] encode() {
        if (mCppObj == 0) {
            return new byte[0];
        }
        // A null from native becomes an empty array, so callers never get null.
        final byte[] data = encode(mCppObj);
        return data != null ? data : new byte[0];
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy(cppObj);
    }

    private static native long create_default(boolean isPaceUnitsMetric);

    private static native void destroy(long cObj);

    private static native boolean decode(long cObj, byte[] data, int len);

    private static native byte[] encode(long cObj);
}
