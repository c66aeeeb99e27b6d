/*
 * Wraps a native work/rest configuration created for a given type code. It exposes the repeat
 * count, work and rest durations and distances, enabled flag and type, and converts the
 * configuration to and from bytes. Each getter, setter, decode and encode first calls
 * checkLoadCrux; when that reports false, it returns a fixed fallback (0, false, 255 or null) or
 * skips the setter without touching the native object. encode does not get bytes back directly: it
 * triggers a native encode and then reads the result through getCruxResponse, so those two steps
 * must stay in that order.
 */
package com.ralrevio.crux.workout;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

public class CruxWorkoutWorkRestCfg extends CruxObject {

    private static final String TAG = "CruxWorkoutWorkRestCfg";

    private native long create_cpp_obj_default(int type);

    private native void destroy_cpp_obj(long cpp_obj);

    /**
     * Creates a default CruxWorkoutWorkRestCfg of the given type.
     *
     * @param type WorkoutWorkRestType
     */
    public CruxWorkoutWorkRestCfg(int type) {
        // The type code goes straight to native code and is later read back by getType, which
        // drives the format toString chooses.
        initCppObj(create_cpp_obj_default(type));
    }

    // ///////////////////////////////////////////////////////////////////////
    // De/Encode
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Decode a Byte[]
     *
     * @param bytes byte[]
     * @return boolean success
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean decode(byte[] bytes) {
        Log.v(TAG, "decode");
        if (!checkLoadCrux()) {
            return false;
        }

        // An empty array is rejected and logged before any native call; a null array throws
        // NullPointerException at this length check.
        if (bytes.length == 0) {
            Log.e(TAG, "decode empty byte[]");
            return false;
        }

        return decode(mCppObj, bytes, bytes.length);
    }

    private native boolean decode(long cpp_obj, byte[] bytes, int len);

    /**
     * Encodes this configuration to a byte[].
     *
     * @return the encoded bytes, or null on failure
     */
    public byte[] encode() {
        Log.v(TAG, "encode");
        if (!checkLoadCrux()) {
            return null;
        }

        encode(mCppObj);
        // Response slot 0 is read right after the native encode, where this code expects the
        // encoded output; if no response is there, null is returned.
        CruxResponse response = getCruxResponse(0);
        if (response == null) {
            Log.e(TAG, "encode no CruxResponse");
            return null;
        }

        CruxResponseArray responseParams = response.getArray("");
        if (responseParams == null) {
            Log.e(TAG, "encode no CruxResponseArray");
            return null;
        }

        // The bytes come from the response array, so a missing response or array yields null
        // rather than an empty array.
        return responseParams.asByteArray();
    }

    private native void encode(long cpp_obj);

    //
    // Getters & Setters
    //

    public int getRepeatCount() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_repeat_count(mCppObj);
    }

    public void setRepeatCount(int repeat_count) {
        if (!checkLoadCrux()) {
            return;
        }
        set_repeat_count(mCppObj, repeat_count);
    }

    public int getRestDistanceM() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_rest_distance_m(mCppObj);
    }

    public void setRestDistanceM(int rest_distance_m) {
        if (!checkLoadCrux()) {
            return;
        }
        set_rest_distance_m(mCppObj, rest_distance_m);
    }

    public int getRestDurationSec() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_rest_duration_sec(mCppObj);
    }

    public void setRestDurationSec(int rest_duration_sec) {
        if (!checkLoadCrux()) {
            return;
        }
        set_rest_duration_sec(mCppObj, rest_duration_sec);
    }

    /**
     * @return WorkoutWorkRestType, 255 if unknown
     */
    public int getType() {
        // 255 is also the value toString treats as UNKNOWN, so an unloaded library prints as
        // unknown.
        if (!checkLoadCrux()) {
            return 255;
        }
        return get_type(mCppObj);
    }

    public int getWorkDistanceM() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_work_distance_m(mCppObj);
    }

    public void setWorkDistanceM(int work_distance_m) {
        if (!checkLoadCrux()) {
            return;
        }
        set_work_distance_m(mCppObj, work_distance_m);
    }

    public int getWorkDurationSec() {
        if (!checkLoadCrux()) {
            return 0;
        }
        return get_work_duration_sec(mCppObj);
    }

    public void setWorkDurationSec(int work_duration_sec) {
        if (!checkLoadCrux()) {
            return;
        }
        set_work_duration_sec(mCppObj, work_duration_sec);
    }

    public boolean isEnabled() {
        if (!checkLoadCrux()) {
            return false;
        }
        return is_enabled(mCppObj);
    }

    public void setEnabled(boolean enabled) {
        if (!checkLoadCrux()) {
            return;
        }
        set_enabled(mCppObj, enabled);
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();

        // Example: type 0 with work 30, rest 15, repeat 8 and enabled true gives
        // "CruxWorkoutWorkRestCfg [30sec/15sec repeat=8 enabled=true]". Type 1 prints metres
        // instead, and any other type gets only the prefix before the repeat count.
        switch (getType()) {
            // With the library unloaded, every getter falls back, giving "CruxWorkoutWorkRestCfg
            // [UNKNOWN repeat=0 enabled=false]".
            case 255:
                stringBuilder.append("CruxWorkoutWorkRestCfg [UNKNOWN ");
                break;
            case 0:
                stringBuilder.append("CruxWorkoutWorkRestCfg [");
                stringBuilder.append(getWorkDurationSec());
                stringBuilder.append("sec/");
                stringBuilder.append(getRestDurationSec());
                stringBuilder.append("sec ");
                break;
            case 1:
                stringBuilder.append("CruxWorkoutWorkRestCfg [");
                stringBuilder.append(getWorkDistanceM());
                stringBuilder.append("m/");
                stringBuilder.append(getRestDistanceM());
                stringBuilder.append("m ");
                break;
            default:
                stringBuilder.append("CruxWorkoutWorkRestCfg [");
                break;
        }

        stringBuilder.append("repeat=");
        stringBuilder.append(getRepeatCount());
        stringBuilder.append(" ");
        stringBuilder.append("enabled=");
        stringBuilder.append(isEnabled());
        stringBuilder.append("]");

        return stringBuilder.toString();
    }

    private native boolean is_enabled(long cpp_obj);

    private native int get_repeat_count(long cpp_obj);

    private native int get_rest_distance_m(long cpp_obj);

    private native int get_rest_duration_sec(long cpp_obj);

    private native int get_type(long cpp_obj);

    private native int get_work_distance_m(long cpp_obj);

    private native int get_work_duration_sec(long cpp_obj);

    private native void set_enabled(long cpp_obj, boolean enabled);

    private native void set_repeat_count(long cpp_obj, int repeat_count);

    private native void set_rest_distance_m(long cpp_obj, int rest_distance_m);

    private native void set_rest_duration_sec(long cpp_obj, int rest_duration_sec);

    private native void set_work_distance_m(long cpp_obj, int work_distance_m);

    private native void set_work_duration_sec(long cpp_obj, int work_duration_sec);

    @Override
    protected void onDestroyCppObj(long cpp_obj) {
        // Frees the native object that create_cpp_obj_default made in the constructor.
        destroy_cpp_obj(cpp_obj);
    }

    public static int getMinimumDurationSeconds() {
        if (!checkLoadCrux()) {
            // Static, so it needs no instance. 10 is returned without any native call when
            // checkLoadCrux reports false.
            return 10;
        }
        return get_minimum_duration_seconds();
    }

    private static native int get_minimum_duration_seconds();

    @Override
    protected String TAG() {
        return TAG;
    }

}
