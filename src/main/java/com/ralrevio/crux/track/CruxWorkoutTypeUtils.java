/*
 * Maps integer workout-type codes to what the UI and export need for them: row colors, triangle
 * backgrounds, icons, full and short titles, unit codes for showing speed, fuel-engine
 * ActivityType values and dotted activity-name strings. Each mapping is its own switch. They share
 * no state, and only getCruxUnitsForSpeed reads a setting, the metric preference from
 * StdCfgManager. A code without a case is passed to Log.assert_, and a fallback value is returned.
 * Codes 24, 48 and 50 to 55 have no case in any switch here, so they always take that fallback
 * path; adding a new type means extending every switch.
 */
package com.ralrevio.crux.track;

import android.content.Context;

import com.jalsalix.plus.nikefuelengine.ActivityType;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;

public class CruxWorkoutTypeUtils {

	/**
	 * Sorts types into three color groups: 0, 1, 5, 6, 56 and 64 get results_history_value, 20, 47
	 * and 49 get results_orange, and the long middle list gets black. getIconBackgroundId uses
	 * exactly the same grouping, so a type moved in one method should be moved in the other.
	 */
	public static int getBackgroundColorId(int cruxWorkoutType) {
		switch (cruxWorkoutType) {
		case 0:
		case 1:
		case 5:
		case 6:
		case 56:
		case 64:
			return R.color.results_history_value;
		case 2:
		case 3:
		case 4:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		case 22:
		case 23:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		case 66:
		case 67:
			return R.color.black;

		case 20:
		case 47:
		case 49:
			return R.color.results_orange;

		// The fallback color matches the black group, so an unknown type looks like most listed
		// types apart from the assertion log.
		default:
			Log.assert_(cruxWorkoutType);
			return R.color.black;
		}
	}

	/**
	 * Follows getBackgroundColorId case for case, returning a matching triangle drawable (blue,
	 * black or orange) for each color group, so a row's background and its icon background stay in
	 * step.
	 */
	public static int getIconBackgroundId(int cruxWorkoutType) {
		switch (cruxWorkoutType) {
		case 0:
		case 1:
		case 5:
		case 6:
		case 56:
		case 64:
			return R.drawable.fragment_results_row_triangle_bluer;

		case 2:
		case 3:
		case 4:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		case 22:
		case 23:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 65:
		case 66:
		case 67:
			return R.drawable.fragment_results_row_triangle_black;

		case 20:
		case 47:
		case 49:
			return R.drawable.fragment_results_row_triangle_orange;

		default:
			Log.assert_(cruxWorkoutType);
			return R.drawable.fragment_results_row_triangle_black;

		}
	}

	/**
	 * Some icons serve more than one type: 2 and 18 share strength, 5 and 19 treadmill, 12 and 61
	 * indoor cycling, 21 and 49 indoor bike, 23 and 59 treadclimber, 28 to 30 skiing and 31 to 33
	 * skating. The fallback returns the same icon as type 0.
	 */
	public static int getIconId(int cruxWorkoutType) {
		switch (cruxWorkoutType) {
		case 0:
			return R.drawable.ic_workout_biking_white;
		case 1:
			return R.drawable.ic_workout_running_white;
		case 2:
			return R.drawable.ic_workout_strength_white;
		case 3:
			return R.drawable.ic_workout_trackrunning_white;
		case 4:
			return R.drawable.ic_workout_trailrunning_white;
		case 5:
			return R.drawable.ic_workout_treadmill_white;
		case 6:
			return R.drawable.ic_workout_walking_white;
		case 7:
			return R.drawable.ic_workout_speedwalking_white;
		case 8:
			return R.drawable.ic_workout_nordicwalking_white;
		case 9:
			return R.drawable.ic_workout_hiking_white;
		case 10:
			return R.drawable.ic_workout_mountaineering_white;
		case 11:
			return R.drawable.ic_workout_cyclecross_white;
		case 12:
		case 61:
			return R.drawable.ic_workout_indoorcycling_white;
		case 13:
			return R.drawable.ic_workout_mountainbiking_white;
		case 14:
			return R.drawable.ic_workout_recumbentcycling_white;
		case 15:
			return R.drawable.ic_workout_roadcycling_white;
		case 16:
			return R.drawable.ic_workout_trackcycling_white;
		case 17:
			return R.drawable.ic_workout_motocycling_white;

		case 18:
			return R.drawable.ic_workout_strength_white;
		case 19:
			return R.drawable.ic_workout_treadmill_white;
		case 20:
			return R.drawable.ic_workout_elliptical_white;
		case 21:
			return R.drawable.ic_workout_indoorbike_white;
		case 22:
			return R.drawable.ic_workout_rower_white;
		case 23:
			return R.drawable.ic_workout_treadclimber_white;

		case 25:
			return R.drawable.ic_workout_swimming_lap_white;
		case 26:
			return R.drawable.ic_workout_swimming_open_water_white;

		case 27:
			return R.drawable.ic_workout_snowboard_white;
		case 28:
		case 29:
		case 30:
			return R.drawable.ic_workout_skiing_white;
		case 31:
		case 32:
		case 33:
			return R.drawable.ic_workout_skating_white;
		case 34:
			return R.drawable.ic_workout_longboarding_white;
		case 35:
			return R.drawable.ic_workout_sailing_white;
		case 36:
			return R.drawable.ic_workout_windsurfing_white;
		case 37:
			return R.drawable.ic_workout_canoeing_white;
		case 38:
			return R.drawable.ic_workout_kayaking_white;
		case 39:
			return R.drawable.ic_workout_rowing_white;
		case 40:
			return R.drawable.ic_workout_kiteboarding_white;
		case 41:
			return R.drawable.ic_workout_paddleboard_white;
		case 42:
			return R.drawable.ic_workout_workout_white;
		case 43:
			return R.drawable.ic_workout_cardioclass_white;
		case 44:
			return R.drawable.ic_workout_stairclimb_white;
		case 45:
			return R.drawable.ic_workout_wheelchair_white;
		case 46:
			return R.drawable.ic_workout_golfing_white;
		case 47:
			return R.drawable.ic_workout_other_white;
		case 49:
			return R.drawable.ic_workout_indoorbike_white;
		case 56:
			return R.drawable.ic_workout_treadmillwalking_white;
		case 57:
			return R.drawable.ic_workout_stepper_white;
		case 58:
			return R.drawable.ic_workout_stepmill_white;
		case 59:
			return R.drawable.ic_workout_treadclimber_white;
		case 60:
			return R.drawable.ic_workout_totalbody_white;
		case 62:
			return R.drawable.ic_workout_multisport_white;
		case 63:
			return R.drawable.ic_workout_transition_misc;

		case 64:
			return R.drawable.ic_e_bike;
		case 65:
			return R.drawable.ic_sensor_tickr_x;
		case 66:
			return R.drawable.ic_workout_yoga;
		case 67:
			return R.drawable.ic_race_running;

		default:
			Log.assert_(cruxWorkoutType);
			return R.drawable.ic_workout_biking_white;
		}
	}

	/**
	 * Returns a unit code from CruxUnitsUtils rather than a resource: 31 or 32 for minutes per km
	 * or mile, 44 or 45 for per 100 m or per 100 yds, and 13 or 14 for kph or mph. For example, a
	 * type that CruxWorkoutType.isSwim accepts, with the metric setting on, gives 44, which
	 * CruxUnitsUtils resolves to unit_per_100_m. Code 47 is replaced by 0 before the checks, so it
	 * gets exactly the units that type 0 gets.
	 */
	public static int getCruxUnitsForSpeed(int cruxWorkoutType) {
		if (cruxWorkoutType == 47) cruxWorkoutType = 0;// treat OTHER as same as BIKING
		// The preference is read on every call and not cached, so a change in settings applies on
		// the next call.
		final boolean kmHour = StdCfgManager.get().isUserMetric_SpeedDistance();
		if (CruxWorkoutType.isRun(cruxWorkoutType)) {
			// min/km or min/mi
			return kmHour ? 31 : 32;
		} else if (CruxWorkoutType.isSwim(cruxWorkoutType)) {
			// per 100 m or per 100 yds
			return kmHour ? 44 : 45;
		} else {
			// kph or mph
			return kmHour ? 13 : 14;
		}
	}

	/**
	 * When transition is true, the generic transition icon is returned whatever num is. Otherwise
	 * only num 1 gives the t1 icon, and any other value, including 0 or 3, gives t2.
	 */
	public static int getIconTransition(boolean transition, int num) {
		if (transition) return R.drawable.ic_workout_transition_misc;
		return (num == 1) ? R.drawable.ic_workout_transition_t1 : R.drawable.ic_workout_transition_t2;
	}

	/**
	 * Groups types into the fuel engine's activity classes. Cycling covers the biking family plus
	 * 49, 61 and 64. Running covers 1, 3, 4 and 67. Walking covers 6 to 10 and 56. Only 34 maps to
	 * SKATEBOARD and only 46 to GOLF. Code 47 is listed under OTHER on purpose, so it returns the
	 * same value as the fallback but without the assertion call.
	 */
	public static ActivityType getNikeFuelRateActivity(int cruxWorkoutType) {
		switch (cruxWorkoutType) {
		case 0:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 49:
		case 61:
		case 64:
			return ActivityType.CYCLE;

		case 1:
		case 3:
		case 4:
		case 67:
			return ActivityType.RUN;

		case 2:
		case 5:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 47:
		case 57:
		case 58:
		case 59:
		case 60:
		case 62:
		case 63:
		case 65:
		case 66:
			return ActivityType.OTHER;

		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 56:
			return ActivityType.WALK;

		case 34:
			return ActivityType.SKATEBOARD;

		case 46:
			return ActivityType.GOLF;

		// Unknown types count as OTHER, the same class as most gym and water types above.
		default:
			Log.assert_(cruxWorkoutType);
			return ActivityType.OTHER;
		}

	}
	
	/**
	 * Returns lower-case names, dotted for sub-types. Related types do not always share a name: 5
	 * gives "running.treadmill" but 19 gives plain "treadmill", 12 gives "biking.stationary" while
	 * 49 and 61 give "biking.spinning", and 34 gives "surfing". Code 47 and the other listed
	 * "other" types return that value without the assertion that the fallback makes.
	 */
	public static String getGoogleFitActivityType(int cruxWorkoutType) {
		switch (cruxWorkoutType) {
		case 0:
		case 11:
		case 14:
		case 16:
		case 17:
		case 64:
			return "biking";
		case 1:
		case 3:
		case 4:
		case 67:
			return "running";
		case 2:
		case 18:
		case 37:
		case 42:
		case 43:
		case 47:
		case 57:
		case 58:
		case 59:
		case 60:
		case 62:
		case 63:
		case 65:
		case 66:
			return "other";
		case 5:
			return "running.treadmill";
		case 6:
			return "walking";
		case 7:
			return "walking.fitness";
		case 8:
			return "walking.nordic";
		case 9:
		case 10:
			return "hiking";
		case 12:
			return "biking.stationary";
		case 13:
			return "biking.mountain";
		case 15:
			return "biking.road";
		case 19:
			return "treadmill";
		case 20:
			return "elliptical";
		case 21:
			return "biking.utility";
		case 22:
			return "ergometer";
		case 23:
			return "stair_climbing.machine";
		case 25:
			return "swimming";
		case 26:
			return "swimming.open_water";
		case 27:
			return "snowboarding";
		case 28:
			return "skiing";
		case 29:
			return "skiing.downhill";
		case 30:
			return "skiing.cross_country";
		case 31:
			return "skating";
		case 32:
			return "ice_skating";
		case 33:
			return "skating.inline";
		case 34:
			return "surfing";
		case 35:
			return "sailing";
		case 36:
			return "windsurfing";
		case 38:
			return "kayaking";
		case 39:
			return "rowing";
		case 40:
			return "kitesurfing";
		case 41:
			return "standup_paddleboarding";
		case 44:
			return "stair_climbing";
		case 45:
			return "wheelchair";
		case 46:
			return "golf";
		case 49:
		case 61:
			return "biking.spinning";
		case 56:
			return "walking.treadmill";

		default:
			Log.assert_(cruxWorkoutType);
			return "other";
		}
	}

	/**
	 * Resolves the full title through getStringId, so it inherits that method's fallback to the
	 * OTHER title.
	 */
	public static String getString(Context context, int cruxWorkoutType) {
		return context.getString(getStringId(cruxWorkoutType));
	}

	/**
	 * Most types use stdworkouttype_* resources, but 42, 62, 63 and 67 use workout_type_*
	 * resources and 61 uses product_type_kickr. The fallback returns the same resource as type 47,
	 * so an unknown type is shown as a normal OTHER entry apart from the assertion log.
	 */
	public static int getStringId(int cruxWorkoutType) {
		switch (cruxWorkoutType) {
		case 0:
			return R.string.stdworkouttype_BIKING;
		case 1:
			return R.string.stdworkouttype_RUNNING;
		case 2:
			return R.string.stdworkouttype_FE;
		case 3:
			return R.string.stdworkouttype_RUNNING_TRACK;
		case 4:
			return R.string.stdworkouttype_RUNNING_TRAIL;
		case 5:
			return R.string.stdworkouttype_RUNNING_TREADMILL;
		case 6:
			return R.string.stdworkouttype_WALKING;
		case 7:
			return R.string.stdworkouttype_WALKING_SPEED;
		case 8:
			return R.string.stdworkouttype_WALKING_NORDIC;
		case 9:
			return R.string.stdworkouttype_HIKING;
		case 10:
			return R.string.stdworkouttype_MOUNTAINEERING;
		case 11:
			return R.string.stdworkouttype_BIKING_CYCLECROSS;
		case 12:
			return R.string.stdworkouttype_BIKING_INDOOR;
		case 13:
			return R.string.stdworkouttype_BIKING_MOUNTAIN;
		case 14:
			return R.string.stdworkouttype_BIKING_RECUMBENT;
		case 15:
			return R.string.stdworkouttype_BIKING_ROAD;
		case 16:
			return R.string.stdworkouttype_BIKING_TRACK;
		case 17:
			return R.string.stdworkouttype_BIKING_MOTOCYCLING;
		case 18:
			return R.string.stdworkouttype_FE_GENERAL;
		case 19:
			return R.string.stdworkouttype_FE_TREADMILL;
		case 20:
			return R.string.stdworkouttype_FE_ELLIPTICAL;
		case 21:
			return R.string.stdworkouttype_FE_BIKE;
		case 22:
			return R.string.stdworkouttype_FE_ROWER;
		case 23:
			return R.string.stdworkouttype_FE_CLIMBER;
		case 25:
			return R.string.stdworkouttype_SWIMMING_LAP;
		case 26:
			return R.string.stdworkouttype_SWIMMING_OPEN_WATER;
		case 27:
			return R.string.stdworkouttype_SNOWBOARDING;
		case 28:
			return R.string.stdworkouttype_SKING;
		case 29:
			return R.string.stdworkouttype_SKING_DOWNHILL;
		case 30:
			return R.string.stdworkouttype_SKINGCROSS_COUNTRY;
		case 31:
			return R.string.stdworkouttype_SKATING;
		case 32:
			return R.string.stdworkouttype_SKATING_ICE;
		case 33:
			return R.string.stdworkouttype_SKATING_INLINE;
		case 34:
			return R.string.stdworkouttype_LONG_BOARDING;
		case 35:
			return R.string.stdworkouttype_SAILING;
		case 36:
			return R.string.stdworkouttype_WINDSURFING;
		case 37:
			return R.string.stdworkouttype_CANOEING;
		case 38:
			return R.string.stdworkouttype_KAYAKING;
		case 39:
			return R.string.stdworkouttype_ROWING;
		case 40:
			return R.string.stdworkouttype_KITEBOARDING;
		case 41:
			return R.string.stdworkouttype_STAND_UP_PADDLE_BOARD;
		case 42:
			return R.string.workout_type_strength;
		case 43:
			return R.string.stdworkouttype_CARDIO_CLASS;
		case 44:
			return R.string.stdworkouttype_STAIR_CLIMBER;
		case 45:
			return R.string.stdworkouttype_WHEELCHAIR;
		case 46:
			return R.string.stdworkouttype_GOLFING;
		case 47:
			return R.string.stdworkouttype_OTHER;
		case 49:
			return R.string.stdworkouttype_BIKING_INDOOR_CYCLING_CLASS;
		case 56:
			return R.string.stdworkouttype_WALKING_TREADMILL;
		case 57:
			return R.string.stdworkouttype_FE_STEPPER;
		case 58:
			return R.string.stdworkouttype_FE_STEP_MILL;
		case 59:
			return R.string.stdworkouttype_FE_TREAD_CLIMBER;
		case 60:
			return R.string.stdworkouttype_FE_TOTAL_BODY;
		case 61:
			return R.string.product_type_kickr;
		case 62:
			return R.string.workout_type_multisport;
		case 63:
			return R.string.workout_type_transition;
		case 64:
			return R.string.stdworkouttype_E_BIKING;
		case 65:
			return R.string.stdworkouttype_TICKR_OFFLINE;
		case 66:
			return R.string.stdworkouttype_YOGA;
		case 67:
			return R.string.workout_type_running_race;
		default:
			Log.assert_(cruxWorkoutType);
			return R.string.stdworkouttype_OTHER;
		}
	}

	public static String getShortTitleString(Context context, int cruxWorkoutType) {
		return context.getString(getShortTitleStringId(cruxWorkoutType));
	}

	/**
	 * Merges many types into a few short titles: cycling, Run, workout, Walk, Row and Swim.
	 * Grouping is by the title shown, not by sport family, so 20 and 59 come out as Run, and 23,
	 * 44, 57 and 58 as Walk. Types without a short group reuse their full stdworkouttype resource;
	 * for example, 27 gives the same id here as in getStringId. Cases 9 and 10 have their own
	 * branch but return the same Walk resource as the branch above.
	 */
	public static int getShortTitleStringId(int cruxWorkoutType) {
		switch (cruxWorkoutType) {
		case 0:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 21:
		case 49:
		case 61:
		case 64:
			return R.string.CYCLING;
		case 1:
		case 3:
		case 4:
		case 5:
		case 19:
		case 20:
		case 59:
		case 67:
			return R.string.Run;
		case 2:
		case 18:
		case 42:
		case 43:
		case 60:
		case 66:
			return R.string.workout;
		case 6:
		case 7:
		case 8:
		case 23:
		case 44:
		case 56:
		case 57:
		case 58:
			return R.string.Walk;
		case 9:
		case 10:
			return R.string.Walk;
		case 22:
		case 39:
			return R.string.Row;
		case 25:
		case 26:
			return R.string.Swim;
		case 27:
			return R.string.stdworkouttype_SNOWBOARDING;
		case 28:
		case 29:
		case 30:
			return R.string.stdworkouttype_SKING;
		case 31:
		case 32:
		case 33:
			return R.string.stdworkouttype_SKATING;
		case 34:
			return R.string.stdworkouttype_LONG_BOARDING;
		case 35:
			return R.string.stdworkouttype_SAILING;
		case 36:
			return R.string.stdworkouttype_WINDSURFING;
		case 37:
			return R.string.stdworkouttype_CANOEING;
		case 38:
			return R.string.stdworkouttype_KAYAKING;
		case 40:
			return R.string.stdworkouttype_KITEBOARDING;
		case 41:
			return R.string.stdworkouttype_STAND_UP_PADDLE_BOARD;
		case 45:
			return R.string.stdworkouttype_WHEELCHAIR;
		case 46:
			return R.string.stdworkouttype_GOLFING;
		case 47:
			return R.string.stdworkouttype_OTHER;
		case 62:
			return R.string.workout_type_multisport;
		case 63:
			return R.string.workout_type_transition;
		case 65:
			return R.string.stdworkouttype_TICKR_OFFLINE;
		// The fallback matches case 47, as in getStringId, so short and full titles agree for an
		// unknown type.
		default:
			Log.assert_(cruxWorkoutType);
			return R.string.stdworkouttype_OTHER;
		}
	}
	
}
