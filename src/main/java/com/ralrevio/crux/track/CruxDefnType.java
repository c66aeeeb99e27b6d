package com.ralrevio.crux.track;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The data fields a display page can show. Each has its native code (cruxjni CruxDefn.CruxDefnType)
 * and the value definition it shows: a data type, how it is combined (null for the latest
 * reading) and over which period. For example SPEED_LAP_AVG is the average SPEED over the current
 * lap, HEARTRATE_LAST_LAP_MAX the highest HEARTRATE of the lap before it.
 * <p>
 * Intervals are laps, so the _INTERVAL fields are taken over laps. Swim pace, SWOLF and stroke
 * counts per length are shown from the swim stroke, distance and length data they are made of.
 * LEV_BATTERY_USED exists only on the workout details screen; its code is the next free native
 * code (cruxjni CruxDefnType.NEXT_VALUE).
 */
public enum CruxDefnType {

    ASCENT(40, CruxDataType.ASCENT, CruxAvgType.ACCUM, Period.WORKOUT),
    ASCENT_LAP(42, CruxDataType.ASCENT, CruxAvgType.ACCUM, Period.LAP),
    ASCENT_LAST_LAP(255, CruxDataType.ASCENT, CruxAvgType.ACCUM, Period.LAST_LAP),
    BATTERY_LOCAL(130, CruxDataType.BATTERY_LOCAL, null, Period.NONE),
    BATTERY_REMOTE(131, CruxDataType.BATTERY_REMOTE, null, Period.NONE),
    BATTERY_WATCH(378, CruxDataType.BATTERY_WATCH, null, Period.NONE),
    CADENCE(60, CruxDataType.CADENCE, null, Period.NONE),
    CADENCE_AVG(61, CruxDataType.CADENCE, CruxAvgType.AVG, Period.WORKOUT),
    CADENCE_LAP_AVG(62, CruxDataType.CADENCE, CruxAvgType.AVG, Period.LAP),
    CADENCE_LAP_MAX(64, CruxDataType.CADENCE, CruxAvgType.MAX, Period.LAP),
    CADENCE_LAST_LAP_AVG(269, CruxDataType.CADENCE, CruxAvgType.AVG, Period.LAST_LAP),
    CADENCE_MAX(63, CruxDataType.CADENCE, CruxAvgType.MAX, Period.WORKOUT),
    CALORIES(90, CruxDataType.CALORIES, CruxAvgType.ACCUM, Period.WORKOUT),
    CALORIES_WORKOUT(377, CruxDataType.CALORIES, CruxAvgType.ACCUM, Period.WORKOUT),
    CALORIE_RATE(92, CruxDataType.CALORIE_RATE, null, Period.NONE),
    DESCENT(41, CruxDataType.DESCENT, CruxAvgType.ACCUM, Period.WORKOUT),
    DESCENT_LAP(43, CruxDataType.DESCENT, CruxAvgType.ACCUM, Period.LAP),
    DESCENT_LAST_LAP(256, CruxDataType.DESCENT, CruxAvgType.ACCUM, Period.LAST_LAP),
    DISTANCE(10, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.WORKOUT),
    DISTANCE_INTERVAL(336, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.LAP),
    DISTANCE_LAP(11, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.LAP),
    DISTANCE_LAST_LAP(254, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.LAST_LAP),
    DISTANCE_SWIM(366, CruxDataType.DISTANCE_SWIM, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_ACTIVE(32, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_ACTIVE_BEST(36, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAP_LOWEST),
    DURATION_ACTIVE_LAP(34, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAP),
    DURATION_ACTIVE_LAST(35, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_LAP),
    DURATION_ACTIVE_LAST_LEG(374, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_SESSION),
    DURATION_ACTIVE_LAST_LENGTH(329, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_LENGTH),
    DURATION_ACTIVE_LATEST_TRANSITION(375, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.SESSION),
    DURATION_ACTIVE_LENGTH(328, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_ACTIVE_PREVIOUS_TRANSITION(376, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_SESSION),
    DURATION_ACTIVE_WORKOUT(371, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_INTERVAL(335, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAP),
    DURATION_PAUSED(33, CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_SWIM_ACTIVE(345, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_SWIM_ACTIVE_INTERVAL(346, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_SWIM_ACTIVE_INTERVAL_LATEST(370, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.LAST_LAP),
    DURATION_SWIM_IDLE_INTERVAL(348, CruxDataType.DURATION_SWIM_IDLE, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_TOTAL(31, CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_TOTAL_WORKOUT(379, CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, Period.WORKOUT),
    ELEVATION(45, CruxDataType.ELEVATION, null, Period.NONE),
    ELEVATION_MAX(46, CruxDataType.ELEVATION, CruxAvgType.MAX, Period.WORKOUT),
    ELEVATION_MIN(237, CruxDataType.ELEVATION, CruxAvgType.MIN, Period.WORKOUT),
    GAP(311, CruxDataType.GAP, null, Period.NONE),
    GAP_AVG(312, CruxDataType.GAP, CruxAvgType.AVG, Period.WORKOUT),
    GAP_LAP_AVG(313, CruxDataType.GAP, CruxAvgType.AVG, Period.LAP),
    GAP_LAST_LAP_AVG(314, CruxDataType.GAP, CruxAvgType.AVG, Period.LAST_LAP),
    GEAR_SELECTION_NUMBER(210, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_NUMBER_FRONT(212, CruxDataType.GEAR_INDEX_FRONT, null, Period.NONE),
    GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL(213, CruxDataType.GEAR_INDEX_FRONT, null, Period.NONE),
    GEAR_SELECTION_NUMBER_REAR(214, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL(215, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_NUMBER_VISUAL(216, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_NUMBER_WITH_TOTAL(211, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_RATIO_NUMBER_OF_TEETH(217, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GLUCOSE(321, CruxDataType.GLUCOSE, null, Period.NONE),
    GRADE(44, CruxDataType.GRADE, null, Period.NONE),
    GRADE_AVG(257, CruxDataType.GRADE, CruxAvgType.AVG, Period.WORKOUT),
    GRADE_LAP_AVG(258, CruxDataType.GRADE, CruxAvgType.AVG, Period.LAP),
    GRADE_LAST_LAP_AVG(259, CruxDataType.GRADE, CruxAvgType.AVG, Period.LAST_LAP),
    HEADING_GPS(24, CruxDataType.HEADING_GPS, null, Period.NONE),
    HEARTRATE(70, CruxDataType.HEARTRATE, null, Period.NONE),
    HEARTRATE_AVG(71, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.WORKOUT),
    HEARTRATE_INTERVAL_AVG(338, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAP),
    HEARTRATE_INTERVAL_MAX(340, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAP),
    HEARTRATE_LAP_AVG(72, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAP),
    HEARTRATE_LAP_MAX(74, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAP),
    HEARTRATE_LAST_INTERVAL_AVG(339, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAST_LAP),
    HEARTRATE_LAST_INTERVAL_MAX(341, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAST_LAP),
    HEARTRATE_LAST_LAP_AVG(268, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAST_LAP),
    HEARTRATE_LAST_LAP_MAX(342, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAST_LAP),
    HEARTRATE_MAX(73, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.WORKOUT),
    HEARTRATE_PERC(76, CruxDataType.HEARTRATE_PERC, null, Period.NONE),
    HEARTRATE_TIZ_VISUAL(243, CruxDataType.HEARTRATE_ZONE, null, Period.NONE),
    HEARTRATE_ZONE(75, CruxDataType.HEARTRATE_ZONE, null, Period.NONE),
    HEARTRATE_ZONE_COLOR(393, CruxDataType.HEARTRATE_ZONE, null, Period.NONE),
    HOR_ACC_GPS(25, CruxDataType.HOR_ACC_GPS, null, Period.NONE),
    INTERVAL_NUMBER(337, CruxDataType.INTERVAL_INDEX, null, Period.NONE),
    KICKR_ERG(120, CruxDataType.KICKR_ERG, null, Period.NONE),
    KICKR_LVL(121, CruxDataType.KICKR_LVL, null, Period.NONE),
    KICKR_RES(122, CruxDataType.KICKR_RES, null, Period.NONE),
    LAP_NUMBER(154, CruxDataType.LAP_INDEX, null, Period.NONE),
    LAT(291, CruxDataType.LAT, null, Period.NONE),
    LEG_SPRING_STIFFNESS(415, CruxDataType.LEG_SPRING_STIFFNESS, null, Period.NONE),
    LENGTH_IS_ACTIVE(327, CruxDataType.LENGTH_ACTIVE_INDEX, null, Period.NONE),
    LEV_BATTERY_PERC(369, CruxDataType.LEV_BATTERY_0_PERC, null, Period.NONE),
    LEV_BATTERY_USED(425, CruxDataType.LEV_BATTERY_0_PERC, CruxAvgType.RANGE, Period.WORKOUT),
    LON(292, CruxDataType.LON, null, Period.NONE),
    MA_GCT_MS(380, CruxDataType.MA_GCT_MS, null, Period.NONE),
    MA_GCT_MS_AVG(381, CruxDataType.MA_GCT_MS, CruxAvgType.AVG, Period.WORKOUT),
    MA_GCT_MS_LAP_AVG(382, CruxDataType.MA_GCT_MS, CruxAvgType.AVG, Period.LAP),
    MA_GCT_MS_LAST_LAP_AVG(383, CruxDataType.MA_GCT_MS, CruxAvgType.AVG, Period.LAST_LAP),
    MA_GCT_MS_MAX(384, CruxDataType.MA_GCT_MS, CruxAvgType.MAX, Period.WORKOUT),
    MA_GCT_MS_MIN(385, CruxDataType.MA_GCT_MS, CruxAvgType.MIN, Period.WORKOUT),
    MA_VERT_OCS_CM(386, CruxDataType.MA_VERT_OCS_CM, null, Period.NONE),
    MA_VERT_OCS_CM_AVG(387, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, Period.WORKOUT),
    MA_VERT_OCS_CM_LAP_AVG(388, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, Period.LAP),
    MA_VERT_OCS_CM_LAST_LAP_AVG(389, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, Period.LAST_LAP),
    MA_VERT_OCS_CM_MAX(390, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MAX, Period.WORKOUT),
    MA_VERT_OCS_CM_MIN(391, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MIN, Period.WORKOUT),
    MECHANICAL_WORK_BIKE(91, CruxDataType.WORK_BIKE, CruxAvgType.ACCUM, Period.WORKOUT),
    MUSCLE_OXYGEN_SATURATED_PERCENT(194, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, null, Period.NONE),
    MUSCLE_OXYGEN_SATURATED_PERCENT_AVG(195, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG, Period.WORKOUT),
    MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG(196, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG, Period.LAP),
    MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX(200, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX, Period.LAP),
    MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN(198, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN, Period.LAP),
    MUSCLE_OXYGEN_SATURATED_PERCENT_MAX(199, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX, Period.WORKOUT),
    MUSCLE_OXYGEN_SATURATED_PERCENT_MIN(197, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN, Period.WORKOUT),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION(187, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, null, Period.NONE),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG(188, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG, Period.WORKOUT),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG(189, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG, Period.LAP),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX(193, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX, Period.LAP),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN(191, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN, Period.LAP),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX(192, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX, Period.WORKOUT),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN(190, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN, Period.WORKOUT),
    PIONEER_PM_EFFICIENCY(318, CruxDataType.PIONEER_PM_EFFICIENCY, null, Period.NONE),
    PIONEER_PM_EFFICIENCY_AVG(319, CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG, Period.WORKOUT),
    PIONEER_PM_EFFICIENCY_LAP_AVG(320, CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG, Period.LAP),
    PLAN_INTERVAL_COUNT(299, CruxDataType.PLAN_INTERVAL_COUNT, null, Period.NONE),
    PLAN_INTERVAL_REMAINING(297, CruxDataType.PLAN_INTERVAL_DURATION_REMAINING, null, Period.NONE),
    PLAN_TARGET_CADENCE(295, CruxDataType.PLAN_TARGET_CADENCE_LO, null, Period.NONE),
    PLAN_TARGET_HEARTRATE(296, CruxDataType.PLAN_TARGET_HEARTRATE_LO, null, Period.NONE),
    PLAN_TARGET_POWER(294, CruxDataType.PLAN_TARGET_POWER_LO, null, Period.NONE),
    PLAN_WORKOUT_REMAINING(298, CruxDataType.PLAN_WORKOUT_DURATION_REMAINING, null, Period.NONE),
    POWER_03S(180, CruxDataType.POWER_03S, null, Period.NONE),
    POWER_03S_MAX(186, CruxDataType.POWER_03S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_03S_ZONE_COLOR(394, CruxDataType.POWER_03S, null, Period.NONE),
    POWER_05M(165, CruxDataType.POWER_05M, null, Period.NONE),
    POWER_05M_MAX(173, CruxDataType.POWER_05M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_05M_ZONE_COLOR(399, CruxDataType.POWER_05M, null, Period.NONE),
    POWER_05S(161, CruxDataType.POWER_05S, null, Period.NONE),
    POWER_05S_MAX(169, CruxDataType.POWER_05S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_05S_ZONE_COLOR(395, CruxDataType.POWER_05S, null, Period.NONE),
    POWER_20M(166, CruxDataType.POWER_20M, null, Period.NONE),
    POWER_20M_MAX(174, CruxDataType.POWER_20M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_20M_ZONE_COLOR(400, CruxDataType.POWER_20M, null, Period.NONE),
    POWER_20S(162, CruxDataType.POWER_20S, null, Period.NONE),
    POWER_20S_MAX(170, CruxDataType.POWER_20S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_20S_ZONE_COLOR(396, CruxDataType.POWER_20S, null, Period.NONE),
    POWER_30M(167, CruxDataType.POWER_30M, null, Period.NONE),
    POWER_30M_MAX(175, CruxDataType.POWER_30M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_30M_ZONE_COLOR(401, CruxDataType.POWER_30M, null, Period.NONE),
    POWER_30S(163, CruxDataType.POWER_30S, null, Period.NONE),
    POWER_30S_MAX(171, CruxDataType.POWER_30S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_30S_ZONE_COLOR(397, CruxDataType.POWER_30S, null, Period.NONE),
    POWER_60M(168, CruxDataType.POWER_60M, null, Period.NONE),
    POWER_60M_MAX(176, CruxDataType.POWER_60M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_60M_ZONE_COLOR(402, CruxDataType.POWER_60M, null, Period.NONE),
    POWER_60S(164, CruxDataType.POWER_60S, null, Period.NONE),
    POWER_60S_MAX(172, CruxDataType.POWER_60S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_60S_ZONE_COLOR(398, CruxDataType.POWER_60S, null, Period.NONE),
    POWER_AVG(102, CruxDataType.POWER, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE(392, CruxDataType.POWER_BIKE, null, Period.NONE),
    POWER_BIKE_03S_PERCENT_FTP(277, CruxDataType.POWER_BIKE_03S_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_05S_PERCENT_FTP(278, CruxDataType.POWER_BIKE_05S_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_20S_PERCENT_FTP(279, CruxDataType.POWER_BIKE_20S_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_30S_PERCENT_FTP(280, CruxDataType.POWER_BIKE_30S_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_IF(108, CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST, Period.WORKOUT),
    POWER_BIKE_LR_BALANCE(109, CruxDataType.POWER_BIKE_LR_BALANCE, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_03S(112, CruxDataType.POWER_BIKE_LR_BALANCE_03S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_05S(181, CruxDataType.POWER_BIKE_LR_BALANCE_05S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_20S(159, CruxDataType.POWER_BIKE_LR_BALANCE_20S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_30S(160, CruxDataType.POWER_BIKE_LR_BALANCE_30S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_AVG(110, CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_LR_BALANCE_LAP_AVG(111, CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, Period.LAP),
    POWER_BIKE_LR_BALANCE_LAST_LAP_AVG(261, CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_BIKE_NP(107, CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, Period.WORKOUT),
    POWER_BIKE_NP_LAP(272, CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, Period.LAP),
    POWER_BIKE_NP_LAST_LAP(281, CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, Period.LAST_LAP),
    POWER_BIKE_PEDAL_SMOOTHNESS(282, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, null, Period.NONE),
    POWER_BIKE_PEDAL_SMOOTHNESS_AVG(283, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG(284, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, Period.LAP),
    POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG(285, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_BIKE_PERCENT_FTP(273, CruxDataType.POWER_BIKE_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_PERCENT_FTP_AVG(274, CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_PERCENT_FTP_LAP(275, CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.LAST, Period.LAP),
    POWER_BIKE_PERCENT_FTP_LAST_LAP(276, CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.LAST, Period.LAST_LAP),
    POWER_BIKE_TORQUE_EFFECTIVENESS(286, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, null, Period.NONE),
    POWER_BIKE_TORQUE_EFFECTIVENESS_AVG(287, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG(288, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, Period.LAP),
    POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG(289, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_BIKE_TSS(106, CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST, Period.WORKOUT),
    POWER_BIKE_VI(310, CruxDataType.POWER_BIKE_VI, CruxAvgType.LAST, Period.WORKOUT),
    POWER_CMP_AVG(157, CruxDataType.POWER, CruxAvgType.AVG, Period.WORKOUT),
    POWER_CMP_LAP_AVG(156, CruxDataType.POWER, CruxAvgType.AVG, Period.LAP),
    POWER_KICKR(177, CruxDataType.POWER_BIKE, null, Period.NONE),
    POWER_LAP_AVG(103, CruxDataType.POWER, CruxAvgType.AVG, Period.LAP),
    POWER_LAP_MAX(105, CruxDataType.POWER, CruxAvgType.MAX, Period.LAP),
    POWER_LAST_LAP_AVG(260, CruxDataType.POWER, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_MAX(104, CruxDataType.POWER, CruxAvgType.MAX, Period.WORKOUT),
    POWER_RUN(404, CruxDataType.POWER_RUN, null, Period.NONE),
    POWER_RUN_03S_PERCENT_CP(409, CruxDataType.POWER_RUN_03S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_05S_PERCENT_CP(410, CruxDataType.POWER_RUN_05S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_20S_PERCENT_CP(411, CruxDataType.POWER_RUN_20S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_30S_PERCENT_CP(412, CruxDataType.POWER_RUN_30S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_PERCENT_CP(405, CruxDataType.POWER_RUN_PERCENT_CP, null, Period.NONE),
    POWER_RUN_PERCENT_CP_AVG(406, CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.AVG, Period.WORKOUT),
    POWER_RUN_PERCENT_CP_LAP(407, CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.LAST, Period.LAP),
    POWER_RUN_PERCENT_CP_LAST_LAP(408, CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.LAST, Period.LAST_LAP),
    POWER_TIZ_VISUAL(245, CruxDataType.PWR_ZONE, null, Period.NONE),
    POWER_TO_WEIGHT(101, CruxDataType.POWER_TO_WEIGHT, null, Period.NONE),
    POWER_TO_WEIGHT_AVG(262, CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, Period.WORKOUT),
    POWER_TO_WEIGHT_LAP_AVG(263, CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, Period.LAP),
    POWER_TO_WEIGHT_LAST_LAP_AVG(264, CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_ZONE(244, CruxDataType.PWR_ZONE, null, Period.NONE),
    RELATIVE_EFFORT(317, CruxDataType.RELATIVE_EFFORT, CruxAvgType.LAST, Period.WORKOUT),
    REMAINING_RANGE(368, CruxDataType.LEV_REMAINING_RANGE_M, null, Period.NONE),
    ROUTE_DISTANCE_NEXT_COURSE_POINT(21, CruxDataType.ROUTE_DISTANCE_NEXT_COURSE_POINT, null, Period.NONE),
    ROUTE_DISTANCE_REMAINING(20, CruxDataType.ROUTE_DISTANCE_REMAINING, null, Period.NONE),
    ROUTE_TARGET_POWER(270, CruxDataType.ROUTE_TARGET_POWER, null, Period.NONE),
    ROUTE_TARGET_SPEED(271, CruxDataType.ROUTE_TARGET_SPEED, null, Period.NONE),
    RUNNING_EFFECTIVENESS(416, CruxDataType.RUNNING_EFFECTIVENESS, null, Period.NONE),
    SEGMENT_AHEAD_BEHIND_TIME(239, CruxDataType.SEGMENT_AHEAD_BEHIND_TIME, null, Period.NONE),
    SEGMENT_DISTANCE_REMAINING(241, CruxDataType.SEGMENT_DISTANCE_REMAINING, null, Period.NONE),
    SEGMENT_DURATION_ACTIVE(238, CruxDataType.SEGMENT_DURATION_ACTIVE, null, Period.NONE),
    SEGMENT_DURATION_ESTIMATED(242, CruxDataType.SEGMENT_DURATION_ESTIMATED, null, Period.NONE),
    SEGMENT_DURATION_TARGET(240, CruxDataType.SEGMENT_DURATION_TARGET, null, Period.NONE),
    SPEED(201, CruxDataType.SPEED, null, Period.NONE),
    SPEED_AVG(2, CruxDataType.SPEED, CruxAvgType.AVG, Period.WORKOUT),
    SPEED_BEST_AVG(4, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAP_HIGHEST),
    SPEED_CMP_AVG(158, CruxDataType.SPEED, CruxAvgType.AVG, Period.WORKOUT),
    SPEED_CMP_LAP_AVG(155, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAP),
    SPEED_LAP_AVG(1, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAP),
    SPEED_LAP_MAX(6, CruxDataType.SPEED, CruxAvgType.MAX, Period.LAP),
    SPEED_LAST_LAP_AVG(3, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAST_LAP),
    SPEED_MAX(5, CruxDataType.SPEED, CruxAvgType.MAX, Period.WORKOUT),
    START_TIME(141, CruxDataType.TIME, CruxAvgType.FIRST, Period.WORKOUT),
    SWIM_INTERVAL_COUNT_IN_SESSION(349, CruxDataType.INTERVAL_INDEX, CruxAvgType.LAST, Period.SESSION),
    SWIM_PACE_AVG(361, CruxDataType.SPEED_SWIM, CruxAvgType.AVG, Period.WORKOUT),
    SWIM_PACE_INTERVAL_AVG(364, CruxDataType.SPEED_SWIM, CruxAvgType.AVG, Period.LAP),
    SWIM_POOL_LENGTHS(304, CruxDataType.LENGTH_ACTIVE_INDEX, null, Period.NONE),
    SWIM_POOL_LENGTHS_INTERVAL(305, CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, Period.LAP),
    SWIM_POOL_LENGTHS_LAST_INTERVAL(306, CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, Period.LAST_LAP),
    SWIM_REPEAT_ON(365, CruxDataType.DURATION_SWIM_IDLE, CruxAvgType.ACCUM, Period.WORKOUT),
    SWIM_STROKES(301, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    SWIM_STROKES_INTERVAL(302, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAP),
    SWIM_STROKES_LAST_INTERVAL(303, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LAP),
    SWIM_STROKES_LAST_LENGTH(331, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LENGTH),
    SWIM_STROKES_LENGTH(330, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    SWIM_STROKE_RATE(300, CruxDataType.SWIM_STROKE_RATE, null, Period.NONE),
    SWIM_STROKE_RATE_AVG(332, CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, Period.WORKOUT),
    SWIM_STROKE_RATE_INTERVAL_AVG(333, CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, Period.LAP),
    SWIM_STROKE_RATE_LAST_INTERVAL_AVG(334, CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, Period.LAST_LAP),
    SWOLF(322, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    SWOLF_INTERVAL(323, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAP),
    SWOLF_LAST_INTERVAL(324, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LAP),
    SWOLF_LAST_LENGTH(326, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LENGTH),
    SWOLF_LENGTH(325, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    TEMPERATURE(50, CruxDataType.TEMPERATURE, null, Period.NONE),
    TEMPERATURE_AVG(53, CruxDataType.TEMPERATURE, CruxAvgType.AVG, Period.WORKOUT),
    TEMPERATURE_MAX(51, CruxDataType.TEMPERATURE, CruxAvgType.MAX, Period.WORKOUT),
    TEMPERATURE_MIN(52, CruxDataType.TEMPERATURE, CruxAvgType.MIN, Period.WORKOUT),
    TIME(30, CruxDataType.TIME, null, Period.NONE),
    TIZ_HR1(77, CruxDataType.TIZ_HR1, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR2(78, CruxDataType.TIZ_HR2, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR3(79, CruxDataType.TIZ_HR3, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR4(80, CruxDataType.TIZ_HR4, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR5(81, CruxDataType.TIZ_HR5, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR1(246, CruxDataType.TIZ_PWR1, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR2(247, CruxDataType.TIZ_PWR2, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR3(248, CruxDataType.TIZ_PWR3, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR4(249, CruxDataType.TIZ_PWR4, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR5(250, CruxDataType.TIZ_PWR5, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR6(251, CruxDataType.TIZ_PWR6, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR7(252, CruxDataType.TIZ_PWR7, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR8(253, CruxDataType.TIZ_PWR8, CruxAvgType.ACCUM, Period.WORKOUT),
    TORQUE_BIKE(179, CruxDataType.TORQUE_BIKE, null, Period.NONE),
    TORQUE_BIKE_03S(182, CruxDataType.TORQUE_BIKE_03S, null, Period.NONE),
    TORQUE_BIKE_05S(183, CruxDataType.TORQUE_BIKE_05S, null, Period.NONE),
    TORQUE_BIKE_20S(184, CruxDataType.TORQUE_BIKE_20S, null, Period.NONE),
    TORQUE_BIKE_30S(185, CruxDataType.TORQUE_BIKE_30S, null, Period.NONE),
    TORQUE_BIKE_AVG(265, CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, Period.WORKOUT),
    TORQUE_BIKE_LAP_AVG(266, CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, Period.LAP),
    TORQUE_BIKE_LAST_LAP_AVG(267, CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, Period.LAST_LAP),
    TRAVEL_ASSIST_LEVEL(367, CruxDataType.LEV_TRAVEL_ASSIST_LEVEL, null, Period.NONE),
    TYRE_PRESSURE(316, CruxDataType.TYRE_PRESSURE_FRONT, null, Period.NONE),
    VERT_SPEED(47, CruxDataType.VERT_SPEED, null, Period.NONE),
    WORKOUT_TYPE(293, CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, Period.WORKOUT);

    private static final SparseArray<CruxDefnType> CODE_LOOKUP = new SparseArray<>();

    static {
        for (CruxDefnType cruxDefnType : values()) {
            CODE_LOOKUP.put(cruxDefnType.code, cruxDefnType);
        }
    }

    /**
     * The period a field is taken over.
     */
    private enum Period {
        NONE(null, 0),
        WORKOUT(CruxPeriodType.WORKOUT, CruxPeriodDefn.INDEX_CURRENT),
        SESSION(CruxPeriodType.SESSION, CruxPeriodDefn.INDEX_CURRENT),
        LAST_SESSION(CruxPeriodType.SESSION, CruxPeriodDefn.INDEX_LAST),
        LAP(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_CURRENT),
        LAST_LAP(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_LAST),
        LAP_LOWEST(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_LOWEST),
        LAP_HIGHEST(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_HIGHEST),
        LENGTH(CruxPeriodType.LENGTH, CruxPeriodDefn.INDEX_CURRENT),
        LAST_LENGTH(CruxPeriodType.LENGTH, CruxPeriodDefn.INDEX_LAST),
        DAY(CruxPeriodType.DAY, CruxPeriodDefn.INDEX_CURRENT);

        @Nullable
        private final CruxPeriodDefn periodDefn;

        Period(@Nullable CruxPeriodType periodType, int indexCode) {
            periodDefn = periodType != null ? new CruxPeriodDefn(periodType, indexCode) : null;
        }
    }

    private final int code;

    @NonNull
    private final CruxDefn cruxDefn;

    CruxDefnType(int code, @NonNull CruxDataType cruxDataType, @Nullable CruxAvgType cruxAvgType,
                 @NonNull Period period) {
        this.code = code;
        this.cruxDefn = new CruxDefn(cruxDataType, null, cruxAvgType, period.periodDefn, null);
    }

    /**
     * @return the field with the native code, or null for an unknown code
     */
    @Nullable
    public static CruxDefnType fromCode(int code) {
        return CODE_LOOKUP.get(code);
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the definition of the value the field shows
     */
    @NonNull
    public CruxDefn getCruxDefn() {
        return cruxDefn;
    }
}
