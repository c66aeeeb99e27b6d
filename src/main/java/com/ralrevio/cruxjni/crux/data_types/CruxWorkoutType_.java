/*
 * Workout-type and workout-group codes for lint-checked int parameters, plus native predicates and
 * lookups over a workout-type code. A CruxWorkoutType value goes to native code for its group via
 * get_group_from_workout or for yes/no answers via the is_ and supports_ methods, and either kind
 * of code is formatted through the nested toString methods, which never return null. Both kinds
 * are plain ints, and both UNKNOWN constants are 255, so which kind a value is comes only from
 * context; the IntDef annotations are source-retained and do not guard the native calls at run
 * time.
 */
package com.ralrevio.cruxjni.crux.data_types;

import androidx.annotation.IntDef;

import com.ralrevio.cruxjni.crux.fit.CruxFitStrings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds no state; the nested classes carry the constants and the outer class carries the native
 * methods, so callers reach them as CruxWorkoutType_.is_bike and the like.
 */
public class CruxWorkoutType_ {

    /**
     * Codes are not in numeric order and leave gaps: 24, 48 and 50 to 55 have no constant, and
     * SWIMMING_LAP (25), SWIMMING_OPEN_WATER (26) and BIKING_INDOOR_CYCLING_CLASS (49) are
     * declared apart from their numeric neighbours.
     */
    public static class CruxWorkoutType {
        /**
         * BIKING is 0, so an int field left at its default reads as biking, not UNKNOWN (255).
         */
        public static final int BIKING = 0;
        public static final int RUNNING = 1;
        public static final int FE = 2;
        public static final int RUNNING_TRACK = 3;
        public static final int RUNNING_TRAIL = 4;
        /**
         * Three codes carry TREADMILL in their names: this one (5), FE_TREADMILL (19) and
         * WALKING_TREADMILL (56); they are distinct ints, and how is_treadmill treats each is
         * decided natively.
         */
        public static final int RUNNING_TREADMILL = 5;
        public static final int WALKING = 6;
        public static final int WALKING_SPEED = 7;
        public static final int WALKING_NORDIC = 8;
        public static final int HIKING = 9;
        public static final int MOUNTAINEERING = 10;
        public static final int BIKING_CYCLECROSS = 11;
        public static final int BIKING_INDOOR = 12;
        public static final int BIKING_MOUNTAIN = 13;
        public static final int BIKING_RECUMBENT = 14;
        public static final int BIKING_ROAD = 15;
        public static final int BIKING_TRACK = 16;
        public static final int BIKING_MOTOCYCLING = 17;
        public static final int FE_GENERAL = 18;
        public static final int FE_TREADMILL = 19;
        public static final int FE_ELLIPTICAL = 20;
        public static final int FE_BIKE = 21;
        public static final int FE_ROWER = 22;
        public static final int FE_CLIMBER = 23;
        public static final int SNOWBOARDING = 27;
        public static final int SKIING = 28;
        public static final int SKIING_DOWNHILL = 29;
        public static final int SKIINGCROSS_COUNTRY = 30;
        public static final int SKATING = 31;
        public static final int SKATING_ICE = 32;
        public static final int SKATING_INLINE = 33;
        public static final int LONG_BOARDING = 34;
        public static final int SAILING = 35;
        public static final int WINDSURFING = 36;
        public static final int CANOEING = 37;

        public static final int SWIMMING_LAP = 25;
        public static final int SWIMMING_OPEN_WATER = 26;

        /**
         * ROWING (39) is declared before KAYAKING (38) and is a different code from FE_ROWER (22).
         */
        public static final int ROWING = 39;
        public static final int KAYAKING = 38;

        public static final int KITEBOARDING = 40;
        public static final int STAND_UP_PADDLE_BOARD = 41;

        public static final int STRENGTH = 42;
        public static final int CARDIO_CLASS = 43;
        public static final int STAIR_CLIMBER = 44;
        public static final int WHEELCHAIR = 45;
        public static final int GOLFING = 46;

        public static final int OTHER = 47;

        public static final int WALKING_TREADMILL = 56;
        public static final int FE_STEPPER = 57;
        public static final int FE_STEP_MILL = 58;
        public static final int FE_TREAD_CLIMBER = 59;
        public static final int FE_TOTAL_BODY = 60;

        public static final int BIKING_INDOOR_TRAINER = 61;
        public static final int MULTISPORT = 62;
        public static final int TRANSITION = 63;
        public static final int E_BIKING = 64;

        public static final int TICKR_OFFLINE = 65;
        public static final int YOGA = 66;
        public static final int RUNNING_RACE = 67;
        /**
         * NEXT is 68, the highest code below UNKNOWN; CruxWorkoutTypeGroup.NEXT is 10, so the two
         * NEXT constants are not interchangeable.
         */
        public static final int NEXT = 68;

        public static final int BIKING_INDOOR_CYCLING_CLASS = 49;

        /**
         * 255 here equals CruxWorkoutTypeGroup.UNKNOWN (0xFF), so an UNKNOWN value read alone does
         * not tell a type from a group.
         */
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                // The list order differs from the declarations, with FE placed after the biking
                // codes; order in an IntDef has no effect, only membership.
                BIKING,
                RUNNING,
                RUNNING_TRACK,
                RUNNING_TRAIL,
                RUNNING_TREADMILL,
                WALKING,
                WALKING_SPEED,
                WALKING_NORDIC,
                HIKING,
                MOUNTAINEERING,
                BIKING_CYCLECROSS,
                BIKING_INDOOR,
                BIKING_MOUNTAIN,
                BIKING_RECUMBENT,
                BIKING_ROAD,
                BIKING_TRACK,
                BIKING_MOTOCYCLING,
                FE,
                FE_GENERAL,
                FE_TREADMILL,
                FE_ELLIPTICAL,
                FE_BIKE,
                FE_ROWER,
                FE_CLIMBER,
                SWIMMING_LAP,
                SWIMMING_OPEN_WATER,
                SNOWBOARDING,
                SKIING,
                SKIING_DOWNHILL,
                SKIINGCROSS_COUNTRY,
                SKATING,
                SKATING_ICE,
                SKATING_INLINE,
                LONG_BOARDING,
                SAILING,
                WINDSURFING,
                CANOEING,
                KAYAKING,
                ROWING,
                KITEBOARDING,
                STAND_UP_PADDLE_BOARD,
                STRENGTH,
                CARDIO_CLASS,
                STAIR_CLIMBER,
                WHEELCHAIR,
                GOLFING,

                WALKING_TREADMILL,
                FE_STEPPER,
                FE_STEP_MILL,
                FE_TREAD_CLIMBER,
                FE_TOTAL_BODY,

                OTHER,
                BIKING_INDOOR_CYCLING_CLASS,

                BIKING_INDOOR_TRAINER,
                MULTISPORT,
                TRANSITION,
                E_BIKING,
                TICKR_OFFLINE,
                YOGA,
                RUNNING_RACE,
                NEXT,

                UNKNOWN
        })
        public @interface CruxWorkoutTypeEnum {}

        /**
         * Text comes from CruxFitStrings.get_workout_type rather than from this class's native
         * methods, and a null lookup becomes the literal "NULL".
         */
        public static String toString(@CruxWorkoutTypeEnum int workout_type) {
            String val = CruxFitStrings.get_workout_type(workout_type);
            return (val == null) ? "NULL" : val;
        }
    }

    /**
     * Group codes run from 0 to 10 without gaps, plus UNKNOWN at 0xFF (255); BIKING is 0, so a
     * default int reads as the biking group.
     */
    public static class CruxWorkoutTypeGroup {
        public static final int BIKING = 0;
        public static final int RUNNING = 1;
        public static final int SWIMMING = 2;
        public static final int WATER_SPORTS = 3;
        public static final int SNOW_SPORTS = 4;
        public static final int SKATING = 5;
        public static final int GYM = 6;
        public static final int OTHER = 7;
        public static final int ELLIPTICAL = 8;
        public static final int WALKING = 9;
        public static final int NEXT = 10;
        public static final int UNKNOWN = 0xFF;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                BIKING,
                RUNNING,
                SWIMMING,
                WATER_SPORTS,
                SNOW_SPORTS,
                SKATING,
                GYM,
                OTHER,
                ELLIPTICAL,
                WALKING,
                NEXT,
                UNKNOWN
        })
        public @interface CruxWorkoutTypeGroupEnum {}

        /**
         * Uses the outer class's native group_to_string and swaps a null result for "NULL", so the
         * return is never null.
         */
        public static String toString(@CruxWorkoutTypeGroup.CruxWorkoutTypeGroupEnum int workout_type_group) {
            String val = group_to_string(workout_type_group);
            return (val == null) ? "NULL" : val;
        }
    }

    /**
     * Each is_ predicate takes a workout-type code, not a group code, and is answered natively;
     * nothing at run time stops a group value such as SWIMMING (2) being passed, and its int
     * equals the workout type FE.
     */
    public static native boolean is_outdoor(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_other(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_bike(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_run_or_walk(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_run(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_walk(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_swim(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_snow_sports(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_skate(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_water_sports(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_gym(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_treadmill(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean is_unknown(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    /**
     * Because the IntDef is source-only, is_valid is the way shown here to test an arbitrary int
     * at run time before passing it to the other native methods.
     */
    public static native boolean is_valid(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    /** Maps a FIT sport and sub-sport pair to a workout type */
    public static native
    @CruxWorkoutType.CruxWorkoutTypeEnum
    int from_fit_sports(int sports,
                        int sub_sports);

    /**
     * Maps a workout-type code to a CruxWorkoutTypeGroup code natively; the result can go to
     * group_to_string or CruxWorkoutTypeGroup.toString.
     */
    public static native
    @CruxWorkoutTypeGroup.CruxWorkoutTypeGroupEnum
    int get_group_from_workout(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    /**
     * Has no nullability annotation; callers wanting text that is never null should go through
     * CruxWorkoutTypeGroup.toString.
     */
    public static native String group_to_string(@CruxWorkoutTypeGroup.CruxWorkoutTypeGroupEnum int workout_type_group);

    /**
     * Unlike CruxWorkoutType.toString, this has no "NULL" fallback, so callers handle a null
     * result themselves.
     */
    public static native String to_fit_workout_name(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    /**
     * The supports_ predicates are answered per workout-type code on the native side; is_valid can
     * screen the code first.
     */
    public static native boolean supports_work_rest(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean supports_pause(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);

    public static native boolean supports_plans(@CruxWorkoutType.CruxWorkoutTypeEnum int workout_type);
}
