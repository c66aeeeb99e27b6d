/*
 * Wraps a native event message handle and exposes event and type codes, the timer trigger, gear
 * positions and time. Codes are returned as raw ints, while the four gear getters and the time
 * pass through CruxFitValid helpers and may return null. The handle is stored via initCppObj and
 * released with crux_free.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitEventMesg extends CruxObject implements ICruxFitEventMesg {
    private static final String TAG = "CruxFitEventMesg";

    public CruxFitEventMesg(long cppObj) {
        initCppObj(cppObj);
    }

    private static native int get_event_code(long nativeObj);

    private static native int get_event_type_code(long nativeObj);

    private static native int get_front_gear(long nativeObj);

    private static native int get_front_gear_num(long nativeObj);

    private static native int get_rear_gear(long nativeObj);

    private static native int get_rear_gear_num(long nativeObj);

    private static native int get_time_stamp(long nativeObj);

    private static native int get_timer_trigger(long nativeObj);

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    @Nullable
    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        // Always returns null, so no developer fields are offered for events.
        return null;
    }

    @Override
    public int getTimerTriggerCode() {
        // The trigger, event and event type codes come back unfiltered, so they are never null.
        return get_timer_trigger(mCppObj);
    }

    @Override
    public Long getTimeMs() {
        // The time stamp native returns an int here, unlike the long used by the device info and
        // lap wrappers, before validTimestampToTimeMs converts it.
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }

    @Override
    public int getEventCode() {
        return get_event_code(mCppObj);
    }

    @Override
    public int getEventTypeCode() {
        return get_event_type_code(mCppObj);
    }

    @Nullable
    @Override
    public Short getFrontGearNum() {
        // All four gear getters use CruxFitValid.uint8z rather than the uint8 helper used for
        // device index and cadence fields.
        return CruxFitValid.uint8z(get_front_gear_num(mCppObj));
    }

    @Nullable
    @Override
    public Short getFrontGear() {
        return CruxFitValid.uint8z(get_front_gear(mCppObj));
    }

    @Nullable
    @Override
    public Short getRearGearNum() {
        return CruxFitValid.uint8z(get_rear_gear_num(mCppObj));
    }

    @Nullable
    @Override
    public Short getRearGear() {
        return CruxFitValid.uint8z(get_rear_gear(mCppObj));
    }
}
