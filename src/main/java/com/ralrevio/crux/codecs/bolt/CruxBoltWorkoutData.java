/*
 * Wraps native workout data and has two uses. decode turns received bytes into an owned native
 * object. encode builds an answer from a CruxBoltWorkoutDataReq: it creates a native object tied
 * to the request's handle and sequence number, then sets one value for each of the request's
 * definitions, in the order they were added, with values from a Parent. Each native object is
 * released through onDestroyCppObj.
 */
package com.ralrevio.crux.codecs.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;

/**
 * Workout data (version 2) exchanged with a device: the values of the definitions of a
 * CruxBoltWorkoutDataReq, each with its state and time. Java side of the native codec.
 */
public class CruxBoltWorkoutData extends CruxObject {

    private static final String TAG = "CruxBoltWorkoutData";

    /**
     * Supplies the values to encode.
     */
    public interface Parent {

        /**
         * @param seqnum the sequence number of the answer being encoded
         * @return the value of the definition
         */
        CruxDefnValue getCruxDefnValue(int seqnum, CruxDefn defn);
    }

    /**
     * Private, so instances exist only around a non-zero handle from create or create_from_data.
     */
    private CruxBoltWorkoutData(long cObj) {
        initCppObj(cObj);
    }

    /**
     * @return the workout data the bytes encode, null if they do not decode (or the native
     * library is not loaded)
     */
    @Nullable
    public static CruxBoltWorkoutData decode(@Nullable byte[] data) {
        // A null array or an unloaded library both return null before native code is reached.
        if (data == null || !checkLoadCrux()) {
            return null;
        }
        final long cObj = create_from_data(data, data.length);
        return cObj != 0 ? new CruxBoltWorkoutData(cObj) : null;
    }

    /**
     * Encodes the answer to a request: each definition of the request with the value the parent
     * gives for it.
     *
     * @return the encoded answer, null if it could not be encoded (or the native library is not
     * loaded)
     */
    @Nullable
    public static byte[] encode(@NonNull CruxBoltWorkoutDataReq req, int seqnum, @NonNull Parent parent) {
        // The request must have its own native object, because the answer is created from its
        // handle.
        if (!checkLoadCrux() || req.getCObj() == 0) {
            return null;
        }
        // A zero handle means native creation failed, and no values are set.
        final long cObj = create(req.getCObj(), seqnum);
        if (cObj == 0) {
            return null;
        }
        // Wrapping the handle gives it an owner whose onDestroyCppObj releases it.
        final CruxBoltWorkoutData workoutData = new CruxBoltWorkoutData(cObj);
        for (CruxDefn defn : req.getDefns()) {
            final CruxDefnValue value = parent.getCruxDefnValue(seqnum, defn);
            // The definition goes in its 32-bit form. Only the first component of the value,
            // getValue(0), is sent, with its state and time.
            set_value(cObj, defn.encode32(), value.getState(), value.getTimeMs(), value.getValue(0));
        }
        return encode(workoutData.mCppObj);
    }

    @NonNull
    @Override
    public String toString() {
        // Reads the count from native only when a handle exists; otherwise it prints "none", for
        // example "CruxBoltWorkoutData [3 values]" or "CruxBoltWorkoutData [none]".
        return "CruxBoltWorkoutData [" + (mCppObj != 0 ? get_value_count(mCppObj) + " values" : "none") + "]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy(cppObj);
    }

    private static native long create(long reqCObj, int seqnum);

    private static native long create_from_data(byte[] data, int len);

    private static native void destroy(long cObj);

    private static native void set_value(long cObj, int defn32, int state, long timeMs, double value);

    private static native int get_value_count(long cObj);

    private static native byte[] encode(long cObj);
}
