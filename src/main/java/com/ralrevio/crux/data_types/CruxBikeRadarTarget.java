/*
 * Read-only Java handle on one native radar target, built from a handle passed in by native code.
 * Every getter asks the native object again, so the values are always current. The handle is
 * released through onDestroyCppObj.
 */
package com.ralrevio.crux.data_types;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;

/**
 * A vehicle seen by a bike radar: its range, speed relative to the bike, side and threat level.
 * Java side of a native radar target, which this object owns.
 */
public class CruxBikeRadarTarget extends CruxObject {

    private static final String TAG = "CruxBikeRadarTarget";

    /**
     * Takes ownership of the handle; the getters below do not check it for 0.
     */
    public CruxBikeRadarTarget(long cObj) {
        initCppObj(cObj);
    }

    /**
     * @return the distance to the target in metres
     */
    public float getRangeM() {
        // Read from native on every call; nothing is cached on the Java side.
        return get_range_m(mCppObj);
    }

    /**
     * @return the speed of the target relative to the bike in m/s (positive when closing in)
     */
    public float getRelSpeedMps() {
        return get_rel_speed_mps(mCppObj);
    }

    public int getSide() {
        return get_side(mCppObj);
    }

    public int getThreatLevel() {
        return get_threat_level(mCppObj);
    }

    @NonNull
    @Override
    public String toString() {
        // Calls all four getters, so each toString makes four native calls.
        return "CruxBikeRadarTarget [range=" + getRangeM() + "m relSpeed=" + getRelSpeedMps() + "mps side=" + getSide()
                + " threat=" + getThreatLevel() + "]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy(cppObj);
    }

    private static native void destroy(long cObj);

    private static native float get_range_m(long cObj);

    private static native float get_rel_speed_mps(long cObj);

    private static native int get_side(long cObj);

    private static native int get_threat_level(long cObj);
}
