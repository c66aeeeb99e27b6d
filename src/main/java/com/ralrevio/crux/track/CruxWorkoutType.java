/*
 * Defines the integer workout-type codes and converts them to classifications, FIT sport codes and
 * activity-type strings for several export targets, plus one mapping back from route types. All
 * members are static and no mutable state is kept. The static initializer asks CruxObject to load
 * the native library, and the classification predicates, FIT conversions, getTcxActivityType and
 * isAssociated all reach native functions through private wrappers. The other get...ActivityType
 * methods are pure Java switch tables. Most of them pass an unknown code to Log.assert_ and then
 * return a generic fallback string instead of throwing.
 */
package com.ralrevio.crux.track;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.EnumUtils;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Encapsulates the Crux Workout Types.
 */
public class CruxWorkoutType {

    static {
        // Runs once, when the class is first used, so the native methods declared below have their
        // library loaded before any wrapper can call them. The boolean result is discarded here.
        // getFitSportCode and getFitSubSportCode call checkLoadCrux again and act on its result.
        CruxObject.checkLoadCrux();
    }

    /**
     * Source retention means this annotation only drives lint checks on callers. At runtime any
     * int can arrive, which is why every switch below has a default branch. A new code has to be
     * added to this list, to toString and to each mapping switch. Otherwise it falls into those
     * defaults, where most of them log through Log.assert_ and return a generic value.
     */
    @IntDef(flag = true, value = {
            BIKING, RUNNING, FE, RUNNING_TRACK, RUNNING_TRAIL, RUNNING_TREADMILL, WALKING, WALKING_SPEED, WALKING_NORDIC, HIKING, MOUNTAINEERING, BIKING_CYCLECROSS, BIKING_INDOOR, BIKING_MOUNTAIN
            , BIKING_RECUMBENT, BIKING_ROAD, BIKING_TRACK, BIKING_MOTOCYCLING, FE_GENERAL, FE_TREADMILL, FE_ELLIPTICAL, FE_BIKE, FE_ROWER, FE_CLIMBER, SWIMMING_LAP, SWIMMING_OPEN_WATER
            , SNOWBOARDING, SKIING, SKIING_DOWNHILL, SKIINGCROSS_COUNTRY, SKATING, SKATING_ICE, SKATING_INLINE, LONG_BOARDING, SAILING, WINDSURFING, CANOEING, KAYAKING, ROWING, KITEBOARDING, STAND_UP_PADDLE_BOARD, WORKOUT,
            CARDIO_CLASS, STAIR_CLIMBER, WHEELCHAIR, GOLFING, OTHER, BIKING_INDOOR_CYCLING_CLASS, WALKING_TREADMILL,
            FE_STEPPER, FE_STEP_MILL, FE_TREAD_CLIMBER, FE_TOTAL_BODY,
            BIKING_INDOOR_TRAINER, MULTISPORT, TRANSITION,
            E_BIKING, TICKR_OFFLINE, YOGA,
            RUNNING_RACE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxWorkoutTypeEnum {
        // empty
    }

    /**
     * EnumUtils fills this from the class itself. The int fields below are compile-time constants,
     * so they already hold their values when this initializer runs, even though they are declared
     * after it.
     */
    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxWorkoutType.class);

    /**
     * These are stable numeric codes that also cross into native code and FIT conversion, so an
     * existing value must not change. Each value must also stay unique, because a duplicate would
     * give duplicate case labels and fail to compile in every switch here.
     */
    public static final int BIKING = 0;
    public static final int RUNNING = 1;
    public static final int FE = 2;
    public static final int RUNNING_TRACK = 3;
    public static final int RUNNING_TRAIL = 4;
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
    /**
     * Value 24 is not assigned, so the codes are not contiguous and cannot serve as array indexes
     * or as a count of types.
     */
    public static final int SWIMMING_LAP = 25;
    public static final int SWIMMING_OPEN_WATER = 26;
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
    public static final int KAYAKING = 38;
    public static final int ROWING = 39;
    public static final int KITEBOARDING = 40;
    public static final int STAND_UP_PADDLE_BOARD = 41;
    public static final int WORKOUT = 42;
    public static final int CARDIO_CLASS = 43;
    public static final int STAIR_CLIMBER = 44;
    public static final int WHEELCHAIR = 45;
    public static final int GOLFING = 46;
    public static final int OTHER = 47;
    /**
     * Values 48 and 50 through 55 are also unassigned. WALKING_TREADMILL resumes at 56.
     */
    public static final int BIKING_INDOOR_CYCLING_CLASS = 49;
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
     * All of these private natives are implemented in the library loaded via CruxObject. Their
     * results are decided there, not in Java. Calling one whose library failed to load raises the
     * standard UnsatisfiedLinkError from the JVM.
     */
    private static native boolean is_valid(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_bike(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_run(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_walk(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_run_or_walk(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_outdoor(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_skate(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_snow_sports(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_water_sports(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_treadmill(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_gym(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_swim(@CruxWorkoutTypeEnum int workoutType);

    private static native boolean is_other(@CruxWorkoutTypeEnum int workoutType);


    /**
     * Takes a FIT sport and sub-sport pair and returns a workout code. fromFitSport is its only
     * Java caller.
     */
    private static native int from_fit_sport(final int sport, final int subSport);

    /**
     * get_fit_sport and get_fit_sub_sport split one workout code into the two FIT fields. They are
     * reached only through the guarded getters below.
     */
    private static native int get_fit_sport(@CruxWorkoutTypeEnum final int workoutType);

    private static native int get_fit_sub_sport(@CruxWorkoutTypeEnum final int workoutType);


    /**
     * Maps a workout code to an activity name using a flat switch. Many unrelated types, including
     * gym, fitness-equipment, golf and yoga codes, share the "Cycling" answer with the default
     * branch.
     */
    public static String getMapMyTracksActivityType(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        switch (workoutType) {
            case RUNNING_RACE:
            case RUNNING_TREADMILL:
            case RUNNING_TRACK:
            case RUNNING_TRAIL:
            case RUNNING:
            // FE_TREADMILL is grouped with the running codes here, so treadmill machine sessions
            // export as running.
            case FE_TREADMILL:
                return "Running";

            case BIKING_MOTOCYCLING:
                return "Motorcycling";

            case BIKING_MOUNTAIN:
                return "Mountain biking";
            // Only BIKING_INDOOR and the indoor cycling class get "Indoor cycling".
            // BIKING_INDOOR_TRAINER falls into the large "Cycling" group further down.
            case BIKING_INDOOR:
            case BIKING_INDOOR_CYCLING_CLASS:
                return "Indoor cycling";

            case WALKING:
            case WALKING_TREADMILL:
            case WALKING_NORDIC:
            case WALKING_SPEED:
                return "Walking";

            case SWIMMING_LAP:
            case SWIMMING_OPEN_WATER:
                return "Swimming";

            case HIKING:
                return "Hiking";

            case SNOWBOARDING:
                return "Snowboarding";
            case SKIING_DOWNHILL:
            case SKIING:
                return "Skiing";
            case SKIINGCROSS_COUNTRY:
                return "Cross country skiing";

            case LONG_BOARDING:
                return "Longboarding";
            case SKATING_INLINE:
            case SKATING:
            case SKATING_ICE:
                return "Skating";

            case STAND_UP_PADDLE_BOARD:
                return "Stand up paddle boarding";
            case WINDSURFING:
                return "Windsurfing";
            case SAILING:
                return "Sailing";
            case KAYAKING:
                return "Kayaking";
            case CANOEING:
                return "Canoeing";
            case WHEELCHAIR:
                return "Wheelchair";
            case KITEBOARDING:
                return "Kiteboarding";
            case ROWING:
                return "Rowing";

            // Every listed code without a closer name ends here. The list covers the remaining
            // constants, so only codes outside the enum reach the default.
            case E_BIKING:
            case STAIR_CLIMBER:
            case CARDIO_CLASS:
            case MULTISPORT:
            case FE_TOTAL_BODY:
            case FE_STEP_MILL:
            case FE_STEPPER:
            case FE_TREAD_CLIMBER:
            case OTHER:
            case GOLFING:
            case WORKOUT:
            case FE_CLIMBER:
            case FE_BIKE:
            case FE_ROWER:
            case FE_ELLIPTICAL:
            case FE_GENERAL:
            case FE:
            case MOUNTAINEERING:
            case BIKING_CYCLECROSS:
            case BIKING_ROAD:
            case BIKING_RECUMBENT:
            case BIKING_TRACK:
            case BIKING:
            case BIKING_INDOOR_TRAINER:
            case YOGA:
            case TICKR_OFFLINE:
            case TRANSITION:
                return "Cycling";

            default:
                // The unknown value is handed to Log.assert_ before the same fallback as the group
                // above is returned.
                Log.assert_(workoutType);
                return "Cycling";
        }
    }

    /**
     * No checkLoadCrux guard here, unlike the two getters below. It relies on the static
     * initializer having loaded the library.
     */
    public static int fromFitSport(final int sport, final int subSport) {
        return from_fit_sport(sport, subSport);
    }

    /**
     * checkLoadCrux is called on every call, so a failed load yields the 0xff sentinel rather than
     * a link error from the native call.
     */
    public static int getFitSubSportCode(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        // 0xff when crux is not loaded
        if (!CruxObject.checkLoadCrux())
            return 0xff;
        // Reached only after a successful load check. The result comes entirely from native code.
        return get_fit_sub_sport(workoutType);
    }

    /**
     * Same guard-then-forward pattern as getFitSubSportCode. Callers comparing against 0xff can
     * detect that the library is missing.
     */
    public static int getFitSportCode(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        // 0xff when crux is not loaded
        if (!CruxObject.checkLoadCrux())
            return 0xff;
        return get_fit_sport(workoutType);
    }

    /**
     * Returns an opaque identifier string chosen by workout code and, for running, walking and
     * cycling, by speed band. Speed is taken in metres per second and bucketed in miles per hour.
     * A null or negative speed returns the same identifier as the default branch, before the
     * workout type is even looked at.
     */
    public static String getMfpActivityType(Double speedMps, @CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        // Null is folded into the negative case by reassigning the parameter, so the next check
        // handles both.
        if (speedMps == null)
            speedMps = -1d;
        // Zero is not negative, so a zero speed still goes through the switch and lands in the
        // slowest band of its type.
        if (speedMps < 0) {
            return "134026223316333";
        }

        // All thresholds below are inclusive lower bounds in mph, tested from fastest to slowest.
        // The first band whose bound the speed meets wins.
        double speedMph = Speed.mps_to_mph(speedMps);
        switch (workoutType) {
            case RUNNING_RACE:
                // no break
            case RUNNING_TREADMILL:
                // no break
            case RUNNING_TRACK:
                // no break
            case RUNNING_TRAIL:
                // no break
            case RUNNING:
                // Example: 4 m/s is about 8.95 mph. That fails the 10.9, 10 and 9 tests and passes
                // 8.6, so the fourth identifier is returned.
                if (speedMph >= 10.9) {
                    return "134028366639085";
                } else if (speedMph >= 10) {
                    return "133478610825197";
                } else if (speedMph >= 9) {
                    return "133476509445485";
                } else if (speedMph >= 8.6) {
                    return "134026256870893";
                } else if (speedMph >= 8) {
                    return "133476501057005";
                } else if (speedMph >= 7.5) {
                    return "134026256870765";
                } else if (speedMph >= 7) {
                    return "133476501056877";
                } else if (speedMph >= 6.7) {
                    return "134028375027693";
                } else if (speedMph >= 6) {
                    return "133478619213805";
                } else if (speedMph >= 5.2) {
                    return "134028375027565";
                } else {
                    // Any running speed under 5.2 mph, including 0, ends here.
                    return "133478619213677";
                }

            case WALKING_TREADMILL:
                // no break
            case WALKING_NORDIC:
                // no break
            case WALKING_SPEED:
                // no break
            case WALKING:
                // Example: 1.5 m/s is about 3.36 mph. That fails 5, 4.5, 4 and 3.5 and passes 3,
                // so the fifth walking identifier is chosen.
                if (speedMph >= 5) {
                    return "133476467535213";
                } else if (speedMph >= 4.5) {
                    return "134026231705069";
                } else if (speedMph >= 4) {
                    return "133476475891181";
                } else if (speedMph >= 3.5) {
                    return "133476475891053";
                } else if (speedMph >= 3) {
                    return "134026223316461";
                } else if (speedMph >= 2.5) {
                    return "133476467502573";
                } else {
                    return "133476467502445";
                }

            case HIKING:
                return "133751198600509";

            case E_BIKING:
                // no break
            case BIKING_CYCLECROSS:
                // no break
            case BIKING_TRACK:
                // no break
            case BIKING_ROAD:
                // no break
            case BIKING_RECUMBENT:
                // no break
            case BIKING:
                // Example: 5 m/s is about 11.18 mph. That fails 20, 16, 14 and 12 and passes 10,
                // so the fifth outdoor cycling identifier is returned.
                if (speedMph >= 20) {
                    return "134028404354925";
                } else if (speedMph >= 16) {
                    return "134028412743533";
                } else if (speedMph >= 14) {
                    return "133478656929645";
                } else if (speedMph >= 12) {
                    return "134028404355053";
                } else if (speedMph >= 10) {
                    return "133478648541165";
                } else {
                    return "133478648541037";
                }

            case BIKING_INDOOR_TRAINER:
                // no break
            case BIKING_INDOOR:
                // Indoor bike codes use the same mph thresholds as outdoor cycling but return a
                // separate set of identifiers.
                if (speedMph >= 20) {
                    return "133478656962413";
                } else if (speedMph >= 16) {
                    return "134028404387821";
                } else if (speedMph >= 14) {
                    return "133478648573933";
                } else if (speedMph >= 12) {
                    return "134028404387693";
                } else if (speedMph >= 10) {
                    return "133478648573805";
                } else {
                    return "134028412743661";
                }

            case BIKING_MOUNTAIN:
                return "133478656929773";

            case BIKING_MOTOCYCLING:
                return "134028379221869";

            case KAYAKING:
                // no break
            case CANOEING:
                return "134026252709741";

            // resort/snow
            case SNOWBOARDING:
                return "133753379622205";

            case SKIING_DOWNHILL:
                return "134028404387181";

            case SKIING:
                return "134028404387309";

            case SKIINGCROSS_COUNTRY:
                return "133478656929133";

            case SKATING:
                return "18854540291373";

            case SKATING_ICE:
                return "134026265292141";

            case SKATING_INLINE:
                return "134028366606189";

            // water sports
            case SAILING:
                return "134026256903533";

            case SWIMMING_LAP:
                // no break
            case SWIMMING_OPEN_WATER:
                return "134026261097837";

            case ROWING:
                return "133478619181037";

            case WINDSURFING:
                return "133476501089645";

            case STAND_UP_PADDLE_BOARD:
                return "134026252709357";

            case KITEBOARDING:
                return "19402157043053";

            case GOLFING:
                return "134026231705453";

            case WORKOUT:
                // no break
            case CARDIO_CLASS:
                // no break
            case YOGA:
                return "134026256871277";

            // Unlike most mappers here, this default does not call Log.assert_. Every code without
            // a case, such as FE, the FE_* machines, MOUNTAINEERING, WHEELCHAIR or OTHER, silently
            // gets the fallback identifier.
            default:
                return "134026223316333";
        }
    }

    /**
     * Pure switch from workout code to an upper-case activity name. The large first group,
     * including all FE_* codes, swimming and yoga, collapses to "OTHER".
     */
    public static String getNikeFuelActivityType(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        switch (workoutType) {
            case FE:
                // no break
            case BIKING_MOTOCYCLING:
                // no break
            case FE_GENERAL:
                // no break
            case FE_TREADMILL:
                // no break
            case FE_ELLIPTICAL:
                // no break
            case FE_BIKE:
                // no break
            case FE_ROWER:
                // no break
            case FE_CLIMBER:
                // no break
            case SWIMMING_LAP:
                // no break
            case SWIMMING_OPEN_WATER:
                // no break
            case WINDSURFING:
                // no break
            case STAND_UP_PADDLE_BOARD:
                // no break
            case CARDIO_CLASS:
                // no break
            case WHEELCHAIR:
                // no break
            case OTHER:
                // no break
            case BIKING_INDOOR_CYCLING_CLASS:
                // no break
            case FE_STEPPER:
                // no break
            case FE_STEP_MILL:
                // no break
            case FE_TREAD_CLIMBER:
                // no break
            case FE_TOTAL_BODY:
                // no break
            case MULTISPORT:
                // no break
            case TRANSITION:
                // no break
            case TICKR_OFFLINE:
                // no break
            case YOGA:
                return "OTHER";

            case RUNNING_RACE:
                // no break
            case RUNNING_TRACK:
                // no break
            case RUNNING_TRAIL:
                // no break
            case RUNNING:
                return "RUN";

            // RUNNING_TREADMILL is split from the other running codes and gets its own "JOGGING"
            // value.
            case RUNNING_TREADMILL:
                return "JOGGING";

            case WALKING_NORDIC:
                // no break
            case WALKING:
                // no break
            case WALKING_SPEED:
                // no break
            case WALKING_TREADMILL:
                // no break
            case HIKING:
                // no break
            case MOUNTAINEERING:
                // Hiking and mountaineering share "WALK" with the walking codes.
                return "WALK";

            case BIKING:
                // no break
            case BIKING_MOUNTAIN:
                // no break
            case BIKING_RECUMBENT:
                // no break
            case BIKING_ROAD:
                // no break
            case BIKING_TRACK:
                // no break
            case E_BIKING:
                return "CYCLE";

            case GOLFING:
                return "GOLF";

            case SAILING:
                return "SAILING";

            case SNOWBOARDING:
                return "SNOWBOARDING";

            case SKIING:
                // no break
            case SKIING_DOWNHILL:
                // no break
            case SKIINGCROSS_COUNTRY:
                return "SKIING";

            case BIKING_INDOOR_TRAINER:
                // no break
            case BIKING_INDOOR:
                // BIKING_INDOOR_CYCLING_CLASS is not in this group. It was grouped under "OTHER"
                // above.
                return "STATIONARY_BIKING";

            case SKATING:
                return "ROLLERSKATING";

            case SKATING_INLINE:
                return "ROLLERBLADING";

            case SKATING_ICE:
                return "ICE_SKATING";

            case LONG_BOARDING:
                return "SKATEBOARDING";

            case BIKING_CYCLECROSS:
                return "CYCLOCROSS";

            case ROWING:
                return "ROWING";

            case STAIR_CLIMBER:
                return "STAIR_CLIMBER";

            case KAYAKING:
                // no break
            case CANOEING:
                // Canoeing is reported with the same "KAYAKING" value as kayaking.
                return "KAYAKING";

            case KITEBOARDING:
                return "KITE_FLYING";

            case WORKOUT:
                return "WEIGHT_TRAINING";

            default:
                // Unknown codes are logged and then treated like the "OTHER" group.
                Log.assert_(workoutType);
                return "OTHER";
        }
    }

    /**
     * Pure switch producing a small set of names: "Bike", "Mountain Bike", "Run", "Walk", "Swim"
     * or "Other". BIKING_MOTOCYCLING and E_BIKING count as "Bike" here.
     */
    public static String getPwxActivityType(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        switch (workoutType) {
            case BIKING:
                // no break
            case BIKING_CYCLECROSS:
                // no break
            case BIKING_INDOOR:
                // no break
            case BIKING_RECUMBENT:
                // no break
            case BIKING_ROAD:
                // no break
            case BIKING_TRACK:
                // no break
            case BIKING_MOTOCYCLING:
                // no break
            case BIKING_INDOOR_TRAINER:
                // no break
            case E_BIKING:
                return "Bike";

            case BIKING_MOUNTAIN:
                return "Mountain Bike";

            case RUNNING:
                // no break
            case RUNNING_TRACK:
                // no break
            case RUNNING_TRAIL:
                // no break
            case RUNNING_TREADMILL:
                // no break
            case RUNNING_RACE:
                return "Run";

            case WALKING:
                // no break
            case WALKING_SPEED:
                // no break
            case WALKING_NORDIC:
                // no break
            case WALKING_TREADMILL:
                return "Walk";

            case SWIMMING_LAP:
                // no break
            case SWIMMING_OPEN_WATER:
                return "Swim";

            // Hiking, mountaineering, every FE_* machine and all remaining sports share "Other" in
            // this mapping.
            case FE:
                // no break
            case HIKING:
                // no break
            case MOUNTAINEERING:
                // no break
            case FE_GENERAL:
                // no break
            case FE_TREADMILL:
                // no break
            case FE_ELLIPTICAL:
                // no break
            case FE_BIKE:
                // no break
            case FE_ROWER:
                // no break
            case FE_CLIMBER:
                // no break
            case SNOWBOARDING:
                // no break
            case SKIING:
                // no break
            case SKIING_DOWNHILL:
                // no break
            case SKIINGCROSS_COUNTRY:
                // no break
            case SKATING:
                // no break
            case SKATING_ICE:
                // no break
            case SKATING_INLINE:
                // no break
            case LONG_BOARDING:
                // no break
            case SAILING:
                // no break
            case WINDSURFING:
                // no break
            case CANOEING:
                // no break
            case KAYAKING:
                // no break
            case ROWING:
                // no break
            case KITEBOARDING:
                // no break
            case STAND_UP_PADDLE_BOARD:
                // no break
            case WORKOUT:
                // no break
            case CARDIO_CLASS:
                // no break
            case STAIR_CLIMBER:
                // no break
            case WHEELCHAIR:
                // no break
            case GOLFING:
                // no break
            case OTHER:
                // no break
            case BIKING_INDOOR_CYCLING_CLASS:
                // no break
            case FE_STEPPER:
                // no break
            case FE_STEP_MILL:
                // no break
            case FE_TREAD_CLIMBER:
                // no break
            case FE_TOTAL_BODY:
                // no break
            case MULTISPORT:
                // no break
            case TRANSITION:
                // no break
            case TICKR_OFFLINE:
                // no break
            case YOGA:
                return "Other";

            default:
                // Logged first, then the same "Other" as the explicit group.
                Log.assert_(workoutType);
                return "Other";
        }
    }

    /**
     * Pure switch producing lower-case names. FE_BIKE is the only fitness-equipment code that maps
     * to "ride". The rest of FE_* map to "other".
     */
    public static String getReliveActivityType(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        switch (workoutType) {
            case BIKING:
                // no break
            case BIKING_CYCLECROSS:
                // no break
            case BIKING_INDOOR:
                // no break
            case BIKING_MOUNTAIN:
                // no break
            case BIKING_RECUMBENT:
                // no break
            case BIKING_ROAD:
                // no break
            case BIKING_TRACK:
                // no break
            case BIKING_MOTOCYCLING:
                // no break
            case FE_BIKE:
                // no break
            case BIKING_INDOOR_CYCLING_CLASS:
                // no break
            case BIKING_INDOOR_TRAINER:
                // no break
            case E_BIKING:
                return "ride";

            // WALKING_TREADMILL is grouped with running here, while the outdoor walking codes map
            // to "hike" below.
            case RUNNING:
                // no break
            case RUNNING_TRACK:
                // no break
            case RUNNING_TRAIL:
                // no break
            case RUNNING_TREADMILL:
                // no break
            case WALKING_TREADMILL:
                // no break
            case RUNNING_RACE:
                return "run";

            case WALKING:
                // no break
            case WALKING_SPEED:
                // no break
            case WALKING_NORDIC:
                // no break
            case HIKING:
                // no break
            case MOUNTAINEERING:
                return "hike";

            case SNOWBOARDING:
                return "snowboard";

            case SKIING:
                // no break
            case SKIING_DOWNHILL:
                // no break
            case SKIINGCROSS_COUNTRY:
                // All three skiing codes share "ski". Snowboarding is kept separate.
                return "ski";

            case FE:
                // no break
            case FE_GENERAL:
                // no break
            case FE_TREADMILL:
                // no break
            case FE_ELLIPTICAL:
                // no break
            case FE_ROWER:
                // no break
            case FE_CLIMBER:
                // no break
            case SWIMMING_LAP:
                // no break
            case SWIMMING_OPEN_WATER:
                // no break
            case SKATING:
                // no break
            case SKATING_ICE:
                // no break
            case SKATING_INLINE:
                // no break
            case LONG_BOARDING:
                // no break
            case SAILING:
                // no break
            case WINDSURFING:
                // no break
            case CANOEING:
                // no break
            case KAYAKING:
                // no break
            case ROWING:
                // no break
            case KITEBOARDING:
                // no break
            case STAND_UP_PADDLE_BOARD:
                // no break
            case WORKOUT:
                // no break
            case CARDIO_CLASS:
                // no break
            case STAIR_CLIMBER:
                // no break
            case WHEELCHAIR:
                // no break
            case GOLFING:
                // no break
            case OTHER:
                // no break
            case FE_STEPPER:
                // no break
            case FE_STEP_MILL:
                // no break
            case FE_TREAD_CLIMBER:
                // no break
            case FE_TOTAL_BODY:
                // no break
            case MULTISPORT:
                // no break
            case TRANSITION:
                // no break
            case TICKR_OFFLINE:
                // no break
            case YOGA:
                return "other";

            default:
                Log.assert_(workoutType);
                // Unknown codes are logged and then treated as "other".
                return "other";
        }
    }

    /**
     * Pure switch to display-style names. The Mountain Biking and Cycling splits follow the same
     * lines as getTwoPeakActivityType.
     */
    public static String getRunKeeperActivityType(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        switch (workoutType) {
            case RUNNING_RACE:
            case RUNNING_TREADMILL:
            case RUNNING_TRACK:
            case RUNNING_TRAIL:
            case RUNNING:
                return "Running";

            case BIKING_MOUNTAIN:
                return "Mountain Biking";

            case E_BIKING:
                // no break
            case BIKING_INDOOR_TRAINER:
                // no break
            case BIKING_CYCLECROSS:
                // no break
            case BIKING_INDOOR:
                // no break
            case BIKING_RECUMBENT:
                // no break
            case BIKING_ROAD:
                // no break
            case BIKING_TRACK:
                // no break
            case BIKING_MOTOCYCLING:
                // no break
            case BIKING:
                return "Cycling";

            case WALKING_TREADMILL:
                //no break
            case WALKING_NORDIC:
                //no break
            case WALKING_SPEED:
                //no break
            case WALKING:
                return "Walking";

            case SWIMMING_LAP:
                // no break
            case SWIMMING_OPEN_WATER:
                return "Swimming";

            case MOUNTAINEERING:
                // no break
            case HIKING:
                return "Hiking";

            case SNOWBOARDING:
                return "Snowboarding";
            case SKIING_DOWNHILL:
                return "Downhill Skiing";
            // WHEELCHAIR has its own name in this mapping, unlike most of the others where it
            // falls into the catch-all.
            case WHEELCHAIR:
                return "Wheelchair";

            case SKIINGCROSS_COUNTRY:
                return "Cross-Country Skiing";

            case SKATING:
                // no break
            case SKATING_ICE:
                // no break
            case SKATING_INLINE:
                return "Skating";

            case ROWING:
                return "Rowing";

            // Generic SKIING is grouped under "Other", even though SKIING_DOWNHILL and
            // SKIINGCROSS_COUNTRY have their own names above.
            case SKIING:
                // no break
            case SAILING:
                // no break
            case WINDSURFING:
                // no break
            case CANOEING:
                // no break
            case KAYAKING:
                // no break
            case KITEBOARDING:
                // no break
            case STAND_UP_PADDLE_BOARD:
                // no break
            case OTHER:
                // no break
            case WORKOUT:
                // no break
            case STAIR_CLIMBER:
                // no break
            case CARDIO_CLASS:
                // no break
            case FE_ROWER:
                // no break
            case FE_ELLIPTICAL:
                // no break
            case FE_BIKE:
                // no break
            case FE_CLIMBER:
                // no break
            case TRANSITION:
                // no break
            case TICKR_OFFLINE:
                // no break
            case FE_STEPPER:
                // no break
            case FE_STEP_MILL:
                // no break
            case MULTISPORT:
                // no break
            case FE_TREAD_CLIMBER:
                // no break
            case LONG_BOARDING:
                // no break
            case FE_TOTAL_BODY:
                // no break
            case FE_GENERAL:
                // no break
            case FE_TREADMILL:
                // no break
            case GOLFING:
                // no break
            case BIKING_INDOOR_CYCLING_CLASS:
                // no break
            case YOGA:
                // no break
            case FE:
                return "Other";

            default:
                // Unknown codes are logged and then reported as "Other".
                Log.assert_(workoutType);
                return "Other";
        }
    }

    /**
     * isVirtual only matters for the two indoor bike codes. Every other case ignores it. Callers
     * must be ready for a null return, which happens for MULTISPORT.
     */
    public static String getStravaActivityType(boolean isVirtual, @CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        switch (workoutType) {
            case E_BIKING:
                return "EBikeRide";
            case BIKING_INDOOR_TRAINER:
            case BIKING_INDOOR:
                // Example: BIKING_INDOOR with isVirtual true gives "virtualride", and with false
                // gives "ride". These two results differ in case from the "Ride" returned for the
                // outdoor bike group.
                return isVirtual ? "virtualride" : "ride";
            case BIKING_CYCLECROSS:
                // no break
            case BIKING:
                // no break
            case BIKING_RECUMBENT:
                // no break
            case BIKING_ROAD:
                // no break
            case BIKING_MOTOCYCLING:
                // no break
            case BIKING_MOUNTAIN:
                // no break
            case BIKING_TRACK:
                return "Ride";

            case RUNNING:
                // no break
            case RUNNING_RACE:
                // no break
            case RUNNING_TRAIL:
                // no break
            case RUNNING_TRACK:
                // no break
            case RUNNING_TREADMILL:
                return "Run";

            case SWIMMING_LAP:
                // no break
            case SWIMMING_OPEN_WATER:
                return "Swim";

            case WALKING:
                // no break
            case WALKING_TREADMILL:
                // no break
            case WALKING_NORDIC:
                // no break
            case WALKING_SPEED:
                return "Walk";

            case SKIING_DOWNHILL:
                // no break
            case SKIING:
                return "Alpine Ski";

            case SKIINGCROSS_COUNTRY:
                return "Nordic Ski";

            case SNOWBOARDING:
                return "Snowboard";

            case MOUNTAINEERING:
                // no break
            case HIKING:
                return "Hike";

            case CANOEING:
                return "Canoeing";

            case KAYAKING:
                return "Kayaking";

            case STAND_UP_PADDLE_BOARD:
                return "Stand Up Paddling";

            case SKATING_ICE:
                // no break
            case SKATING:
                // Generic SKATING is reported the same way as SKATING_ICE.
                return "Ice Skate";

            case SKATING_INLINE:
                return "Inline Skate";

            case KITEBOARDING:
                return "Kitesurf";

            case WINDSURFING:
                return "Windsurf";

            // SAILING has no dedicated value and maps to "Workout", like the catch-all group
            // below.
            case SAILING:
                return "Workout";

            case ROWING:
                return "Rowing";

            case STAIR_CLIMBER:
                return "Stair-Stepper";

            case FE:
                // no break
            case FE_STEPPER:
                // no break
            case FE_STEP_MILL:
                // no break
            case FE_TREAD_CLIMBER:
                // no break
            case CARDIO_CLASS:
                // no break
            case WHEELCHAIR:
                // no break
            case OTHER:
                // no break
            case FE_TOTAL_BODY:
                // no break
            case FE_CLIMBER:
                // no break
            case FE_BIKE:
                // no break
            case FE_ELLIPTICAL:
                // no break
            case FE_ROWER:
                // no break
            case FE_TREADMILL:
                // no break
            case LONG_BOARDING:
                // no break
            case GOLFING:
                // no break
            case FE_GENERAL:
                // no break
            case BIKING_INDOOR_CYCLING_CLASS:
                // no break
            case TRANSITION:
                // no break
            case TICKR_OFFLINE:
                // All FE_* codes, cardio, wheelchair, golf, longboarding, transition and the
                // indoor cycling class share "Workout".
                return "Workout";

            case WORKOUT:
                return "strength";

            case YOGA:
                return "Yoga";

            // This is the only method in this set that can return null. Its result should not be
            // dereferenced or concatenated without a check.
            case MULTISPORT:
                // no Strava activity type for multisport
                return null;

            default:
                // Unknown codes are logged and then treated like the generic "Workout" group.
                Log.assert_(workoutType);
                return "Workout";
        }
    }

    /**
     * @return the TCX activity type
     */
    public static String getTcxActivityType(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        // Depends on two native predicates. The run-or-walk test comes first, so walking codes
        // also come out as "Running". A code both predicates reject becomes "Other".
        return isRunOrWalk(workoutType) ? "Running" : isBike(workoutType) ? "Biking" : "Other";
    }

    /**
     * Pure switch. Unlike most mappers here, it splits RUNNING_TRAIL and RUNNING_RACE from plain
     * running and gives the indoor cycling class its own "Spinning" value.
     */
    public static String getTwoPeakActivityType(@CruxWorkoutType.CruxWorkoutTypeEnum final int workoutType) {
        switch (workoutType) {
            case RUNNING_TREADMILL:
            case RUNNING_TRACK:
            case RUNNING:
                return "Running";

            case RUNNING_RACE:
                return "Race Running";

            case BIKING_MOUNTAIN:
                return "Mountain Biking";

            case E_BIKING:
                // no break
            case BIKING_INDOOR_TRAINER:
                // no break
            case BIKING_CYCLECROSS:
                // no break
            case BIKING_INDOOR:
                // no break
            case BIKING_RECUMBENT:
                // no break
            case BIKING_ROAD:
                // no break
            case BIKING_TRACK:
                // no break
            case BIKING_MOTOCYCLING:
                // no break
            case BIKING:
                return "Cycling";

            case RUNNING_TRAIL:
                return "Trail Running";

            case WALKING_NORDIC:
                return "Nordic Walking";

            // Skiing
            case SKIINGCROSS_COUNTRY:
                //no break
            case SKIING:
                //no break
            case SKIING_DOWNHILL:
                // All three skiing codes, downhill included, map to the same "XC Skiing" value.
                return "XC Skiing";

            case CARDIO_CLASS:
                return "Gym";

            case STAND_UP_PADDLE_BOARD:
                return "Sup";

            // Skating
            case SKATING:
                //no break
            case SKATING_INLINE:
                return "Skating";

            case SKATING_ICE:
                return "Ice Skating";

            case BIKING_INDOOR_CYCLING_CLASS:
                return "Spinning";

            // MOUNTAINEERING maps to "Orienteering" in this table, while HIKING falls into
            // "Other".
            case MOUNTAINEERING:
                return "Orienteering";

            // Swimming
            case SWIMMING_OPEN_WATER:
                //no break
            case SWIMMING_LAP:
                return "Swimming";

            case FE:
                //no break
            case WALKING:
                //no break
            case WALKING_SPEED:
                //no break
            case HIKING:
                //no break
            case FE_GENERAL:
                //no break
            case FE_TREADMILL:
                //no break
            case FE_ELLIPTICAL:
                //no break
            case FE_BIKE:
                //no break
            case FE_ROWER:
                //no break
            case FE_CLIMBER:
                //no break
            case SNOWBOARDING:
                //no break
            case LONG_BOARDING:
                //no break
            case SAILING:
                //no break
            case WINDSURFING:
                //no break
            case CANOEING:
                //no break
            case KAYAKING:
                //no break
            case ROWING:
                //no break
            case KITEBOARDING:
                //no break
            case WORKOUT:
                //no break
            case STAIR_CLIMBER:
                //no break
            case WHEELCHAIR:
                //no break
            case GOLFING:
                //no break
            case OTHER:
                //no break
            case WALKING_TREADMILL:
                //no break
            case FE_STEPPER:
                //no break
            case FE_STEP_MILL:
                //no break
            case FE_TREAD_CLIMBER:
                //no break
            case FE_TOTAL_BODY:
                //no break
            case MULTISPORT:
                //no break
            case TRANSITION:
                //no break
            case TICKR_OFFLINE:
                //no break
            case YOGA:
                // Most walking codes, hiking, every FE_* machine and the remaining sports share
                // "Other". WALKING_NORDIC is the only walking code with its own value.
                return "Other";

            default:
                Log.assert_(workoutType);
                return "Other";
        }
    }

    /**
     * Decides whether a sensor of the given type, on a device of the given product type, is
     * relevant to a workout of the given code. Checks run from the most general to the most
     * specific, and the first match returns true. Several of them call native predicates, so the
     * library must be loaded.
     */
    public static boolean isAssociated(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType, @NonNull SensorType sensorType,
                                       @NonNull ProductType productType) {
        // Heart rate counts for every workout code. It is tested before any native predicate is
        // called.
        if (sensorType == SensorType.HEARTRATE) {
            return true;
        }

        // For bike codes only: indoor trainers and headwind sensors qualify when the workout is
        // not outdoor, and the four bike sensor types qualify whether indoors or out.
        if (isBike(workoutType)) {

            // Example: any sensor on a trainer product during a non-outdoor bike workout returns
            // true here. A HEADWIND sensor also qualifies indoors even when the product is not a
            // trainer.
            if ((productType.isTrainer() || sensorType == SensorType.HEADWIND) && !isOutdoor(workoutType)) {
                return true;
            }

            // Reached only if the previous test failed. This keeps HEADWIND accepted for these two
            // indoor codes even if the native isOutdoor reports them as outdoor.
            if (sensorType == SensorType.HEADWIND && (workoutType == BIKING_INDOOR_CYCLING_CLASS || workoutType == BIKING_INDOOR)) {
                return true;
            }

            // These four sensor types are accepted for any code isBike accepts, including outdoor
            // ones.
            if (sensorType == SensorType.BIKE_CADENCE ||
                    sensorType == SensorType.BIKE_POWER ||
                    sensorType == SensorType.BIKE_SPEED ||
                    sensorType == SensorType.BIKE_SPEED_CADENCE) {
                return true;
            }
        }

        // This is not an else branch, so a code both predicates accept is checked against both
        // sets of rules.
        if (isRunOrWalk(workoutType)) {
            if (sensorType == SensorType.FOOTPOD) {
                return true;
            }

            // Only this one treadmill ProductType is accepted, and only for run or walk codes that
            // the native side reports as not outdoor.
            if (productType == ProductType.WAHOO_TREADMILL && !isOutdoor(workoutType)) {
                return true;
            }
        }

        // Any other combination is rejected. For example, a BIKE_POWER sensor on a code that
        // isBike rejects returns false.
        return false;
    }

    /**
     * Each of these public predicates forwards unchanged to its native counterpart. The
     * classification rules live only in native code and cannot be changed from Java.
     */
    public static boolean isBike(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_bike(workoutType);
    }

    public static boolean isGym(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_gym(workoutType);
    }

    public static boolean isOther(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_other(workoutType);
    }

    public static boolean isOutdoor(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_outdoor(workoutType);
    }

    public static boolean isRun(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_run(workoutType);
    }

    public static boolean isRunOrWalk(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_run_or_walk(workoutType);
    }

    public static boolean isSkate(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_skate(workoutType);
    }

    public static boolean isSnowSports(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_snow_sports(workoutType);
    }

    public static boolean isSwim(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_swim(workoutType);
    }

    public static boolean isTreadMill(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_treadmill(workoutType);
    }

    /**
     * Validity is decided natively. Nothing in this class's switches consults it, so an invalid
     * code reaches their default branches instead.
     */
    public static boolean isValid(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_valid(workoutType);
    }

    public static boolean isWalk(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_walk(workoutType);
    }

    public static boolean isWaterSports(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return is_water_sports(workoutType);
    }

    @NonNull
    public static String toString(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        switch (workoutType) {
            case BIKING: {
                return "BIKING";
            }
            case RUNNING: {
                return "RUNNING";
            }
            case FE: {
                return "FE";
            }
            case MOUNTAINEERING: {
                return "MOUNTAINEERING";
            }
            case RUNNING_TRACK: {
                return "RUNNING_TRACK";
            }
            case RUNNING_TRAIL: {
                return "RUNNING_TRAIL";
            }
            case RUNNING_TREADMILL: {
                return "RUNNING_TREADMILL";
            }
            case WALKING: {
                return "WALKING";
            }
            case WALKING_SPEED: {
                return "WALKING_SPEED";
            }
            case WALKING_NORDIC: {
                return "WALKING_NORDIC";
            }
            case HIKING: {
                return "HIKING";
            }
            case BIKING_CYCLECROSS: {
                return "BIKING_CYCLECROSS";
            }
            case BIKING_INDOOR: {
                return "BIKING_INDOOR";
            }
            case BIKING_MOUNTAIN: {
                return "BIKING_MOUNTAIN";
            }
            case BIKING_RECUMBENT: {
                return "BIKING_RECUMBENT";
            }
            case BIKING_ROAD: {
                return "BIKING_ROAD";
            }
            case BIKING_TRACK: {
                return "BIKING_TRACK";
            }
            case BIKING_MOTOCYCLING: {
                return "BIKING_MOTOCYCLING";
            }
            case FE_GENERAL: {
                return "FE_GENERAL";
            }
            case FE_TREADMILL: {
                return "FE_TREADMILL";
            }
            case FE_ELLIPTICAL: {
                return "FE_ELLIPTICAL";
            }
            case FE_BIKE: {
                return "FE_BIKE";
            }
            case FE_ROWER: {
                return "FE_ROWER";
            }
            case FE_CLIMBER: {
                return "FE_CLIMBER";
            }
            case SWIMMING_LAP: {
                return "SWIMMING_LAP";
            }
            case SWIMMING_OPEN_WATER: {
                return "SWIMMING_OPEN_WATER";
            }
            case SNOWBOARDING: {
                return "SNOWBOARDING";
            }
            case SKIING: {
                return "SKIING";
            }
            case SKIING_DOWNHILL: {
                return "SKIING_DOWNHILL";
            }
            case SKIINGCROSS_COUNTRY: {
                return "SKIINGCROSS_COUNTRY";
            }
            case SKATING: {
                return "SKATING";
            }
            case SKATING_ICE: {
                return "SKATING_ICE";
            }
            case SKATING_INLINE: {
                return "SKATING_INLINE";
            }
            case LONG_BOARDING: {
                return "LONG_BOARDING";
            }
            case SAILING: {
                return "SAILING";
            }
            case WINDSURFING: {
                return "WINDSURFING";
            }
            case CANOEING: {
                return "CANOEING";
            }
            case KAYAKING: {
                return "KAYAKING";
            }
            case ROWING: {
                return "ROWING";
            }
            case KITEBOARDING: {
                return "KITEBOARDING";
            }
            case STAND_UP_PADDLE_BOARD: {
                return "STAND_UP_PADDLE_BOARD";
            }
            case WORKOUT: {
                return "WORKOUT";
            }
            case CARDIO_CLASS: {
                return "CARDIO_CLASS";
            }
            case STAIR_CLIMBER: {
                return "STAIR_CLIMBER";
            }
            case WHEELCHAIR: {
                return "WHEELCHAIR";
            }
            case GOLFING: {
                return "GOLFING";
            }
            case OTHER: {
                return "OTHER";
            }
            case BIKING_INDOOR_CYCLING_CLASS: {
                return "BIKING_INDOOR_CYCLING_CLASS";
            }
            case E_BIKING: {
                return "E_BIKING";
            }
            case WALKING_TREADMILL: {
                return "WALKING_TREADMILL";
            }
            case FE_STEPPER: {
                return "FE_STEPPER";
            }
            case FE_STEP_MILL: {
                return "FE_STEP_MILL";
            }
            case FE_TREAD_CLIMBER: {
                return "FE_TREAD_CLIMBER";
            }
            case FE_TOTAL_BODY: {
                return "FE_TOTAL_BODY";
            }
            case BIKING_INDOOR_TRAINER: {
                return "BIKING_INDOOR_TRAINER";
            }
            case MULTISPORT: {
                return "MULTISPORT";
            }
            case TRANSITION: {
                return "TRANSITION";
            }
            case TICKR_OFFLINE: {
                return "TICKR_OFFLINE";
            }
            case YOGA: {
                return "YOGA";
            }
            case RUNNING_RACE: {
                return "RUNNING_RACE";
            }
            default: {
                Log.assert_(workoutType);
                // Unknown codes are logged and then rendered with their number. For example, the
                // unassigned value 24 yields "UNKNOWN_24".
                return "UNKNOWN_" + workoutType;
            }
        }
    }

    /**
     * This is the only predicate here answered in Java rather than natively, by a direct
     * comparison with MULTISPORT.
     */
    public static boolean isMultiSport(@CruxWorkoutType.CruxWorkoutTypeEnum int workoutType) {
        return workoutType == MULTISPORT;
    }

    /**
     * Converts a numeric route type and sub-type pair into a workout code. Only route types 1 and
     * 2 are recognised. Every route type besides 1 and 2 falls through to BIKING at the end.
     */
    public static int workoutTypeFromStravaRouteType(int route_type, int route_sub_type) {

        // Example: (1, 2) and (1, 4) give BIKING_MOUNTAIN, (1, 3) gives BIKING_CYCLECROSS, and any
        // other sub-type with route type 1, such as (1, 0), gives plain BIKING.
        if (route_type == 1) { // Ride
            switch (route_sub_type) {
                case 2:
                    // no break
                case 4:
                    return BIKING_MOUNTAIN;
                case 3:
                    return BIKING_CYCLECROSS;
                default:
                    return BIKING;
            }
        } else if (route_type == 2) { // Run
            // Example: sub-types 1, 2, 3 and 5 with route type 2 all map to plain RUNNING.
            switch (route_sub_type) {
                case 1:
                    /* no break */
                case 2:
                    /* no break */
                case 3:
                    /* no break */
                case 5:
                    return RUNNING;

                // Sub-type 4 is the only one with route type 2 that yields a more specific running
                // code.
                case 4:
                    return RUNNING_TRAIL;
                default:
                    return BIKING;
            }
        }

        // Reached for every route_type other than 1 or 2. For example, (3, 0) returns BIKING.
        return BIKING;
    }

}
