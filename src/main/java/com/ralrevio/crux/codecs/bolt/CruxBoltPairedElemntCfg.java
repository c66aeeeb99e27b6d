/*
 * Holds a list of paired device entries in a native object that can be decoded from bytes and
 * encoded back. getPairedElemnts builds new Java wrappers from the native list on each call, and
 * hasPairedWatch and toString both walk that new list. addPariedElemnt inserts an existing native
 * element by its address.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.product_specific.bolt.CruxBoltType;

public class CruxBoltPairedElemntCfg extends CruxObject {
    private static final String TAG = "CruxBoltPairedElemntCfg";

    public CruxBoltPairedElemntCfg() {
        long obj = create_cpp_obj();
        initCppObj(obj);
    }

    public CruxBoltPairedElemntCfg(byte[] data) {
        long obj = create_cpp_obj();
        initCppObj(obj);
        // The decode result is discarded, so this constructor does not report bad input.
        decode(data);
    }

    public boolean decode(byte[] data) {
        return decode(mCppObj, data, data.length);
    }

    /**
     * Return true if a watch is paired.
     *
     * @param advertismentName if not null then the watch adv name must match.
     */
    public boolean hasPairedWatch(String advertismentName) {
        // Returns on the first watch-type entry that passes the name test. With the name "A" and
        // entries [watch "B", watch "A"], the second entry matches and the result is true. Entries
        // that are not watches are skipped even when their name matches.
        for (CruxBoltPairedElemnt elemnt : getPairedElemnts()) {
            if (CruxBoltType.isWatch(elemnt.getCruxBoltType())) {
                if (advertismentName == null) {
                    return true;
                } else if (advertismentName.equals(elemnt.getBtleAdvertisingName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public byte[] encode() {
        // Same read-back as the element's encode: response 0, then its array under the empty name.
        // Null is returned and logged when either is missing.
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

    public boolean addPariedElemnt(int index, long elemntCObj) {
        return add_paired_elemnt(mCppObj, index, elemntCObj);
    }

    public Array<CruxBoltPairedElemnt> getPairedElemnts() {
        Array<CruxBoltPairedElemnt> pairedElemnts = new Array<>();
        int count = get_paired_elemnt_count(mCppObj);
        // Each call creates new wrappers through the address constructor. Zero addresses are
        // skipped, so the list can be shorter than count.
        for (int i = 0; i < count; i++) {
            long elemntObj = get_paired_elemnt_c_obj(mCppObj, i);
            if (elemntObj != 0)
                pairedElemnts.add(new CruxBoltPairedElemnt(elemntObj));
        }
        return pairedElemnts;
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
        StringBuilder builder = new StringBuilder("CruxBoltPairedElemntCfg [");
        // Every name is followed by ", ", so entries A and B give "CruxBoltPairedElemntCfg [A, B,
        // ]".
        for (CruxBoltPairedElemnt elemnt : getPairedElemnts()) {
            builder.append(elemnt.getBtleAdvertisingName()).append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    ////////////////////////////////////////////////////////////////////////
    // PRIVATE
    ////////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj();

    private native void destroy_cpp_obj(long objAddr);

    private native int get_paired_elemnt_count(long objAddr);

    private native long get_paired_elemnt_c_obj(long objAddr, int index);

    private native boolean add_paired_elemnt(long objAddr, int index, long elemntObj);

    private native boolean decode(long objAddr, byte[] bytes, int len);

    private native void encode(long objAddr);
}
