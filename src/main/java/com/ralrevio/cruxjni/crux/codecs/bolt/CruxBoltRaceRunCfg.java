/*
 * Wraps a native race-run configuration object, held as a long handle, for Java callers. Each
 * instance method passes this.instance and its arguments to a matching static native method and
 * returns the result unchanged, so all state lives on the native side. The factories decide
 * whether a wrapper owns its handle, and finalize() destroys only owned handles. An owned wrapper
 * must stay reachable while its handle, taken from getBorrowedInstance(), is still used elsewhere,
 * because collecting the wrapper can trigger destroy().
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltRaceRunCfg {
    /**
     * Native handle; it is final, so a wrapper never switches to another native object after
     * construction.
     */
    private final long instance;
    /**
     * True only for wrappers built by the owning factories, and it is the only test finalize()
     * makes before calling destroy().
     */
    private final boolean instance_is_owned;

    /**
     * Returns the raw handle without giving up ownership, so an owned wrapper may still destroy it
     * once collected. Hold the wrapper while the handle is in use, for example after wrapping it
     * again with createWrapperFromBorrowedInstance.
     */
    public long getBorrowedInstance() {
        return this.instance;
    }

    /**
     * Private, so every wrapper goes through a factory that states ownership explicitly.
     */
    private CruxBoltRaceRunCfg(final long instance, final boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Takes over the handle, which is destroyed when this wrapper is finalized. If one handle is
     * wrapped as owned twice, each wrapper calls destroy() on it, so extra views must use the
     * borrowed factory.
     */
    static public CruxBoltRaceRunCfg createWrapperFromOwnedInstance(final long instance) {
        return new CruxBoltRaceRunCfg(instance, true);
    }

    /**
     * Borrowed wrappers never call destroy(), so whoever owns the handle must keep it alive for as
     * long as this wrapper is used.
     */
    static public CruxBoltRaceRunCfg createWrapperFromBorrowedInstance(final long instance) {
        return new CruxBoltRaceRunCfg(instance, false);
    }

    /**
     * Passes the flag straight to create_default and owns the returned handle.
     */
    static public CruxBoltRaceRunCfg createWrapperDefault(final boolean is_pace_units_metric) {
        final long instance = create_default(is_pace_units_metric);
        return new CruxBoltRaceRunCfg(instance, true);
    }

    /**
     * Builds a new native object from the decoder handle and wraps the returned value as owned
     * without inspecting it. decode() instead refills an existing object and reports a boolean.
     */
    static public CruxBoltRaceRunCfg createWrapperFromDecoder(final long decoder) {
        final long instance = create_from_decoder(decoder);
        return new CruxBoltRaceRunCfg(instance, true);
    }

    /**
     * Runs at most once per object, at a time the garbage collector chooses, so the native memory
     * of an owned handle stays allocated until then.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    public void clearCourse() {
        clear_course(this.instance);
    }

    public String cloneCourseName() {
        return clone_course_name(this.instance);
    }

    public String cloneCourseToken() {
        return clone_course_token(this.instance);
    }

    /**
     * Returns the native success flag unchanged; the decoder is passed as a raw handle.
     */
    public boolean decode(final long decoder) {
        return decode(this.instance, decoder);
    }

    public boolean encode(final long encoder) {
        return encode(this.instance, encoder);
    }

    public int getEncodeLen() {
        return get_encode_len(this.instance);
    }

    /**
     * Takes a planned elapsed time and the distance actually covered, and returns the native float
     * result; the Java side does no unit conversion.
     */
    public float getPacePlanAheadBehindDistanceAtDuration(final float plan_duration_sec, final float actual_distance_m) {
        return get_pace_plan_ahead_behind_distance_at_duration(this.instance, plan_duration_sec, actual_distance_m);
    }

    public float getPacePlanAheadBehindDurationAtDistance(final float plan_distance_m, final float actual_duration_sec) {
        return get_pace_plan_ahead_behind_duration_at_distance(this.instance, plan_distance_m, actual_duration_sec);
    }

    public float getPacePlanDistanceAtDuration(final float plan_duration_sec) {
        return get_pace_plan_distance_at_duration(this.instance, plan_duration_sec);
    }

    public float getPacePlanDurationAtDistance(final float plan_distance_m) {
        return get_pace_plan_duration_at_distance(this.instance, plan_distance_m);
    }

    public int getPacePlanSplitCount() {
        return get_pace_plan_split_count(this.instance);
    }

    /**
     * The split index goes to native unchanged, and nothing here compares it with
     * getPacePlanSplitCount().
     */
    public float getPacePlanSplitDurationSec(final int split_idx) {
        return get_pace_plan_split_duration_sec(this.instance, split_idx);
    }

    public float getPacePlanSplitSpeedMps(final int split_idx) {
        return get_pace_plan_split_speed_mps(this.instance, split_idx);
    }

    public boolean isAutoLapPopupsEnabled() {
        return is_auto_lap_popups_enabled(this.instance);
    }

    public boolean isMetricSplits() {
        return is_metric_splits(this.instance);
    }

    public boolean isPacePlanEnabled() {
        return is_pace_plan_enabled(this.instance);
    }

    public boolean isPaceUnitsMetric() {
        return is_pace_units_metric(this.instance);
    }

    public boolean isSlowFirstSplit() {
        return is_slow_first_split(this.instance);
    }

    public void resetPacePlanToEvenSplits() {
        reset_pace_plan_to_even_splits(this.instance);
    }

    public void setAutoLapPopupsEnabled(final boolean val) {
        set_auto_lap_popups_enabled(this.instance, val);
    }

    /**
     * Hands the name, token, metric flag, encode length and duration to native in one call;
     * nothing here derives encode_len or duration_sec from the other arguments.
     */
    public void setCourse(final String course_name, final String course_token, final boolean is_metric_course, final int encode_len, final float duration_sec) {
        set_course(this.instance, course_name, course_token, is_metric_course, encode_len, duration_sec);
    }

    public void setMetricSplits(final boolean val) {
        set_metric_splits(this.instance, val);
    }

    public void setPacePlanEnabled(final boolean val) {
        set_pace_plan_enabled(this.instance, val);
    }

    public void setPacePlanSlowFirstSplit(final boolean val) {
        set_pace_plan_slow_first_split(this.instance, val);
    }

    public void setPacePlanSplitCountAndResetToEvenSplits(final int split_count) {
        set_pace_plan_split_count_and_reset_to_even_splits(this.instance, split_count);
    }

    public void setPacePlanSplitSpeedMps(final int split_idx, final float meters_per_second) {
        set_pace_plan_split_speed_mps(this.instance, split_idx, meters_per_second);
    }

    public void setPacePlanTotalDurationAndResetToEvenSplits(final float total_duration_sec) {
        set_pace_plan_total_duration_and_reset_to_even_splits(this.instance, total_duration_sec);
    }

    public void setPaceUnitsMetric(final boolean val) {
        set_pace_units_metric(this.instance, val);
    }

    /**
     * These static natives take the handle as their first argument, so they can be called directly
     * on a handle held without a wrapper, which bypasses ownership tracking.
     */
    static public native void clear_course(long instance);

    /**
     * clone and get_size have no instance wrapper in this class and can only be called statically.
     */
    static public native long clone(long instance);

    static public native String clone_course_name(long instance);

    static public native String clone_course_token(long instance);

    static public native long create_default(boolean is_pace_units_metric);

    static public native long create_from_decoder(long decoder);

    static public native boolean decode(long instance, long decoder);

    static public native void destroy(long instance);

    static public native boolean encode(long instance, long encoder);

    static public native int get_encode_len(long instance);

    static public native float get_pace_plan_ahead_behind_distance_at_duration(long instance, float plan_duration_sec, float actual_distance_m);

    static public native float get_pace_plan_ahead_behind_duration_at_distance(long instance, float plan_distance_m, float actual_duration_sec);

    static public native float get_pace_plan_distance_at_duration(long instance, float plan_duration_sec);

    static public native float get_pace_plan_duration_at_distance(long instance, float plan_distance_m);

    static public native int get_pace_plan_split_count(long instance);

    static public native float get_pace_plan_split_duration_sec(long instance, int split_idx);

    static public native float get_pace_plan_split_speed_mps(long instance, int split_idx);

    static public native int get_size();

    static public native boolean is_auto_lap_popups_enabled(long instance);

    static public native boolean is_metric_splits(long instance);

    static public native boolean is_pace_plan_enabled(long instance);

    static public native boolean is_pace_units_metric(long instance);

    static public native boolean is_slow_first_split(long instance);

    static public native void reset_pace_plan_to_even_splits(long instance);

    static public native void set_auto_lap_popups_enabled(long instance, boolean val);

    static public native void set_course(long instance, String course_name, String course_token, boolean is_metric_course, int encode_len, float duration_sec);

    static public native void set_metric_splits(long instance, boolean val);

    static public native void set_pace_plan_enabled(long instance, boolean val);

    static public native void set_pace_plan_slow_first_split(long instance, boolean val);

    static public native void set_pace_plan_split_count_and_reset_to_even_splits(long instance, int split_count);

    static public native void set_pace_plan_split_speed_mps(long instance, int split_idx, float meters_per_second);

    static public native void set_pace_plan_total_duration_and_reset_to_even_splits(long instance, float total_duration_sec);

    static public native void set_pace_units_metric(long instance, boolean val);
}
