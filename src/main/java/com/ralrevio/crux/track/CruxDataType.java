/*
 * Gives each workout data type its native code, a kind and an optional moving-average window, then
 * links rate and accumulated types in pairs when the class loads. The kind alone decides which
 * averaging modes supportsAvgType accepts, and ACCUM_OVER_TIME also needs a paired rate type.
 * fromCode resolves native codes through a lookup built in the same static block. The zone helpers
 * map zero-based zone numbers to the time-in-zone types.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The data types of a workout. Each carries its native code (cruxjni CruxDataType) and what kind
 * of value it is:
 * <ul>
 * <li>MEASURE: a sampled value (speed, power, heart rate, elevation...), kept as instants and
 * averaged (AVG, MAX, MIN);</li>
 * <li>ACCUM: an accumulated value (distance, work, calories, durations, time in zone...), added up
 * from deltas (ACCUM); one paired with a rate type also gives the average rate over time
 * (ACCUM_OVER_TIME), for example WORK_BIKE gives the average POWER_BIKE;</li>
 * <li>STATE: a value that only has a latest reading (indices, zones, positions, modes, targets);</li>
 * <li>DERIVED: a figure computed over the whole period (NP, IF, TSS...), read as its LAST value;</li>
 * <li>TIME: the time of day, read as FIRST (start) and LAST.</li>
 * </ul>
 * The codes are not contiguous and must match the native ones.
 */
public enum CruxDataType {

    /**
     * Bike cadence is a sampled MEASURE. The static block pairs it with CRANK_REVS, which makes it
     * a rate type and lets CRANK_REVS accept ACCUM_OVER_TIME.
     */
    CADENCE_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CADENCE_BIKE, Kind.MEASURE, 0),
    /**
     * ACCUM, so values come as deltas and supportsInstant is false. Paired with SPEED_BIKE, it
     * supports both ACCUM and ACCUM_OVER_TIME.
     */
    DISTANCE_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DISTANCE_BIKE, Kind.ACCUM, 0),
    /**
     * Paired with WORK_BIKE: getAccumType gives WORK_BIKE and isPower is true. As a MEASURE it
     * takes AVG, MAX and MIN, never ACCUM.
     */
    POWER_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE, Kind.MEASURE, 0),
    SPEED_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SPEED_BIKE, Kind.MEASURE, 0),
    /**
     * CALORIE_RATE and CALORIES form one pair; the per-source calorie types further down have
     * pairs of their own.
     */
    CALORIE_RATE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIE_RATE, Kind.MEASURE, 0),
    CALORIES(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIES, Kind.ACCUM, 0),
    /**
     * Ascent is accumulated but has no rate type, so it supports ACCUM only and refuses
     * ACCUM_OVER_TIME.
     */
    ASCENT_BAROM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ASCENT_BAROM, Kind.ACCUM, 0),
    /**
     * Elevation and grade are samples with no accumulated partner, so isRate is false for them
     * even though they are MEASURE.
     */
    ELEVATION_BAROM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ELEVATION_BAROM, Kind.MEASURE, 0),
    GRADE_BAROM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GRADE_BAROM, Kind.MEASURE, 0),
    ASCENT_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ASCENT_GPS, Kind.ACCUM, 0),
    DISTANCE_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DISTANCE_GPS, Kind.ACCUM, 0),
    ELEVATION_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ELEVATION_GPS, Kind.MEASURE, 0),
    GRADE_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GRADE_GPS, Kind.MEASURE, 0),
    /**
     * Coordinates are STATE, so only LAST is supported: a period keeps the latest position, never
     * an average of positions.
     */
    LAT_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LAT_GPS, Kind.STATE, 0),
    LON_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LON_GPS, Kind.STATE, 0),
    SPEED_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SPEED_GPS, Kind.MEASURE, 0),
    /**
     * Heart beats accumulate and pair with HEARTRATE, so their ACCUM_OVER_TIME is accepted and
     * gives the average rate over the period.
     */
    HEART_BEATS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEART_BEATS, Kind.ACCUM, 0),
    HEARTRATE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEARTRATE, Kind.MEASURE, 0),
    MA_GCT_MS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.MA_GCT_MS, Kind.MEASURE, 0),
    MA_SMOOTHNESS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.MA_SMOOTHNESS, Kind.MEASURE, 0),
    MA_VERT_OCS_CM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.MA_VERT_OCS_CM, Kind.MEASURE, 0),
    NIKE_FUEL(com.ralrevio.cruxjni.crux.data_types.CruxDataType.NIKE_FUEL, Kind.ACCUM, 0),
    NIKE_FUEL_RATE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.NIKE_FUEL_RATE, Kind.MEASURE, 0),
    CADENCE_RUN(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CADENCE_RUN, Kind.MEASURE, 0),
    DISTANCE_RUN(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DISTANCE_RUN, Kind.ACCUM, 0),
    SPEED_RUN(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SPEED_RUN, Kind.MEASURE, 0),
    /**
     * The Java name RUN_STRIDES differs from the native STRIDES. Only the code links them, so
     * name() does not match the native name.
     */
    RUN_STRIDES(com.ralrevio.cruxjni.crux.data_types.CruxDataType.STRIDES, Kind.ACCUM, 0),
    TEMPERATURE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TEMPERATURE, Kind.MEASURE, 0),
    /**
     * Durations are ACCUM without a rate type, so ACCUM is their only averaging mode.
     */
    DURATION_ACTIVE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DURATION_ACTIVE, Kind.ACCUM, 0),
    ASCENT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ASCENT, Kind.ACCUM, 0),
    /**
     * Indices are STATE and are read only as LAST.
     */
    LAP_INDEX(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LAP_INDEX, Kind.STATE, 0),
    DURATION_TOTAL(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DURATION_TOTAL, Kind.ACCUM, 0),
    HOR_ACC_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HOR_ACC_GPS, Kind.STATE, 0),
    VER_ACC_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.VER_ACC_GPS, Kind.STATE, 0),
    /**
     * CRANK_REVS is one of the three isRevs types, the accumulated partners of the cadences.
     */
    CRANK_REVS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CRANK_REVS, Kind.ACCUM, 0),
    /**
     * The generic DISTANCE, SPEED, CADENCE, POWER and WORK have their own pairs, apart from the
     * bike, run and GPS ones.
     */
    DISTANCE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DISTANCE, Kind.ACCUM, 0),
    ELEVATION(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ELEVATION, Kind.MEASURE, 0),
    GRADE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GRADE, Kind.MEASURE, 0),
    SPEED(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SPEED, Kind.MEASURE, 0),
    WORK_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_BIKE, Kind.ACCUM, 0),
    DURATION_PAUSED(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DURATION_PAUSED, Kind.ACCUM, 0),
    /**
     * TIME is the only TIME kind, so it supports FIRST and LAST. GPS_TIME further down is STATE
     * and supports LAST only.
     */
    TIME(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIME, Kind.TIME, 0),
    CADENCE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CADENCE, Kind.MEASURE, 0),
    DESCENT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DESCENT, Kind.ACCUM, 0),
    DESCENT_BAROM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DESCENT_BAROM, Kind.ACCUM, 0),
    DESCENT_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DESCENT_GPS, Kind.ACCUM, 0),
    HEADING_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEADING_GPS, Kind.STATE, 0),
    /**
     * Battery levels are STATE, so a period reports the last reading rather than an average.
     */
    BATTERY_LOCAL(com.ralrevio.cruxjni.crux.data_types.CruxDataType.BATTERY_LOCAL, Kind.STATE, 0),
    INTERVAL_INDEX(com.ralrevio.cruxjni.crux.data_types.CruxDataType.INTERVAL_INDEX, Kind.STATE, 0),
    /**
     * TIZ_HR1 to TIZ_HR5 sit in HR_ZONES in this order; getHrZone(0) returns TIZ_HR1.
     */
    TIZ_HR1(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_HR1, Kind.ACCUM, 0),
    TIZ_HR2(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_HR2, Kind.ACCUM, 0),
    TIZ_HR3(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_HR3, Kind.ACCUM, 0),
    TIZ_HR4(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_HR4, Kind.ACCUM, 0),
    TIZ_HR5(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_HR5, Kind.ACCUM, 0),
    /**
     * Burn and burst are the two entries of BB_ZONES, at index 0 and 1.
     */
    TIZ_HR_BURN(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_HR_BURN, Kind.ACCUM, 0),
    TIZ_HR_BURST(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_HR_BURST, Kind.ACCUM, 0),
    /**
     * Zone numbers are STATE, while the matching time-in-zone types above are ACCUM.
     */
    HEARTRATE_ZONE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEARTRATE_ZONE, Kind.STATE, 0),
    BB_ZONE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.BB_ZONE, Kind.STATE, 0),
    /**
     * Heart rate percent is a MEASURE, so unlike HEARTRATE_ZONE it can be averaged.
     */
    HEARTRATE_PERC(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEARTRATE_PERC, Kind.MEASURE, 0),
    VERT_SPEED(com.ralrevio.cruxjni.crux.data_types.CruxDataType.VERT_SPEED, Kind.MEASURE, 0),
    VERT_SPEED_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.VERT_SPEED_GPS, Kind.MEASURE, 0),
    VERT_SPEED_BAROM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.VERT_SPEED_BAROM, Kind.MEASURE, 0),
    POWER_TO_WEIGHT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_TO_WEIGHT, Kind.MEASURE, 0),
    POWER(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER, Kind.MEASURE, 0),
    WORK(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK, Kind.ACCUM, 0),
    REVS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.REVS, Kind.ACCUM, 0),
    /**
     * DERIVED types support LAST only: the figure is read at its latest value and never averaged.
     */
    POWER_BIKE_NP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_NP, Kind.DERIVED, 0),
    POWER_BIKE_IF(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_IF, Kind.DERIVED, 0),
    POWER_BIKE_TSS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_TSS, Kind.DERIVED, 0),
    /**
     * Zone numbers and the remote battery are STATE.
     */
    PWR_ZONE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PWR_ZONE, Kind.STATE, 0),
    SPD_ZONE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SPD_ZONE, Kind.STATE, 0),
    BATTERY_REMOTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.BATTERY_REMOTE, Kind.STATE, 0),
    /**
     * Balance and the left and right values are MEASURE without pairs; only POWER_BIKE itself
     * links to WORK_BIKE.
     */
    POWER_BIKE_LR_BALANCE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_LR_BALANCE, Kind.MEASURE, 0),
    POWER_BIKE_LEFT_PERC(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_LEFT_PERC, Kind.MEASURE, 0),
    POWER_BIKE_RIGHT_PERC(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_RIGHT_PERC, Kind.MEASURE, 0),
    POWER_BIKE_LEFT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_LEFT, Kind.MEASURE, 0),
    POWER_BIKE_RIGHT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_RIGHT, Kind.MEASURE, 0),
    /**
     * These four settings are STATE, so LAST only.
     */
    KICKR_ERG(com.ralrevio.cruxjni.crux.data_types.CruxDataType.KICKR_ERG, Kind.STATE, 0),
    KICKR_LVL(com.ralrevio.cruxjni.crux.data_types.CruxDataType.KICKR_LVL, Kind.STATE, 0),
    KICKR_RES(com.ralrevio.cruxjni.crux.data_types.CruxDataType.KICKR_RES, Kind.STATE, 0),
    KICKR_MODE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.KICKR_MODE, Kind.STATE, 0),
    /**
     * Pressure and the three accelerations are MEASURE without pairs, so they take AVG, MAX and
     * MIN but not ACCUM_OVER_TIME.
     */
    PRESSURE_BAROM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PRESSURE_BAROM, Kind.MEASURE, 0),
    ACCEL_X(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ACCEL_X, Kind.MEASURE, 0),
    ACCEL_Y(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ACCEL_Y, Kind.MEASURE, 0),
    ACCEL_Z(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ACCEL_Z, Kind.MEASURE, 0),
    /**
     * The unsuffixed LAT, LON, HOR_ACC and HEADING are STATE, like their GPS and route variants.
     */
    LAT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LAT, Kind.STATE, 0),
    LON(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LON, Kind.STATE, 0),
    HOR_ACC(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HOR_ACC, Kind.STATE, 0),
    HEADING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEADING, Kind.STATE, 0),
    LAT_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LAT_ROUTE, Kind.STATE, 0),
    LON_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LON_ROUTE, Kind.STATE, 0),
    HOR_ACC_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HOR_ACC_ROUTE, Kind.STATE, 0),
    HEADING_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEADING_ROUTE, Kind.STATE, 0),
    /**
     * Route elevation and grade are MEASURE; route ascent and descent are ACCUM without a rate
     * type.
     */
    ELEVATION_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ELEVATION_ROUTE, Kind.MEASURE, 0),
    GRADE_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GRADE_ROUTE, Kind.MEASURE, 0),
    ASCENT_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ASCENT_ROUTE, Kind.ACCUM, 0),
    DESCENT_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DESCENT_ROUTE, Kind.ACCUM, 0),
    VERT_SPEED_ROUTE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.VERT_SPEED_ROUTE, Kind.MEASURE, 0),
    /**
     * The workout type is a STATE, so a period records only its latest value.
     */
    WORKOUT_TYPE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORKOUT_TYPE, Kind.STATE, 0),
    TORQUE_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TORQUE_BIKE, Kind.MEASURE, 0),
    HEMOGLOBIN_TOTAL_CONCENTRATION(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, Kind.MEASURE, 0),
    HEMOGLOBIN_SATURATED_PERCENT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, Kind.MEASURE, 0),
    /**
     * Gear indices and counts are STATE, so only the latest gear is kept per period.
     */
    GEAR_INDEX_FRONT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GEAR_INDEX_FRONT, Kind.STATE, 0),
    GEAR_COUNT_FRONT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GEAR_COUNT_FRONT, Kind.STATE, 0),
    GEAR_INDEX_REAR(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GEAR_INDEX_REAR, Kind.STATE, 0),
    GEAR_COUNT_REAR(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GEAR_COUNT_REAR, Kind.STATE, 0),
    /**
     * Windowed types carry their window in ms, from 3000 for 3 s up to 3600000 for 60 min.
     * getMaPeriodMs returns it; all other types give 0.
     */
    POWER_03S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_03S, Kind.MEASURE, 3000),
    POWER_05S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_05S, Kind.MEASURE, 5000),
    POWER_20S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_20S, Kind.MEASURE, 20000),
    POWER_30S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_30S, Kind.MEASURE, 30000),
    POWER_60S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_60S, Kind.MEASURE, 60000),
    POWER_05M(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_05M, Kind.MEASURE, 300000),
    /**
     * 1200000 ms is 20 min and 1800000 ms is 30 min.
     */
    POWER_20M(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_20M, Kind.MEASURE, 1200000),
    POWER_30M(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_30M, Kind.MEASURE, 1800000),
    POWER_60M(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_60M, Kind.MEASURE, 3600000),
    /**
     * Balance windows stop at 30 s, unlike power, which goes up to 60 min.
     */
    POWER_BIKE_LR_BALANCE_03S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_LR_BALANCE_03S, Kind.MEASURE, 3000),
    POWER_BIKE_LR_BALANCE_05S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_LR_BALANCE_05S, Kind.MEASURE, 5000),
    POWER_BIKE_LR_BALANCE_20S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_LR_BALANCE_20S, Kind.MEASURE, 20000),
    POWER_BIKE_LR_BALANCE_30S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_LR_BALANCE_30S, Kind.MEASURE, 30000),
    /**
     * Torque windows are 3, 5, 20 and 30 s; TORQUE_BIKE itself has no window.
     */
    TORQUE_BIKE_03S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TORQUE_BIKE_03S, Kind.MEASURE, 3000),
    TORQUE_BIKE_05S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TORQUE_BIKE_05S, Kind.MEASURE, 5000),
    TORQUE_BIKE_20S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TORQUE_BIKE_20S, Kind.MEASURE, 20000),
    TORQUE_BIKE_30S(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TORQUE_BIKE_30S, Kind.MEASURE, 30000),
    /**
     * SEGMENT_DURATION_ACTIVE is STATE, not ACCUM like DURATION_ACTIVE, so it is read as its last
     * value and never summed.
     */
    SEGMENT_DURATION_ACTIVE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SEGMENT_DURATION_ACTIVE, Kind.STATE, 0),
    SEGMENT_AHEAD_BEHIND_TIME(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SEGMENT_AHEAD_BEHIND_TIME, Kind.STATE, 0),
    SEGMENT_DURATION_TARGET(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SEGMENT_DURATION_TARGET, Kind.STATE, 0),
    SEGMENT_DISTANCE_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SEGMENT_DISTANCE_REMAINING, Kind.STATE, 0),
    SEGMENT_DURATION_ESTIMATED(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SEGMENT_DURATION_ESTIMATED, Kind.STATE, 0),
    /**
     * TIZ_PWR1 to TIZ_PWR8 fill PWR_ZONES in this order: eight zones, against five for heart rate.
     */
    TIZ_PWR1(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR1, Kind.ACCUM, 0),
    TIZ_PWR2(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR2, Kind.ACCUM, 0),
    TIZ_PWR3(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR3, Kind.ACCUM, 0),
    TIZ_PWR4(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR4, Kind.ACCUM, 0),
    TIZ_PWR5(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR5, Kind.ACCUM, 0),
    TIZ_PWR6(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR6, Kind.ACCUM, 0),
    TIZ_PWR7(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR7, Kind.ACCUM, 0),
    TIZ_PWR8(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_PWR8, Kind.ACCUM, 0),
    /**
     * The Java names ROUTE_TARGET_POWER and ROUTE_TARGET_SPEED map to the native TARGET_POWER and
     * TARGET_SPEED codes, so name() differs from the native name.
     */
    ROUTE_TARGET_POWER(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TARGET_POWER, Kind.STATE, 0),
    ROUTE_TARGET_SPEED(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TARGET_SPEED, Kind.STATE, 0),
    ROUTE_DISTANCE_NEXT_COURSE_POINT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ROUTE_DISTANCE_NEXT_COURSE_POINT, Kind.STATE, 0),
    ROUTE_DISTANCE_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.ROUTE_DISTANCE_REMAINING, Kind.STATE, 0),
    /**
     * The percent-of-FTP types are MEASURE; the windowed ones reuse the 3, 5, 20 and 30 s windows.
     */
    POWER_BIKE_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_PERCENT_FTP, Kind.MEASURE, 0),
    POWER_BIKE_03S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_03S_PERCENT_FTP, Kind.MEASURE, 3000),
    POWER_BIKE_05S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_05S_PERCENT_FTP, Kind.MEASURE, 5000),
    POWER_BIKE_20S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_20S_PERCENT_FTP, Kind.MEASURE, 20000),
    POWER_BIKE_30S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_30S_PERCENT_FTP, Kind.MEASURE, 30000),
    POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, Kind.MEASURE, 0),
    POWER_BIKE_PEDAL_SMOOTHNESS_LEFT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT, Kind.MEASURE, 0),
    POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_RIGHT, Kind.MEASURE, 0),
    POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, Kind.MEASURE, 0),
    POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT, Kind.MEASURE, 0),
    /**
     * DERIVED like NP, IF and TSS, so LAST only.
     */
    STRAVA_SUFFER_SCORE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.STRAVA_SUFFER_SCORE, Kind.DERIVED, 0),
    MA_SMOOTHNESS_X(com.ralrevio.cruxjni.crux.data_types.CruxDataType.MA_SMOOTHNESS_X, Kind.MEASURE, 0),
    MA_SMOOTHNESS_Y(com.ralrevio.cruxjni.crux.data_types.CruxDataType.MA_SMOOTHNESS_Y, Kind.MEASURE, 0),
    MA_SMOOTHNESS_Z(com.ralrevio.cruxjni.crux.data_types.CruxDataType.MA_SMOOTHNESS_Z, Kind.MEASURE, 0),
    /**
     * Plan targets come as LO and HI pairs of STATE values. They are not linked by pair, which
     * only joins rate and accumulated types.
     */
    PLAN_TARGET_POWER_LO(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_POWER_LO, Kind.STATE, 0),
    PLAN_TARGET_POWER_HI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_POWER_HI, Kind.STATE, 0),
    PLAN_TARGET_CADENCE_LO(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_CADENCE_LO, Kind.STATE, 0),
    PLAN_TARGET_CADENCE_HI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_CADENCE_HI, Kind.STATE, 0),
    PLAN_TARGET_HEARTRATE_LO(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_HEARTRATE_LO, Kind.STATE, 0),
    PLAN_TARGET_HEARTRATE_HI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_HEARTRATE_HI, Kind.STATE, 0),
    /**
     * Remaining and total plan durations and distances are STATE: they are read as set, not summed
     * like DURATION_ACTIVE.
     */
    PLAN_INTERVAL_DURATION_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_INTERVAL_DURATION_REMAINING, Kind.STATE, 0),
    PLAN_WORKOUT_DURATION_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_WORKOUT_DURATION_REMAINING, Kind.STATE, 0),
    PLAN_INTERVAL_INDEX(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_INTERVAL_INDEX, Kind.STATE, 0),
    PLAN_INTERVAL_COUNT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_INTERVAL_COUNT, Kind.STATE, 0),
    PLAN_INTERVAL_DURATION(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_INTERVAL_DURATION, Kind.STATE, 0),
    PLAN_INTERVAL_DISTANCE_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_INTERVAL_DISTANCE_REMAINING, Kind.STATE, 0),
    PLAN_INTERVAL_DISTANCE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_INTERVAL_DISTANCE, Kind.STATE, 0),
    PLAN_WORKOUT_DURATION(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_WORKOUT_DURATION, Kind.STATE, 0),
    PLAN_WORKOUT_DISTANCE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_WORKOUT_DISTANCE, Kind.STATE, 0),
    PLAN_WORKOUT_DISTANCE_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_WORKOUT_DISTANCE_REMAINING, Kind.STATE, 0),
    /**
     * Swim length indices are STATE; SWIM_STROKE_RATE pairs with SWIM_STROKES below.
     */
    LENGTH_ACTIVE_INDEX(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LENGTH_ACTIVE_INDEX, Kind.STATE, 0),
    SWIM_STROKE_RATE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SWIM_STROKE_RATE, Kind.MEASURE, 0),
    SWIM_STROKES(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SWIM_STROKES, Kind.ACCUM, 0),
    LENGTH_IDLE_INDEX(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LENGTH_IDLE_INDEX, Kind.STATE, 0),
    POWER_BIKE_VI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_BIKE_VI, Kind.DERIVED, 0),
    GAP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GAP, Kind.MEASURE, 0),
    /**
     * Tyre pressures are MEASURE while their OK flags are STATE, so only the pressures can be
     * averaged.
     */
    TYRE_PRESSURE_FRONT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TYRE_PRESSURE_FRONT, Kind.MEASURE, 0),
    TYRE_PRESSURE_REAR(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TYRE_PRESSURE_REAR, Kind.MEASURE, 0),
    TYRE_PRESSURE_FRONT_OK(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TYRE_PRESSURE_FRONT_OK, Kind.STATE, 0),
    TYRE_PRESSURE_REAR_OK(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TYRE_PRESSURE_REAR_OK, Kind.STATE, 0),
    /**
     * RELATIVE_EFFORT is DERIVED, so supportsAvgType accepts LAST only.
     */
    RELATIVE_EFFORT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.RELATIVE_EFFORT, Kind.DERIVED, 0),
    PIONEER_PM_EFFICIENCY(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PIONEER_PM_EFFICIENCY, Kind.MEASURE, 0),
    GLUCOSE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GLUCOSE, Kind.MEASURE, 0),
    /**
     * Workout state and session index are STATE.
     */
    WORKOUT_STATE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORKOUT_STATE, Kind.STATE, 0),
    SESSION_INDEX(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SESSION_INDEX, Kind.STATE, 0),
    LENGTH_INDEX(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LENGTH_INDEX, Kind.STATE, 0),
    /**
     * Swim durations accumulate with no rate type; DISTANCE_SWIM pairs with SPEED_SWIM.
     */
    DURATION_SWIM_ACTIVE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DURATION_SWIM_ACTIVE, Kind.ACCUM, 0),
    DURATION_SWIM_IDLE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DURATION_SWIM_IDLE, Kind.ACCUM, 0),
    DISTANCE_SWIM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.DISTANCE_SWIM, Kind.ACCUM, 0),
    LEV_TRAVEL_ASSIST_LEVEL(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LEV_TRAVEL_ASSIST_LEVEL, Kind.STATE, 0),
    LEV_REMAINING_RANGE_M(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LEV_REMAINING_RANGE_M, Kind.STATE, 0),
    /**
     * Battery percentages 0 and 1 are separate STATE types.
     */
    LEV_BATTERY_0_PERC(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LEV_BATTERY_0_PERC, Kind.STATE, 0),
    LEV_BATTERY_1_PERC(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LEV_BATTERY_1_PERC, Kind.STATE, 0),
    /**
     * TIZ_TAL_1 to TIZ_TAL_8 fill LEV_TRAVEL_ASSIST_LEVEL_ZONES; index 0 gives TIZ_TAL_1.
     */
    TIZ_TAL_1(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_1, Kind.ACCUM, 0),
    TIZ_TAL_2(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_2, Kind.ACCUM, 0),
    TIZ_TAL_3(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_3, Kind.ACCUM, 0),
    TIZ_TAL_4(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_4, Kind.ACCUM, 0),
    TIZ_TAL_5(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_5, Kind.ACCUM, 0),
    TIZ_TAL_6(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_6, Kind.ACCUM, 0),
    TIZ_TAL_7(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_7, Kind.ACCUM, 0),
    TIZ_TAL_8(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TIZ_TAL_8, Kind.ACCUM, 0),
    SPEED_SWIM(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SPEED_SWIM, Kind.MEASURE, 0),
    /**
     * The cloud id is a STATE value, read as its last.
     */
    SUMMARY_CLOUD_ID(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SUMMARY_CLOUD_ID, Kind.STATE, 0),
    BATTERY_WATCH(com.ralrevio.cruxjni.crux.data_types.CruxDataType.BATTERY_WATCH, Kind.STATE, 0),
    /**
     * Each calorie source has its own rate and accumulated pair, independent of CALORIE_RATE and
     * CALORIES.
     */
    CALORIE_RATE_HR(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIE_RATE_HR, Kind.MEASURE, 0),
    CALORIE_RATE_PWR(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIE_RATE_PWR, Kind.MEASURE, 0),
    CALORIES_HR(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIES_HR, Kind.ACCUM, 0),
    CALORIES_PWR(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIES_PWR, Kind.ACCUM, 0),
    CALORIE_RATE_WATCH(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIE_RATE_WATCH, Kind.MEASURE, 0),
    CALORIES_WATCH(com.ralrevio.cruxjni.crux.data_types.CruxDataType.CALORIES_WATCH, Kind.ACCUM, 0),
    /**
     * GPS_TIME is STATE, not TIME, so FIRST is refused for it.
     */
    GPS_TIME(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GPS_TIME, Kind.STATE, 0),
    PLAN_TARGET_PERCENT_FTP_LO(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_PERCENT_FTP_LO, Kind.STATE, 0),
    PLAN_TARGET_PERCENT_FTP_HI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_PERCENT_FTP_HI, Kind.STATE, 0),
    PLAN_TARGET_SPEED_LO(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_SPEED_LO, Kind.STATE, 0),
    PLAN_TARGET_SPEED_HI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_SPEED_HI, Kind.STATE, 0),
    PLAN_TARGET_RPE_LO(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_RPE_LO, Kind.STATE, 0),
    PLAN_TARGET_RPE_HI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_RPE_HI, Kind.STATE, 0),
    /**
     * Progress values are STATE too, LAST only.
     */
    PLAN_WORKOUT_DURATION_PROGRESS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_WORKOUT_DURATION_PROGRESS, Kind.STATE, 0),
    PLAN_WORKOUT_DISTANCE_PROGRESS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_WORKOUT_DISTANCE_PROGRESS, Kind.STATE, 0),
    /**
     * Work and rest interval figures are all STATE.
     */
    WORK_REST_INTERVAL_DURATION(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_REST_INTERVAL_DURATION, Kind.STATE, 0),
    WORK_REST_INTERVAL_DURATION_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_REST_INTERVAL_DURATION_REMAINING, Kind.STATE, 0),
    WORK_REST_INTERVAL_DISTANCE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_REST_INTERVAL_DISTANCE, Kind.STATE, 0),
    WORK_REST_INTERVAL_DISTANCE_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_REST_INTERVAL_DISTANCE_REMAINING, Kind.STATE, 0),
    WORK_REST_STATE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_REST_STATE, Kind.STATE, 0),
    WORK_REST_TYPE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_REST_TYPE, Kind.STATE, 0),
    /**
     * Glucose rate is a MEASURE with no accumulated partner, so isRate is false despite its name.
     */
    GLUCOSE_RATE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.GLUCOSE_RATE, Kind.MEASURE, 0),
    PLAN_TARGET_4DP_TYPE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.PLAN_TARGET_4DP_TYPE, Kind.STATE, 0),
    /**
     * Running power pairs with WORK_RUN, so isPower and isWork cover the bike, run and generic
     * types.
     */
    WORK_RUN(com.ralrevio.cruxjni.crux.data_types.CruxDataType.WORK_RUN, Kind.ACCUM, 0),
    POWER_RUN(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN, Kind.MEASURE, 0),
    POWER_RUN_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_PERCENT_CP, Kind.MEASURE, 0),
    /**
     * The run percent-of-CP windows mirror the bike percent-of-FTP ones: 3, 5, 20 and 30 s.
     */
    POWER_RUN_03S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_03S_PERCENT_CP, Kind.MEASURE, 3000),
    POWER_RUN_05S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_05S_PERCENT_CP, Kind.MEASURE, 5000),
    POWER_RUN_20S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_20S_PERCENT_CP, Kind.MEASURE, 20000),
    POWER_RUN_30S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_30S_PERCENT_CP, Kind.MEASURE, 30000),
    /**
     * Run IF, VI, NP and RSS are DERIVED, LAST only.
     */
    POWER_RUN_IF(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_IF, Kind.DERIVED, 0),
    POWER_RUN_VI(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_VI, Kind.DERIVED, 0),
    LEG_SPRING_STIFFNESS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.LEG_SPRING_STIFFNESS, Kind.MEASURE, 0),
    RUNNING_EFFECTIVENESS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.RUNNING_EFFECTIVENESS, Kind.MEASURE, 0),
    TREADMILL_INCLINE_UP_DOWN(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TREADMILL_INCLINE_UP_DOWN, Kind.MEASURE, 0),
    TREADMILL_INCLINE_LEFT_RIGHT(com.ralrevio.cruxjni.crux.data_types.CruxDataType.TREADMILL_INCLINE_LEFT_RIGHT, Kind.MEASURE, 0),
    FORM_POWER(com.ralrevio.cruxjni.crux.data_types.CruxDataType.FORM_POWER, Kind.MEASURE, 0),
    AIR_POWER(com.ralrevio.cruxjni.crux.data_types.CruxDataType.AIR_POWER, Kind.MEASURE, 0),
    POWER_RUN_NP(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_NP, Kind.DERIVED, 0),
    POWER_RUN_RSS(com.ralrevio.cruxjni.crux.data_types.CruxDataType.POWER_RUN_RSS, Kind.DERIVED, 0),
    /**
     * Heart rate variability is a MEASURE; the two types after it are STATE.
     */
    HEARTRATE_VARIABILITY(com.ralrevio.cruxjni.crux.data_types.CruxDataType.HEARTRATE_VARIABILITY, Kind.MEASURE, 0),
    REANALYZER_LAP_MOTION_TYPE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.REANALYZER_LAP_MOTION_TYPE, Kind.STATE, 0),
    /**
     * A new constant needs a native code. It joins CODE_LOOKUP on its own, but needs a pair call
     * to get a rate or accumulated partner.
     */
    SWIM_STROKE_TYPE(com.ralrevio.cruxjni.crux.data_types.CruxDataType.SWIM_STROKE_TYPE, Kind.STATE, 0);


    /**
     * Cached, because values() builds a new array on every call.
     */
    public static final CruxDataType[] VALUES = values();

    /**
     * Keyed by native code. It is filled in the static block, which runs after every constant and
     * every array below exists, since static fields initialise in textual order.
     */
    private static final SparseArray<CruxDataType> CODE_LOOKUP = new SparseArray<>();

    /**
     * Index i holds the type for zone i + 1; zone() guards the index.
     */
    private static final CruxDataType[] HR_ZONES = {TIZ_HR1, TIZ_HR2, TIZ_HR3, TIZ_HR4, TIZ_HR5};

    private static final CruxDataType[] BB_ZONES = {TIZ_HR_BURN, TIZ_HR_BURST};

    /**
     * Eight power zones: getPwrZone(0) gives TIZ_PWR1 and getPwrZone(7) gives TIZ_PWR8.
     */
    private static final CruxDataType[] PWR_ZONES = {TIZ_PWR1, TIZ_PWR2, TIZ_PWR3, TIZ_PWR4, TIZ_PWR5, TIZ_PWR6,
            TIZ_PWR7, TIZ_PWR8};

    /**
     * Same layout for the eight assist levels: index 0 is TIZ_TAL_1.
     */
    private static final CruxDataType[] LEV_TRAVEL_ASSIST_LEVEL_ZONES = {TIZ_TAL_1, TIZ_TAL_2, TIZ_TAL_3, TIZ_TAL_4,
            TIZ_TAL_5, TIZ_TAL_6, TIZ_TAL_7, TIZ_TAL_8};

    static {
        // If two constants shared a native code, the later one would stay in the lookup, so
        // fromCode could never return the earlier one.
        for (CruxDataType cruxDataType : VALUES) {
            CODE_LOOKUP.put(cruxDataType.code, cruxDataType);
        }
        // rate type, accumulated type
        pair(CADENCE_BIKE, CRANK_REVS);
        // Each type appears in at most one pair. A second pair call with the same type would
        // overwrite its link on one side only.
        pair(SPEED_BIKE, DISTANCE_BIKE);
        pair(POWER_BIKE, WORK_BIKE);
        pair(CALORIE_RATE, CALORIES);
        pair(SPEED_GPS, DISTANCE_GPS);
        pair(HEARTRATE, HEART_BEATS);
        pair(NIKE_FUEL_RATE, NIKE_FUEL);
        pair(CADENCE_RUN, RUN_STRIDES);
        pair(SPEED_RUN, DISTANCE_RUN);
        pair(SPEED, DISTANCE);
        pair(CADENCE, REVS);
        pair(POWER, WORK);
        pair(CALORIE_RATE_HR, CALORIES_HR);
        pair(CALORIE_RATE_PWR, CALORIES_PWR);
        pair(CALORIE_RATE_WATCH, CALORIES_WATCH);
        pair(SWIM_STROKE_RATE, SWIM_STROKES);
        pair(SPEED_SWIM, DISTANCE_SWIM);
        pair(POWER_RUN, WORK_RUN);
    }

    /**
     * The kind decides supportsInstant, isAccum and supportsAvgType. It is private, so callers see
     * only those answers.
     */
    private enum Kind {MEASURE, ACCUM, STATE, DERIVED, TIME}

    private final int code;

    @NonNull
    private final Kind kind;

    /**
     * Moving average window of the windowed types (POWER_03S...), 0 for the others.
     */
    private final int maPeriodMs;

    /**
     * The accumulated type of a rate type, and the rate type of an accumulated type.
     */
    @Nullable
    private CruxDataType accumType;

    /**
     * Not final: both links are set after construction by pair in the static block, and stay null
     * for unpaired types.
     */
    @Nullable
    private CruxDataType rateType;

    /**
     * The constructor cannot set the links, because an enum constant's arguments cannot refer to
     * constants declared after it.
     */
    CruxDataType(int code, @NonNull Kind kind, int maPeriodMs) {
        this.code = code;
        this.kind = kind;
        this.maPeriodMs = maPeriodMs;
    }

    /**
     * Sets both directions at once, so getAccumType and getRateType mirror each other:
     * WORK_BIKE.getRateType() is POWER_BIKE exactly when POWER_BIKE.getAccumType() is WORK_BIKE.
     */
    private static void pair(@NonNull CruxDataType rate, @NonNull CruxDataType accum) {
        rate.accumType = accum;
        accum.rateType = rate;
    }

    /**
     * @return the data type with the native code, or null for an unknown code
     */
    @Nullable
    public static CruxDataType fromCode(int code) {
        // SparseArray.get gives null for a code that no constant carries.
        return CODE_LOOKUP.get(code);
    }

    @Nullable
    private static CruxDataType zone(@NonNull CruxDataType[] zones, int zone) {
        // Negative or too large indices give null: getPwrZone(7) is TIZ_PWR8, getPwrZone(8) is
        // null and getHrZone(-1) is null.
        return zone >= 0 && zone < zones.length ? zones[zone] : null;
    }

    /**
     * @param zone heart rate zone index, 0 for zone 1
     * @return the time-in-zone type of the zone, null when out of range
     */
    @Nullable
    public static CruxDataType getHrZone(int zone) {
        return zone(HR_ZONES, zone);
    }

    /**
     * @param zone burn/burst zone index, 0 for burn and 1 for burst
     * @return the time-in-zone type of the zone, null when out of range
     */
    @Nullable
    public static CruxDataType getBbZone(int zone) {
        // Only 0 and 1 map; getBbZone(2) returns null.
        return zone(BB_ZONES, zone);
    }

    /**
     * @param zone power zone index, 0 for zone 1
     * @return the time-in-zone type of the zone, null when out of range
     */
    @Nullable
    public static CruxDataType getPwrZone(int zone) {
        return zone(PWR_ZONES, zone);
    }

    /**
     * @param zone travel assist level, 0 for TIZ_TAL_1
     * @return the time-at-level type of the level, null when out of range
     */
    @Nullable
    public static CruxDataType getLevTravelAssistLevelZone(int zone) {
        return zone(LEV_TRAVEL_ASSIST_LEVEL_ZONES, zone);
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the accumulated type of this rate type (POWER_BIKE gives WORK_BIKE), null if it has
     * none
     */
    @Nullable
    public CruxDataType getAccumType() {
        // Null for types with no pair, such as ASCENT or DURATION_TOTAL, and set for the others
        // once the static block has run.
        return accumType;
    }

    /**
     * @return the rate type of this accumulated type (WORK_BIKE gives POWER_BIKE), null if it has
     * none
     */
    @Nullable
    public CruxDataType getRateType() {
        // Null for every MEASURE, STATE, DERIVED and TIME type, and for accumulated ones without a
        // partner, such as the time-in-zone types.
        return rateType;
    }

    /**
     * @return the moving average window in ms of a windowed type (POWER_03S gives 3000), 0 for
     * the others
     */
    public int getMaPeriodMs() {
        // Fixed per constant; for example, POWER_05M gives 300000, which is 5 min.
        return maPeriodMs;
    }

    public boolean isCadence() {
        // Identity tests on three constants; no other type, windowed or not, counts as a cadence.
        return this == CADENCE || this == CADENCE_BIKE || this == CADENCE_RUN;
    }

    public boolean isPower() {
        // The windowed, percent-of-FTP and percent-of-CP power types are not included.
        return this == POWER || this == POWER_BIKE || this == POWER_RUN;
    }

    /**
     * @return true for the accumulated types of the cadences (crank revolutions, revolutions,
     * strides)
     */
    public boolean isRevs() {
        // These three are the pairs of CADENCE, CADENCE_BIKE and CADENCE_RUN, so the isCadence
        // types map to the isRevs types through getAccumType.
        return this == REVS || this == CRANK_REVS || this == RUN_STRIDES;
    }

    /**
     * @return true for the accumulated types of the powers
     */
    public boolean isWork() {
        // Likewise the three isPower types map to these three through getAccumType.
        return this == WORK || this == WORK_BIKE || this == WORK_RUN;
    }

    /**
     * @return true for a rate type, one with an accumulated type (POWER_BIKE, SPEED, HEARTRATE...)
     */
    public boolean isRate() {
        // Follows from pair alone, not from the kind: ELEVATION is MEASURE but not a rate, as it
        // has no accumulated type.
        return accumType != null;
    }

    /**
     * @return true for an accumulated type (distance, work, calories, durations, time in zone...)
     */
    public boolean isAccum() {
        // True for every ACCUM constant, paired or not, including the time-in-zone types.
        return kind == Kind.ACCUM;
    }

    /**
     * @return true if values of this type come as instants; accumulated types come as deltas
     */
    public boolean supportsInstant() {
        // MEASURE, STATE, DERIVED and TIME types all take instants; only ACCUM types take deltas.
        return kind != Kind.ACCUM;
    }

    public boolean supportsAvgType(@NonNull CruxAvgType cruxAvgType) {
        // No kind accepts RANGE or ACCUM_PLUS_TIME, so those modes always return false here.
        switch (kind) {
            case MEASURE:
                // Example: POWER_BIKE takes AVG, MAX and MIN but not LAST.
                return cruxAvgType == CruxAvgType.AVG || cruxAvgType == CruxAvgType.MAX
                        || cruxAvgType == CruxAvgType.MIN;
            case ACCUM:
                // WORK_BIKE accepts ACCUM_OVER_TIME through its POWER_BIKE partner;
                // DURATION_ACTIVE has no rate type and accepts only ACCUM.
                return cruxAvgType == CruxAvgType.ACCUM
                        || (cruxAvgType == CruxAvgType.ACCUM_OVER_TIME && rateType != null);
            case TIME:
                return cruxAvgType == CruxAvgType.FIRST || cruxAvgType == CruxAvgType.LAST;
            case STATE:
            case DERIVED:
            // Unreachable with the five current kinds; any other kind would be treated like STATE.
            default:
                return cruxAvgType == CruxAvgType.LAST;
        }
    }
}
