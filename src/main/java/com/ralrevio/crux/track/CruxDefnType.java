/*
 * Maps each display field to two things: its native integer code, and a CruxDefn that says which
 * data type the field reads, how it is combined and over which period. Each constant passes three
 * parts to the private constructor, which wraps them into one CruxDefn that is built once and kept
 * for the life of the process. The nested Period enum turns a short label into a shared
 * CruxPeriodDefn, or into null for live readings. After all constants exist, a static block fills
 * a SparseArray keyed by native code. That lets fromCode turn a code from native code back into a
 * constant, while getCode and getCruxDefn give the opposite direction.
 */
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

    /**
     * Every constant has the same shape: a native code from the cruxjni CruxDefnType constants
     * (used here as plain ints), a CruxDataType, a CruxAvgType or null, and a Period. ASCENT
     * accumulates ASCENT readings over the whole workout.
     */
    ASCENT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ASCENT, CruxDataType.ASCENT, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Period.LAP pairs the LAP period type with INDEX_CURRENT, so this sums the ASCENT readings of
     * the lap that is in progress.
     */
    ASCENT_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ASCENT_LAP, CruxDataType.ASCENT, CruxAvgType.ACCUM, Period.LAP),
    /**
     * Period.LAST_LAP uses INDEX_LAST on the same LAP period type, so only the index separates
     * this from ASCENT_LAP.
     */
    ASCENT_LAST_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ASCENT_LAST_LAP, CruxDataType.ASCENT, CruxAvgType.ACCUM, Period.LAST_LAP),
    /**
     * A null combination with Period.NONE gives a CruxDefn that has no average type and a null
     * period definition. All the battery fields follow this live-reading pattern.
     */
    BATTERY_LOCAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.BATTERY_LOCAL, CruxDataType.BATTERY_LOCAL, null, Period.NONE),
    BATTERY_REMOTE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.BATTERY_REMOTE, CruxDataType.BATTERY_REMOTE, null, Period.NONE),
    BATTERY_WATCH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.BATTERY_WATCH, CruxDataType.BATTERY_WATCH, null, Period.NONE),
    /**
     * Live cadence. The five constants after it reuse the same CADENCE data type and change only
     * the combination (AVG or MAX) and the period (WORKOUT, LAP or LAST_LAP).
     */
    CADENCE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CADENCE, CruxDataType.CADENCE, null, Period.NONE),
    CADENCE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CADENCE_AVG, CruxDataType.CADENCE, CruxAvgType.AVG, Period.WORKOUT),
    CADENCE_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CADENCE_LAP_AVG, CruxDataType.CADENCE, CruxAvgType.AVG, Period.LAP),
    /**
     * MAX over Period.LAP: the highest cadence reading within the current lap.
     */
    CADENCE_LAP_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CADENCE_LAP_MAX, CruxDataType.CADENCE, CruxAvgType.MAX, Period.LAP),
    CADENCE_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CADENCE_LAST_LAP_AVG, CruxDataType.CADENCE, CruxAvgType.AVG, Period.LAST_LAP),
    CADENCE_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CADENCE_MAX, CruxDataType.CADENCE, CruxAvgType.MAX, Period.WORKOUT),
    /**
     * CALORIES and CALORIES_WORKOUT build equal definitions (CALORIES, ACCUM, WORKOUT). Only their
     * native codes tell them apart, and that is why the lookup is keyed by code and not by
     * definition.
     */
    CALORIES(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CALORIES, CruxDataType.CALORIES, CruxAvgType.ACCUM, Period.WORKOUT),
    CALORIES_WORKOUT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CALORIES_WORKOUT, CruxDataType.CALORIES, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * A rate is a live reading (null, NONE). The accumulated total is the separate CALORIES data
     * type above.
     */
    CALORIE_RATE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.CALORIE_RATE, CruxDataType.CALORIE_RATE, null, Period.NONE),
    DESCENT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DESCENT, CruxDataType.DESCENT, CruxAvgType.ACCUM, Period.WORKOUT),
    DESCENT_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DESCENT_LAP, CruxDataType.DESCENT, CruxAvgType.ACCUM, Period.LAP),
    DESCENT_LAST_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DESCENT_LAST_LAP, CruxDataType.DESCENT, CruxAvgType.ACCUM, Period.LAST_LAP),
    /**
     * Distance accumulated over the workout. DISTANCE_INTERVAL and DISTANCE_LAP below differ from
     * it only in using Period.LAP.
     */
    DISTANCE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DISTANCE, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Same data type, combination and period as DISTANCE_LAP on the next line. Two native codes
     * therefore resolve to equal definitions.
     */
    DISTANCE_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DISTANCE_INTERVAL, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.LAP),
    DISTANCE_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DISTANCE_LAP, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.LAP),
    DISTANCE_LAST_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DISTANCE_LAST_LAP, CruxDataType.DISTANCE, CruxAvgType.ACCUM, Period.LAST_LAP),
    /**
     * Reads its own DISTANCE_SWIM data type, not DISTANCE, so it accumulates only what is recorded
     * under that type.
     */
    DISTANCE_SWIM(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DISTANCE_SWIM, CruxDataType.DISTANCE_SWIM, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_ACTIVE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Period.LAP_LOWEST selects a lap through INDEX_LOWEST rather than the current or the previous
     * lap. The accumulated active duration is taken from whichever lap that index resolves to.
     */
    DURATION_ACTIVE_BEST(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_BEST, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAP_LOWEST),
    DURATION_ACTIVE_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_LAP, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAP),
    /**
     * Active duration accumulated over the previous lap (LAP with INDEX_LAST).
     */
    DURATION_ACTIVE_LAST(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_LAST, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_LAP),
    /**
     * Uses Period.LAST_SESSION (SESSION type, INDEX_LAST). The result equals the definition of
     * DURATION_ACTIVE_PREVIOUS_TRANSITION below; only the code differs.
     */
    DURATION_ACTIVE_LAST_LEG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_LAST_LEG, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_SESSION),
    /**
     * Period.LAST_LENGTH uses the LENGTH period type with INDEX_LAST. It is one of three fields
     * that use a length period at all, alongside SWIM_STROKES_LAST_LENGTH and SWOLF_LAST_LENGTH.
     */
    DURATION_ACTIVE_LAST_LENGTH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_LAST_LENGTH, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_LENGTH),
    /**
     * Period.SESSION with INDEX_CURRENT: active duration accumulated over the session in progress.
     */
    DURATION_ACTIVE_LATEST_TRANSITION(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_LATEST_TRANSITION, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.SESSION),
    /**
     * The definition reads DURATION_SWIM_ACTIVE over the workout, not DURATION_ACTIVE. That makes
     * it equal to DURATION_SWIM_ACTIVE's definition further down.
     */
    DURATION_ACTIVE_LENGTH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_LENGTH, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Equal definition to DURATION_ACTIVE_LAST_LEG above: DURATION_ACTIVE, ACCUM, LAST_SESSION.
     */
    DURATION_ACTIVE_PREVIOUS_TRANSITION(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_PREVIOUS_TRANSITION, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAST_SESSION),
    /**
     * Equal to DURATION_ACTIVE above: same data type, ACCUM, WORKOUT.
     */
    DURATION_ACTIVE_WORKOUT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_ACTIVE_WORKOUT, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Equal to DURATION_ACTIVE_LAP: DURATION_ACTIVE accumulated over the current lap.
     */
    DURATION_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_INTERVAL, CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, Period.LAP),
    /**
     * Paused time has its own data type, accumulated over the whole workout.
     */
    DURATION_PAUSED(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_PAUSED, CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_SWIM_ACTIVE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_SWIM_ACTIVE, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Swim active time over the current lap. The entry after it takes the previous lap.
     */
    DURATION_SWIM_ACTIVE_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_SWIM_ACTIVE_INTERVAL, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.LAP),
    DURATION_SWIM_ACTIVE_INTERVAL_LATEST(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_SWIM_ACTIVE_INTERVAL_LATEST, CruxDataType.DURATION_SWIM_ACTIVE, CruxAvgType.ACCUM, Period.LAST_LAP),
    /**
     * Idle swim time over the current lap, read from DURATION_SWIM_IDLE. SWIM_REPEAT_ON reads the
     * same type over the workout.
     */
    DURATION_SWIM_IDLE_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_SWIM_IDLE_INTERVAL, CruxDataType.DURATION_SWIM_IDLE, CruxAvgType.ACCUM, Period.LAP),
    /**
     * DURATION_TOTAL and DURATION_TOTAL_WORKOUT build equal definitions (DURATION_TOTAL, ACCUM,
     * WORKOUT).
     */
    DURATION_TOTAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_TOTAL, CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, Period.WORKOUT),
    DURATION_TOTAL_WORKOUT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.DURATION_TOTAL_WORKOUT, CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Live elevation. The MAX and MIN entries that follow take the extremes of the same data type
     * over the workout.
     */
    ELEVATION(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ELEVATION, CruxDataType.ELEVATION, null, Period.NONE),
    ELEVATION_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ELEVATION_MAX, CruxDataType.ELEVATION, CruxAvgType.MAX, Period.WORKOUT),
    ELEVATION_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ELEVATION_MIN, CruxDataType.ELEVATION, CruxAvgType.MIN, Period.WORKOUT),
    /**
     * Live GAP reading. The three entries after it average the same type over the workout, the
     * current lap and the previous lap.
     */
    GAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GAP, CruxDataType.GAP, null, Period.NONE),
    GAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GAP_AVG, CruxDataType.GAP, CruxAvgType.AVG, Period.WORKOUT),
    GAP_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GAP_LAP_AVG, CruxDataType.GAP, CruxAvgType.AVG, Period.LAP),
    GAP_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GAP_LAST_LAP_AVG, CruxDataType.GAP, CruxAvgType.AVG, Period.LAST_LAP),
    /**
     * GEAR_SELECTION_NUMBER, _REAR, _REAR_WITH_TOTAL, _VISUAL, _WITH_TOTAL and
     * _RATIO_NUMBER_OF_TEETH all read the live GEAR_INDEX_REAR value. Their definitions are equal,
     * so only the native code tells them apart.
     */
    GEAR_SELECTION_NUMBER(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_NUMBER, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    /**
     * The two front-gear fields read GEAR_INDEX_FRONT as a live value. Their definitions are equal
     * to each other.
     */
    GEAR_SELECTION_NUMBER_FRONT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_NUMBER_FRONT, CruxDataType.GEAR_INDEX_FRONT, null, Period.NONE),
    GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL, CruxDataType.GEAR_INDEX_FRONT, null, Period.NONE),
    GEAR_SELECTION_NUMBER_REAR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_NUMBER_REAR, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_NUMBER_VISUAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_NUMBER_VISUAL, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_NUMBER_WITH_TOTAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_NUMBER_WITH_TOTAL, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GEAR_SELECTION_RATIO_NUMBER_OF_TEETH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GEAR_SELECTION_RATIO_NUMBER_OF_TEETH, CruxDataType.GEAR_INDEX_REAR, null, Period.NONE),
    GLUCOSE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GLUCOSE, CruxDataType.GLUCOSE, null, Period.NONE),
    /**
     * Live grade. The _AVG, _LAP_AVG and _LAST_LAP_AVG entries average it over the workout, the
     * current lap and the previous lap.
     */
    GRADE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GRADE, CruxDataType.GRADE, null, Period.NONE),
    GRADE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GRADE_AVG, CruxDataType.GRADE, CruxAvgType.AVG, Period.WORKOUT),
    GRADE_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GRADE_LAP_AVG, CruxDataType.GRADE, CruxAvgType.AVG, Period.LAP),
    GRADE_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.GRADE_LAST_LAP_AVG, CruxDataType.GRADE, CruxAvgType.AVG, Period.LAST_LAP),
    HEADING_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEADING_GPS, CruxDataType.HEADING_GPS, null, Period.NONE),
    /**
     * Live heart rate. The constants from here to HEARTRATE_MAX reuse the HEARTRATE data type with
     * AVG or MAX over WORKOUT, LAP or LAST_LAP.
     */
    HEARTRATE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE, CruxDataType.HEARTRATE, null, Period.NONE),
    HEARTRATE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_AVG, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.WORKOUT),
    /**
     * The two INTERVAL entries build the same definitions as HEARTRATE_LAP_AVG and
     * HEARTRATE_LAP_MAX: AVG and MAX over Period.LAP.
     */
    HEARTRATE_INTERVAL_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_INTERVAL_AVG, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAP),
    HEARTRATE_INTERVAL_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_INTERVAL_MAX, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAP),
    HEARTRATE_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_LAP_AVG, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAP),
    HEARTRATE_LAP_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_LAP_MAX, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAP),
    /**
     * Equal to HEARTRATE_LAST_LAP_AVG: AVG over Period.LAST_LAP. The _MAX line after it likewise
     * matches HEARTRATE_LAST_LAP_MAX.
     */
    HEARTRATE_LAST_INTERVAL_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_LAST_INTERVAL_AVG, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAST_LAP),
    HEARTRATE_LAST_INTERVAL_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_LAST_INTERVAL_MAX, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAST_LAP),
    HEARTRATE_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_LAST_LAP_AVG, CruxDataType.HEARTRATE, CruxAvgType.AVG, Period.LAST_LAP),
    HEARTRATE_LAST_LAP_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_LAST_LAP_MAX, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.LAST_LAP),
    HEARTRATE_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_MAX, CruxDataType.HEARTRATE, CruxAvgType.MAX, Period.WORKOUT),
    /**
     * Reads its own HEARTRATE_PERC data type live. It does not derive its value from HEARTRATE
     * here.
     */
    HEARTRATE_PERC(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_PERC, CruxDataType.HEARTRATE_PERC, null, Period.NONE),
    /**
     * HEARTRATE_TIZ_VISUAL, HEARTRATE_ZONE and HEARTRATE_ZONE_COLOR all read the live
     * HEARTRATE_ZONE value and build equal definitions.
     */
    HEARTRATE_TIZ_VISUAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_TIZ_VISUAL, CruxDataType.HEARTRATE_ZONE, null, Period.NONE),
    HEARTRATE_ZONE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_ZONE, CruxDataType.HEARTRATE_ZONE, null, Period.NONE),
    HEARTRATE_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HEARTRATE_ZONE_COLOR, CruxDataType.HEARTRATE_ZONE, null, Period.NONE),
    HOR_ACC_GPS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.HOR_ACC_GPS, CruxDataType.HOR_ACC_GPS, null, Period.NONE),
    /**
     * Reads INTERVAL_INDEX live. LAP_NUMBER below reads a different data type, LAP_INDEX.
     */
    INTERVAL_NUMBER(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.INTERVAL_NUMBER, CruxDataType.INTERVAL_INDEX, null, Period.NONE),
    /**
     * These three fields each read their own data type of the same name as a live value, with no
     * combination and no period.
     */
    KICKR_ERG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.KICKR_ERG, CruxDataType.KICKR_ERG, null, Period.NONE),
    KICKR_LVL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.KICKR_LVL, CruxDataType.KICKR_LVL, null, Period.NONE),
    KICKR_RES(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.KICKR_RES, CruxDataType.KICKR_RES, null, Period.NONE),
    LAP_NUMBER(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LAP_NUMBER, CruxDataType.LAP_INDEX, null, Period.NONE),
    /**
     * LAT and LON read their own data types as live values.
     */
    LAT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LAT, CruxDataType.LAT, null, Period.NONE),
    LEG_SPRING_STIFFNESS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LEG_SPRING_STIFFNESS, CruxDataType.LEG_SPRING_STIFFNESS, null, Period.NONE),
    /**
     * Reads LENGTH_ACTIVE_INDEX live. Its definition equals that of SWIM_POOL_LENGTHS.
     */
    LENGTH_IS_ACTIVE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LENGTH_IS_ACTIVE, CruxDataType.LENGTH_ACTIVE_INDEX, null, Period.NONE),
    /**
     * The live battery percentage, read from the LEV_BATTERY_0_PERC data type.
     */
    LEV_BATTERY_PERC(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LEV_BATTERY_PERC, CruxDataType.LEV_BATTERY_0_PERC, null, Period.NONE),
    /**
     * The only constant here combined with CruxAvgType.RANGE. It applies that combination to the
     * same LEV_BATTERY_0_PERC type that LEV_BATTERY_PERC shows live, over the whole workout.
     */
    LEV_BATTERY_USED(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.NEXT_VALUE, CruxDataType.LEV_BATTERY_0_PERC, CruxAvgType.RANGE, Period.WORKOUT),
    LON(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LON, CruxDataType.LON, null, Period.NONE),
    /**
     * Live MA_GCT_MS. This family also has MIN and MAX over the workout alongside the averages,
     * and MA_VERT_OCS_CM below follows the same six-entry pattern.
     */
    MA_GCT_MS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_GCT_MS, CruxDataType.MA_GCT_MS, null, Period.NONE),
    MA_GCT_MS_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_GCT_MS_AVG, CruxDataType.MA_GCT_MS, CruxAvgType.AVG, Period.WORKOUT),
    MA_GCT_MS_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_GCT_MS_LAP_AVG, CruxDataType.MA_GCT_MS, CruxAvgType.AVG, Period.LAP),
    MA_GCT_MS_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_GCT_MS_LAST_LAP_AVG, CruxDataType.MA_GCT_MS, CruxAvgType.AVG, Period.LAST_LAP),
    MA_GCT_MS_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_GCT_MS_MAX, CruxDataType.MA_GCT_MS, CruxAvgType.MAX, Period.WORKOUT),
    MA_GCT_MS_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_GCT_MS_MIN, CruxDataType.MA_GCT_MS, CruxAvgType.MIN, Period.WORKOUT),
    MA_VERT_OCS_CM(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_VERT_OCS_CM, CruxDataType.MA_VERT_OCS_CM, null, Period.NONE),
    MA_VERT_OCS_CM_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_VERT_OCS_CM_AVG, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, Period.WORKOUT),
    MA_VERT_OCS_CM_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_VERT_OCS_CM_LAP_AVG, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, Period.LAP),
    MA_VERT_OCS_CM_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_VERT_OCS_CM_LAST_LAP_AVG, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, Period.LAST_LAP),
    MA_VERT_OCS_CM_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_VERT_OCS_CM_MAX, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MAX, Period.WORKOUT),
    MA_VERT_OCS_CM_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MA_VERT_OCS_CM_MIN, CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MIN, Period.WORKOUT),
    /**
     * The native constant here is named MECHANICAL_WORK_BIKE_KJ, which is not the same as this
     * constant's name. Mapping by name() would miss it, so conversions must go through getCode and
     * fromCode.
     */
    MECHANICAL_WORK_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MECHANICAL_WORK_BIKE_KJ, CruxDataType.WORK_BIKE, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * The MUSCLE_OXYGEN fields read the HEMOGLOBIN_SATURATED_PERCENT and
     * HEMOGLOBIN_TOTAL_CONCENTRATION data types. Each family has live, AVG, MAX and MIN entries
     * over WORKOUT and LAP.
     */
    MUSCLE_OXYGEN_SATURATED_PERCENT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, null, Period.NONE),
    MUSCLE_OXYGEN_SATURATED_PERCENT_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_AVG, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG, Period.WORKOUT),
    MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.AVG, Period.LAP),
    MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX, Period.LAP),
    MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN, Period.LAP),
    MUSCLE_OXYGEN_SATURATED_PERCENT_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_MAX, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MAX, Period.WORKOUT),
    MUSCLE_OXYGEN_SATURATED_PERCENT_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_SATURATED_PERCENT_MIN, CruxDataType.HEMOGLOBIN_SATURATED_PERCENT, CruxAvgType.MIN, Period.WORKOUT),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, null, Period.NONE),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG, Period.WORKOUT),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.AVG, Period.LAP),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX, Period.LAP),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN, Period.LAP),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MAX, Period.WORKOUT),
    MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN, CruxDataType.HEMOGLOBIN_TOTAL_CONCENTRATION, CruxAvgType.MIN, Period.WORKOUT),
    /**
     * A live value plus averages over the workout and the current lap. Unlike most families, there
     * is no LAST_LAP entry.
     */
    PIONEER_PM_EFFICIENCY(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PIONEER_PM_EFFICIENCY, CruxDataType.PIONEER_PM_EFFICIENCY, null, Period.NONE),
    PIONEER_PM_EFFICIENCY_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PIONEER_PM_EFFICIENCY_AVG, CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG, Period.WORKOUT),
    PIONEER_PM_EFFICIENCY_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PIONEER_PM_EFFICIENCY_LAP_AVG, CruxDataType.PIONEER_PM_EFFICIENCY, CruxAvgType.AVG, Period.LAP),
    /**
     * The PLAN fields are all live values. PLAN_INTERVAL_REMAINING and PLAN_WORKOUT_REMAINING read
     * the ..._DURATION_REMAINING data types.
     */
    PLAN_INTERVAL_COUNT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PLAN_INTERVAL_COUNT, CruxDataType.PLAN_INTERVAL_COUNT, null, Period.NONE),
    PLAN_INTERVAL_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PLAN_INTERVAL_REMAINING, CruxDataType.PLAN_INTERVAL_DURATION_REMAINING, null, Period.NONE),
    /**
     * The three PLAN_TARGET definitions name only the _LO data type of their target, such as
     * PLAN_TARGET_CADENCE_LO.
     */
    PLAN_TARGET_CADENCE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PLAN_TARGET_CADENCE, CruxDataType.PLAN_TARGET_CADENCE_LO, null, Period.NONE),
    PLAN_TARGET_HEARTRATE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PLAN_TARGET_HEARTRATE, CruxDataType.PLAN_TARGET_HEARTRATE_LO, null, Period.NONE),
    PLAN_TARGET_POWER(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PLAN_TARGET_POWER, CruxDataType.PLAN_TARGET_POWER_LO, null, Period.NONE),
    PLAN_WORKOUT_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.PLAN_WORKOUT_REMAINING, CruxDataType.PLAN_WORKOUT_DURATION_REMAINING, null, Period.NONE),
    /**
     * Each power window from here to POWER_60S has three entries. The live value and a ZONE_COLOR
     * entry build equal definitions, and a _MAX entry takes the highest value of that window's
     * data type over the workout.
     */
    POWER_03S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_03S, CruxDataType.POWER_03S, null, Period.NONE),
    POWER_03S_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_03S_MAX, CruxDataType.POWER_03S, CruxAvgType.MAX, Period.WORKOUT),
    /**
     * Same definition as POWER_03S: the live POWER_03S value. Only the native code makes it a
     * different field.
     */
    POWER_03S_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_03S_ZONE_COLOR, CruxDataType.POWER_03S, null, Period.NONE),
    POWER_05M(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_05M, CruxDataType.POWER_05M, null, Period.NONE),
    POWER_05M_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_05M_MAX, CruxDataType.POWER_05M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_05M_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_05M_ZONE_COLOR, CruxDataType.POWER_05M, null, Period.NONE),
    POWER_05S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_05S, CruxDataType.POWER_05S, null, Period.NONE),
    POWER_05S_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_05S_MAX, CruxDataType.POWER_05S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_05S_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_05S_ZONE_COLOR, CruxDataType.POWER_05S, null, Period.NONE),
    POWER_20M(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_20M, CruxDataType.POWER_20M, null, Period.NONE),
    POWER_20M_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_20M_MAX, CruxDataType.POWER_20M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_20M_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_20M_ZONE_COLOR, CruxDataType.POWER_20M, null, Period.NONE),
    POWER_20S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_20S, CruxDataType.POWER_20S, null, Period.NONE),
    POWER_20S_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_20S_MAX, CruxDataType.POWER_20S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_20S_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_20S_ZONE_COLOR, CruxDataType.POWER_20S, null, Period.NONE),
    POWER_30M(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_30M, CruxDataType.POWER_30M, null, Period.NONE),
    POWER_30M_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_30M_MAX, CruxDataType.POWER_30M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_30M_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_30M_ZONE_COLOR, CruxDataType.POWER_30M, null, Period.NONE),
    POWER_30S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_30S, CruxDataType.POWER_30S, null, Period.NONE),
    POWER_30S_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_30S_MAX, CruxDataType.POWER_30S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_30S_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_30S_ZONE_COLOR, CruxDataType.POWER_30S, null, Period.NONE),
    POWER_60M(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_60M, CruxDataType.POWER_60M, null, Period.NONE),
    POWER_60M_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_60M_MAX, CruxDataType.POWER_60M, CruxAvgType.MAX, Period.WORKOUT),
    POWER_60M_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_60M_ZONE_COLOR, CruxDataType.POWER_60M, null, Period.NONE),
    POWER_60S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_60S, CruxDataType.POWER_60S, null, Period.NONE),
    POWER_60S_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_60S_MAX, CruxDataType.POWER_60S, CruxAvgType.MAX, Period.WORKOUT),
    POWER_60S_ZONE_COLOR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_60S_ZONE_COLOR, CruxDataType.POWER_60S, null, Period.NONE),
    /**
     * POWER_AVG and POWER_CMP_AVG both average POWER over the workout and so build equal
     * definitions. POWER_LAP_AVG and POWER_CMP_LAP_AVG match in the same way.
     */
    POWER_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_AVG, CruxDataType.POWER, CruxAvgType.AVG, Period.WORKOUT),
    /**
     * Live POWER_BIKE. POWER_KICKR further down reads this same data type, so the two definitions
     * are equal.
     */
    POWER_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE, CruxDataType.POWER_BIKE, null, Period.NONE),
    /**
     * The _PERCENT_FTP window fields each read their own live data type. They are not built from
     * POWER_03S and the other window types.
     */
    POWER_BIKE_03S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_03S_PERCENT_FTP, CruxDataType.POWER_BIKE_03S_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_05S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_05S_PERCENT_FTP, CruxDataType.POWER_BIKE_05S_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_20S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_20S_PERCENT_FTP, CruxDataType.POWER_BIKE_20S_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_30S_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_30S_PERCENT_FTP, CruxDataType.POWER_BIKE_30S_PERCENT_FTP, null, Period.NONE),
    /**
     * Uses CruxAvgType.LAST over the workout instead of a null combination. It therefore carries a
     * workout period definition, whereas the live fields carry none. TSS, VI and the NP fields
     * take the same approach.
     */
    POWER_BIKE_IF(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_IF, CruxDataType.POWER_BIKE_IF, CruxAvgType.LAST, Period.WORKOUT),
    /**
     * Live left/right balance and its windowed variants each read their own data type. The AVG
     * entries further down average the unwindowed POWER_BIKE_LR_BALANCE.
     */
    POWER_BIKE_LR_BALANCE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE, CruxDataType.POWER_BIKE_LR_BALANCE, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_03S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE_03S, CruxDataType.POWER_BIKE_LR_BALANCE_03S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_05S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE_05S, CruxDataType.POWER_BIKE_LR_BALANCE_05S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_20S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE_20S, CruxDataType.POWER_BIKE_LR_BALANCE_20S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_30S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE_30S, CruxDataType.POWER_BIKE_LR_BALANCE_30S, null, Period.NONE),
    POWER_BIKE_LR_BALANCE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE_AVG, CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_LR_BALANCE_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE_LAP_AVG, CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, Period.LAP),
    POWER_BIKE_LR_BALANCE_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_LR_BALANCE_LAST_LAP_AVG, CruxDataType.POWER_BIKE_LR_BALANCE, CruxAvgType.AVG, Period.LAST_LAP),
    /**
     * NP uses LAST over three periods: the workout, the current lap (POWER_BIKE_NP_LAP) and the
     * previous lap (POWER_BIKE_NP_LAST_LAP).
     */
    POWER_BIKE_NP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_NP, CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, Period.WORKOUT),
    POWER_BIKE_NP_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_NP_LAP, CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, Period.LAP),
    POWER_BIKE_NP_LAST_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_NP_LAST_LAP, CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, Period.LAST_LAP),
    /**
     * The pedal smoothness fields all read the POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED data type.
     */
    POWER_BIKE_PEDAL_SMOOTHNESS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, null, Period.NONE),
    POWER_BIKE_PEDAL_SMOOTHNESS_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_AVG, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, Period.LAP),
    POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG, CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_COMBINED, CruxAvgType.AVG, Period.LAST_LAP),
    /**
     * The live value and the workout figure use AVG. The _LAP and _LAST_LAP entries instead take
     * LAST over their lap periods.
     */
    POWER_BIKE_PERCENT_FTP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PERCENT_FTP, CruxDataType.POWER_BIKE_PERCENT_FTP, null, Period.NONE),
    POWER_BIKE_PERCENT_FTP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PERCENT_FTP_AVG, CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_PERCENT_FTP_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PERCENT_FTP_LAP, CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.LAST, Period.LAP),
    POWER_BIKE_PERCENT_FTP_LAST_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_PERCENT_FTP_LAST_LAP, CruxDataType.POWER_BIKE_PERCENT_FTP, CruxAvgType.LAST, Period.LAST_LAP),
    /**
     * The torque effectiveness fields all read only the POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT data
     * type.
     */
    POWER_BIKE_TORQUE_EFFECTIVENESS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, null, Period.NONE),
    POWER_BIKE_TORQUE_EFFECTIVENESS_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_AVG, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, Period.WORKOUT),
    POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, Period.LAP),
    POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG, CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_BIKE_TSS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_TSS, CruxDataType.POWER_BIKE_TSS, CruxAvgType.LAST, Period.WORKOUT),
    POWER_BIKE_VI(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_BIKE_VI, CruxDataType.POWER_BIKE_VI, CruxAvgType.LAST, Period.WORKOUT),
    /**
     * Equal definition to POWER_AVG: POWER, AVG, WORKOUT.
     */
    POWER_CMP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_CMP_AVG, CruxDataType.POWER, CruxAvgType.AVG, Period.WORKOUT),
    POWER_CMP_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_CMP_LAP_AVG, CruxDataType.POWER, CruxAvgType.AVG, Period.LAP),
    /**
     * Reads POWER_BIKE live, the same definition as POWER_BIKE.
     */
    POWER_KICKR(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_KICKR, CruxDataType.POWER_BIKE, null, Period.NONE),
    POWER_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_LAP_AVG, CruxDataType.POWER, CruxAvgType.AVG, Period.LAP),
    POWER_LAP_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_LAP_MAX, CruxDataType.POWER, CruxAvgType.MAX, Period.LAP),
    POWER_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_LAST_LAP_AVG, CruxDataType.POWER, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_MAX, CruxDataType.POWER, CruxAvgType.MAX, Period.WORKOUT),
    /**
     * Live POWER_RUN. The _PERCENT_CP window fields below each read their own data type.
     */
    POWER_RUN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN, CruxDataType.POWER_RUN, null, Period.NONE),
    POWER_RUN_03S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_03S_PERCENT_CP, CruxDataType.POWER_RUN_03S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_05S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_05S_PERCENT_CP, CruxDataType.POWER_RUN_05S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_20S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_20S_PERCENT_CP, CruxDataType.POWER_RUN_20S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_30S_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_30S_PERCENT_CP, CruxDataType.POWER_RUN_30S_PERCENT_CP, null, Period.NONE),
    POWER_RUN_PERCENT_CP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_PERCENT_CP, CruxDataType.POWER_RUN_PERCENT_CP, null, Period.NONE),
    /**
     * This family mirrors POWER_BIKE_PERCENT_FTP: AVG over the workout, and LAST over the current
     * and previous laps.
     */
    POWER_RUN_PERCENT_CP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_PERCENT_CP_AVG, CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.AVG, Period.WORKOUT),
    POWER_RUN_PERCENT_CP_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_PERCENT_CP_LAP, CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.LAST, Period.LAP),
    POWER_RUN_PERCENT_CP_LAST_LAP(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_RUN_PERCENT_CP_LAST_LAP, CruxDataType.POWER_RUN_PERCENT_CP, CruxAvgType.LAST, Period.LAST_LAP),
    /**
     * POWER_TIZ_VISUAL and POWER_ZONE both read the live PWR_ZONE value and build equal
     * definitions.
     */
    POWER_TIZ_VISUAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_TIZ_VISUAL, CruxDataType.PWR_ZONE, null, Period.NONE),
    POWER_TO_WEIGHT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_TO_WEIGHT, CruxDataType.POWER_TO_WEIGHT, null, Period.NONE),
    POWER_TO_WEIGHT_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_TO_WEIGHT_AVG, CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, Period.WORKOUT),
    POWER_TO_WEIGHT_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_TO_WEIGHT_LAP_AVG, CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, Period.LAP),
    POWER_TO_WEIGHT_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_TO_WEIGHT_LAST_LAP_AVG, CruxDataType.POWER_TO_WEIGHT, CruxAvgType.AVG, Period.LAST_LAP),
    POWER_ZONE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.POWER_ZONE, CruxDataType.PWR_ZONE, null, Period.NONE),
    /**
     * The native constant has a different name from this constant. The field is LAST of
     * RELATIVE_EFFORT over the workout.
     */
    RELATIVE_EFFORT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.STRAVA_RELATIVE_EFFORT, CruxDataType.RELATIVE_EFFORT, CruxAvgType.LAST, Period.WORKOUT),
    /**
     * The native code is LEV_REMAINING_RANGE, and the value comes from the LEV_REMAINING_RANGE_M
     * data type read live.
     */
    REMAINING_RANGE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LEV_REMAINING_RANGE, CruxDataType.LEV_REMAINING_RANGE_M, null, Period.NONE),
    ROUTE_DISTANCE_NEXT_COURSE_POINT(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ROUTE_DISTANCE_NEXT_COURSE_POINT, CruxDataType.ROUTE_DISTANCE_NEXT_COURSE_POINT, null, Period.NONE),
    ROUTE_DISTANCE_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.ROUTE_DISTANCE_REMAINING, CruxDataType.ROUTE_DISTANCE_REMAINING, null, Period.NONE),
    /**
     * Backed by the native TARGET_POWER and TARGET_SPEED codes. The data types are
     * ROUTE_TARGET_POWER and ROUTE_TARGET_SPEED.
     */
    ROUTE_TARGET_POWER(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TARGET_POWER, CruxDataType.ROUTE_TARGET_POWER, null, Period.NONE),
    ROUTE_TARGET_SPEED(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TARGET_SPEED, CruxDataType.ROUTE_TARGET_SPEED, null, Period.NONE),
    RUNNING_EFFECTIVENESS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.RUNNING_EFFECTIVENESS, CruxDataType.RUNNING_EFFECTIVENESS, null, Period.NONE),
    /**
     * The segment fields each read their own data type as a live value. No period is attached at
     * this level.
     */
    SEGMENT_AHEAD_BEHIND_TIME(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SEGMENT_AHEAD_BEHIND_TIME, CruxDataType.SEGMENT_AHEAD_BEHIND_TIME, null, Period.NONE),
    SEGMENT_DISTANCE_REMAINING(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SEGMENT_DISTANCE_REMAINING, CruxDataType.SEGMENT_DISTANCE_REMAINING, null, Period.NONE),
    SEGMENT_DURATION_ACTIVE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SEGMENT_DURATION_ACTIVE, CruxDataType.SEGMENT_DURATION_ACTIVE, null, Period.NONE),
    SEGMENT_DURATION_ESTIMATED(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SEGMENT_DURATION_ESTIMATED, CruxDataType.SEGMENT_DURATION_ESTIMATED, null, Period.NONE),
    SEGMENT_DURATION_TARGET(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SEGMENT_DURATION_TARGET, CruxDataType.SEGMENT_DURATION_TARGET, null, Period.NONE),
    /**
     * Live speed. The following entries reuse SPEED with AVG or MAX over WORKOUT, LAP, LAST_LAP or
     * LAP_HIGHEST.
     */
    SPEED(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED, CruxDataType.SPEED, null, Period.NONE),
    SPEED_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_AVG, CruxDataType.SPEED, CruxAvgType.AVG, Period.WORKOUT),
    /**
     * Period.LAP_HIGHEST (LAP with INDEX_HIGHEST) selects a lap through that index and averages
     * SPEED within it. This is the only use of LAP_HIGHEST.
     */
    SPEED_BEST_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_BEST_AVG, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAP_HIGHEST),
    /**
     * SPEED_CMP_AVG and SPEED_CMP_LAP_AVG build the same definitions as SPEED_AVG and
     * SPEED_LAP_AVG.
     */
    SPEED_CMP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_CMP_AVG, CruxDataType.SPEED, CruxAvgType.AVG, Period.WORKOUT),
    SPEED_CMP_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_CMP_LAP_AVG, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAP),
    SPEED_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_LAP_AVG, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAP),
    SPEED_LAP_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_LAP_MAX, CruxDataType.SPEED, CruxAvgType.MAX, Period.LAP),
    SPEED_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_LAST_LAP_AVG, CruxDataType.SPEED, CruxAvgType.AVG, Period.LAST_LAP),
    SPEED_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SPEED_MAX, CruxDataType.SPEED, CruxAvgType.MAX, Period.WORKOUT),
    /**
     * The only use of CruxAvgType.FIRST: it applies FIRST to the TIME data type over the workout.
     * TIME below reads the same type as a live value.
     */
    START_TIME(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.START_TIME, CruxDataType.TIME, CruxAvgType.FIRST, Period.WORKOUT),
    /**
     * The only field that combines over Period.SESSION with LAST: it reads INTERVAL_INDEX over the
     * current session.
     */
    SWIM_INTERVAL_COUNT_IN_SESSION(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_INTERVAL_COUNT_IN_SESSION, CruxDataType.INTERVAL_INDEX, CruxAvgType.LAST, Period.SESSION),
    /**
     * Swim pace is defined over SPEED_SWIM, averaged over the workout and the current lap.
     */
    SWIM_PACE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_PACE_AVG, CruxDataType.SPEED_SWIM, CruxAvgType.AVG, Period.WORKOUT),
    SWIM_PACE_INTERVAL_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_PACE_INTERVAL_AVG, CruxDataType.SPEED_SWIM, CruxAvgType.AVG, Period.LAP),
    /**
     * Reads LENGTH_ACTIVE_INDEX live. The two entries after it take LAST of that index over the
     * current and previous laps.
     */
    SWIM_POOL_LENGTHS(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_POOL_LENGTHS, CruxDataType.LENGTH_ACTIVE_INDEX, null, Period.NONE),
    SWIM_POOL_LENGTHS_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_POOL_LENGTHS_INTERVAL, CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, Period.LAP),
    SWIM_POOL_LENGTHS_LAST_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_POOL_LENGTHS_LAST_INTERVAL, CruxDataType.LENGTH_ACTIVE_INDEX, CruxAvgType.LAST, Period.LAST_LAP),
    /**
     * Accumulates DURATION_SWIM_IDLE over the whole workout. DURATION_SWIM_IDLE_INTERVAL reads the
     * same type over the current lap.
     */
    SWIM_REPEAT_ON(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_REPEAT_ON, CruxDataType.DURATION_SWIM_IDLE, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Strokes accumulated over WORKOUT, LAP, LAST_LAP and LAST_LENGTH.
     */
    SWIM_STROKES(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKES, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    SWIM_STROKES_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKES_INTERVAL, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAP),
    SWIM_STROKES_LAST_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKES_LAST_INTERVAL, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LAP),
    SWIM_STROKES_LAST_LENGTH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKES_LAST_LENGTH, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LENGTH),
    /**
     * Equal definition to SWIM_STROKES: SWIM_STROKES, ACCUM, WORKOUT.
     */
    SWIM_STROKES_LENGTH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKES_LENGTH, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    SWIM_STROKE_RATE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKE_RATE, CruxDataType.SWIM_STROKE_RATE, null, Period.NONE),
    SWIM_STROKE_RATE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKE_RATE_AVG, CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, Period.WORKOUT),
    SWIM_STROKE_RATE_INTERVAL_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKE_RATE_INTERVAL_AVG, CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, Period.LAP),
    SWIM_STROKE_RATE_LAST_INTERVAL_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWIM_STROKE_RATE_LAST_INTERVAL_AVG, CruxDataType.SWIM_STROKE_RATE, CruxAvgType.AVG, Period.LAST_LAP),
    /**
     * Each SWOLF entry builds the same definition as the SWIM_STROKES entry with the same period
     * suffix. For example, SWOLF_LAST_LENGTH matches SWIM_STROKES_LAST_LENGTH.
     */
    SWOLF(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWOLF, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    SWOLF_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWOLF_INTERVAL, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAP),
    SWOLF_LAST_INTERVAL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWOLF_LAST_INTERVAL, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LAP),
    SWOLF_LAST_LENGTH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWOLF_LAST_LENGTH, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.LAST_LENGTH),
    SWOLF_LENGTH(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.SWOLF_LENGTH, CruxDataType.SWIM_STROKES, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * Live temperature, plus AVG, MAX and MIN over the workout.
     */
    TEMPERATURE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TEMPERATURE, CruxDataType.TEMPERATURE, null, Period.NONE),
    TEMPERATURE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TEMPERATURE_AVG, CruxDataType.TEMPERATURE, CruxAvgType.AVG, Period.WORKOUT),
    TEMPERATURE_MAX(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TEMPERATURE_MAX, CruxDataType.TEMPERATURE, CruxAvgType.MAX, Period.WORKOUT),
    TEMPERATURE_MIN(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TEMPERATURE_MIN, CruxDataType.TEMPERATURE, CruxAvgType.MIN, Period.WORKOUT),
    TIME(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIME, CruxDataType.TIME, null, Period.NONE),
    /**
     * Each heart-rate zone has its own data type, from TIZ_HR1 to TIZ_HR5, accumulated over the
     * workout.
     */
    TIZ_HR1(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_HR1, CruxDataType.TIZ_HR1, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR2(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_HR2, CruxDataType.TIZ_HR2, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR3(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_HR3, CruxDataType.TIZ_HR3, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR4(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_HR4, CruxDataType.TIZ_HR4, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_HR5(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_HR5, CruxDataType.TIZ_HR5, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * The eight power zones follow the same pattern with TIZ_PWR1 to TIZ_PWR8.
     */
    TIZ_PWR1(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR1, CruxDataType.TIZ_PWR1, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR2(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR2, CruxDataType.TIZ_PWR2, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR3(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR3, CruxDataType.TIZ_PWR3, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR4(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR4, CruxDataType.TIZ_PWR4, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR5(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR5, CruxDataType.TIZ_PWR5, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR6(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR6, CruxDataType.TIZ_PWR6, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR7(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR7, CruxDataType.TIZ_PWR7, CruxAvgType.ACCUM, Period.WORKOUT),
    TIZ_PWR8(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TIZ_PWR8, CruxDataType.TIZ_PWR8, CruxAvgType.ACCUM, Period.WORKOUT),
    /**
     * The live torque and its window variants each read their own data type. The AVG entries
     * further down average the plain TORQUE_BIKE type.
     */
    TORQUE_BIKE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE, CruxDataType.TORQUE_BIKE, null, Period.NONE),
    TORQUE_BIKE_03S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE_03S, CruxDataType.TORQUE_BIKE_03S, null, Period.NONE),
    TORQUE_BIKE_05S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE_05S, CruxDataType.TORQUE_BIKE_05S, null, Period.NONE),
    TORQUE_BIKE_20S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE_20S, CruxDataType.TORQUE_BIKE_20S, null, Period.NONE),
    TORQUE_BIKE_30S(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE_30S, CruxDataType.TORQUE_BIKE_30S, null, Period.NONE),
    TORQUE_BIKE_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE_AVG, CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, Period.WORKOUT),
    TORQUE_BIKE_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE_LAP_AVG, CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, Period.LAP),
    TORQUE_BIKE_LAST_LAP_AVG(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TORQUE_BIKE_LAST_LAP_AVG, CruxDataType.TORQUE_BIKE, CruxAvgType.AVG, Period.LAST_LAP),
    /**
     * The native code is LEV_TRAVEL_ASSIST_LEVEL, and the live value comes from the matching LEV
     * data type.
     */
    TRAVEL_ASSIST_LEVEL(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.LEV_TRAVEL_ASSIST_LEVEL, CruxDataType.LEV_TRAVEL_ASSIST_LEVEL, null, Period.NONE),
    /**
     * The definition reads only TYRE_PRESSURE_FRONT.
     */
    TYRE_PRESSURE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.TYRE_PRESSURE, CruxDataType.TYRE_PRESSURE_FRONT, null, Period.NONE),
    VERT_SPEED(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.VERT_SPEED, CruxDataType.VERT_SPEED, null, Period.NONE),
    /**
     * The semicolon ends the constant list. Any new field must be placed above it so that the
     * static block adds it to the lookup.
     */
    WORKOUT_TYPE(com.ralrevio.cruxjni.crux.data_types.CruxDefn.CruxDefnType.WORKOUT_TYPE, CruxDataType.WORKOUT_TYPE, CruxAvgType.LAST, Period.WORKOUT);

    /**
     * Maps native code to constant. It is filled once in the static block below and only read
     * after that.
     */
    private static final SparseArray<CruxDefnType> CODE_LOOKUP = new SparseArray<>();

    static {
        // The static block runs only after every constant has been built. The constants'
        // constructors cannot add themselves, because CODE_LOOKUP is still null while they run.
        for (CruxDefnType cruxDefnType : values()) {
            // put replaces any earlier entry for the same key. If two constants shared a code, say
            // 7, the later one in values() order would win, and fromCode(7) would return it.
            CODE_LOOKUP.put(cruxDefnType.code, cruxDefnType);
        }
    }

    /**
     * The period a field is taken over.
     */
    private enum Period {
        /**
         * NONE passes a null period type, so the index 0 is ignored and periodDefn stays null. All
         * live fields use this.
         */
        NONE(null, 0),
        /**
         * INDEX_CURRENT selects the period in progress: the whole workout here, the running
         * session or lap in the entries below.
         */
        WORKOUT(CruxPeriodType.WORKOUT, CruxPeriodDefn.INDEX_CURRENT),
        SESSION(CruxPeriodType.SESSION, CruxPeriodDefn.INDEX_CURRENT),
        /**
         * INDEX_LAST on the same period type selects the one before the current one.
         */
        LAST_SESSION(CruxPeriodType.SESSION, CruxPeriodDefn.INDEX_LAST),
        LAP(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_CURRENT),
        LAST_LAP(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_LAST),
        /**
         * LAP_LOWEST and LAP_HIGHEST pick a lap by the INDEX_LOWEST and INDEX_HIGHEST codes
         * instead of by position.
         */
        LAP_LOWEST(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_LOWEST),
        LAP_HIGHEST(CruxPeriodType.LAP, CruxPeriodDefn.INDEX_HIGHEST),
        LENGTH(CruxPeriodType.LENGTH, CruxPeriodDefn.INDEX_CURRENT),
        LAST_LENGTH(CruxPeriodType.LENGTH, CruxPeriodDefn.INDEX_LAST),
        DAY(CruxPeriodType.DAY, CruxPeriodDefn.INDEX_CURRENT);

        /**
         * Built once per Period constant. Every field that uses the same Period receives this same
         * object in its CruxDefn.
         */
        @Nullable
        private final CruxPeriodDefn periodDefn;

        Period(@Nullable CruxPeriodType periodType, int indexCode) {
            // Period types and indices are only paired when a type is given, so a null period type
            // always yields a null definition, whatever the index.
            periodDefn = periodType != null ? new CruxPeriodDefn(periodType, indexCode) : null;
        }
    }

    /**
     * The native code passed in. fromCode and getCode convert in both directions by this value,
     * not by name().
     */
    private final int code;

    @NonNull
    private final CruxDefn cruxDefn;

    /**
     * period must not be null. Period.NONE is the way to express no period, and it is NONE's
     * field, not the argument, that is null.
     */
    CruxDefnType(int code, @NonNull CruxDataType cruxDataType, @Nullable CruxAvgType cruxAvgType,
                 @NonNull Period period) {
        this.code = code;
        // Only the data type, the combination and the period definition come from the constant.
        // The second and fifth arguments are always null for every field here.
        this.cruxDefn = new CruxDefn(cruxDataType, null, cruxAvgType, period.periodDefn, null);
    }

    /**
     * @return the field with the native code, or null for an unknown code
     */
    @Nullable
    public static CruxDefnType fromCode(int code) {
        // SparseArray.get finds the key by binary search over its sorted keys. It returns null
        // when the code is not present, so callers must handle null for codes that no constant
        // declares.
        return CODE_LOOKUP.get(code);
    }

    /**
     * Returns the code the constant was built with. Passing it to fromCode returns the same
     * constant unless another constant shares that code.
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the definition of the value the field shows
     */
    @NonNull
    public CruxDefn getCruxDefn() {
        // Returns the instance built in the constructor. Every call, from any caller, gets the
        // same object.
        return cruxDefn;
    }
}
