/*
 * Owns one native gear configuration for the front or rear of a drive train. It is built as the
 * default for a cog count, decoded from bytes, or adopted from a native handle. Reads and edits go
 * straight to the native object each time. Every call checks mCppObj first, so without the native
 * library getters give 0, edits give false, and encode gives an empty array.
 */
package com.ralrevio.crux.data_types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

/**
 * The gears on one side of a bike drive train: the chainrings (front) or the cassette (rear), as a
 * list of cogs with their tooth counts. Java side of a native gear configuration. When the native
 * library is not loaded there is no native object: counts read as 0 and changes are refused.
 */
public class CruxBikeGearCfg extends CruxObject {

    private static final String TAG = "CruxBikeGearCfg";

    /**
     * A configuration with cogCount cogs of the default tooth counts for that side.
     */
    public CruxBikeGearCfg(boolean front, int cogCount) {
        // mCppObj stays 0 when the library is not loaded, and the zero checks below rely on that.
        if (checkLoadCrux()) {
            initCppObj(create_default(front, cogCount));
        }
    }

    /**
     * Takes ownership of a native gear configuration handed over by native code.
     */
    public CruxBikeGearCfg(long cObj) {
        // Does not check the library or the handle; the caller must pass a valid handle or 0.
        initCppObj(cObj);
    }

    /**
     * @return the configuration the bytes encode, or null if they do not decode (or the native
     * library is not loaded)
     */
    @Nullable
    public static CruxBikeGearCfg decode(@NonNull byte[] data, boolean front) {
        if (!checkLoadCrux()) {
            return null;
        }
        // The side is needed to decode, because the same bytes are read as front or rear.
        final long cObj = create_from_data(data, data.length, front);
        return cObj != 0 ? new CruxBikeGearCfg(cObj) : null;
    }

    /**
     * @return the compact binary encoding, empty when there is no native object
     */
    @NonNull
    public byte[] encode() {
        if (mCppObj == 0) {
            return new byte[0];
        }
        // A null from native is turned into an empty array, keeping the @NonNull contract.
        final byte[] data = encode(mCppObj);
        return data != null ? data : new byte[0];
    }

    public long getCObj() {
        return mCppObj;
    }

    public int getCogCount() {
        // 0 doubles as "no native object", so callers cannot tell that apart from an empty
        // configuration.
        return mCppObj != 0 ? get_cog_count(mCppObj) : 0;
    }

    /**
     * @return the tooth count of the cog at cogIndex (0 is the first), 0 when there is none
     */
    public int getCogToothCount(int cogIndex) {
        return mCppObj != 0 ? get_cog_tooth_count(mCppObj, cogIndex) : 0;
    }

    /**
     * @return true if the tooth count was taken
     */
    public boolean setCogToothCount(int cogIndex, int toothCount) {
        // The && short-circuits, so native code is never called with a zero handle.
        return mCppObj != 0 && set_cog_tooth_count(mCppObj, cogIndex, toothCount);
    }

    /**
     * Adds a cog after the last one. @return true if it was added
     */
    public boolean addCog() {
        return mCppObj != 0 && add_cog(mCppObj);
    }

    /**
     * Removes the last cog. @return true if one was removed
     */
    public boolean removeCog() {
        return mCppObj != 0 && remove_cog(mCppObj);
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CruxBikeGearCfg [");
        final int count = getCogCount();
        // Goes through the public getters, so with no native object this prints "CruxBikeGearCfg
        // []"; two cogs of 34 and 50 teeth print "CruxBikeGearCfg [34,50]".
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(",");
            sb.append(getCogToothCount(i));
        }
        return sb.append("]").toString();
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
        // Called with the handle being released; the native destroy frees it.
        destroy(cppObj);
    }

    //
    // Native
    //

    private static native long create_default(boolean front, int cogCount);

    private static native long create_from_data(byte[] data, int len, boolean front);

    private static native void destroy(long cObj);

    private static native byte[] encode(long cObj);

    private static native int get_cog_count(long cObj);

    private static native int get_cog_tooth_count(long cObj, int cogIndex);

    private static native boolean set_cog_tooth_count(long cObj, int cogIndex, int toothCount);

    private static native boolean add_cog(long cObj);

    private static native boolean remove_cog(long cObj);
}
