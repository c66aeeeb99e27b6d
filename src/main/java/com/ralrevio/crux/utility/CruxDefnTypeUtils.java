/*
 * Maps each CruxDefnType to display strings and integer string-resource ids, choosing between
 * variants by the caller's unit preferences. getLongName and getUnitTitle pass their arguments
 * unchanged to CruxDefnResources. getShortNameId resolves an id with one large switch, reading the
 * metric, useMeters or useCelsius flag only where a type has two unit-specific labels.
 * getWorkoutDetailsNameId replaces the id for a small set of types and sends every other type to
 * getShortNameId, so both methods give the same id for most types. No state is held between calls,
 * so the methods can be called in any order.
 */
package com.ralrevio.crux.utility;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDefnType;
import com.ralrevio.support.R;

/**
 * Stateless static helpers. Every result depends only on the arguments, and there are no fields to
 * initialise first.
 */
public class CruxDefnTypeUtils {

    /**
     * Returns the same result as CruxDefnResources.getLongName for the same two arguments. This
     * method adds no checks and no defaults of its own.
     */
    public static  String getLongName(CruxDefnType defn,
                                                   int digits) {
        // digits is forwarded as given. The id-lookup methods below take no digits argument, so
        // only the two delegating methods can depend on it.
        return CruxDefnResources.getLongName(defn, digits);
    }

    /**
     * Forwards all six arguments in their original order. Unlike getShortNameId, it also takes
     * digits and abbreviated, which go straight to CruxDefnResources.
     */
    public static  String getUnitTitle(CruxDefnType defn,
                                                         int digits,
                                                         boolean metric,
                                                         boolean useMeters,
                                                         boolean useCelsius,
                                                         boolean abbreviated) {
        // Swapping any of the three boolean flags here changes which unit is asked for, because
        // the argument order must match the callee's parameter order exactly.
        return CruxDefnResources.getUnitTitle(defn, digits, metric, useMeters, useCelsius, abbreviated);
    }

    /**
     * Returns a string-resource id, not text. For a type with two unit-specific labels, one flag
     * decides between them. Example: SPEED_AVG with metric false gives R.string.bdefn_avg_mph, and
     * the useMeters and useCelsius values have no effect on that case. A null defn throws
     * NullPointerException when the enum switch runs, before any case is tried.
     */
    public static int getShortNameId(CruxDefnType defn,
                                                boolean metric,
                                                boolean useMeters,
                                                boolean useCelsius) {
         // Declared without a value. Every case and the default must assign it before the shared
         // return, which Java checks through definite assignment.
         int id;
        // Each case ends in break. Adding a case without break would let the next case's
        // assignment overwrite this id.
        switch (defn) {
            // The four TORQUE_BIKE cases use fixed ids and ignore the unit flags. The
            // moving-window torque variants are handled further down.
            case TORQUE_BIKE:
               id = R.string.bdefn_torque_bike;
                break;
            case TORQUE_BIKE_AVG:
           id = R.string.bdefn_torque_bike_avg;
                break;
            case TORQUE_BIKE_LAP_AVG:
           id = R.string.bdefn_torque_bike_lap;
                break;
            case TORQUE_BIKE_LAST_LAP_AVG:
           id = R.string.bdefn_torque_bike_last_lap;
                break;
            // POWER_KICKR has its own label, separate from the POWER_BIKE group that shares the
            // watts id.
            case POWER_KICKR:
       id = R.string.bdefn_pwr_kickr;
                break;
            // The GAP family follows the same pattern as torque: current, average, lap average and
            // last-lap average each map to their own id, with no unit choice.
            case GAP:
          id = R.string.bdefn_gap;
                break;
            case GAP_AVG:
           id = R.string.bdefn_gap_avg;
                break;
            case GAP_LAP_AVG:
           id = R.string.bdefn_gap_lap_avg;
                break;
            case GAP_LAST_LAP_AVG:
           id = R.string.bdefn_gap_last_lap_avg;
                break;
            // Three speed types share one pair of ids through fall-through. SPEED_CMP_AVG with
            // metric true resolves to bdefn_kph, the same as plain SPEED.
            case SPEED:
            case SPEED_CMP_LAP_AVG:
            case SPEED_CMP_AVG:
                // metric chooses between the two speed labels here. useMeters is not consulted for
                // speed.
                if (metric) {
                   id = R.string.bdefn_kph;
                } else {
                   id = R.string.bdefn_mph;
                }
                break;
            // Like speed, distance is chosen by metric. Example: metric false gives bdefn_miles,
            // whatever useMeters holds.
            case DISTANCE:
                if (metric) {
                   id = R.string.bdefn_kilometers;
                } else {
                   id = R.string.bdefn_miles;
                }
                break;
            // Four power types fall through to one watts id. Running power and the comparison
            // variants therefore get the same short label as bike power.
            case POWER_BIKE:
            case POWER_CMP_LAP_AVG:
            case POWER_CMP_AVG:
            case POWER_RUN:
               id = R.string.bdefn_watts;
                break;
            // CADENCE ignores the unit flags. Its lap and last-lap variants appear later with
            // their own ids.
            case CADENCE:
               id = R.string.bdefn_rpm;
                break;
            // The zone-colour variant of heart rate shares the plain bpm id, so the two types
            // cannot be told apart by this id.
            case HEARTRATE:
            case HEARTRATE_ZONE_COLOR:
               id = R.string.bdefn_bpm;
                break;
            // CALORIES maps to a fixed id. CALORIES_WORKOUT and CALORIE_RATE have separate cases
            // further down.
            case CALORIES:
               id = R.string.bdefn_cal;
                break;
            // MECHANICAL_WORK_BIKE maps to one fixed id, with no unit choice.
            case MECHANICAL_WORK_BIKE:
               id = R.string.bdefn_kjoules;
                break;
            // The average and maximum speed cases repeat the metric test, each with its own pair
            // of ids.
            case SPEED_AVG:
                if (metric) {
                   id = R.string.bdefn_avg_kph;
                } else {
                   id = R.string.bdefn_avg_mph;
                }
                break;
            // SPEED_MAX uses max-specific ids. SPEED_LAP_MAX has its own pair further down.
            case SPEED_MAX:
                if (metric) {
                   id = R.string.bdefn_max_kph;
                } else {
                   id = R.string.bdefn_max_mph;
                }
                break;
            // Ascent is chosen by useMeters, not metric. Example: metric true with useMeters false
            // gives bdefn_ascent_ft.
            case ASCENT:
                if (useMeters) {
                   id = R.string.bdefn_ascent_m;
                } else {
                   id = R.string.bdefn_ascent_ft;
                }
                break;
            // The GRADE family takes no flag, so each of its four types maps to exactly one id.
            case GRADE:
               id = R.string.bdefn_grade;
                break;
            case GRADE_AVG:
               id = R.string.bdefn_grade_avg;
                break;
            case GRADE_LAP_AVG:
               id = R.string.bdefn_grade_lap_avg;
                break;
            case GRADE_LAST_LAP_AVG:
               id = R.string.bdefn_grade_last_lap_avg;
                break;
            // ELEVATION is not switched on useMeters, unlike ascent and descent, so the same id is
            // returned under both settings.
            case ELEVATION:
               id = R.string.bdefn_elevation;
                break;
            // Lap and last-lap distance follow the metric flag, just as plain DISTANCE does.
            case DISTANCE_LAP:
                if (metric) {
                   id = R.string.bdefn_km_lap;
                } else {
                   id = R.string.bdefn_miles_lap;
                }
                break;
            case DISTANCE_LAST_LAP:
                if (metric) {
                   id = R.string.bdefn_km_last_lap;
                } else {
                   id = R.string.bdefn_miles_last_lap;
                }
                break;
            // DURATION_ACTIVE_LAP maps to a lap label with no unit choice.
            case DURATION_ACTIVE_LAP:
               id = R.string.bdefn_lap;
                break;
            // The lap, last-lap and best speed averages each test metric and have distinct kph and
            // mph ids.
            case SPEED_LAP_AVG:
                if (metric) {
                   id = R.string.bdefn_kph_lap;
                } else {
                   id = R.string.bdefn_mph_lap;
                }
                break;
            case SPEED_LAST_LAP_AVG:
                if (metric) {
                   id = R.string.bdefn_kph_last;
                } else {
                   id = R.string.bdefn_mph_last;
                }
                break;
            case SPEED_BEST_AVG:
                if (metric) {
                   id = R.string.bdefn_best_lap_kph;
                } else {
                   id = R.string.bdefn_best_lap_mph;
                }
                break;
            // The lap ascent variants read useMeters, matching plain ASCENT.
            case ASCENT_LAP:
                if (useMeters) {
                   id = R.string.bdefn_lap_ascent_m;
                } else {
                   id = R.string.bdefn_lap_ascent_ft;
                }
                break;
            case ASCENT_LAST_LAP:
                if (useMeters) {
                   id = R.string.bdefn_last_lap_ascent_m;
                } else {
                   id = R.string.bdefn_last_lap_ascent_ft;
                }
                break;
            case CADENCE_LAP_AVG:
               id = R.string.bdefn_rpm_lap;
                break;
            case CADENCE_LAST_LAP_AVG:
               id = R.string.bdefn_rpm_last_lap;
                break;
            // POWER_BIKE_TSS and POWER_BIKE_VI map to fixed ids.
            case POWER_BIKE_TSS:
               id = R.string.bdefn_tss;
                break;
            case POWER_BIKE_VI:
               id = R.string.bdefn_vi;
                break;
            // POWER_AVG has its own id rather than falling through to the watts group above.
            case POWER_AVG:
               id = R.string.bdefn_avg_watts;
                break;
            // The lap and last-lap heart-rate averages get separate ids from the plain bpm id.
            case HEARTRATE_LAP_AVG:
               id = R.string.bdefn_bpm_lap;
                break;
            case HEARTRATE_LAST_LAP_AVG:
               id = R.string.bdefn_bpm_last_lap;
                break;
            // SPEED_LAP_MAX is the last speed case that tests metric in this part of the switch.
            case SPEED_LAP_MAX:
                if (metric) {
                   id = R.string.bdefn_spd_lap_max_kph;
                } else {
                   id = R.string.bdefn_spd_lap_max_mph;
                }
                break;
            // Remaining route distance chooses between km and mi ids by metric. The distance to
            // the next course point below uses a single id.
            case ROUTE_DISTANCE_REMAINING:
                if (metric) {
                   id = R.string.bdefn_nav_dist_remaining_km;
                } else {
                   id = R.string.bdefn_nav_dist_remaining_mi;
                }
                break;
            case ROUTE_DISTANCE_NEXT_COURSE_POINT:
               id = R.string.bdefn_nav_dist_next_turn;
                break;
            // The navigation cases from here to HOR_ACC_GPS take no flags.
            case LAT:
               id = R.string.bdefn_nav_lat;
                break;
            case LON:
               id = R.string.bdefn_nav_lon;
                break;
            case HEADING_GPS:
               id = R.string.bdefn_nav_gps_heading;
                break;
            case HOR_ACC_GPS:
               id = R.string.bdefn_nav_gps_accuracy;
                break;
            // The time and duration cases return fixed ids. None of them reads a unit flag.
            case TIME:
               id = R.string.bdefn_time_of_day;
                break;
            case DURATION_TOTAL:
               id = R.string.bdefn_time_total;
                break;
            case DURATION_ACTIVE:
               id = R.string.bdefn_time_active;
                break;
            // The segment cases use fixed ids, except SEGMENT_DISTANCE_REMAINING.
            case SEGMENT_DURATION_ACTIVE:
               id = R.string.bdefn_SEGMENT;
                break;
            case SEGMENT_AHEAD_BEHIND_TIME:
               id = R.string.bdefn_segment_ahead;
                break;
            case SEGMENT_DURATION_TARGET:
               id = R.string.bdefn_segment_pr_time;
                break;
            // This case is chosen by metric, not useMeters. metric true gives bdefn_togo_m and
            // metric false gives bdefn_togo_ft.
            case SEGMENT_DISTANCE_REMAINING:
                if (metric) {
                   id = R.string.bdefn_togo_m;
                } else {
                   id = R.string.bdefn_togo_ft;
                }
                break;
            case SEGMENT_DURATION_ESTIMATED:
               id = R.string.bdefn_est_end_time;
                break;
            // The paused, last-lap and best-lap active durations each have their own fixed id.
            case DURATION_PAUSED:
               id = R.string.bdefn_time_paused;
                break;
            case DURATION_ACTIVE_LAST:
               id = R.string.bdefn_time_lap_active_last;
                break;
            case DURATION_ACTIVE_BEST:
               id = R.string.bdefn_time_lap_active_best;
                break;
            // The three descent cases test useMeters, in the same way as the ascent cases.
            case DESCENT:
                if (useMeters) {
                   id = R.string.bdefn_descent_m;
                } else {
                   id = R.string.bdefn_descent_ft;
                }
                break;
            case DESCENT_LAP:
                if (useMeters) {
                   id = R.string.bdefn_lap_descent_m;
                } else {
                   id = R.string.bdefn_lap_descent_ft;
                }
                break;
            case DESCENT_LAST_LAP:
                if (useMeters) {
                   id = R.string.bdefn_last_lap_descent_m;
                } else {
                   id = R.string.bdefn_last_lap_descent_ft;
                }
                break;
            // Maximum and minimum elevation, like ELEVATION, are not switched on any flag.
            case ELEVATION_MAX:
               id = R.string.bdefn_elevation_max;
                break;
            case ELEVATION_MIN:
               id = R.string.bdefn_elevation_min;
                break;
            // VERT_SPEED returns one id under every flag combination.
            case VERT_SPEED:
               id = R.string.bdefn_vertical_spd_m;
                break;
            // The four temperature cases are the only ones in this switch that read useCelsius.
            // Example: TEMPERATURE_AVG with useCelsius false gives bdefn_temp_avg_f.
            case TEMPERATURE:
                if (useCelsius) {
                   id = R.string.bdefn_temp_c;
                } else {
                   id = R.string.bdefn_temp_f;
                }
                break;
            case TEMPERATURE_MAX:
                if (useCelsius) {
                   id = R.string.bdefn_temp_max_c;
                } else {
                   id = R.string.bdefn_temp_max_f;
                }
                break;
            case TEMPERATURE_MIN:
                if (useCelsius) {
                   id = R.string.bdefn_temp_min_c;
                } else {
                   id = R.string.bdefn_temp_min_f;
                }
                break;
            case TEMPERATURE_AVG:
                if (useCelsius) {
                   id = R.string.bdefn_temp_avg_c;
                } else {
                   id = R.string.bdefn_temp_avg_f;
                }
                break;
            // The cadence and heart-rate statistics from here down to HEARTRATE_ZONE map one type
            // to one id.
            case CADENCE_AVG:
               id = R.string.bdefn_cadence_avg;
                break;
            case CADENCE_MAX:
               id = R.string.bdefn_cadence_max;
                break;
            case CADENCE_LAP_MAX:
               id = R.string.bdefn_cadence_lap_max;
                break;
            case HEARTRATE_AVG:
               id = R.string.bdefn_hr_avg;
                break;
            case HEARTRATE_MAX:
               id = R.string.bdefn_hr_max;
                break;
            case HEARTRATE_LAP_MAX:
               id = R.string.bdefn_hr_lap_max;
                break;
            // This case's id name is written in capitals, unlike its neighbours. The id is used
            // exactly as named.
            case HEARTRATE_LAST_LAP_MAX:
               id = R.string.bdefn_LAST_LAP_MAX_HR;
                break;
            case HEARTRATE_ZONE:
               id = R.string.bdefn_hr_zone;
                break;
            // POWER_RUN_PERCENT_CP and its _AVG variant fall through to the same id. The lap and
            // last-lap variants each have their own.
            case POWER_RUN_PERCENT_CP:
            case POWER_RUN_PERCENT_CP_AVG:
                id = R.string.bdefn_name_POWER_CP;
                break;
            case POWER_RUN_PERCENT_CP_LAP:
                id = R.string.bdefn_name_POWER_CP_LAP;
                break;
            case POWER_RUN_PERCENT_CP_LAST_LAP:
                id = R.string.bdefn_name_POWER_CP_LAST_LAP;
                break;
            // Each moving-window percent-CP type maps to the id with the matching window suffix.
            case POWER_RUN_03S_PERCENT_CP:
                id = R.string.bdefn_name_POWER_CP_03S;
                break;
            case POWER_RUN_05S_PERCENT_CP:
                id = R.string.bdefn_name_POWER_CP_05S;
                break;
            case POWER_RUN_20S_PERCENT_CP:
                id = R.string.bdefn_name_POWER_CP_20S;
                break;
            case POWER_RUN_30S_PERCENT_CP:
                id = R.string.bdefn_name_POWER_CP_30S;
                break;
            // LEG_SPRING_STIFFNESS and RUNNING_EFFECTIVENESS each map to an id named after the
            // enum constant.
            case LEG_SPRING_STIFFNESS:
                id = R.string.bdefn_name_LEG_SPRING_STIFFNESS;
                break;
            case RUNNING_EFFECTIVENESS:
                id = R.string.bdefn_name_RUNNING_EFFECTIVENESS;
                break;
            // The zone and time-in-zone visual cases use fixed ids.
            case POWER_ZONE:
              id = R.string.bdefn_pwr_zone;
                break;
            case HEARTRATE_TIZ_VISUAL:
              id = R.string.bdefn_hr_tiz_visual;
                break;
            case POWER_TIZ_VISUAL:
               id =R.string.bdefn_pwr_tiz_visual;
                break;
            // HEARTRATE_PERC returns one fixed id.
            case HEARTRATE_PERC:
                id =R.string.bdefn_hr_percent_max;
                break;
            // The TIZ_HR cases run from 1 to 5 and the TIZ_PWR cases from 1 to 8. Each number
            // selects the id with the same suffix, so adding a zone means adding both an enum
            // constant and a case here.
            case TIZ_HR1:
                id =R.string.bdefn_hr_tiz_1;
                break;
            case TIZ_HR2:
                id =R.string.bdefn_hr_tiz_2;
                break;
            case TIZ_HR3:
                id =R.string.bdefn_hr_tiz_3;
                break;
            case TIZ_HR4:
                id =R.string.bdefn_hr_tiz_4;
                break;
            case TIZ_HR5:
                id =R.string.bdefn_hr_tiz_5;
                break;
            case TIZ_PWR1:
                id = R.string.bdefn_pwr_tiz_1;
                break;
            case TIZ_PWR2:
                id = R.string.bdefn_pwr_tiz_2;
                break;
            case TIZ_PWR3:
                id = R.string.bdefn_pwr_tiz_3;
                break;
            case TIZ_PWR4:
                id = R.string.bdefn_pwr_tiz_4;
                break;
            case TIZ_PWR5:
                id = R.string.bdefn_pwr_tiz_5;
                break;
            case TIZ_PWR6:
                id = R.string.bdefn_pwr_tiz_6;
                break;
            case TIZ_PWR7:
                id = R.string.bdefn_pwr_tiz_7;
                break;
            case TIZ_PWR8:
                id = R.string.bdefn_pwr_tiz_8;
                break;
            // The three calorie-related types map to three distinct ids.
            case CALORIES_WORKOUT:
                id = R.string.bdefn_CALORIES_WORKOUT;
                break;
            case CALORIE_RATE:
                id = R.string.bdefn_pwr_cal_per_hr;
                break;
            // The four power-to-weight types follow the current, average, lap and last-lap pattern
            // without unit flags.
            case POWER_TO_WEIGHT:
                id = R.string.bdefn_pwr_to_weight;
                break;
            case POWER_TO_WEIGHT_AVG:
                id = R.string.bdefn_pwr_to_weight_avg;
                break;
            case POWER_TO_WEIGHT_LAP_AVG:
                id = R.string.bdefn_pwr_to_weight_lap;
                break;
            case POWER_TO_WEIGHT_LAST_LAP_AVG:
                id = R.string.bdefn_pwr_to_weight_last_lap;
                break;
            // The power lap, last-lap and max statistics each have a separate fixed id.
            case POWER_LAP_AVG:
               id = R.string.bdefn_pwr_lap_avg;
                break;
            case POWER_LAST_LAP_AVG:
               id = R.string.bdefn_pwr_last_lap_avg;
                break;
            case POWER_MAX:
               id = R.string.bdefn_pwr_max;
                break;
            case POWER_LAP_MAX:
               id = R.string.bdefn_pwr_lap_max;
                break;
            // POWER_BIKE_NP has three separate ids, for the whole activity, the lap and the last
            // lap. IF has a single id.
            case POWER_BIKE_NP:
                id = R.string.bdefn_pwr_normalized;
                break;
            case POWER_BIKE_NP_LAP:
                id = R.string.bdefn_pwr_normalized_lap;
                break;
            case POWER_BIKE_NP_LAST_LAP:
                id = R.string.bdefn_pwr_normalized_last_lap;
                break;
            case POWER_BIKE_IF:
                id = R.string.bdefn_pwr_if;
                break;
            // The L/R balance, pedal smoothness and torque effectiveness families each cover
            // current, average, lap average and last-lap average.
            case POWER_BIKE_LR_BALANCE:
                id = R.string.bdefn_pwr_lr_balance;
                break;
            case POWER_BIKE_LR_BALANCE_AVG:
                id = R.string.bdefn_pwr_lrbal_avg;
                break;
            case POWER_BIKE_LR_BALANCE_LAP_AVG:
                id = R.string.bdefn_pwr_lrbal_lap_avg;
                break;
            case POWER_BIKE_LR_BALANCE_LAST_LAP_AVG:
                id = R.string.bdefn_pwr_lrbal_last_lap_avg;
                break;
            case POWER_BIKE_PEDAL_SMOOTHNESS:
                id = R.string.bdefn_pwr_pedal_smooth;
                break;
            case POWER_BIKE_PEDAL_SMOOTHNESS_AVG:
                id = R.string.bdefn_pwr_pedal_smooth_avg;
                break;
            case POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG:
                id = R.string.bdefn_pwr_pedal_smooth_lap;
                break;
            case POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG:
                id = R.string.bdefn_pwr_pedal_smooth_last_lap;
                break;
            case POWER_BIKE_TORQUE_EFFECTIVENESS:
                id = R.string.bdefn_torque_effectiveness;
                break;
            case POWER_BIKE_TORQUE_EFFECTIVENESS_AVG:
                id = R.string.bdefn_torque_effectiveness_avg;
                break;
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG:
                id = R.string.bdefn_torque_effectiveness_lap;
                break;
            case POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG:
                id = R.string.bdefn_torque_effectiveness_last_lap;
                break;
            // The moving-window balance and torque cases map to ids ending in ma3, ma5, ma20 and
            // ma30, one for each window in the enum name.
            case POWER_BIKE_LR_BALANCE_03S:
                id = R.string.bdefn_pwr_lrbal_ma3;
                break;
            case POWER_BIKE_LR_BALANCE_05S:
                id = R.string.bdefn_pwr_lrbal_ma5;
                break;
            case POWER_BIKE_LR_BALANCE_20S:
                id = R.string.bdefn_pwr_lrbal_ma20;
                break;
            case POWER_BIKE_LR_BALANCE_30S:
                id = R.string.bdefn_pwr_lrbal_ma30;
                break;
            case TORQUE_BIKE_03S:
                id = R.string.bdefn_torque_bike_ma3;
                break;
            case TORQUE_BIKE_05S:
                id = R.string.bdefn_torque_bike_ma5;
                break;
            case TORQUE_BIKE_20S:
                id = R.string.bdefn_torque_bike_ma20;
                break;
            case TORQUE_BIKE_30S:
                id = R.string.bdefn_torque_bike_ma30;
                break;
            // Each moving-window power average shares its id with its ZONE_COLOR variant through
            // fall-through. Example: POWER_20M_ZONE_COLOR resolves to bdefn_pwr_20m_avg.
            case POWER_03S:
            case POWER_03S_ZONE_COLOR:
                id = R.string.bdefn_pwr_03s_avg;
                break;
            case POWER_05S:
            case POWER_05S_ZONE_COLOR:
                id = R.string.bdefn_pwr_05s_avg;
                break;
            case POWER_20S:
            case POWER_20S_ZONE_COLOR:
                id = R.string.bdefn_pwr_20s_avg;
                break;
            case POWER_30S:
            case POWER_30S_ZONE_COLOR:
                id = R.string.bdefn_pwr_30s_avg;
                break;
            case POWER_60S:
            case POWER_60S_ZONE_COLOR:
                id = R.string.bdefn_pwr_60s_avg;
                break;
            case POWER_05M:
            case POWER_05M_ZONE_COLOR:
                id = R.string.bdefn_pwr_05m_avg;
                break;
            case POWER_20M:
            case POWER_20M_ZONE_COLOR:
                id = R.string.bdefn_pwr_20m_avg;
                break;
            case POWER_30M:
            case POWER_30M_ZONE_COLOR:
                id = R.string.bdefn_pwr_30m_avg;
                break;
            case POWER_60M:
            case POWER_60M_ZONE_COLOR:
                id = R.string.bdefn_pwr_60m_avg;
                break;
            // The window max cases get short ids here. getWorkoutDetailsNameId replaces these nine
            // with its own ids.
            case POWER_03S_MAX:
                id = R.string.bdefn_pwr_03s_max;
                break;
            case POWER_05S_MAX:
                id = R.string.bdefn_pwr_05s_max;
                break;
            case POWER_20S_MAX:
                id = R.string.bdefn_pwr_20s_max;
                break;
            case POWER_30S_MAX:
                id = R.string.bdefn_pwr_30s_max;
                break;
            case POWER_60S_MAX:
                id = R.string.bdefn_pwr_60s_max;
                break;
            case POWER_05M_MAX:
                id = R.string.bdefn_pwr_05m_max;
                break;
            case POWER_20M_MAX:
                id = R.string.bdefn_pwr_20m_max;
                break;
            case POWER_30M_MAX:
                id = R.string.bdefn_pwr_30m_max;
                break;
            case POWER_60M_MAX:
                id = R.string.bdefn_pwr_60m_max;
                break;
            // The percent-FTP cases take no unit flag. Each window or lap variant has its own id.
            case POWER_BIKE_PERCENT_FTP:
                id = R.string.bdefn_pwr_percent_ftp;
                break;
            case POWER_BIKE_PERCENT_FTP_AVG:
                id = R.string.bdefn_pwr_percent_ftp_avg;
                break;
            case POWER_BIKE_PERCENT_FTP_LAP:
                id = R.string.bdefn_pwr_percent_ftp_lap;
                break;
            case POWER_BIKE_PERCENT_FTP_LAST_LAP:
                id = R.string.bdefn_pwr_percent_ftp_last_lap;
                break;
            case POWER_BIKE_03S_PERCENT_FTP:
                id = R.string.bdefn_pwr_03s_percent_ftp;
                break;
            case POWER_BIKE_05S_PERCENT_FTP:
                id = R.string.bdefn_pwr_05s_percent_ftp;
                break;
            case POWER_BIKE_20S_PERCENT_FTP:
                id = R.string.bdefn_pwr_20s_percent_ftp;
                break;
            case POWER_BIKE_30S_PERCENT_FTP:
                id = R.string.bdefn_pwr_30s_percent_ftp;
                break;
            // The three KICKR control modes map to separate ids.
            case KICKR_ERG:
                id = R.string.bdefn_kickr_target_pwr;
                break;
            case KICKR_LVL:
                id = R.string.bdefn_kickr_level;
                break;
            case KICKR_RES:
                id = R.string.bdefn_kickr_resistance;
                break;
            // ROUTE_TARGET_POWER deliberately reuses the KICKR_ERG id, so both types show the same
            // short label.
            case ROUTE_TARGET_POWER:
                id = R.string.bdefn_kickr_target_pwr;
                break;
            // ROUTE_TARGET_SPEED tests metric in the same way as the other speed cases.
            case ROUTE_TARGET_SPEED:
                if (metric) {
                   id = R.string.bdefn_target_spd_kph;
                } else {
                   id = R.string.bdefn_target_spd_mph;
                }
                break;
            // The local and remote battery types have separate ids. BATTERY_WATCH and
            // LEV_BATTERY_PERC are handled further down.
            case BATTERY_LOCAL:
               id = R.string.bdefn_battery;
                break;
            case BATTERY_REMOTE:
                id = R.string.bdefn_battery_phone;
                break;
            // These muscle-oxygen ids use the bdef_ prefix rather than bdefn_. The names must
            // match the defined resources exactly as written.
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION:
                id = R.string.bdef_muscle_oxygen_total_concentration;
                break;
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG:
                id = R.string.bdef_muscle_oxygen_total_concentration_avg;
                break;
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG:
                id = R.string.bdef_muscle_oxygen_total_concentration_lap_avg;
                break;
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN:
                id = R.string.bdef_muscle_oxygen_total_concentration_min;
                break;
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN:
                id = R.string.bdef_muscle_oxygen_total_concentration_lap_min;
                break;
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX:
                id = R.string.bdef_muscle_oxygen_total_concentration_max;
                break;
            case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX:
                id = R.string.bdef_muscle_oxygen_total_concentration_lap_max;
                break;
            // The saturated-percent family mirrors the total-concentration family, with current,
            // average, lap average, min, lap min, max and lap max variants.
            case MUSCLE_OXYGEN_SATURATED_PERCENT:
                id = R.string.bdef_muscle_oxygen_saturated_percent;
                break;
            case MUSCLE_OXYGEN_SATURATED_PERCENT_AVG:
                id = R.string.bdef_muscle_oxygen_saturated_percent_avg;
                break;
            case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG:
                id = R.string.bdef_muscle_oxygen_saturated_percent_lap_avg;
                break;
            case MUSCLE_OXYGEN_SATURATED_PERCENT_MIN:
                id = R.string.bdef_muscle_oxygen_saturated_percent_min;
                break;
            case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN:
                id = R.string.bdef_muscle_oxygen_saturated_percent_lap_min;
                break;
            case MUSCLE_OXYGEN_SATURATED_PERCENT_MAX:
                id = R.string.bdef_muscle_oxygen_saturated_percent_max;
                break;
            case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX:
                id = R.string.bdef_muscle_oxygen_saturated_percent_lap_max;
                break;
            // LAP_NUMBER and START_TIME map to info ids.
            case LAP_NUMBER:
                id = R.string.bdefn_info_lap;
                break;
            case START_TIME:
                id = R.string.bdefn_info_start_time;
                break;
            // Each gear-selection type has its own id, including separate with-total variants for
            // the front and rear.
            case GEAR_SELECTION_NUMBER:
                id = R.string.bdefn_gear_selection_number;
                break;
            case GEAR_SELECTION_NUMBER_WITH_TOTAL:
                id = R.string.bdefn_gear_selection_number_with_total;
                break;
            case GEAR_SELECTION_NUMBER_FRONT:
                id = R.string.bdefn_gear_selection_number_front;
                break;
            case GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL:
                id = R.string.bdefn_gear_selection_number_front_with_total;
                break;
            case GEAR_SELECTION_NUMBER_REAR:
                id = R.string.bdefn_gear_selection_number_rear;
                break;
            case GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL:
                id = R.string.bdefn_gear_selection_number_rear_with_total;
                break;
            case GEAR_SELECTION_NUMBER_VISUAL:
                id = R.string.bdefn_gear_selection_number_visual;
                break;
            // This id is also the one the default branch assigns. An unmatched type and
            // GEAR_SELECTION_RATIO_NUMBER_OF_TEETH therefore yield the same value if Log.assert_
            // returns.
            case GEAR_SELECTION_RATIO_NUMBER_OF_TEETH:
                id = R.string.bdefn_gear_selection_ratio_teeth;
                break;
            case RELATIVE_EFFORT:
                id = R.string.bdefn_relative_effort;
                break;
            case WORKOUT_TYPE:
                id = R.string.bdefn_workout_type;
                break;
            // The plan cases take no unit flag. The remaining-time ids end in _sec.
            case PLAN_TARGET_POWER:
                id = R.string.bdefn_plan_target_power;
                break;
            case PLAN_TARGET_CADENCE:
                id = R.string.bdefn_plan_target_cadence;
                break;
            case PLAN_TARGET_HEARTRATE:
                id = R.string.bdefn_plan_target_heartrate;
                break;
            case PLAN_INTERVAL_REMAINING:
                id = R.string.bdefn_plan_interval_duration_remaining_sec;
                break;
            case PLAN_WORKOUT_REMAINING:
                id = R.string.bdefn_plan_workout_duration_remaining_sec;
                break;
            case PLAN_INTERVAL_COUNT:
                id = R.string.bdefn_plan_interval_count;
                break;
            // TYRE_PRESSURE returns a single id, with no unit switch in this method.
            case TYRE_PRESSURE:
                id = R.string.bdefn_tyre_pressure;
                break;
            // The three efficiency types cover current, workout and lap.
            case PIONEER_PM_EFFICIENCY:
                id = R.string.bdefn_pedal_efficiency;
                break;
            case PIONEER_PM_EFFICIENCY_AVG:
                id = R.string.bdefn_pedal_efficiency_workout;
                break;
            case PIONEER_PM_EFFICIENCY_LAP_AVG:
                id = R.string.bdefn_pedal_efficiency_lap;
                break;
            // GLUCOSE maps to a fixed id.
            case GLUCOSE:
               id = R.string.bdefn_glucose;
                break;
            // The swim cases use ids with mixed casing and numeric suffixes. Each one must match a
            // defined resource name as written.
            case SWIM_STROKE_RATE:
                id = R.string.bdefn_SPM;
                break;
            case SWIM_STROKES:
                id = R.string.bdefn_STROKES;
                break;
            case SWIM_STROKES_INTERVAL:
                id = R.string.bdefn_INT_STRKS_10;
                break;
            case SWIM_STROKES_LAST_INTERVAL:
                id = R.string.bdefn_L_dot_INT_STRKS_11;
                break;
            case SWIM_POOL_LENGTHS:
                id = R.string.bdefn_LENGTHS;
                break;
            case SWIM_POOL_LENGTHS_INTERVAL:
                id = R.string.bdefn_INT_LENGTHS_12;
                break;
            case SWIM_POOL_LENGTHS_LAST_INTERVAL:
                id = R.string.bdefn_L_dot_INT_LENS_2;
                break;
            // The SWOLF family maps whole, interval, last interval, length and last length to five
            // distinct ids.
            case SWOLF:
                id = R.string.bdefn_SWOLF;
                break;
            case SWOLF_INTERVAL:
                id = R.string.bdefn_SWOLF_SET;
                break;
            case SWOLF_LAST_INTERVAL:
                id = R.string.bdefn_SWOLF_LAST_SET;
                break;
            case SWOLF_LENGTH:
                id = R.string.bdefn_SWOLF_LENGTH;
                break;
            case SWOLF_LAST_LENGTH:
                id = R.string.bdefn_SWOLF_LAST_LENGTH;
                break;
            // LENGTH_IS_ACTIVE and DURATION_ACTIVE_LENGTH both resolve to bdefn_LENGTH, so the two
            // types share one short label.
            case LENGTH_IS_ACTIVE:
                id = R.string.bdefn_LENGTH;
                break;
            case DURATION_ACTIVE_LENGTH:
                id = R.string.bdefn_LENGTH;
                break;
            case DURATION_ACTIVE_LAST_LENGTH:
                id = R.string.bdefn_LAST_LENGTH;
                break;
            case SWIM_STROKES_LENGTH:
                id = R.string.bdefn_LENGTH_STROKES;
                break;
            case SWIM_STROKES_LAST_LENGTH:
                id = R.string.bdefn_LAST_LENGTH_STROKES;
                break;
            // The stroke-rate averages use the SET wording for interval variants, as do the
            // interval cases that follow.
            case SWIM_STROKE_RATE_AVG:
                id = R.string.bdefn_AVG_SPM;
                break;
            case SWIM_STROKE_RATE_INTERVAL_AVG:
                id = R.string.bdefn_SET_SPM;
                break;
            case SWIM_STROKE_RATE_LAST_INTERVAL_AVG:
                id = R.string.bdefn_LAST_SET_SPM;
                break;
            // DURATION_INTERVAL maps to the same SET id family as the stroke-rate interval cases
            // above.
            case DURATION_INTERVAL:
                id = R.string.bdefn_SET;
                break;
            // DISTANCE_INTERVAL follows the metric flag. Example: metric true gives bdefn_SET_KM.
            case DISTANCE_INTERVAL:
                if (metric) {
                    id = R.string.bdefn_SET_KM;
                } else {
                    id = R.string.bdefn_SET_MI;
                }
                break;
            case INTERVAL_NUMBER:
                id = R.string.bdefn_SET_NO;
                break;
            // The interval heart-rate average and max cases, with their last-interval variants,
            // map to four distinct ids.
            case HEARTRATE_INTERVAL_AVG:
                id = R.string.bdefn_SET_BPM;
                break;
            case HEARTRATE_LAST_INTERVAL_AVG:
                id = R.string.bdefn_LAST_SET_BPM;
                break;
            case HEARTRATE_INTERVAL_MAX:
                id = R.string.bdefn_SET_MAX_HR;
                break;
            case HEARTRATE_LAST_INTERVAL_MAX:
                id = R.string.bdefn_LAST_SET_MAX_HR;
                break;
            // TRAVEL_ASSIST_LEVEL maps to the MODE id.
            case TRAVEL_ASSIST_LEVEL:
                id = R.string.bdefn_MODE;
                break;
            // REMAINING_RANGE is chosen by metric, giving a km or mi range id.
            case REMAINING_RANGE:
                if (metric) {
                    id = R.string.bdefn_KM_RANGE;
                } else {
                    id = R.string.bdefn_MI_RANGE;
                }
                break;
            case LEV_BATTERY_PERC:
                id = R.string.bdefn_BATT_PERC;
                break;
            // The workout, leg and transition durations each map to an id named after the enum
            // constant.
            case DURATION_ACTIVE_WORKOUT:
                id = R.string.bdefn_DURATION_ACTIVE_WORKOUT;
                break;
            case DURATION_TOTAL_WORKOUT:
                id = R.string.bdefn_DURATION_TOTAL_WORKOUT;
                break;
            case DURATION_ACTIVE_LAST_LEG:
                id = R.string.bdefn_DURATION_ACTIVE_LAST_LEG;
                break;
            case DURATION_ACTIVE_LATEST_TRANSITION:
                id = R.string.bdefn_DURATION_ACTIVE_LATEST_TRANSITION;
                break;
            case DURATION_ACTIVE_PREVIOUS_TRANSITION:
                id = R.string.bdefn_DURATION_ACTIVE_PREVIOUS_TRANSITION;
                break;
            case BATTERY_WATCH:
                id = R.string.bdefn_BATTERY_WATCH;
                break;
            // The MA_GCT_MS family has current, average, lap average, last-lap average, max and
            // min variants, each with an id named after the constant.
            case MA_GCT_MS:
                id = R.string.bdefn_MA_GCT_MS;
                break;
            case MA_GCT_MS_AVG:
                id = R.string.bdefn_MA_GCT_MS_AVG;
                break;
            case MA_GCT_MS_LAP_AVG:
                id = R.string.bdefn_MA_GCT_MS_LAP_AVG;
                break;
            case MA_GCT_MS_LAST_LAP_AVG:
                id = R.string.bdefn_MA_GCT_MS_LAST_LAP_AVG;
                break;
            case MA_GCT_MS_MAX:
                id = R.string.bdefn_MA_GCT_MS_MAX;
                break;
            case MA_GCT_MS_MIN:
                id = R.string.bdefn_MA_GCT_MS_MIN;
                break;
            // MA_VERT_OCS_CM repeats the same six-variant pattern as the MA_GCT_MS cases above.
            case MA_VERT_OCS_CM:
                id = R.string.bdefn_MA_VERT_OCS_CM;
                break;
            case MA_VERT_OCS_CM_AVG:
                id = R.string.bdefn_MA_VERT_OCS_CM_AVG;
                break;
            case MA_VERT_OCS_CM_LAP_AVG:
                id = R.string.bdefn_MA_VERT_OCS_CM_LAP_AVG;
                break;
            case MA_VERT_OCS_CM_LAST_LAP_AVG:
                id = R.string.bdefn_MA_VERT_OCS_CM_LAST_LAP_AVG;
                break;
            case MA_VERT_OCS_CM_MAX:
                id = R.string.bdefn_MA_VERT_OCS_CM_MAX;
                break;
            case MA_VERT_OCS_CM_MIN:
                id = R.string.bdefn_MA_VERT_OCS_CM_MIN;
                break;
            // Reached by any type without a case above, for example LEV_BATTERY_USED, which only
            // getWorkoutDetailsNameId handles.
            default:
                // The id is assigned before Log.assert_ runs. This gives id a value on this path,
                // so the shared return compiles.
                id = R.string.bdefn_gear_selection_ratio_teeth;
                // The unmatched type is passed to Log.assert_. What happens next depends on that
                // method.
                Log.assert_(defn);
        }
        // The single exit point returns whichever id the matching case or the default assigned.
        return id;
    }

    /**
     * Returns the id for the workout-details view. It overrides nine peak-power max types and
     * LEV_BATTERY_USED, and delegates everything else. Example: POWER_60M_MAX gives
     * workout_details_pwr_60m_max, while POWER_60M falls to the default and getShortNameId returns
     * bdefn_pwr_60m_avg. A null defn throws NullPointerException at the enum switch.
     */
    public static int getWorkoutDetailsNameId(CruxDefnType defn,
                                                         boolean metric,
                                                         boolean useMeters,
                                                         boolean useCelsius) {
        // Assigned on every path, either by an override case or by the delegated call.
        int id;
        switch (defn) {

            // The nine max cases match the window max cases in getShortNameId one for one. Each
            // replaces the short id with a workout_details id.
            case POWER_03S_MAX:
                id = R.string.workout_details_pwr_03s_max;
                break;
            case POWER_05S_MAX:
                id = R.string.workout_details_pwr_05s_max;
                break;
            case POWER_20S_MAX:
                id = R.string.workout_details_pwr_20s_max;
                break;
            case POWER_30S_MAX:
                id = R.string.workout_details_pwr_30s_max;
                break;
            case POWER_60S_MAX:
                id = R.string.workout_details_pwr_60s_max;
                break;
            case POWER_05M_MAX:
                id = R.string.workout_details_pwr_05m_max;
                break;
            case POWER_20M_MAX:
                id = R.string.workout_details_pwr_20m_max;
                break;
            case POWER_30M_MAX:
                id = R.string.workout_details_pwr_30m_max;
                break;
            case POWER_60M_MAX:
                id = R.string.workout_details_pwr_60m_max;
                break;

            // LEV_BATTERY_USED has no case in getShortNameId. Without this case it would reach
            // that method's default and Log.assert_.
            case LEV_BATTERY_USED:
                id = R.string.workout_details_lev_battery_used;
                break;

            // All other types, including the moving-window averages and zone-colour variants, take
            // the short-name id.
            default:
                // The three unit flags are passed through unchanged, so unit-dependent types
                // resolve here exactly as they do in getShortNameId.
                id = getShortNameId(defn, metric, useMeters, useCelsius);
        }

        // Returns either an override id or the delegated id, with no further changes.
        return id;
    }
}
