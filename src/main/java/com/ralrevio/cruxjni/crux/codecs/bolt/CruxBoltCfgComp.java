/*
 * Gives static native accessors for fields of a native config object that is named by a long
 * handle; there are no Java fields and no wrapper, so each call takes the handle explicitly.
 * Getters return plain values, clone_ methods return a String or a long, and each setter returns
 * the boolean the native side reports. Some longs link calls together: get_time_info returns a
 * long that set_time_info and get_age_yrs accept, and clone_location pairs with set_location in
 * the same way.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltCfgComp
{
    /**
     * clone_ getters return a Java String built by native code, not a view into the native object.
     */
    public static native String clone_locale(long instance);
    public static native boolean set_locale(long instance, String locale);

    public static native String clone_time_fmt(long instance);
    public static native boolean set_time_fmt(long instance, String time_fmt);

    /**
     * Day of week travels as an int; crux_bolt_day_of_week_get_debug_name gives its name.
     */
    public static native int get_first_day_of_week(long instance);
    public static native boolean set_first_day_of_week(long instance, int day_of_week);

    public static native String clone_dob(long instance);
    public static native boolean set_dob(long instance, String dob);

    public static native int get_gender(long instance);
    public static native boolean set_gender(long instance, int gender);

    public static native int get_height_cm(long instance);
    public static native boolean set_height_cm(long instance, int height_cm);

    /**
     * The unit comes from the name suffix, and values are ints in that unit.
     */
    public static native int get_weight_hg(long instance);
    public static native boolean set_weight_hg(long instance, int weight_hg);

    public static native int get_power_ftp(long instance);
    public static native boolean set_power_ftp(long instance, int power_ftp);

    public static native int get_power_cp(long instance);
    public static native boolean set_power_cp(long instance, int power_cp);

    public static native int get_hr_resting(long instance);
    public static native boolean set_hr_resting(long instance, int hr_resting);

    public static native int get_hr_max(long instance);
    public static native boolean set_hr_max(long instance, int hr_max);

    public static native int get_hr_burn_rate(long instance);
    public static native boolean set_hr_burn_rate(long instance, int hr_burn_rate);

    public static native int get_hr_burst_rate(long instance);
    public static native boolean set_hr_burst_rate(long instance, int hr_burst_rate);

    /**
     * One boolean flag per measure; the setters take the flag and return the native result.
     */
    public static native boolean get_metric_weight(long instance);
    public static native boolean get_metric_speed_distance(long instance);
    public static native boolean get_metric_temperature(long instance);
    public static native boolean get_metric_elevation(long instance);

    public static native boolean set_metric_weight(long instance, boolean metric);
    public static native boolean set_metric_speed_distance(long instance, boolean metric);
    public static native boolean set_metric_temperature(long instance, boolean metric);
    public static native boolean set_metric_elevation(long instance, boolean metric);

    /**
     * Location is read either whole, as a long from clone_location for set_location, or field by
     * field as float lat and lon.
     */
    public static native long clone_location(long instance);
    public static native boolean set_location(long instance, long crux_bolt_cfg_comp_location);
    public static native float get_location_lat(long instance);
    public static native boolean set_location_lat(long instance, float lat);
    public static native float get_location_lon(long instance);
    public static native boolean set_location_lon(long instance, float lon);

    /**
     * Active time is an int in seconds; distance targets are longs whose names give the unit as
     * cm.
     */
    public static native int get_target_weekly_active_time(long instance);
    public static native boolean set_target_weekly_active_time(long instance, int time_sec);
    public static native int get_target_weekly_calories(long instance);
    public static native boolean set_target_weekly_calories(long instance, int calories);
    public static native int get_target_daily_calories(long instance);
    public static native boolean set_target_daily_calories(long instance, int calories);
    public static native long get_target_weekly_bike_distance(long instance);
    public static native boolean set_target_weekly_bike_distance(long instance, long dist_cm);
    public static native long get_target_weekly_run_distance(long instance);
    public static native boolean set_target_weekly_run_distance(long instance, long dist_cm);
    public static native long get_target_weekly_swim_distance(long instance);
    public static native boolean set_target_weekly_swim_distance(long instance, long dist_cm);
    public static native long get_target_daily_steps(long instance);
    public static native boolean set_target_daily_steps(long instance, long count);

    /**
     * Takes an enum int rather than a handle, so it needs no config object.
     */
    public static native String get_debug_name(int e);
    /**
     * Takes a time_info long, such as the one get_time_info returns, as well as the config handle.
     */
    public static native float get_age_yrs(long instance, long time_info);

    public static native int get_user_profile(long instance);
    public static native boolean set_user_profile(long instance, int profile);

    public static native int get_lifestyle(long instance);
    public static native boolean set_lifestyle(long instance, int lifestyle);

    public static native int get_hr_zone_1_ceil(long instance);
    public static native boolean set_hr_zone_1_ceil(long instance, int ceil);

    public static native int get_hr_zone_2_ceil(long instance);
    public static native boolean set_hr_zone_2_ceil(long instance, int ceil);

    public static native int get_hr_zone_3_ceil(long instance);
    public static native boolean set_hr_zone_3_ceil(long instance, int ceil);

    public static native int get_hr_zone_4_ceil(long instance);
    public static native boolean set_hr_zone_4_ceil(long instance, int ceil);

    /**
     * The power zone count sits beside seven ceilings, while heart-rate zones have four ceilings
     * and no count.
     */
    public static native int get_pwr_zone_count(long instance);
    public static native boolean set_pwr_zone_count(long instance, int count);

    public static native int get_pwr_zone_1_ceil(long instance);
    public static native boolean set_pwr_zone_1_ceil(long instance, int ceil);

    public static native int get_pwr_zone_2_ceil(long instance);
    public static native boolean set_pwr_zone_2_ceil(long instance, int ceil);

    public static native int get_pwr_zone_3_ceil(long instance);
    public static native boolean set_pwr_zone_3_ceil(long instance, int ceil);

    public static native int get_pwr_zone_4_ceil(long instance);
    public static native boolean set_pwr_zone_4_ceil(long instance, int ceil);

    public static native int get_pwr_zone_5_ceil(long instance);
    public static native boolean set_pwr_zone_5_ceil(long instance, int ceil);

    public static native int get_pwr_zone_6_ceil(long instance);
    public static native boolean set_pwr_zone_6_ceil(long instance, int ceil);

    public static native int get_pwr_zone_7_ceil(long instance);
    public static native boolean set_pwr_zone_7_ceil(long instance, int ceil);

    /**
     * Speed ceilings are floats, unlike the int heart-rate and power ceilings.
     */
    public static native float get_spd_zone_1_ceil(long instance);
    public static native boolean set_spd_zone_1_ceil(long instance, float ceil);

    public static native float get_spd_zone_2_ceil(long instance);
    public static native boolean set_spd_zone_2_ceil(long instance, float ceil);

    public static native float get_spd_zone_3_ceil(long instance);
    public static native boolean set_spd_zone_3_ceil(long instance, float ceil);

    public static native float get_spd_zone_4_ceil(long instance);
    public static native boolean set_spd_zone_4_ceil(long instance, float ceil);

    public static native int get_log_level(long instance);
    public static native boolean set_log_level(long instance, int log_level);

    public static native int get_phone_battery(long instance);
    public static native boolean set_phone_battery(long instance, int battery_percent);

    /**
     * Time info moves as a long value in both directions.
     */
    public static native long get_time_info(long instance);
    public static native boolean set_time_info(long instance, long crux_bolt_cfg_comp_time_info);

    /**
     * Each clone_ or set_ pair moves a whole sub-object as a long, with no field-level access
     * here.
     */
    public static native long clone_paired_elemnt_cfg(long instance);
    public static native boolean set_paired_elemnt_cfg(long instance, long crux_bolt_cfg_comp_paired_elemnt_cfg);

    public static native long clone_calibration_run(long instance);
    public static native boolean set_calibration_run(long instance, long crux_bolt_cfg_comp_calibration_run);

    public static native long clone_247_week_summary(long instance);
    public static native boolean set_247_week_summary(long instance, long crux_bolt_cfg_comp_247_week_summary);

    /**
     * Auto upload is kept per upload type, so each call needs the type int as well as the handle.
     */
    public static native boolean is_auto_upload_enabled(long instance, int crux_bolt_upload_type);
    public static native boolean set_auto_upload_enabled(long instance, int crux_bolt_upload_type, boolean enabled);

    /**
     * Turn enum ints into names for logging; they need no config handle.
     */
    public static native String crux_bolt_user_profile_get_debug_name(int e);
    public static native String crux_bolt_day_of_week_get_debug_name(int e);
    public static native String crux_bolt_log_level_get_debug_name(int e);
}
