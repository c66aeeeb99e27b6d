package com.ralrevio.support.stdworkout;

/**
 * The clock of a recorded workout. A live workout uses the wall clock; a workout rebuilt from a
 * FIT file follows the file's timestamps instead.
 */
public interface StdSessionWorkoutTimeProvider {

    /**
     * @return the workout's current time, in epoch ms.
     */
    long getTimeMs();
}
