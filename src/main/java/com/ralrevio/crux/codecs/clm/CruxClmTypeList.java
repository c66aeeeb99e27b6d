/*
 * Holds a collection of CLM type codes in a native object that Java reaches through a handle.
 * Callers can add codes, test membership, count them, and convert the collection to and from bytes
 * with encode and decode. Each public call except getLength first checks that the native library
 * is loaded and returns false or null when it is not.
 */
package com.ralrevio.crux.codecs.clm;

import com.ralrevio.crux.CruxObject;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CruxClmTypeList extends CruxObject {
    private final static String TAG = "CruxClmTypeList";

    /**
     * Wraps a handle created elsewhere instead of making a new native object, and this instance
     * frees that handle in onDestroyCppObj.
     */
    @SuppressWarnings("unused")
    public CruxClmTypeList(long c_obj) {
        if (checkLoadCrux()) {
            initCppObj(c_obj);
        }
    }

    public CruxClmTypeList() {
        if (checkLoadCrux()) {
            initCppObj(create_c_obj());
        }
    }

    public CruxClmTypeList(List<Integer> clmTypes) {
        if(checkLoadCrux()) {
            initCppObj(create_c_obj());
            // Each Integer is unboxed, so a null element throws. The boolean from add is dropped,
            // so a failed add leaves no trace.
            for(int v : clmTypes) {
                add(v);
            }
        }
    }

    @Override
    protected void onDestroyCppObj(long c_obj) {
        if (checkLoadCrux()) {
            crux_free(getCObj());
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    private long getCObj() {
        return mCppObj;
    }

    public boolean add(int clm_type) {
        if (!checkLoadCrux()) return false;
        return add(getCObj(), clm_type);
    }

    public boolean contains(int clm_type) {
        if (!checkLoadCrux()) return false;
        return contains(getCObj(), clm_type);
    }

    public boolean decode(byte[] clm_list) {
        if (!checkLoadCrux()) return false;
        // A null clm_list throws here, before native code runs.
        return decode(getCObj(), clm_list, clm_list.length);
    }

    public byte[] encode() {
        if (!checkLoadCrux()) return null;
        return encode(getCObj());
    }

    private static native long create_c_obj();

    private static native boolean add(long c_obj, int clm_type);

    private static native boolean contains(long c_obj, int clm_type);

    private static native byte[] encode(long c_obj);

    private static native boolean decode(long c_obj, byte[] msg, int msg_len);

    public int getLength() {
        // Unlike the other methods, this skips the library check and calls native code directly.
        return get_length(getCObj());
    }

    private static native int get_length(long c_obj);
}
