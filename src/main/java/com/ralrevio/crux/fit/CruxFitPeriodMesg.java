/*
 * Gives the lap and session message classes one set of native accessors for the FIT fields they
 * share, so each getter is written once. A subclass's kind is decided by whether it implements
 * ICruxFitSessionMesg. The private helpers turn the inherited handle mCppObj into the (session,
 * lap) pair the natives expect. The two zone count getters are built here; the other natives are
 * protected, for subclasses to call with that same pair.
 */
package com.ralrevio.crux.fit;

import com.ralrevio.crux.CruxObject;

/**
 * Base of the native FIT lap and session messages, which share most of their fields. The shared
 * natives take the session handle first and the lap handle second, with 0 for the other one: a
 * session passes (mCppObj, 0) and a lap passes (0, mCppObj).
 */
public abstract class CruxFitPeriodMesg extends CruxObject {

    /**
     * @return true for a session message, false for a lap message
     */
    private boolean isSession() {
        // The kind is decided on every call from the runtime type, so a lap class must never
        // implement ICruxFitSessionMesg, or its handle would be passed in the session slot.
        return this instanceof ICruxFitSessionMesg;
    }

    private long sessionCppObj() {
        // Exactly one of this and lapCppObj carries the handle; the other is always 0.
        return isSession() ? mCppObj : 0L;
    }

    private long lapCppObj() {
        return isSession() ? 0L : mCppObj;
    }

    /**
     * @return the number of entries of the time in heart rate zone array, 0 when absent
     */
    public int getNumTimeInHrZone() {
        // For a session with handle h this calls the native with (h, 0); for a lap it calls it
        // with (0, h).
        return get_num_time_in_hr_zone(sessionCppObj(), lapCppObj());
    }

    /**
     * @return the number of entries of the time in power zone array, 0 when absent
     */
    public int getNumTimeInPowerZone() {
        return get_num_time_in_power_zone(sessionCppObj(), lapCppObj());
    }

    //==============================================================================================
    // Native
    //==============================================================================================

    protected static native int get_avg_altitude(long sessionCppObj, long lapCppObj);

    /**
     * Subclasses that call the protected natives must build the pair the way sessionCppObj and
     * lapCppObj do, because those helpers are private.
     */
    protected static native int get_avg_cadence(long sessionCppObj, long lapCppObj);

    protected static native int get_avg_grade(long sessionCppObj, long lapCppObj);

    protected static native int get_avg_heart_rate(long sessionCppObj, long lapCppObj);

    protected static native int get_avg_power(long sessionCppObj, long lapCppObj);

    protected static native int get_avg_speed(long sessionCppObj, long lapCppObj);

    protected static native int get_avg_temperature(long sessionCppObj, long lapCppObj);

    protected static native int get_left_right_balance(long sessionCppObj, long lapCppObj);

    protected static native int get_max_altitude(long sessionCppObj, long lapCppObj);

    protected static native int get_max_cadence(long sessionCppObj, long lapCppObj);

    protected static native int get_max_heart_rate(long sessionCppObj, long lapCppObj);

    protected static native int get_max_neg_grade(long sessionCppObj, long lapCppObj);

    protected static native int get_max_pos_grade(long sessionCppObj, long lapCppObj);

    protected static native int get_max_power(long sessionCppObj, long lapCppObj);

    protected static native int get_max_speed(long sessionCppObj, long lapCppObj);

    protected static native int get_max_temperature(long sessionCppObj, long lapCppObj);

    protected static native int get_min_altitude(long sessionCppObj, long lapCppObj);

    protected static native int get_min_heart_rate(long sessionCppObj, long lapCppObj);

    protected static native int get_normalized_power(long sessionCppObj, long lapCppObj);

    protected static native int get_total_ascent(long sessionCppObj, long lapCppObj);

    protected static native int get_total_calories(long sessionCppObj, long lapCppObj);

    protected static native int get_total_descent(long sessionCppObj, long lapCppObj);

    /**
     * Distance, the three times and work come back as long, unlike the int results above.
     */
    protected static native long get_total_distance(long sessionCppObj, long lapCppObj);

    protected static native long get_total_elapsed_time(long sessionCppObj, long lapCppObj);

    protected static native long get_total_timer_time(long sessionCppObj, long lapCppObj);

    protected static native long get_total_moving_time(long sessionCppObj, long lapCppObj);

    protected static native long get_total_work(long sessionCppObj, long lapCppObj);

    /**
     * The hemoglobin getters take an index into their array field as well as the handle pair.
     */
    protected static native int get_avg_saturated_hemoglobin_percent(long sessionCppObj, long lapCppObj, int index);

    protected static native int get_avg_total_hemoglobin_conc(long sessionCppObj, long lapCppObj, int index);

    protected static native int get_max_saturated_hemoglobin_percent(long sessionCppObj, long lapCppObj, int index);

    protected static native int get_max_total_hemoglobin_conc(long sessionCppObj, long lapCppObj, int index);

    protected static native int get_min_saturated_hemoglobin_percent(long sessionCppObj, long lapCppObj, int index);

    protected static native int get_min_total_hemoglobin_conc(long sessionCppObj, long lapCppObj, int index);

    /**
     * The index is per entry of the zone array whose length getNumTimeInHrZone or
     * getNumTimeInPowerZone reports.
     */
    protected static native long get_time_in_hr_zone(long sessionCppObj, long lapCppObj, int index);

    protected static native long get_time_in_power_zone(long sessionCppObj, long lapCppObj, int index);

    /**
     * These are private: only the two count getters reach them, and those always pass the pair
     * built here.
     */
    private static native int get_num_time_in_hr_zone(long sessionCppObj, long lapCppObj);

    private static native int get_num_time_in_power_zone(long sessionCppObj, long lapCppObj);
}
