package com.ralrevio.cruxjni.crux.track;

public class CruxCfgDefaults {

    /**
     * @param workoutType the workout type (profile) the default is for
     * @return the default auto lap mode of the workout type (CruxAutoLapMode), OFF when the
     * native library is not loaded
     */
    public static int getAutoLapDefault(int workoutType) {
        if (!com.ralrevio.crux.CruxObject.checkLoadCrux()) {
            return com.ralrevio.cruxjni.crux.data_types.CruxAutoLapMode.OFF;
        }
        return get_auto_lap_mode(workoutType);
    }

    /**
     * @return the default auto lap distance of the workout type in metres, in round metric or
     * imperial units; 0 when the native library is not loaded
     */
    public static float getAutoLapDistanceM(int workoutType, boolean isMetric) {
        if (!com.ralrevio.crux.CruxObject.checkLoadCrux()) {
            return 0;
        }
        return get_auto_lap_distance_m(workoutType, isMetric);
    }

    public native static boolean get_auto_transition_enabled(int profile);
    /**
     * Pool length depends only on the unit system, not on a profile.
     */
    public native static float get_pool_length_m(boolean is_metric);
    public native static int get_auto_lap_mode(int profile);
    public native static float get_auto_lap_distance_m(int profile, boolean is_metric);
    public native static float get_auto_pause_speed_mps(int profile);
    public native static boolean get_auto_pause_enabled(int profile);
    public native static boolean get_auto_interval_enabled(int profile);
    public native static int get_hr_max_bpm(int profile);
    public native static boolean get_optical_hr_enabled(int profile);
    /**
     * hr_max_bpm is a float here, while create_heartrate_zone_cfg_from_hr_max takes an int.
     */
    public native static int get_hr_zone_ceil_bpm_from_hr_max(float hr_max_bpm, int hr_zone);
    public native static int get_hr_zone_ceil_bpm(int value);
    public native static float get_pwr_zone_ceil_watts(int value);

    /**
     * These return raw native handles; nothing in this class frees them.
     */
    public native static long crux_zone_cfg_create_default_heartrate_from_age_in_yrs(int age_years);
    public native static long create_heartrate_zone_cfg();
    public native static long create_heartrate_zone_cfg_from_hr_max(int max_hr_bpm);
}
