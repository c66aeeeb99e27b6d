/*
 * Wraps a native record of four power values, for 5 s, 1 min, 5 min and 20 min. The record can be
 * built empty or from bytes, and encoded back to bytes. Every public method first checks that the
 * native library is loaded, and falls back to 0, false, an empty array or no action when it is
 * not. All natives are static and take the handle as an argument.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.crux.CruxObject;

/**
 * A profile for a rider.
 *
 * This profile tracks the rider's power records.
 */
public class CruxBoltRiderProfile extends CruxObject {

    private static final String TAG = "CruxBoltRiderProfile";

    //
    // CONSTRUCTION
    //

    public CruxBoltRiderProfile() {
        if (checkLoadCrux()) {
            long obj = create_default();
            initCppObj(obj);
        }
    }

    public CruxBoltRiderProfile(byte[] data) {
        if (checkLoadCrux()) {
            // Decoding happens inside the native factory, so, unlike decode(), no success flag
            // reaches the caller here.
            initCppObj(create_from_decoder(data, data.length));
        }
    }

    //
    // CruxObject
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long objAddr) {
        destroy(objAddr);
    }

    //
    // PUBLIC API
    //

    /**
     * Decodes from the given compact binary encoding and returns true if decoding succeeded.
     */
    public boolean decode(byte[] data) {
        if (!checkLoadCrux()) {
            return false;
        }

        // Returns false without the library, the same as a failed decode. A null array throws
        // NullPointerException.
        return decode(mCppObj, data, data.length);
    }

    /**
     * @return the compact binary encoding of this object.
     */
    public byte[] encode() {
        if (!checkLoadCrux()) {
            // An empty array stands for both an unloaded library and a null native result, so an
            // empty result means only that no encoding is available.
            return new byte[0];
        }

        final byte[] result = encode(mCppObj);
        if (result == null) {
            return new byte[0];
        }
        return result;
    }

    public int getPower_5s() {
        if (!checkLoadCrux()) {
            // A getter returns 0 when the library is missing, which matches a real zero record, so
            // 0 alone does not prove the value was read.
            return 0;
        }

        return get_power_5s(mCppObj);
    }

    public void setPower_5s(int power_5s) {
        if (!checkLoadCrux()) {
            // Setters do nothing and report nothing when the library is missing, so a later getter
            // still returns 0.
            return;
        }

        set_power_5s(mCppObj, power_5s);
    }

    public int getPower_1m() {
        if (!checkLoadCrux()) {
            return 0;
        }

        return get_power_1m(mCppObj);
    }

    public void setPower_1m(int power_1m) {
        if (!checkLoadCrux()) {
            return;
        }

        set_power_1m(mCppObj, power_1m);
    }

    public int getPower_5m() {
        if (!checkLoadCrux()) {
            return 0;
        }

        return get_power_5m(mCppObj);
    }

    public void setPower_5m(int power_5m) {
        if (!checkLoadCrux()) {
            return;
        }

        set_power_5m(mCppObj, power_5m);
    }

    public int getPower_20m() {
        if (!checkLoadCrux()) {
            return 0;
        }

        return get_power_20m(mCppObj);
    }

    public void setPower_20m(int power_20m) {
        if (!checkLoadCrux()) {
            return;
        }

        set_power_20m(mCppObj, power_20m);
    }

    ////////////// PRIVATE ///////////

    private static native long create_default();

    private static native long create_from_decoder(byte data[], int datalen);

    private static native void destroy(long obj);

    private static native boolean decode(long obj, byte[] data, int datalen);

    private static native byte[] encode(long obj);

    private static native int get_power_5s(long obj);

    private static native void set_power_5s(long obj, int record_power_5s);

    private static native int get_power_1m(long obj);

    private static native void set_power_1m(long obj, int record_power_1m);

    private static native int get_power_5m(long obj);

    private static native void set_power_5m(long obj, int record_power_5m);

    private static native int get_power_20m(long obj);

    private static native void set_power_20m(long obj, int record_power_20m);
}
