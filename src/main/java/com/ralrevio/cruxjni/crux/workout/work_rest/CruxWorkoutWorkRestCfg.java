package com.ralrevio.cruxjni.crux.workout.work_rest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Configuration for a work rest cycle.
 */
@SuppressWarnings("JniMissingFunction")
public class CruxWorkoutWorkRestCfg {

    // CHECKSTYLE.OFF: VisibilityModifier
    // Holder of the underlying native object
    private final long instance;

    // True if the underlying native object should be destroyed on collection
    private final boolean instance_is_owned;
    // CHECKSTYLE.ON: VisibilityModifier

    /**
     * Used internally by other classes that "borrow" a reference owned by another class (i.e. allocated/freed externally).
     */
    public long getBorrowedInstance() {
        // Returns the raw handle without ownership. Keep this wrapper reachable while it is used,
        // because finalize may destroy an owned instance.
        return instance;
    }

    /**
     * @param instance
     * @param instance_is_owned
     */
    private CruxWorkoutWorkRestCfg(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * Creates an instance of a CruxWorkoutWorkRestCfg with an instance that will be owned by this instance.
     *
     * <p> NOTE: This instance will manage the lifetime of the input instance.
     *
     * @param instance
     * @return CruxWorkoutWorkRestCfg
     */
    public static CruxWorkoutWorkRestCfg createWrapperFromOwnedInstance(long instance) {

        // The caller gives up the handle here and must not destroy it separately.
        return new CruxWorkoutWorkRestCfg(instance, true);
    }

    /**
     * Creates an instance of a CruxWorkoutWorkRestCfg with an instance that is not owned by this instance
     * (i.e. instance is allocated/freed elsewhere).
     *
     * <p> NOTE: When using createWrapperFromBorrowedInstance the lifetime of this object is connected with the class
     * that owns the instance.  If instance is freed before calling methods on CruxWorkoutWorkRestCfg the
     * JVM will crash.
     *
     * @param instance
     * @return CruxWorkoutWorkRestCfg
     */
    public static CruxWorkoutWorkRestCfg createWrapperFromBorrowedInstance(long instance) {
        // Nothing is freed when this wrapper is collected, so the owner must outlive every call
        // made through it.
        return new CruxWorkoutWorkRestCfg(instance, false);
    }

    /**
     * The CTOR wrapper.  Creates a CruxWorkoutWorkRestCfg default instance.
     *
     * @return CruxWorkoutWorkRestCfg
     */
    public static CruxWorkoutWorkRestCfg createWrapperDefault(int type) {
        // type is not checked against the CruxWorkoutWorkRestType codes before it reaches native
        // code.
        long _result = create_default(type);

        return new CruxWorkoutWorkRestCfg(_result, true);
    }

    /**
     * The CTOR wrapper.  Creates a CruxWorkoutWorkRestCfg by distance.
     *
     * @return CruxWorkoutWorkRestCfg
     */
    public static CruxWorkoutWorkRestCfg createWrapperDistance(int work_m, int rest_m, int repeat_count) {
        // Counts and distances pass through unchecked, so zero or negative values reach native
        // code unchanged. The wrapper owns the result.
        long _result = create_distance(work_m, rest_m, repeat_count);

        return new CruxWorkoutWorkRestCfg(_result, true);
    }

    /**
     * The CTOR wrapper.  Creates a CruxWorkoutWorkRestCfg by duration.
     *
     * @return CruxWorkoutWorkRestCfg
     */
    public static CruxWorkoutWorkRestCfg createWrapperDuration(int work_sec, int rest_sec, int repeat_count) {
        // Same as the distance form, but in seconds; the result is owned by the wrapper.
        long _result = create_duration(work_sec, rest_sec, repeat_count);

        return new CruxWorkoutWorkRestCfg(_result, true);
    }

    /**
     * The CTOR wrapper.  Creates a CruxWorkoutWorkRestCfg from a decoder.
     *
     * @return CruxWorkoutWorkRestCfg
     */
    public static CruxWorkoutWorkRestCfg createWrapperFromDecoder(long decoder) {
        // Only the new config is owned. The decoder handle stays with the caller and must be
        // released by it.
        long _result = create_from_decoder(decoder);

        return new CruxWorkoutWorkRestCfg(_result, true);
    }

    /**
     * Runs at an unspecified time on the collector's thread; native memory is held until then.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Borrowed instances are never destroyed here.
        if (instance_is_owned) {
            destroy(instance);
        }
    }

    /**
     * Decodes into this existing instance rather than allocating a new one. A false result means
     * the decode did not succeed.
     */
    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    /**
     * proto is a raw handle owned by the caller; the boolean reports the native result.
     */
    public boolean encode(long proto) {
        return encode(instance, proto);
    }

    /**
     * The length depends on with_header, so size the buffer with the same flag that encode will
     * use.
     */
    public int getEncodeLen(boolean with_header) {
        return get_encode_len(instance, with_header);
    }

    public int getRepeatCount() {
        return get_repeat_count(instance);
    }

    public int getRestDistanceM() {
        return get_rest_distance_m(instance);
    }

    public int getRestDurationSec() {
        return get_rest_duration_sec(instance);
    }

    public int getType() {
        return get_type(instance);
    }

    public int getWorkDistanceM() {
        return get_work_distance_m(instance);
    }

    public int getWorkDurationSec() {
        return get_work_duration_sec(instance);
    }

    /**
     * Enabled state is stored separately from type and values, so a fully configured cycle can
     * still be disabled.
     */
    public boolean isEnabled() {
        return is_enabled(instance);
    }

    public void setEnabled(boolean enabled) {
        set_enabled(instance, enabled);
    }

    /**
     * Values pass through unchecked; zero or negative counts reach native code as they are.
     */
    public void setRepeatCount(int repeat_count) {
        set_repeat_count(instance, repeat_count);
    }

    public void setRestDistanceM(int distance_m) {
        set_rest_distance_m(instance, distance_m);
    }

    public void setRestDurationSec(int duration_sec) {
        set_rest_duration_sec(instance, duration_sec);
    }

    public void setWorkDistanceM(int distance_m) {
        set_work_distance_m(instance, distance_m);
    }

    public void setWorkDurationSec(int duration_sec) {
        set_work_duration_sec(instance, duration_sec);
    }


    /**
     * The DTOR wrapper.  Destroys the CruxWorkoutWorkRestCfg instance.
     */
    static public native void destroy(long instance);

    /**
     * @return int
     */
    static public native int get_size();

    /**
     * Returns encode length.
     * @param with_header
     * @return int
     */
    static public native int get_encode_len(long instance, boolean with_header);

    /**
     * @param proto
     * @return boolean
     */
    static public native boolean encode(long instance, long proto);

    /**
     * Returns true if prototype decoded ok.
     *
     * @param decoder
     * @return boolean
     */
    static public native boolean decode(long instance, long decoder);

    /**
     * @return int
     */
    static public native int get_type(long instance);

    /**
     * @return boolean
     */
    static public native boolean is_enabled(long instance);

    static public native void set_enabled(long instance, boolean enabled);

    /**
     * @return int
     */
    static public native int get_work_distance_m(long instance);

    static public native void set_work_distance_m(long instance, int distance_m);

    /**
     * @return int
     */
    static public native int get_rest_distance_m(long instance);

    static public native void set_rest_distance_m(long instance, int distance_m);

    /**
     * @return int
     */
    static public native int get_work_duration_sec(long instance);

    static public native void set_work_duration_sec(long instance, int duration_sec);

    /**
     * @return int
     */
    static public native int get_rest_duration_sec(long instance);

    static public native void set_rest_duration_sec(long instance, int duration_sec);

    /**
     * @return int
     */
    static public native int get_repeat_count(long instance);

    static public native void set_repeat_count(long instance, int repeat_count);

    /**
     * @return int
     */
    static public native int get_minimum_duration_seconds();

    /**
     * @param instance
     * @return long
     */
    static public native long clone(long instance);

    /**
     * Allocates a default CruxWorkoutWorkRestCfg and returns a proxy for our underlying cpp object.
     *
     * <p> IMPORTANT!!! You must delete the returned pointer via destroy(long ptr).
     *
     * @return long
     */
    static public native long create_default(int type);

    /**
     * Allocates and returns a workout workrest configuration by distance.
     *
     * <p> IMPORTANT!!! You must delete the returned pointer via destroy(long ptr).
     *
     * @return long
     */
    static public native long create_distance(int distance_m, int rest_m, int repeat_count);

    /**
     * Allocates and returns a workout workrest configuration by time.
     *
     * <p> IMPORTANT!!! You must delete the returned pointer via destroy(long ptr).
     *
     * @return long
     */
    static public native long create_duration(int duration_sec, int rest_sec, int repeat_count);

    /**
     * Allocates and returns a workout workrest configuration by decoding a proto.
     *
     * <p> IMPORTANT!!! You must delete the returned pointer via destroy(long ptr).
     *
     * @return long
     */
    static public native long create_from_decoder(long proto);



    /**
     * Type codes as plain ints. UNKNOWN is 255, not negative, so compare with the constant rather
     * than testing the sign.
     */
    public static class CruxWorkoutWorkRestType{
        public static final int DURATION = 0;
        public static final int DISTANCE = 1;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutWorkRestTypeEnum {}
    }

    /**
     * State codes as plain ints; UNKNOWN is 255, the same value as the unknown type code.
     */
    public static class CruxWorkoutWorkRestState{
        public static final int WORK = 0;
        public static final int REST = 1;
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxWorkoutWorkRestStateEnum {}
    }

}
