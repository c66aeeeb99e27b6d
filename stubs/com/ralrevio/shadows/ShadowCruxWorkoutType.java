/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): CruxWorkoutType's native bike, run and walk predicates, answered from
 * the type constants themselves: the BIKING family (and E_BIKING) are bike types, the RUNNING
 * family run types, the WALKING family walk types. The engine's other predicates are not stood in
 * for and keep Robolectric's default (false).
 */
package com.ralrevio.shadows;

import static com.ralrevio.crux.track.CruxWorkoutType.*;

import com.ralrevio.crux.track.CruxWorkoutType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CruxWorkoutType.class)
public class ShadowCruxWorkoutType {

    private static final int[] BIKE = {BIKING, BIKING_CYCLECROSS, BIKING_INDOOR, BIKING_MOUNTAIN, BIKING_RECUMBENT,
            BIKING_ROAD, BIKING_TRACK, BIKING_MOTOCYCLING, BIKING_INDOOR_CYCLING_CLASS, BIKING_INDOOR_TRAINER, E_BIKING};

    private static final int[] RUN = {RUNNING, RUNNING_TRACK, RUNNING_TRAIL, RUNNING_TREADMILL, RUNNING_RACE};

    private static final int[] WALK = {WALKING, WALKING_SPEED, WALKING_NORDIC, WALKING_TREADMILL};

    private static boolean in(int[] types, int workoutType) {
        for (int type : types) {
            if (type == workoutType) return true;
        }
        return false;
    }

    @Implementation
    protected static boolean is_bike(int workoutType) {
        return in(BIKE, workoutType);
    }

    @Implementation
    protected static boolean is_run(int workoutType) {
        return in(RUN, workoutType);
    }

    @Implementation
    protected static boolean is_walk(int workoutType) {
        return in(WALK, workoutType);
    }

    @Implementation
    protected static boolean is_run_or_walk(int workoutType) {
        return is_run(workoutType) || is_walk(workoutType);
    }
}
