/*
 * Sorts every CruxDefnType into one broad sensor or feature category, and each category carries a
 * small integer code. Callers can classify one type with fromDefn or contains. They can also
 * reduce a whole set of types to the distinct categories it touches with fromDefnArray. When the
 * class loads, it builds a code-to-constant table once and calls Log.assert_ if two constants
 * share a code. The whole mapping lives in one switch, so a type that is not listed there goes to
 * Log.assert_ and, if that returns, comes back as NONE.
 */
package com.ralrevio.crux.track;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;

import java.util.EnumSet;
import java.util.Set;

public enum CruxDefnCategory {

    /**
     * Codes 1 to 8 are the sensor categories. Each code must differ from every other, including
     * NONE's 0, or the static check below reports it.
     */
    HEART(         1),
    CADENCE(       2),
    POWER(         3),
    GEAR_SELECTION(4),
    MUSCLE_OXYGEN( 5),
    PLANNED_WORKOUT(6),
    TYRE_PRESSURE( 7),
    LEV(           8),
    /**
     * NONE is the fallback category: fromDefn returns it for general metrics such as distance,
     * speed or swim values, and for any type the switch does not list.
     */
    NONE(          0);

    /**
     * Captures values() once, so loops over it avoid the fresh array copy that each values() call
     * creates.
     */
    public final static CruxDefnCategory[] VALUES = values();

    /**
     * Keyed by int code, so no boxing is needed; it is filled once in the static block, which runs
     * after all constants exist.
     */
    private final static SparseArray<CruxDefnCategory> CODE_LOOKUP = new SparseArray<>();

    static {
        for (CruxDefnCategory enumx : VALUES) {
            // A non-null hit means an earlier constant already claimed this code. If Log.assert_
            // returns, the put below replaces that earlier entry with the later constant.
            if (CODE_LOOKUP.get(enumx.code) != null) {
                Log.assert_("Non unique code");
            }
            CODE_LOOKUP.put(enumx.code, enumx);
        }
    }

    /**
     * Kept apart from the ordinal, so reordering the constants does not change any category's
     * code.
     */
    private final int code;

    private CruxDefnCategory(int code) {
        this.code = code;
    }

    /**
     * True only when fromDefn places the type in this category, and since each type maps to
     * exactly one category, at most one constant answers true. For example,
     * HEART.contains(PLAN_TARGET_HEARTRATE) is false because that type maps to PLANNED_WORKOUT.
     */
    public boolean contains(CruxDefnType cruxDefnType) {
        return (fromDefn(cruxDefnType) == this);
    }

    public int getCode() {
        return code;
    }

    /**
     * Classifies with a single switch in which fall-through case groups share one return. A null
     * type throws NullPointerException at the switch. A new CruxDefnType must be added to its
     * category's group here, or it reaches the default branch.
     */
    static public CruxDefnCategory fromDefn(CruxDefnType cruxDefnType) {
    	switch (cruxDefnType) {
    	case CADENCE_AVG:
    	case CADENCE_LAP_AVG:
    	case CADENCE_LAST_LAP_AVG:
    	case CADENCE_LAP_MAX:
    	case CADENCE_MAX:
    	case CADENCE:
    		return CADENCE;
    	case HEARTRATE_AVG:
    	case HEARTRATE_LAP_AVG:
    	case HEARTRATE_INTERVAL_AVG:
    	case HEARTRATE_LAST_LAP_AVG:
    	case HEARTRATE_LAST_INTERVAL_AVG:
    	case HEARTRATE_LAP_MAX:
    	case HEARTRATE_INTERVAL_MAX:
    	case HEARTRATE_LAST_LAP_MAX:
    	case HEARTRATE_LAST_INTERVAL_MAX:
    	case HEARTRATE_MAX:
    	case HEARTRATE_PERC:
    	case HEARTRATE_ZONE:
    	case HEARTRATE:
    	case HEARTRATE_ZONE_COLOR:
    	case HEARTRATE_TIZ_VISUAL:
    	// Calorie types are grouped with HEART, not with POWER.
    	case CALORIES:
    	case CALORIE_RATE:
    	case CALORIES_WORKOUT:
    		return HEART;
    	case POWER_05M: 
    	case POWER_05M_MAX: 
    	case POWER_05M_ZONE_COLOR: 
    	case POWER_03S: 
    	case POWER_03S_MAX: 
    	case POWER_03S_ZONE_COLOR: 
    	case POWER_05S: 
    	case POWER_05S_MAX: 
    	case POWER_05S_ZONE_COLOR: 
    	case POWER_20M: 
		case POWER_20M_MAX: 
		case POWER_20M_ZONE_COLOR: 
		case POWER_30M: 
		case POWER_30M_MAX: 
		case POWER_30M_ZONE_COLOR: 
    	case POWER_20S: 
		case POWER_20S_MAX: 
		case POWER_20S_ZONE_COLOR: 
		case POWER_30S: 
		case POWER_30S_MAX: 
		case POWER_30S_ZONE_COLOR: 
		case POWER_60M: 
    	case POWER_60M_MAX: 
    	case POWER_60M_ZONE_COLOR: 
    	case POWER_60S: 
    	case POWER_60S_MAX: 
    	case POWER_60S_ZONE_COLOR: 
    	case POWER_AVG: 
    	case POWER_BIKE_LR_BALANCE_AVG:
    	case POWER_BIKE_LR_BALANCE_LAP_AVG:
    	case POWER_BIKE_LR_BALANCE_LAST_LAP_AVG:
    	case POWER_BIKE_LR_BALANCE_03S:
    	case POWER_BIKE_LR_BALANCE_05S:
    	case POWER_BIKE_LR_BALANCE_20S:
    	case POWER_BIKE_LR_BALANCE_30S:
    	case POWER_BIKE_LR_BALANCE:
    	case POWER_BIKE_PEDAL_SMOOTHNESS:
    	case POWER_BIKE_PEDAL_SMOOTHNESS_AVG:
    	case POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG:
    	case POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG:
    	case POWER_BIKE_TORQUE_EFFECTIVENESS:
    	case POWER_BIKE_TORQUE_EFFECTIVENESS_AVG:
    	case POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG:
    	case POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG:
    	case POWER_BIKE:
    	case POWER_CMP_AVG: 
    	case POWER_CMP_LAP_AVG: 
    	case POWER_BIKE_IF:
    	case POWER_KICKR: 
    	case POWER_LAST_LAP_AVG: 
    	case POWER_LAP_AVG: 
    	case POWER_LAP_MAX: 
    	case POWER_MAX: 
    	case POWER_BIKE_NP:
    	case POWER_BIKE_NP_LAP:
    	case POWER_BIKE_NP_LAST_LAP:
    	case POWER_TO_WEIGHT: 
    	case POWER_TO_WEIGHT_AVG: 
    	case POWER_TO_WEIGHT_LAP_AVG: 
    	case POWER_TO_WEIGHT_LAST_LAP_AVG: 
    	case POWER_BIKE_TSS:
    	case POWER_BIKE_VI:
    	case TORQUE_BIKE:
    	case TORQUE_BIKE_AVG:
    	case TORQUE_BIKE_LAP_AVG:
    	case TORQUE_BIKE_LAST_LAP_AVG:
    	case TORQUE_BIKE_03S:
    	case TORQUE_BIKE_05S:
    	case TORQUE_BIKE_20S:
    	case TORQUE_BIKE_30S:
    	case MECHANICAL_WORK_BIKE: 
    	case POWER_ZONE: 
    	case POWER_TIZ_VISUAL: 
    	case POWER_BIKE_PERCENT_FTP:
    	case POWER_BIKE_03S_PERCENT_FTP:
    	case POWER_BIKE_05S_PERCENT_FTP:
    	case POWER_BIKE_20S_PERCENT_FTP:
    	case POWER_BIKE_30S_PERCENT_FTP:
    	case POWER_BIKE_PERCENT_FTP_AVG:
    	case POWER_BIKE_PERCENT_FTP_LAP:
    	case POWER_BIKE_PERCENT_FTP_LAST_LAP:
    	case PIONEER_PM_EFFICIENCY:
    	case PIONEER_PM_EFFICIENCY_AVG:
    	case PIONEER_PM_EFFICIENCY_LAP_AVG:
    		return POWER;
    	case GEAR_SELECTION_NUMBER:
    	case GEAR_SELECTION_NUMBER_WITH_TOTAL:
    	case GEAR_SELECTION_NUMBER_FRONT:
    	case GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL:
    	case GEAR_SELECTION_NUMBER_REAR:
    	case GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL:
    	case GEAR_SELECTION_NUMBER_VISUAL:
    	case GEAR_SELECTION_RATIO_NUMBER_OF_TEETH:
    		return GEAR_SELECTION;
    	case MUSCLE_OXYGEN_TOTAL_CONCENTRATION:
    	case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN:
    	case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG:
    	case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX:
    	case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN:
    	case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG:
    	case MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX:
    	case MUSCLE_OXYGEN_SATURATED_PERCENT:
    	case MUSCLE_OXYGEN_SATURATED_PERCENT_MIN:
    	case MUSCLE_OXYGEN_SATURATED_PERCENT_AVG:
    	case MUSCLE_OXYGEN_SATURATED_PERCENT_MAX:
    	case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN:
    	case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG:
    	case MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX:
    		return MUSCLE_OXYGEN;
    	// Plan targets, including PLAN_TARGET_POWER and PLAN_TARGET_HEARTRATE, belong to
    	// PLANNED_WORKOUT rather than to POWER or HEART.
    	case PLAN_INTERVAL_REMAINING:
    	case PLAN_INTERVAL_COUNT:
    	case PLAN_WORKOUT_REMAINING:
    	case PLAN_TARGET_CADENCE:
    	case PLAN_TARGET_HEARTRATE:
    	case PLAN_TARGET_POWER:
    		return PLANNED_WORKOUT;
    	case TYRE_PRESSURE:
    		return TYRE_PRESSURE;
    	case LEV_BATTERY_PERC:
    	case REMAINING_RANGE:
    	case TRAVEL_ASSIST_LEVEL:
    		return LEV;
    	// Metrics that need no particular sensor category land here, including ROUTE_TARGET_POWER
    	// and the TIZ_HR and TIZ_PWR counters. POWER_TIZ_VISUAL and HEARTRATE_TIZ_VISUAL, by
    	// contrast, map to POWER and HEART.
    	case ASCENT_LAST_LAP: 
    	case ASCENT_LAP: 
    	case ASCENT: 
    	case BATTERY_LOCAL:
    	case BATTERY_REMOTE:
    	case DESCENT_LAST_LAP: 
    	case DESCENT_LAP: 
    	case DESCENT: 
    	case DISTANCE_LAST_LAP: 
    	case DISTANCE_LAP: 
    	case DISTANCE: 
    	case DURATION_ACTIVE_BEST:
    	case DURATION_ACTIVE_LAP:
    	case DURATION_ACTIVE_LAST:
    	case DURATION_ACTIVE:
    	case SEGMENT_DURATION_ACTIVE:
    	case SEGMENT_AHEAD_BEHIND_TIME:
    	case SEGMENT_DURATION_TARGET:
    	case SEGMENT_DISTANCE_REMAINING:
    	case SEGMENT_DURATION_ESTIMATED:
    	case DURATION_PAUSED:
    	case DURATION_TOTAL:
    	case ELEVATION_MAX: 
    	case ELEVATION_MIN: 
    	case ELEVATION: 
    	case GRADE: 
    	case GRADE_AVG:
    	case GRADE_LAP_AVG:
    	case GRADE_LAST_LAP_AVG:
    	case HEADING_GPS: 
    	case HOR_ACC_GPS: 
    	case KICKR_ERG:
    	case KICKR_LVL:
    	case KICKR_RES:
    	case ROUTE_TARGET_POWER:
    	case ROUTE_TARGET_SPEED:
    	case LAP_NUMBER: 
    	case ROUTE_DISTANCE_NEXT_COURSE_POINT: 
    	case ROUTE_DISTANCE_REMAINING: 
    	case SPEED:
    	case SPEED_AVG: 
    	case SPEED_BEST_AVG: 
    	case SPEED_CMP_AVG:
    	case SPEED_CMP_LAP_AVG:
    	case SPEED_LAP_AVG: 
    	case SPEED_LAP_MAX: 
    	case SPEED_LAST_LAP_AVG: 
    	case SPEED_MAX: 
    	case GAP:
    	case GAP_AVG:
    	case GAP_LAP_AVG:
    	case GAP_LAST_LAP_AVG:
    	case START_TIME: 
    	case TEMPERATURE_AVG: 
    	case TEMPERATURE_MAX: 
    	case TEMPERATURE_MIN: 
    	case TEMPERATURE: 
    	case TIME: 
    	case TIZ_HR1: 
    	case TIZ_HR2: 
    	case TIZ_HR3: 
    	case TIZ_HR4: 
    	case TIZ_HR5: 
    	case TIZ_PWR1: 
    	case TIZ_PWR2: 
    	case TIZ_PWR3: 
    	case TIZ_PWR4: 
    	case TIZ_PWR5: 
    	case TIZ_PWR6: 
    	case TIZ_PWR7: 
    	case TIZ_PWR8: 
    	case VERT_SPEED: 
    	case RELATIVE_EFFORT: 
        case LAT: 
        case LON: 
    	case WORKOUT_TYPE:
    	case GLUCOSE:
    	case SWOLF:
		case SWOLF_INTERVAL:
		case SWOLF_LAST_INTERVAL:
		case SWOLF_LENGTH:
		case SWOLF_LAST_LENGTH:
		case LENGTH_IS_ACTIVE:
		case DURATION_ACTIVE_LENGTH:
		case DURATION_ACTIVE_LAST_LENGTH:
		case SWIM_STROKES_LENGTH:
		case SWIM_STROKES_LAST_LENGTH:
		case SWIM_STROKE_RATE_AVG:
		case SWIM_STROKE_RATE_INTERVAL_AVG:
		case SWIM_STROKE_RATE_LAST_INTERVAL_AVG:
		case DISTANCE_INTERVAL: 
		case DURATION_INTERVAL: 
		case INTERVAL_NUMBER: 
		case SWIM_STROKE_RATE:
		case SWIM_STROKES:
		case SWIM_STROKES_INTERVAL:
		case SWIM_STROKES_LAST_INTERVAL:
		case SWIM_POOL_LENGTHS:
		case SWIM_POOL_LENGTHS_INTERVAL:
		case SWIM_POOL_LENGTHS_LAST_INTERVAL:
		case DURATION_ACTIVE_WORKOUT:
		case DURATION_TOTAL_WORKOUT:
    	case DURATION_ACTIVE_LAST_LEG:
    	case DURATION_ACTIVE_LATEST_TRANSITION:
    	case DURATION_ACTIVE_PREVIOUS_TRANSITION:
    	case BATTERY_WATCH:
		case MA_GCT_MS:
		case MA_GCT_MS_AVG:
		case MA_GCT_MS_LAP_AVG:
		case MA_GCT_MS_LAST_LAP_AVG:
		case MA_GCT_MS_MAX:
		case MA_GCT_MS_MIN:
		case  MA_VERT_OCS_CM:
		case MA_VERT_OCS_CM_AVG:
		case MA_VERT_OCS_CM_LAP_AVG:
		case MA_VERT_OCS_CM_LAST_LAP_AVG:
		case MA_VERT_OCS_CM_MAX:
		case MA_VERT_OCS_CM_MIN:
		case DURATION_SWIM_ACTIVE_INTERVAL_LATEST:
		case SWIM_PACE_AVG:
		case SWIM_PACE_INTERVAL_AVG:
		case SWIM_INTERVAL_COUNT_IN_SESSION:
		case DISTANCE_SWIM:
		case DURATION_SWIM_ACTIVE:
		case DURATION_SWIM_IDLE_INTERVAL:
		case DURATION_SWIM_ACTIVE_INTERVAL:
		case SWIM_REPEAT_ON:
    		return NONE;
		// Reached by any type not listed above; once Log.assert_ returns, the caller still gets
		// NONE instead of an exception.
		default:
			Log.assert_(cruxDefnType);
			return NONE;
    	}
    }
    
    /** 
     * Extracts the categories from a set of CruxDefnTypes
     */
    static public Set<CruxDefnCategory> fromDefnArray(Set<CruxDefnType> cruxDefnTypes) {
    	// EnumSet keeps one entry per category, so several types of the same category add it only
    	// once; an empty input gives an empty set.
    	Set<CruxDefnCategory> result = EnumSet.noneOf(CruxDefnCategory.class);
    	for (CruxDefnType cruxDefnType : cruxDefnTypes) {
    		// Example: {CADENCE, CADENCE_MAX, SPEED} yields {CADENCE, NONE}, because SPEED maps to
    		// NONE. NONE appears whenever any uncategorised type is present.
    		result.add(fromDefn(cruxDefnType));
    	}
    	return result;
    }
    
}
