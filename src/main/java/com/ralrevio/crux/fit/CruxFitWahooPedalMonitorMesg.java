/*
 * Wraps a native Wahoo pedal-monitor message handle and exposes cadence, efficiency, torque, side,
 * timestamp and indexed normal and tangent values. Every accessor, and the destroy hook, first
 * calls checkLoadCrux. When that check fails, the method returns a fallback (null, 0xFF, 0L or
 * nothing) without touching native code.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.CruxObject;

public class CruxFitWahooPedalMonitorMesg extends CruxObject implements ICruxFitWahooPedalMonitorMesg {

    private static final String TAG = "CruxFitWahooPedalMonitorMesg";

    public CruxFitWahooPedalMonitorMesg(long cppObj) {
        initCppObj(cppObj);
    }

    //
    // ICruxFitWahooPedalMonitorMesg
    //

    @Nullable
    @Override
    public Short getCadenceRpm() {
        // This guard comes before each native call in the class; here a failed load yields null.
        if (!checkLoadCrux()) {
            return null;
        }
        return CruxFitValid.uint8(get_cadence_rpm(cObj()));
    }

    @Nullable
    @Override
    public Short getEfficiencyPercent() {
        if (!checkLoadCrux()) {
            return null;
        }
        return CruxFitValid.uint8(get_efficiency_percent(cObj()));
    }

    @Nullable
    @Override
    public Short getNormal(int index) {
        if (!checkLoadCrux()) {
            return null;
        }
        // Normal and tangent shorts are returned raw and autoboxed, with no validity check, so
        // they are null only when the library fails to load; index is passed through unchecked.
        return get_normal(cObj(), index);
    }

    @Override
    public int getSideCode() {
        if (!checkLoadCrux()) {
            // The side code falls back to 0xFF when the library is not available.
            return 0xFF;
        }
        return get_side(cObj());
    }

    @Nullable
    @Override
    public Short getTangent(int index) {
        if (!checkLoadCrux()) {
            return null;
        }
        return get_tangent(cObj(), index);
    }

    @Override
    public long getTimeMs() {
        if (!checkLoadCrux()) {
            // Without the library the time is 0L, which is not told apart from a real epoch-zero
            // time.
            return 0L;
        }
        return TimeInstant.sec1989_to_ms1970(get_timestamp(cObj()));
    }

    @Nullable
    @Override
    public Float getTorqueNm() {
        if (!checkLoadCrux()) {
            return null;
        }
        Integer torque = CruxFitValid.uint16(get_torque(cObj()));
        // The validated raw value is divided by 256, so a raw 6400 gives 25.0; a null from the
        // helper stays null.
        return torque != null ? torque / 256f : null;
    }

    @NonNull
    @Override
    public String toString() {
        return "CruxFitWahooPedalMonitorMesg []";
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
        // Freeing is skipped when the library is unavailable, because crux_free is itself a native
        // call.
        if (!checkLoadCrux()) {
            return;
        }
        crux_free(mCppObj);
    }

    //
    // Private
    //

    private long cObj() {
        return mCppObj;
    }

    private static native long get_timestamp(long cObj);

    private static native short get_normal(long cObj, int index);

    private static native short get_tangent(long cObj, int index);

    private static native int get_torque(long cObj);

    private static native int get_cadence_rpm(long cObj);

    private static native int get_efficiency_percent(long cObj);

    private static native int get_side(long cObj);

}
