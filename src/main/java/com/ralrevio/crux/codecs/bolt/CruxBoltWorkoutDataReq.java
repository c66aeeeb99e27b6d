package com.ralrevio.crux.codecs.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDefn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request for workout data (version 2) sent to a device: which values (definitions) of which
 * workout, with or without time stamps, once or periodically. Java side of a native request; the
 * definitions travel in their 32-bit encoding (CruxDefn.encode32).
 */
public class CruxBoltWorkoutDataReq extends CruxObject {

    private static final String TAG = "CruxBoltWorkoutDataReq";

    /**
     * The definitions added on this side, or those of the decoded request, in order.
     */
    private final List<CruxDefn> mDefns = new ArrayList<>();

    /**
     * @param workoutNum              the workout (65535 for the live one)
     * @param includeTimeStamps       whether each value carries its time
     * @param periodicModeRequestId   request id of periodic answers, 0 for a single answer
     * @param periodicModeIntervalSec seconds between periodic answers
     * @param periodicModeRepeatCount number of periodic answers
     */
    public CruxBoltWorkoutDataReq(int workoutNum, boolean includeTimeStamps, int periodicModeRequestId,
                                  int periodicModeIntervalSec, int periodicModeRepeatCount) {
        if (checkLoadCrux()) {
            initCppObj(create(workoutNum, includeTimeStamps, periodicModeRequestId, periodicModeIntervalSec,
                    periodicModeRepeatCount));
        }
    }

    private CruxBoltWorkoutDataReq(long cObj) {
        initCppObj(cObj);
        for (int i = 0; i < get_defn_count(cObj); i++) {
            final CruxDefn cruxDefn = CruxDefn.decode32(get_defn32(cObj, i));
            if (cruxDefn != null) {
                mDefns.add(cruxDefn);
            }
        }
    }

    /**
     * @return the request the bytes encode, null if they do not decode (or the native library is
     * not loaded)
     */
    @Nullable
    public static CruxBoltWorkoutDataReq fromData(@NonNull byte[] data) {
        if (!checkLoadCrux()) {
            return null;
        }
        final long cObj = create_from_data(data, data.length);
        return cObj != 0 ? new CruxBoltWorkoutDataReq(cObj) : null;
    }

    /**
     * Adds a value to the request.
     */
    public void addDefn(@NonNull CruxDefn cruxDefn) {
        mDefns.add(cruxDefn);
        if (mCppObj != 0) {
            add_defn32(mCppObj, cruxDefn.encode32());
        }
    }

    /**
     * @return the encoded request, null when there is no native object or encoding failed
     */
    @Nullable
    public byte[] encode() {
        return mCppObj != 0 ? encode(mCppObj) : null;
    }

    long getCObj() {
        return mCppObj;
    }

    /**
     * @return the definitions added with addDefn or decoded by fromData, in order
     */
    @NonNull
    List<CruxDefn> getDefns() {
        return Collections.unmodifiableList(mDefns);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy(cppObj);
    }

    private static native long create(int workoutNum, boolean includeTimeStamps, int periodicModeRequestId,
                                      int periodicModeIntervalSec, int periodicModeRepeatCount);

    private static native long create_from_data(byte[] data, int len);

    private static native void destroy(long cObj);

    private static native void add_defn32(long cObj, int defn32);

    private static native int get_defn_count(long cObj);

    private static native int get_defn32(long cObj, int index);

    private static native byte[] encode(long cObj);
}
