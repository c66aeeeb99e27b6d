/*
 * Wraps a native configuration of a given type. It keeps an ordered list of profile ids and the
 * transition-session and auto-transition flags, and lets workout types be read by index. Profile
 * ids can be read, inserted, removed and moved by index, and getProfileIds collects them into a
 * list, optionally dropping the transition id. decode and encode convert the whole object from and
 * to bytes. getCObj exposes a native address taken from the handle, which need not equal mCppObj.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltPmsCfgType;

import java.util.List;

public class CruxBoltPmsCfg extends CruxObject {

    private static final String TAG = "CruxBoltPmsCfg";

    /**
     * Marks the transition entry in the profile list. Its decimal form is 65534, the text that
     * toString replaces with "T".
     */
    public static final int TRANSITION_PROFILE_ID = 0xFFFE;

    //
    // CONSTRUCTION
    //

    public CruxBoltPmsCfg(int cruxPmsCfgType) {
        long obj = create_cpp_obj(cruxPmsCfgType);
        initCppObj(obj);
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
        String s = "CruxBoltPmsCfg";
        s += " [trans=" + isTransitionSessionsEnabled();
        s += " auto=" + isAutoTransitionsEnabled();
        s += " type=" + CruxBoltPmsCfgType.toString(getPmsCfgType());
        // The replacement works on the joined text, so every run of the digits 65534 becomes T.
        // For ids [3, 65534], the output shows 3 and T.
        s += " profiles=" + ToString.collection(getProfileIds(true)).replaceAll("65534", "T");
        return s;
    }

    //////////////////////////////////////////////////////////////////////
    // API
    //////////////////////////////////////////////////////////////////////

    public int getPmsCfgType() {
        return get_pms_cfg_type(mCppObj);
    }

    public int getWorkoutTypesCount() {
        return get_workout_types_count(mCppObj);
    }

    public int getWorkoutType(int index) {
        return get_workout_type(mCppObj, index);
    }

    public boolean isTransitionSessionsEnabled() {
        return is_transition_sessions_enabled(mCppObj);
    }

    public void setTransitionSessionsEnabled(boolean transitionSessionsEnabled) {
        set_transition_sessions_enabled(mCppObj, transitionSessionsEnabled);
    }

    public boolean isAutoTransitionsEnabled() {
        return is_auto_transitions_enabled(mCppObj);
    }

    public void setAutoTransitionsEnabled(boolean autoTransitionsEnabled) {
        set_auto_transitions_enabled(mCppObj, autoTransitionsEnabled);
    }

    public int getProfileId(int index) {
        return get_profile_id(mCppObj, index);
    }

    public int getProfileIdsCount() {
        return get_profile_ids_count(mCppObj);
    }

    public List<Integer> getProfileIds(boolean includeTransition) {
        Array<Integer> result = new Array<>();
        // The count is read from native code on every pass of the loop. With ids [1, 65534, 7],
        // passing false gives [1, 7] and passing true gives all three.
        for (int i = 0; i < getProfileIdsCount(); i++) {
            int profileId = getProfileId(i);
            if (profileId != CruxBoltPmsCfg.TRANSITION_PROFILE_ID || includeTransition) {
                result.add(profileId);
            }
        }
        return result;
    }

    public int addProfileId(int index, int id) {
        return add_profile_id(mCppObj, index, id);
    }

    public int removeProfileAt(int index) {
        return remove_profile_at(mCppObj, index);
    }

    public boolean moveProfile(int fromIndex, int toIndex) {
        return move_profile(mCppObj, fromIndex, toIndex);
    }

    public boolean decode(byte[] ciBytes) {
        // A null array throws NullPointerException when its length is read.
        return decode(mCppObj, ciBytes, ciBytes.length);
    }

    public byte[] encode() {
        // The bytes are read back from response 0 and from its array under the empty name. If
        // either is missing, the failure is logged and null is returned.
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

    public long getCObj() {
        // Returns the address the native side reports for this handle, not mCppObj, so the two
        // values need not match.
        return get_c_obj(mCppObj);
    }

    //////////////////////////////////////////////////////////////////////
    // PRIVATE
    //////////////////////////////////////////////////////////////////////

    private native long create_cpp_obj(int cruxPmsCfgType);

    private native void destroy_cpp_obj(long objAddr);

    private native int get_pms_cfg_type(long objAddr);

    private native int get_workout_types_count(long objAddr);

    private native int get_workout_type(long objAddr, int index);

    private native boolean is_transition_sessions_enabled(long objAddr);

    private native void set_transition_sessions_enabled(long objAddr, boolean enabled);

    private native boolean is_auto_transitions_enabled(long objAddr);

    private native void set_auto_transitions_enabled(long objAddr, boolean enabled);

    private native int get_profile_ids_count(long objAddr);

    private native int get_profile_id(long objAddr, int index);

    private native int add_profile_id(long objAddr, int index, int id);

    private native int remove_profile_at(long objAddr, int index);

    private native boolean move_profile(long objAddr, int fromIndex, int toIndex);

    private native boolean decode(long objAddr, byte[] ciBytes, int len);

    private native void encode(long objAddr);

    private native long get_c_obj(long objAddr);

}
