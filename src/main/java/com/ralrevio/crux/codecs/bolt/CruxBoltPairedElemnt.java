/*
 * Holds one paired device entry as a native object, built either from a type and id or from the
 * address of an existing native object. It exposes the entry's type and advertising name, and
 * converts the entry to and from bytes.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

public class CruxBoltPairedElemnt extends CruxObject {
    private static final String TAG = "CruxBoltPairedElemnt";

    public CruxBoltPairedElemnt(int cruxBoltType, int id) {
        long obj = create_cpp_obj(cruxBoltType, id);
        initCppObj(obj);
    }

    /**
     * Passes the given address to a native factory and stores the handle the factory returns, not
     * objAddr itself.
     */
    public CruxBoltPairedElemnt(long objAddr) {
        long obj = create_cpp_obj_from_c_obj(objAddr);
        initCppObj(obj);
    }

    public int getCruxBoltType() {
        return get_bolt_type(mCppObj);
    }

    public String getBtleAdvertisingName() {
        String result = get_btle_advertising_name(mCppObj);
        // A missing native name becomes an empty string, so toString and callers that match names
        // never receive null.
        return result == null ? "" : result;
    }

    public byte[] encode() {
        // After the native encode, the bytes are read back from response 0 and from its array
        // under the empty name. If either is missing, the failure is logged and null is returned,
        // so callers must check for null.
        encode(mCppObj);
        CruxResponse cruxResponse = getCruxResponse(0);
        if (cruxResponse == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }

        CruxResponseArray cruxResponseArray = cruxResponse.getArray("");
        if (cruxResponseArray == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return cruxResponseArray.asByteArray();
    }

    public boolean decode(byte[] data) {
        // Reading data.length means a null array throws NullPointerException.
        return decode(mCppObj, data, data.length);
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
        destroy_cpp_obj(objAddr);
    }

    @Override
    public String toString() {
        return super.toString() + " [ " + getBtleAdvertisingName() + " ]";
    }

    ////////////////////////////////////////////////////////////////////////
    // PRIVATE
    ////////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj(int cruxBoltType, int id);

    private native long create_cpp_obj_from_c_obj(long objAddr);

    private native void destroy_cpp_obj(long objAddr);

    private native int get_bolt_type(long objAddr);

    private native String get_btle_advertising_name(long objAddr);

    private native boolean decode(long objAddr, byte[] bytes, int len);

    private native void encode(long objAddr);
}
