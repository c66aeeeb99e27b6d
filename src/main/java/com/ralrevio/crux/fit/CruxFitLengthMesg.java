/*
 * Wraps a native length message handle without extending CruxObject; it keeps the handle in its
 * own protected field, set by initCppObj. Every getter reads native code through that handle on
 * each call. Speed, cadence, elapsed time and strokes go through CruxFitValid helpers and may be
 * null, while the length type code is returned raw.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public class CruxFitLengthMesg implements ICruxFitLengthMesg {
    protected long mCppObj;

    public CruxFitLengthMesg(long cppObj) {
        initCppObj(cppObj);
    }

    /**
     * The constructor calls this before any getter can run, so mCppObj is set by the first native
     * read.
     */
    protected void initCppObj(long cppObj) {
        mCppObj = cppObj;
    }

    private static native int get_avg_speed(long nativeObj);

    private static native int get_avg_swimming_cadence(long nativeObj);

    private static native int get_length_type_code(long nativeObj);

    private static native long get_time_stamp(long nativeObj);

    /**
     * Protected, unlike the other natives here, so subclasses can reach the elapsed time value.
     */
    protected static native long get_total_elapsed_time(long nativeObj);

    private static native int get_total_strokes(long nativeObj);

    @Nullable
    @Override
    public Float getAvgSpeed() {
        // Same factor pair, 1000 and 0, as the lap speed getters.
        return CruxFitValid.uint16(get_avg_speed(mCppObj), 1000d, 0d);
    }

    @Nullable
    @Override
    public Short getAvgSwimmingCadence() {
        return CruxFitValid.uint8(get_avg_swimming_cadence(mCppObj));
    }

    @Override
    public int getLengthTypeCode() {
        // Returned raw and never null, unlike the other getters in this class.
        return get_length_type_code(mCppObj);
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }

    @Nullable
    @Override
    public Float getTotalElapsedTime() {
        return CruxFitValid.uint32(get_total_elapsed_time(mCppObj), 1000f);
    }

    @Nullable
    @Override
    public Integer getTotalStrokes() {
        return CruxFitValid.uint16(get_total_strokes(mCppObj));
    }
}
