/*
 * Wraps a native plan object behind a long handle so Java can create, decode, encode, read and
 * update a plan's name, token, provider, type, timestamps and deleted and file flags. Every
 * instance method forwards to the matching static native call with the stored handle, so the Java
 * object holds no plan data of its own and each getter reads the native object afresh. Wrappers
 * from the create factories own their handle and release it through destroy when finalized;
 * wrappers over a borrowed handle never release it, so the owner must outlive them.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A class representing a planned workout or a structured training plan in BOLT.
 */
public class CruxBoltPlan {
    /**
     * Native plan handle passed as the first argument to every static native call; it is fixed for
     * the wrapper's whole life.
     */
    private final long instance;

    /**
     * When true, finalize destroys the handle, so each native plan must be wrapped as owned at
     * most once or more than one finalizer would destroy it.
     */
    private final boolean instance_is_owned;

    /**
     * WARNING - if used in a unsafe manner (eg use instance outside of lifetime of this object) then it will eventually cause a crash
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Private so wrappers come only from the factories, each of which sets the ownership flag
     * explicitly.
     */
    private CruxBoltPlan(long instance, boolean instance_is_owned) {
        this.instance = instance;
        this.instance_is_owned = instance_is_owned;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper object has no live references it
     * will destroy the wrapped object.
     * @return an (owning) instance of this object which wraps instance.
     */
    public static CruxBoltPlan createWrapperFromOwnedInstance(long instance) {
        final CruxBoltPlan wrapper = new CruxBoltPlan(instance, true);
        return wrapper;
    }

    /**
     * @param instance The underlying native object which this object will wrap. When this wrapper finalize is called the wrapped object will NOT be destroyed.
     * @return an (non-owning) instance of this object which wraps instance.
     */
    public static CruxBoltPlan createWrapperFromBorrowedInstance(long instance) {
        final CruxBoltPlan wrapper = new CruxBoltPlan(instance, false);
        return wrapper;
    }

    /**
     * Runs only when the garbage collector reclaims the wrapper, at no set time, so the native
     * plan lives until then; a handle taken from getBorrowedInstance must not be used once this
     * wrapper is unreachable.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Borrowed wrappers skip destroy here, leaving the native plan to its owner.
        if (this.instance_is_owned) {
            destroy(this.instance);
        }
    }

    /**
     * Creates a native plan from a provider code and token and wraps the returned handle as owned,
     * whatever its value.
     */
    public static CruxBoltPlan createWrapper(
        int provider,
        String token
    ) {
        long result = create(provider, token);
        return CruxBoltPlan.createWrapperFromOwnedInstance(result);
    }

    /**
     * Builds a plan from a native decoder handle, the reverse of encode; the decoder handle itself
     * is neither wrapped nor released here.
     */
    public static CruxBoltPlan createWrapperFromDecoder(long decoder) {
        long result = create_from_decoder(decoder);
        return CruxBoltPlan.createWrapperFromOwnedInstance(result);
    }

    /**
     * Same as createWrapper with an extra plan type code passed through to create_v2.
     */
    public static CruxBoltPlan createWrapperV2(
        int provider,
        int type,
        String token
    ) {
        long result = create_v2(provider, type, token);
        return CruxBoltPlan.createWrapperFromOwnedInstance(result);
    }

    /**
     * Static, so it needs no plan; the annotation lets lint require one of the
     * CruxBoltPlanProviderType codes.
     */
    public static native String provider_type_to_string(
        @CruxBoltPlanProviderType.CruxBoltPlanProviderTypeEnum
        int provider
    );

    public String cloneFilePath(String fw_if_prefix) {
        return clone_file_path(this.instance, fw_if_prefix);
    }

    public long clonePlanId() {
        return clone_plan_id(this.instance);
    }

    /**
     * Writes this plan through the native encoder handle e; getEncodeLen reports the matching
     * length, its flag choosing whether the header is counted.
     */
    public void encode(long e) {
        encode(this.instance, e);
    }

    public int getEncodeLen(boolean header_incl) {
        return get_encode_len(this.instance, header_incl);
    }

    public String getName() {
        return get_name(this.instance);
    }

    public int getPlanType() {
        return get_plan_type(this.instance);
    }

    public String getProviderId() {
        return get_provider_id(this.instance);
    }

    /**
     * The annotation tells lint the result is one of the CruxBoltPlanProviderType codes, so
     * callers can compare it with those constants.
     */
    @CruxBoltPlanProviderType.CruxBoltPlanProviderTypeEnum
    public int getProviderType() {
        return get_provider_type(this.instance);
    }

    public long getProviderUpdateAbsTimeMs() {
        return get_provider_update_abs_time_ms(this.instance);
    }

    public long getScheduledStartAbsTimeMs() {
        return get_scheduled_start_abs_time_ms(this.instance);
    }

    public String getToken() {
        return get_token(this.instance);
    }

    public long getUpdateAbsTimeMs() {
        return get_update_abs_time_ms(this.instance);
    }

    public int getWorkoutTypeGroup() {
        return get_workout_type_group(this.instance);
    }

    public boolean isDeleted() {
        return is_deleted(this.instance);
    }

    public boolean isFileOk() {
        return is_file_ok(this.instance);
    }

    public void setFileOk(boolean file_ok) {
        set_file_ok(this.instance, file_ok);
    }

    public void setIsDeleted(boolean is_deleted) {
        set_is_deleted(this.instance, is_deleted);
    }

    public void setName(String v) {
        set_name(this.instance, v);
    }

    public void setProviderUpdateAbsTimeMs(long v) {
        set_provider_update_abs_time_ms(this.instance, v);
    }

    public void setScheduledStartAbsTimeMs(long v) {
        set_scheduled_start_abs_time_ms(this.instance, v);
    }

    public void setUpdateAbsTimeMs(long v) {
        set_update_abs_time_ms(this.instance, v);
    }

    public void setWorkoutTypeGroup(int v) {
        set_workout_type_group(this.instance, v);
    }

    /**
     * Frees the native plan; finalize calls it for owned wrappers, so calling it directly on an
     * owned wrapper's handle would free the plan twice.
     */
    public static native void destroy(long plan);

    /**
     * No instance method uses clone; it returns a raw handle that nothing wraps, so a caller
     * wanting it released on collection passes it to createWrapperFromOwnedInstance.
     */
    public static native long clone(long obj);

    public static native long create(int provider, String token);

    public static native long create_from_decoder(long d);

    public static native long create_v2(int provider, int type, String token);

    public static native String clone_file_path(long plan, String fw_if_prefix);

    public static native long clone_plan_id(long plan);

    public static native void encode(long plan, long e);

    public static native int get_encode_len(long plan, boolean header_incl);

    public static native String get_name(long plan);

    public static native int get_plan_type(long plan);

    public static native String get_provider_id(long plan);

    public static native int get_provider_type(long plan);

    public static native long get_provider_update_abs_time_ms(long plan);

    public static native long get_scheduled_start_abs_time_ms(long plan);

    public static native String get_token(long plan);

    public static native long get_update_abs_time_ms(long plan);

    public static native int get_workout_type_group(long plan);

    public static native boolean is_deleted(long plan);

    public static native boolean is_file_ok(long plan);

    public static native void set_file_ok(long plan, boolean v);

    public static native void set_is_deleted(long plan, boolean v);

    public static native void set_name(long plan, String name);

    public static native void set_provider_update_abs_time_ms(long plan, long v);

    public static native void set_scheduled_start_abs_time_ms(long plan, long v);

    public static native void set_update_abs_time_ms(long plan, long v);

    public static native void set_workout_type_group(long plan, int workout_type_group);

    /**
     * The result of a plan selection.
     */
    public static class CruxBoltPlanSelectPlanResult {
        /**
         * Result codes for selecting a plan; no method in this class returns them, and the
         * annotation below lets lint restrict an int to these three values.
         */
        public static final int SUCCESS = 0;
        public static final int FAILED = 1;
        public static final int NOT_FOUND = 2;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef(
            value = {
                CruxBoltPlanSelectPlanResult.SUCCESS,
                CruxBoltPlanSelectPlanResult.FAILED,
                CruxBoltPlanSelectPlanResult.NOT_FOUND
            }
        )
        public @interface CruxBoltPlanSelectPlanResultEnum {}
    }
}
