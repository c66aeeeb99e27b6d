/*
 * Wraps a native plan record so Java code can read and change its name, plan and workout types,
 * provider identity, timestamps, token and deletion flag. Each constructor creates or adopts a
 * native object and hands the resulting handle to initCppObj. Every later call passes mCppObj back
 * to a native function. Most methods first call checkLoadCrux; when it fails, setters do nothing
 * and getters return fixed fallback values without reaching native code.
 */
package com.ralrevio.crux.product_specific.bolt;

import androidx.annotation.NonNull;

import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.plan.CruxPlanProviderType;

public class CruxBoltPlan extends CruxObject {
    private static final String TAG = "CruxBoltPlan";

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Every binding except the two create functions takes the handle returned by a create function
     * and kept in mCppObj.
     */
    private native long create_cpp_obj(int planType, int providerType, String providerId);
    private native long create_cpp_obj_from_c_obj(long cObj, boolean owned);
    private native void destroy_cpp_obj(long cppObj);
    private native long get_cobj(long cppObj);
    private native String get_name(long cppObj);
    private native void set_name(long cppObj, String name);
    private native int get_plan_type(long cppObj);
    private native int get_plan_workout_type(long cppObj);
    private native void set_plan_workout_type(long cppObj, int planWorkoutType);
    private native String get_provider_id(long cppObj);
    private native int get_provider_type(long cppObj);
    private native long get_provider_update_abs_time_ms(long cppObj);
    private native void set_provider_update_abs_time_ms(long cppObj, long timeMs);
    private native long get_scheduled_start_abs_time_ms(long cppObj);
    private native void set_scheduled_start_abs_time_ms(long cppObj,long timeMs);
    private native String get_token(long cppObj);
    private native long get_update_abs_time_ms(long cppObj);
    private native void set_update_abs_time_ms(long cppObj,long timeMs);
    private native boolean is_deleted(long cppObj);
    private native void set_file_ok(long cppObj,boolean fileOk);
    private native void set_is_deleted(long cppObj,boolean isDeleted);

    /**
     * Builds a new native plan from the plan type plus the provider type and id held by the
     * CruxPlanId; when checkLoadCrux fails, no native object is created and initCppObj is not
     * called.
     */
    public CruxBoltPlan(int planType,CruxPlanId id) {
        if (checkLoadCrux()) {
            initCppObj(create_cpp_obj(planType,id.getCruxPlanProviderType(),id.getProviderId()));
        }
    }

    /**
     * Wraps an existing C object and passes owned through to native code;
     * CruxBoltPrefs.getCruxBoltPlans uses this with owned set to true for each plan it returns.
     */
    public CruxBoltPlan(long cObj, boolean owned) {
        if (checkLoadCrux()) {
            initCppObj(create_cpp_obj_from_c_obj(cObj,owned));
        }
    }


    /**
     * Not guarded by checkLoadCrux, so it reaches native code even when the other accessors would
     * fall back; CruxBoltPrefs.registerPlan sends this value to native registration.
     */
    public long getCObj() {
        return get_cobj(mCppObj);
    }

    /**
     * Builds a fresh id from getProviderType and getProviderId on each call, so when loading fails
     * the id carries 255 and an empty provider id.
     */
    public CruxPlanId getCruxPlanId() {
        return new CruxPlanId(getProviderType(),getProviderId());
    }

    public @NonNull String getName() {
        if (checkLoadCrux()) {
            String planName = get_name(mCppObj);
            if (planName != null) {
                return planName;
            }
        }

        return "";
    }

    public void setName(String name) {
        if (checkLoadCrux()) {
            set_name(mCppObj,name);
        }
    }

    public int getPlanType() {
        if (checkLoadCrux()) {
            return get_plan_type(mCppObj);
        }

        // Fallback returned when checkLoadCrux fails; getProviderType uses the same value.
        return 255;
    }

    public int getPlanWorkoutType() {
        if (checkLoadCrux()) {
            return get_plan_workout_type(mCppObj);
        }

        // Fallback workout type returned when checkLoadCrux fails.
        return 7;
    }

    public void setPlanWorkoutType(int planWorkoutType) {
        if (checkLoadCrux()) {
            set_plan_workout_type(mCppObj,planWorkoutType);
        }
    }

    public @NonNull String getProviderId() {
        if (checkLoadCrux()) {
            String planProvider = get_provider_id(mCppObj);
            if (planProvider != null) {
                return planProvider;
            }
        }

        return "";
    }

    public int getProviderType() {
        if (checkLoadCrux()) {
            return get_provider_type(mCppObj);
        }

        return 255;
    }

    public long getProviderUpdateTimeMs() {
        if (checkLoadCrux()) {
            return get_provider_update_abs_time_ms(mCppObj);
        }

        // Times are the absolute millisecond values held natively; 0 is returned when
        // checkLoadCrux fails, as in the other time getters.
        return 0L;
    }

    public void setProviderUpdateTimeMs(long timeMs) {
        if (checkLoadCrux()) {
            set_provider_update_abs_time_ms(mCppObj,timeMs);
        }
    }

    public long getScheduledStartTimeMs() {
        if (checkLoadCrux()) {
            return get_scheduled_start_abs_time_ms(mCppObj);
        }

        return 0L;
    }

    public void setScheduledStartTimeMs(long timeMs) {
        if (checkLoadCrux()) {
            set_scheduled_start_abs_time_ms(mCppObj,timeMs);
        }

    }

    public @NonNull String getToken() {
        if (checkLoadCrux()) {
            String planToken = get_token(mCppObj);
            if (planToken != null) {
                return planToken;
            }
        }

        return "";
    }

    public long getUpdateTimeMs() {
        if (checkLoadCrux()) {
            return get_update_abs_time_ms(mCppObj);
        }

        return 0L;
    }

    public void setUpdateTimeMs(long timeMs) {
        if (checkLoadCrux()) {
            set_update_abs_time_ms(mCppObj,timeMs);
        }
    }

    public boolean isDeleted() {
        if (checkLoadCrux()) {
            return is_deleted(mCppObj);
        }

        // Reports not deleted when checkLoadCrux fails.
        return false;
    }

    public void setFileOk(boolean fileOk) {
        if (checkLoadCrux()) {
            set_file_ok(mCppObj, fileOk);
        }
    }

    public void setIsDeleted(boolean isDeleted) {
        if (checkLoadCrux()) {
            set_is_deleted(mCppObj,isDeleted);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Reads the provider type, id and update time through the guarded getters, e.g. id abc and
        // update time 1500 give CruxBoltPlan [<type name>:abc 1500].
        return "CruxBoltPlan [" + CruxPlanProviderType.toString(getProviderType()) + ":" + getProviderId()
                + " " + getUpdateTimeMs() + "]";
    }

    /**
     * Frees the native plan for the given handle, but only when checkLoadCrux passes.
     */
    @Override
    protected void onDestroyCppObj(long cppObj) {
        if (checkLoadCrux()) {
            destroy_cpp_obj(cppObj);
        }
    }
}
