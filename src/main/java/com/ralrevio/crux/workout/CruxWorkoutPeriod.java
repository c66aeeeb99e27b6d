/*
 * Wraps a native workout-period object whose handle is passed into the constructor. Its auto-lap
 * setting, period and workout type, timings and per-data-type values are read through static
 * native calls that each take that handle, fresh on every call rather than cached. The nullable
 * getValue forms turn a Float.MAX_VALUE sentinel into null. Whether the native object is freed
 * when this wrapper is destroyed depends on the ownership flag given at construction.
 */
package com.ralrevio.crux.workout;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.data_types.CruxAutoLapCfg;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxPeriodType;

public class CruxWorkoutPeriod extends CruxObject {

    private static final String TAG = "CruxWorkoutPeriod";

    /**
     * When false, destroying this wrapper leaves the native object alone, so whoever handed over
     * the handle must free it.
     */
    private final boolean mTakeMemoryOwnership;

    public CruxWorkoutPeriod(long cpp_obj, boolean takeMemoryOwnership) {
        initCppObj(cpp_obj);
        mTakeMemoryOwnership = takeMemoryOwnership;
    }

    /**
     * Duration takes precedence: durationSec 60 with distanceM 1000 yields a duration config and
     * the distance is never read. OFF is returned only when both values are zero or negative.
     */
    public CruxAutoLapCfg getCruxAutoLapCfg() {
        final long cObj = getCObj();

        final int durationSec = get_auto_lap_duration_sec(cObj);
        if (durationSec > 0)
            return CruxAutoLapCfg.createDuration(durationSec);

        final int distanceM = get_auto_lap_distance_m(cObj);
        if (distanceM > 0)
            return CruxAutoLapCfg.createDistance(distanceM);

        return CruxAutoLapCfg.OFF;
    }

    public CruxPeriodType getCruxPeriodType() {
        final CruxPeriodType cruxPeriodType = CruxPeriodType.fromCode(get_crux_period_type(getCObj()));
        // An unrecognised native code, for which fromCode yields null, falls back to WORKOUT.
        return cruxPeriodType != null ? cruxPeriodType : CruxPeriodType.WORKOUT;
    }

    public int getCruxWorkoutType() {
        return get_workout_type(getCObj());
    }

    public long getDurationActiveMs() {
        return get_duration_active_ms(getCObj());
    }

    public long getDurationPausedMs() {
        // Derived from two separate native reads, e.g. a total of 3,600,000 minus 3,300,000 active
        // gives 300,000 ms paused.
        return getDurationTotalMs() - getDurationActiveMs();
    }

    public long getDurationTotalMs() {
        return get_duration_total_ms(getCObj());
    }

    public int getLapIndex() {
        final Float value = getValue(CruxDataType.LAP_INDEX);
        // A missing value and a stored index of 0 both return 0, and intValue truncates any
        // fraction, so 2.9 becomes 2.
        return value != null ? value.intValue() : 0;
    }

    public int getSessionIndex() {
        final Float value = getValue(CruxDataType.SESSION_INDEX);
        return value != null ? value.intValue() : 0;
    }

    public long getStartTimeMs() {
        return get_start_time_ms(getCObj());
    }

    public Float getValue(CruxDataType cruxDataType) {
        // Float.MAX_VALUE is passed as the default so that a missing value can be told apart and
        // mapped to null. A stored value exactly equal to Float.MAX_VALUE would also come back as
        // null.
        final float value = getValue(cruxDataType, CruxAvgType.LAST, Float.MAX_VALUE);
        return (value != Float.MAX_VALUE) ? value : null;
    }

    public float getValue(CruxDataType cruxDataType, float defaultValue) {
        return get_value(getCObj(), cruxDataType.getCode(), CruxAvgType.LAST.getCode(), defaultValue);
    }

    public Float getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType) {
        final float value = getValue(cruxDataType, cruxAvgType, Float.MAX_VALUE);
        return (value != Float.MAX_VALUE) ? value : null;
    }

    public float getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType, float defaultValue) {
        return get_value(getCObj(), cruxDataType.getCode(), cruxAvgType.getCode(), defaultValue);
    }

    @Override
    protected void onDestroyCppObj(long cpp_obj) {
        if (mTakeMemoryOwnership)
            destroy_c_obj(getCObj());
    }

    private long getCObj() {
        return mCppObj;
    }

    private static native int get_auto_lap_duration_sec(long c_obj);

    private static native int get_auto_lap_distance_m(long c_obj);

    private static native int get_crux_period_type(long c_obj);

    private static native int get_workout_type(long c_obj);

    private static native long get_duration_total_ms(long c_obj);

    private static native long get_duration_active_ms(long c_obj);

    private static native long get_start_time_ms(long c_obj);

    private static native float get_value(long c_obj, int crux_data_type, int crux_avg_type, float default_value);

    private static native void destroy_c_obj(long c_obj);

    @Override
    protected String TAG() {
        return TAG;
    }

}
