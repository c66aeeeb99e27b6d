/*
 * Wraps a native data-definition module for Java callers. The nested CruxDefnType class holds the
 * integer type codes the native side uses. The static natives turn a type code into a definition
 * handle, a debug name, a category or an encoded long. Definitions travel as long handles (cxo),
 * and CruxDefn objects only borrow them: the private constructor is reached solely through
 * createWrapperFromBorrowedInstance, which passes false for ownership. Instance methods pass the
 * held handle to the matching static natives for cloning, encoding and comparison. The wrapper
 * frees nothing, so the handle must outlive it.
 */
package com.ralrevio.cruxjni.crux.data_types;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**  
 * Controller interface for data definition that can be put on a panel 
 */
public class CruxDefn {
	/**
	 * Values of the defn types known to the native module
	 */
	@SuppressWarnings("unused")
	public static class CruxDefnType {
		/**
		 * NONE is 315, not 0, so a zero or default-initialised int field is a real type code
		 * rather than "no type"; pass NONE explicitly when no definition is meant.
		 */
		public static final int NONE				= 315;
		/**
		 * The codes are neither contiguous nor in declaration order (SPEED_LAP_AVG is 1 while
		 * SPEED_AVG is 2, and SPEED_MIN jumps to 373), so they cannot serve as array indices or be
		 * walked as a range. Each value must equal the number the native module uses for the same
		 * type, because every native method here receives them unchanged.
		 */
		public static final int TIME				= 30;
		public static final int DISTANCE			= 10;
		public static final int DISTANCE_LAST_LAP	= 254;
		public static final int DISTANCE_DAY		= 308;
		public static final int DISTANCE_LAP		= 11;
		public static final int ASCENT				= 40;
		public static final int ASCENT_LAP			= 42;
		public static final int ASCENT_LAST_LAP		= 255;
		public static final int DESCENT				= 41;
		public static final int DESCENT_LAP			= 43;
		public static final int DESCENT_LAST_LAP	= 256;
		/**
		 * The speed family is scattered across 1 to 6, 155, 158, 201 and 373, so no arithmetic
		 * from one member reaches another.
		 */
		public static final int SPEED_AVG			= 2;
		public static final int SPEED_LAP_AVG		= 1;
		public static final int SPEED_BEST_AVG		= 4;
		public static final int SPEED_LAST_LAP_AVG	= 3;
		public static final int SPEED_MIN			= 373;
		public static final int SPEED_MAX			= 5;
		public static final int SPEED_LAP_MAX		= 6;
		public static final int SPEED_CMP_LAP_AVG	= 155;
		public static final int SPEED_CMP_AVG		= 158;
		public static final int SPEED				= 201;
		public static final int VERT_SPEED			= 47;
		public static final int ELEVATION			= 45;
		public static final int ELEVATION_MAX		= 46;
		public static final int ELEVATION_MIN		= 237;
		public static final int GRADE				= 44;
		public static final int GRADE_AVG			= 257;
		public static final int GRADE_LAP_AVG		= 258;
		public static final int GRADE_LAST_LAP_AVG	= 259;
		/**
		 * These three codes are consecutive (120, 121, 122), but nothing in this class depends on
		 * that.
		 */
		public static final int KICKR_ERG			= 120;
		public static final int KICKR_LVL			= 121;
		public static final int KICKR_RES			= 122;
		/**
		 * Durations run from 31 to 36 apart from DURATION_ACTIVE_BEST, which sits at 36 after
		 * DURATION_ACTIVE_LAST at 35 although it is declared earlier.
		 */
		public static final int DURATION_TOTAL		= 31;
		public static final int DURATION_ACTIVE		= 32;
		public static final int DURATION_ACTIVE_BEST = 36;
		public static final int DURATION_PAUSED		= 33;
		public static final int DURATION_ACTIVE_LAP	= 34;
		public static final int DURATION_ACTIVE_LAST = 35;
		public static final int HEARTRATE			= 70;
		public static final int HEARTRATE_AVG		= 71;
		public static final int HEARTRATE_LAP_AVG	= 72;
		public static final int HEADING_GPS         = 24;
		public static final int HOR_ACC_GPS         = 25;
		/**
		 * HEARTRATE_LAST_LAP_AVG (268) and HEARTRATE_LAST_LAP_MAX (342) lie far from the 70 to 76
		 * block of their neighbours, so lookups must use the named constant.
		 */
		public static final int HEARTRATE_LAST_LAP_AVG = 268;
		public static final int HEARTRATE_MAX		= 73;
		public static final int HEARTRATE_LAP_MAX	= 74;
		public static final int HEARTRATE_LAST_LAP_MAX	= 342;
		public static final int HEARTRATE_ZONE		= 75;
		public static final int HEARTRATE_PERC		= 76;
		/**
		 * TIZ_HR1 to TIZ_HR5 take the consecutive values 77 to 81, so HR zone n equals 76 + n
		 * (zone 3 gives 79), but no method here computes codes that way.
		 */
		public static final int TIZ_HR1				= 77;
		public static final int TIZ_HR2				= 78;
		public static final int TIZ_HR3				= 79;
		public static final int TIZ_HR4				= 80;
		public static final int TIZ_HR5				= 81;
		public static final int POWER_ZONE			= 244;
		/**
		 * TIZ_PWR1 to TIZ_PWR8 run 246 to 253 and sit next to POWER_ZONE at 244 and
		 * POWER_TIZ_VISUAL at 245.
		 */
		public static final int TIZ_PWR1			= 246;
		public static final int TIZ_PWR2			= 247;
		public static final int TIZ_PWR3			= 248;
		public static final int TIZ_PWR4			= 249;
		public static final int TIZ_PWR5			= 250;
		public static final int TIZ_PWR6			= 251;
		public static final int TIZ_PWR7			= 252;
		public static final int TIZ_PWR8			= 253;
		public static final int CADENCE				= 60;
		public static final int CADENCE_AVG			= 61;
		public static final int CADENCE_LAP_AVG		= 62;
		public static final int CADENCE_LAST_LAP_AVG = 269;
		public static final int CADENCE_MIN			= 372;
		public static final int CADENCE_MAX			= 63;
		public static final int CADENCE_LAP_MAX		= 64;
		public static final int CALORIES			= 90;
		public static final int CALORIES_DAY        = 309;
		public static final int MECHANICAL_WORK_BIKE_KJ = 91;
		public static final int CALORIE_RATE		= 92;
		public static final int POWER_BIKE			= 392;
		public static final int POWER_TO_WEIGHT		= 101;
		public static final int POWER_AVG			= 102;
		public static final int POWER_LAST_LAP_AVG	= 260;
		public static final int POWER_LAP_AVG		= 103;
		public static final int POWER_MAX			= 104;
		public static final int POWER_LAP_MAX		= 105;
		public static final int POWER_CMP_LAP_AVG	= 156;
		public static final int POWER_CMP_AVG		= 157;
		public static final int POWER_TO_WEIGHT_AVG	= 262;
		public static final int POWER_TO_WEIGHT_LAP_AVG = 263;
		public static final int POWER_TO_WEIGHT_LAST_LAP_AVG = 264;
		public static final int POWER_KICKR			= 177;
		public static final int POWER_BIKE_TSS		= 106;
		public static final int POWER_BIKE_VI		= 310;
		public static final int POWER_BIKE_NP		= 107;
		public static final int POWER_BIKE_NP_LAP   = 272;
		public static final int POWER_BIKE_PERCENT_FTP = 273;
		public static final int POWER_BIKE_PERCENT_FTP_AVG = 274;
		public static final int POWER_BIKE_PERCENT_FTP_LAP = 275;
		public static final int POWER_BIKE_PERCENT_FTP_LAST_LAP = 276;
		public static final int POWER_BIKE_IF		= 108;
		public static final int POWER_BIKE_LR_BALANCE = 109;
		public static final int POWER_BIKE_LR_BALANCE_AVG = 110;
		public static final int POWER_BIKE_LR_BALANCE_LAP_AVG = 111;
		public static final int POWER_BIKE_LR_BALANCE_LAST_LAP_AVG = 261;
		public static final int TORQUE_BIKE			= 179;
		public static final int TORQUE_BIKE_AVG		= 265;
		public static final int TORQUE_BIKE_LAP_AVG	= 266;
		public static final int TORQUE_BIKE_LAST_LAP_AVG = 267;
		public static final int POWER_BIKE_PEDAL_SMOOTHNESS	= 282;
		public static final int POWER_BIKE_PEDAL_SMOOTHNESS_AVG	= 283;
		public static final int POWER_BIKE_PEDAL_SMOOTHNESS_LAP_AVG = 284;
		public static final int POWER_BIKE_PEDAL_SMOOTHNESS_LAST_LAP_AVG = 285;
		public static final int POWER_BIKE_TORQUE_EFFECTIVENESS	= 286;
		public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_AVG = 287;
		public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_LAP_AVG	= 288;
		public static final int POWER_BIKE_TORQUE_EFFECTIVENESS_LAST_LAP_AVG = 289;
		/**
		 * POWER_03S is 180, outside the 161 to 168 run of the other windows, so offsetting from
		 * POWER_05S cannot produce the 3-second code. The same holds for POWER_03S_MAX (186)
		 * against 169 to 176.
		 */
		public static final int POWER_03S			= 180;
		public static final int POWER_05S			= 161;
		public static final int POWER_20S			= 162;
		public static final int POWER_30S			= 163;
		public static final int POWER_60S			= 164;
		public static final int POWER_05M			= 165;
		public static final int POWER_20M			= 166;
		public static final int POWER_30M			= 167;
		public static final int POWER_60M			= 168;
		public static final int POWER_03S_MAX		= 186;
		public static final int POWER_05S_MAX		= 169;
		public static final int POWER_20S_MAX		= 170;
		public static final int POWER_30S_MAX		= 171;
		public static final int POWER_60S_MAX		= 172;
		public static final int POWER_05M_MAX		= 173;
		public static final int POWER_20M_MAX		= 174;
		public static final int POWER_30M_MAX		= 175;
		public static final int POWER_60M_MAX		= 176;
		public static final int TORQUE_BIKE_03S		= 182;
		public static final int TORQUE_BIKE_05S		= 183;
		public static final int TORQUE_BIKE_20S		= 184;
		public static final int TORQUE_BIKE_30S		= 185;
		/**
		 * The four balance windows are spread over 112, 181, 159 and 160, so each must be named
		 * explicitly.
		 */
		public static final int POWER_BIKE_LR_BALANCE_03S = 112;
		public static final int POWER_BIKE_LR_BALANCE_05S = 181;
		public static final int POWER_BIKE_LR_BALANCE_20S = 159;
		public static final int POWER_BIKE_LR_BALANCE_30S = 160;
		public static final int POWER_BIKE_03S_PERCENT_FTP = 277;
		public static final int POWER_BIKE_05S_PERCENT_FTP = 278;
		public static final int POWER_BIKE_20S_PERCENT_FTP = 279;
		public static final int POWER_BIKE_30S_PERCENT_FTP = 280;
		public static final int POWER_RUN			= 404;
		public static final int POWER_RUN_PERCENT_CP	= 405;
		public static final int POWER_RUN_PERCENT_CP_AVG = 406;
		public static final int POWER_RUN_PERCENT_CP_LAP = 407;
		public static final int POWER_RUN_PERCENT_CP_LAST_LAP = 408;
		public static final int POWER_RUN_03S_PERCENT_CP = 409;
		public static final int POWER_RUN_05S_PERCENT_CP = 410;
		public static final int POWER_RUN_20S_PERCENT_CP = 411;
		public static final int POWER_RUN_30S_PERCENT_CP = 412;
		public static final int POWER_RUN_VI		= 414;
		public static final int POWER_RUN_IF		= 413;
		public static final int POWER_RUN_RSS		= 422;
		/**
		 * The interval heart-rate codes interleave: average and max for the current interval are
		 * 338 and 340, and those for the last interval are 339 and 341.
		 */
		public static final int HEARTRATE_INTERVAL_AVG = 338;
		public static final int HEARTRATE_INTERVAL_MAX = 340;
		public static final int HEARTRATE_LAST_INTERVAL_AVG	= 339;
		public static final int HEARTRATE_LAST_INTERVAL_MAX = 341;
		public static final int POWER_AIR			= 419;
		public static final int POWER_FORM			= 420;
		public static final int POWER_TIZ_VISUAL	= 245;
		public static final int HEARTRATE_TIZ_VISUAL= 243;
		public static final int LAP_NUMBER			= 154;
		public static final int INTERVAL_NUMBER		= 337;
		public static final int ROUTE_DISTANCE_REMAINING = 20;
		public static final int ROUTE_DISTANCE_NEXT_COURSE_POINT = 21;
		public static final int ROUTE_ETA			= 22;
		public static final int ROUTE_TIME_REMAINING = 23;
		public static final int GAP					= 311;
		public static final int GAP_AVG				= 312;
		public static final int GAP_LAP_AVG			= 313;
		public static final int GAP_LAST_LAP_AVG	= 314;
		public static final int BATTERY_LOCAL       = 130;
		public static final int BATTERY_REMOTE      = 131;
		public static final int BATTERY_WATCH		= 378;
		public static final int START_TIME			= 141;
		public static final int GEAR_SELECTION_NUMBER	= 210;
		public static final int GEAR_SELECTION_NUMBER_WITH_TOTAL = 211;
		public static final int GEAR_SELECTION_NUMBER_FRONT = 212;
		public static final int GEAR_SELECTION_NUMBER_FRONT_WITH_TOTAL = 213;
		public static final int GEAR_SELECTION_NUMBER_REAR = 214;
		public static final int GEAR_SELECTION_NUMBER_REAR_WITH_TOTAL = 215;
		public static final int GEAR_SELECTION_NUMBER_VISUAL = 216;
		public static final int GEAR_SELECTION_RATIO_NUMBER_OF_TEETH = 217;
		public static final int TEMPERATURE			= 50;
		public static final int TEMPERATURE_MAX		= 51;
		public static final int TEMPERATURE_MIN		= 52;
		public static final int TEMPERATURE_AVG		= 53;
		public static final int DISTANCE_SWIM		= 366;
		public static final int SWIM_POOL_LENGTHS   = 304;
		public static final int SWIM_POOL_LENGTHS_INTERVAL = 305;
		public static final int SWIM_POOL_LENGTHS_LAST_INTERVAL = 306;
		public static final int SWIM_STROKES = 301;
		public static final int SWIM_STROKES_INTERVAL = 302;
		public static final int SWIM_STROKES_LAST_INTERVAL = 303;
		public static final int SWIM_STROKE_RATE    = 300;
		public static final int SWIM_STROKE_RATE_AVG = 332;
		public static final int SWIM_STROKE_RATE_MAX = 343;
		public static final int PLAN_INTERVAL_COUNT	= 299;
		public static final int PLAN_INTERVAL_REMAINING = 297;
		public static final int PLAN_WORKOUT_REMAINING = 298;
		public static final int PLAN_TARGET_CADENCE	= 295;
		public static final int PLAN_TARGET_HEARTRATE = 296;
		public static final int PLAN_TARGET_POWER	= 294;
		public static final int WORKOUT_TYPE        = 293;
		/**
		 * LON is 292 and LAT is 291, so latitude has the lower code even though longitude is
		 * declared first.
		 */
		public static final int LON                 = 292;
		public static final int LAT                 = 291;
		public static final int STRAVA_SUFFER_SCORE = 290;
		public static final int BATTERY_LOCAL_COLOR	= 423;
		public static final int HEARTRATE_ZONE_COLOR = 393;
		public static final int TARGET_POWER		= 270;
		public static final int TARGET_SPEED		= 271;
		/**
		 * The nine power zone-colour codes run consecutively from 394 to 402 in the same window
		 * order as POWER_03S to POWER_60M.
		 */
		public static final int POWER_03S_ZONE_COLOR = 394;
		public static final int POWER_05S_ZONE_COLOR = 395;
		public static final int POWER_20S_ZONE_COLOR = 396;
		public static final int POWER_30S_ZONE_COLOR = 397;
		public static final int POWER_60S_ZONE_COLOR = 398;
		public static final int POWER_05M_ZONE_COLOR = 399;
		public static final int POWER_20M_ZONE_COLOR = 400;
		public static final int POWER_30M_ZONE_COLOR = 401;
		public static final int POWER_60M_ZONE_COLOR = 402;
		public static final int PLAN_INTERVAL_LENGTH = 403;
		public static final int POWER_BIKE_NP_LAST_LAP	= 281;
		public static final int LEG_SPRING_STIFFNESS	= 415;
		public static final int RUNNING_EFFECTIVENESS	= 416;
		public static final int RUNNING_EFFECTIVENESS_AVG = 421;
		public static final int TREADMILL_INCLINE_UP_DOWN	= 417;
		public static final int TREADMILL_INCLINE_LEFT_RIGHT = 418;
		/**
		 * NEXT_VALUE holds 425, the largest number in this list.
		 */
		public static final int NEXT_VALUE			= 425;
		public static final int SWIM_STROKE_TYPE	= 424;
		public static final int TYRE_PRESSURE		= 316;
		public static final int STRIDES_DAY         = 307;
		public static final int LEV_REMAINING_RANGE = 368;
		public static final int LEV_TRAVEL_ASSIST_LEVEL	= 367;
		public static final int SWIM_STROKE_RATE_INTERVAL_MAX = 344;
		public static final int SWIM_STROKE_RATE_INTERVAL_AVG = 333;
		public static final int SWIM_STROKE_RATE_LAST_INTERVAL_AVG = 334;
		public static final int DISTANCE_INTERVAL = 336;
		public static final int DURATION_INTERVAL = 335;
		public static final int LEV_BATTERY_PERC	= 369;
		public static final int SWIM_STROKES_LAST_LENGTH = 331;
		public static final int SWOLF_LAST_LENGTH	= 326;
		public static final int SWOLF_LENGTH		= 325;
		public static final int LENGTH_IS_ACTIVE    = 327;
		public static final int DURATION_ACTIVE_LENGTH = 328;
		public static final int DURATION_ACTIVE_LAST_LENGTH = 329;
		public static final int SWIM_STROKES_LENGTH = 330;
		public static final int SWOLF				= 322;
		public static final int SWOLF_INTERVAL		= 323;
		public static final int SWOLF_LAST_INTERVAL	= 324;
		public static final int PIONEER_PM_EFFICIENCY_LAP_AVG = 320;
		public static final int PIONEER_PM_EFFICIENCY_AVG = 319;
		public static final int PIONEER_PM_EFFICIENCY	= 318;
		public static final int STRAVA_RELATIVE_EFFORT	= 317;
		public static final int GLUCOSE = 321;
		public static final int DURATION_SWIM_ACTIVE_INTERVAL = 346;
		public static final int DURATION_SWIM_ACTIVE_INTERVAL_LATEST = 370;
		public static final int SWIM_STROKES_PER_LENGTH = 351;
		public static final int SWIM_ACTIVE_LENGTH_COUNT_IN_SESSION = 350;
		public static final int SWIM_INTERVAL_COUNT_IN_SESSION = 349;
		public static final int DURATION_SWIM_IDLE_INTERVAL = 348;
		public static final int DURATION_SWIM_IDLE = 347;
		public static final int DURATION_SWIM_ACTIVE = 345;
		public static final int DURATION_ACTIVE_LAST_LEG = 374;
		public static final int DURATION_ACTIVE_LATEST_TRANSITION = 375;
		public static final int DURATION_ACTIVE_PREVIOUS_TRANSITION = 376;
		public static final int CALORIES_WORKOUT = 377;
		public static final int DURATION_ACTIVE_WORKOUT = 371;
		public static final int DURATION_TOTAL_WORKOUT = 379;
		public static final int SEGMENT_AHEAD_BEHIND_TIME = 239;
		public static final int SEGMENT_DURATION_ACTIVE	= 238;
		public static final int SEGMENT_DISTANCE_REMAINING= 241;
		public static final int SEGMENT_DURATION_TARGET	= 240;
		public static final int SEGMENT_DURATION_ESTIMATED= 242;
		public static final int SWIM_STROKES_PER_LENGTH_INTERVAL_AVG = 357;
		public static final int SWIM_STROKES_PER_LENGTH_INTERVAL_MAX = 356;
		public static final int SWIM_STROKES_PER_LENGTH_INTERVAL_MIN = 355;
		public static final int SWIM_STROKES_PER_LENGTH_AVG = 354;
		public static final int SWIM_STROKES_PER_LENGTH_MAX = 353;
		public static final int SWIM_STROKES_PER_LENGTH_MIN = 352;
		public static final int SWIM_PACE			= 358;
		public static final int SWIM_PACE_MIN		= 359;
		public static final int SWIM_PACE_MAX		= 360;
		public static final int SWIM_PACE_AVG		= 361;
		public static final int SWIM_PACE_INTERVAL_MIN = 362;
		public static final int SWIM_PACE_INTERVAL_MAX = 363;
		public static final int SWIM_PACE_INTERVAL_AVG = 364;
		public static final int SWIM_REPEAT_ON		= 365;
		/**
		 * The MA_GCT_MS group runs from 380 to 385 and the MA_VERT_OCS_CM group from 386 to 391,
		 * each in the order value, avg, lap avg, last lap avg, max, min.
		 */
		public static final int MA_GCT_MS			= 380;
		public static final int MA_GCT_MS_AVG		= 381;
		public static final int MA_GCT_MS_LAP_AVG	= 382;
		public static final int MA_GCT_MS_LAST_LAP_AVG = 383;
		public static final int MA_GCT_MS_MAX		= 384;
		public static final int MA_GCT_MS_MIN		= 385;
		public static final int MA_VERT_OCS_CM		= 386;
		public static final int MA_VERT_OCS_CM_AVG	= 387;
		public static final int MA_VERT_OCS_CM_LAP_AVG = 388;
		public static final int MA_VERT_OCS_CM_LAST_LAP_AVG = 389;
		public static final int MA_VERT_OCS_CM_MAX	= 390;
		public static final int MA_VERT_OCS_CM_MIN	= 391;
		/**
		 * The muscle-oxygen codes fill 187 to 200 without gaps, concentration first and saturation
		 * second, each as value, avg, lap avg, min, lap min, max, lap max.
		 */
		public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION = 187;
		public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_AVG = 188;
		public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_AVG = 189;
		public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MIN = 190;
		public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MIN = 191;
		public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_MAX = 192;
		public static final int MUSCLE_OXYGEN_TOTAL_CONCENTRATION_LAP_MAX = 193;
		public static final int MUSCLE_OXYGEN_SATURATED_PERCENT = 194;
		public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_AVG = 195;
		public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_AVG = 196;
		public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_MIN = 197;
		public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MIN = 198;
		public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_MAX = 199;
		public static final int MUSCLE_OXYGEN_SATURATED_PERCENT_LAP_MAX = 200;
		
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxDefnTypeEnum {}

		/**
		 * This static toString(int) overloads Object.toString() rather than overriding it, so it
		 * is called as CruxDefnType.toString(code).
		 */
		public static String toString(@CruxDefnTypeEnum int cruxDefnType) {
			// The name comes from the native module, so any int, listed here or not, is handed
			// across unchanged.
			String debugName = CruxDefn.type_debug_name(cruxDefnType);
			// A null from the native side becomes the literal text NULL, so callers can
			// concatenate or log the result without a null check.
			return debugName == null ? "NULL" : debugName;
		}
	}

	/**
	 * Get the defn for a given defn type value
	 */
	public static native long get(@CruxDefnType.CruxDefnTypeEnum int cruxDefnType); // return cxo
	
	/**
	 * Create an UNOWNED CruxDefn from a cxo pointer
	 */
	public static CruxDefn createWrapperFromBorrowedInstance(long instance) {
		// Passing false marks the handle as borrowed, which keeps the ownership assertion in
		// finalize() from firing; the native object is never released through this wrapper.
		return new CruxDefn(instance, false);
	}

    /**
     * Return the name of the given defn type.
     */
    public static native String type_debug_name(@CruxDefnType.CruxDefnTypeEnum int cruxDefnType);

    /**
     * Return the base category of the given defn type.
     */
	public static native int category_from_defn_type(@CruxDefnType.CruxDefnTypeEnum int cruxDefnType);
	
	/**
	 * Return the name of the given defn category.
     */
	public static native String category_get_debug_name(int category);

    /**
     * Encode a defn from four ints.
     */
	public static native long encode_values(int crux_defn_values_type, int crux_defn_period_index, 
											int crux_defn_min_value, int crux_defn_max_value);
	
	// instance stuff
	
	private final long instance;
	/**
	 * The only constructor call in this class passes false, so this flag is always false for
	 * instances created here.
	 */
	private final boolean instance_is_owned;
	
	/**
	 * The constructor is private so that every instance goes through the borrowing factory above.
	 */
	private CruxDefn(long instance, boolean is_owned) {
		this.instance = instance;
		this.instance_is_owned = is_owned;
	}
	
	/**
	 * The native module has no destroy function, so there is nothing to release when the wrapper
	 * is collected; this hook only reports a wrapper that claims ownership.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (instance_is_owned) {
			// Log.assert_ reports an owned handle here because it could never be freed.
			Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
		}
	}
	
	/**
	 * The returned handle is still borrowed; the caller gains no ownership by reading it.
	 */
	public long getBorrowedInstance() {
		return instance;
	}
	
	/**
	 * The trailing underscore is needed: a no-argument clone() returning long would clash with
	 * Object.clone(), which returns Object, and would not compile.
	 */
	public long clone_() {
		// Delegates to the static native clone, which returns a separate long handle instead of a
		// new CruxDefn wrapper.
		return clone(instance);
	}
	
	public long encode() {
		// Produces the long encoding of the held definition by passing the handle to the static
		// native encode.
		return encode(instance);
	}
	
	/**
	 * This overloads rather than overrides Object.equals(Object), so collections and == still
	 * compare CruxDefn objects by identity and not by definition content.
	 */
	public boolean equals(long cxoRhs) {
		// The comparison runs on the native side, with this wrapper's handle on the left and the
		// given raw handle on the right.
		return CruxDefn.equals(instance, cxoRhs);
	}

	/**
	 * The static natives take raw handles, so code that holds a cxo without any wrapper can use
	 * them directly.
	 */
	public static native long clone(long cxoDefn);

	public static native boolean equals(long cxoDefnLhs, long cxoDefnRhs);
	
	public static native long encode(long cxoDefn);
}
