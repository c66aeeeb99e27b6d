/*
 * Static native getters and setters for a bike profile message, one pair per field, each taking
 * the proto handle first. Java keeps no state here, so every call reads or writes native memory
 * directly. Most fields travel as int, and only the odometer uses long. The enabled flags are int
 * rather than boolean.
 */
package com.ralrevio.cruxjni.fit_sdk;

public class FitBikeProfileMesg {
    static public native int get_id(long proto);

    static public native void set_id(long proto, int value);

    /**
     * The three auto_* fields are exchanged as int. Their meaning and valid range are left to
     * native code, and none of these setters checks them in Java.
     */
    static public native int get_auto_wheel_cal(long proto);

    static public native void set_auto_wheel_cal(long proto, int value);

    static public native int get_auto_wheelsize(long proto);

    static public native void set_auto_wheelsize(long proto, int value);

    static public native int get_auto_power_zero(long proto);

    static public native void set_auto_power_zero(long proto, int value);

    /**
     * Each of the four *_ant_id fields (spd, cad, spdcad, power) pairs with a *_ant_id_trans_type
     * accessor further down. The id and its transmission type are set by separate calls.
     */
    static public native int get_bike_spd_ant_id(long proto);

    static public native void set_bike_spd_ant_id(long proto, int value);

    static public native int get_bike_cad_ant_id(long proto);

    static public native void set_bike_cad_ant_id(long proto, int value);

    static public native int get_bike_spdcad_ant_id(long proto);

    static public native void set_bike_spdcad_ant_id(long proto, int value);

    static public native int get_bike_power_ant_id(long proto);

    static public native void set_bike_power_ant_id(long proto, int value);

    /**
     * The odometer is the only long-typed field in this class, so a long value is passed.
     * odometer_rollover below is a separate int field.
     */
    static public native long get_odometer(long proto);

    static public native void set_odometer(long proto, long value);

    /**
     * The *_enabled flags are int, not boolean, so callers pass and compare numeric values.
     * get_enabled further down is its own field, apart from these four.
     */
    static public native int get_spd_enabled(long proto);

    static public native void set_spd_enabled(long proto, int value);

    static public native int get_cad_enabled(long proto);

    static public native void set_cad_enabled(long proto, int value);

    static public native int get_spdcad_enabled(long proto);

    static public native void set_spdcad_enabled(long proto, int value);

    static public native int get_power_enabled(long proto);

    static public native void set_power_enabled(long proto, int value);

    static public native int get_crank_length(long proto);

    static public native void set_crank_length(long proto, int value);

    static public native int get_enabled(long proto);

    static public native void set_enabled(long proto, int value);

    /**
     * These are the transmission types for the four ant ids above, in the same order: spd, cad,
     * spdcad, power.
     */
    static public native int get_bike_spd_ant_id_trans_type(long proto);

    static public native void set_bike_spd_ant_id_trans_type(long proto, int value);

    static public native int get_bike_cad_ant_id_trans_type(long proto);

    static public native void set_bike_cad_ant_id_trans_type(long proto, int value);

    static public native int get_bike_spdcad_ant_id_trans_type(long proto);

    static public native void set_bike_spdcad_ant_id_trans_type(long proto, int value);

    static public native int get_bike_power_ant_id_trans_type(long proto);

    static public native void set_bike_power_ant_id_trans_type(long proto, int value);

    static public native int get_odometer_rollover(long proto);

    static public native void set_odometer_rollover(long proto, int value);

    /**
     * Gear counts are split across two fields, front_gear_num here and rear_gear_num below, and
     * nothing in Java ties them together.
     */
    static public native int get_front_gear_num(long proto);

    static public native void set_front_gear_num(long proto, int value);

    static public native int get_bike_weight(long proto);

    static public native void set_bike_weight(long proto, int value);

    static public native int get_power_cal_factor(long proto);

    static public native void set_power_cal_factor(long proto, int value);

    static public native int get_sub_sport(long proto);

    static public native void set_sub_sport(long proto, int value);

    /**
     * sport and sub_sport are separate int fields, and setting one does not adjust the other from
     * Java.
     */
    static public native int get_sport(long proto);

    static public native void set_sport(long proto, int value);

    static public native int get_rear_gear_num(long proto);

    static public native void set_rear_gear_num(long proto, int value);

    static public native int get_shimano_di2_enabled(long proto);

    static public native void set_shimano_di2_enabled(long proto, int value);

    static public native int get_custom_wheelsize(long proto);

    static public native void set_custom_wheelsize(long proto, int value);

    static public native int get_message_index(long proto);

    static public native void set_message_index(long proto, int value);

}
