/*
 * Common read view over a workout, whether it is live or imported. Periods are reached through
 * getWorkout and through getSession and getLap, with getSessionCount and getWorkoutLapCount giving
 * the counts to index by. Samples are streamed through loop rather than returned as a collection.
 */
package com.ralrevio.support.stdworkout;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.crux.track.CruxDataType;

/**
 * A whole workout: its workout period, its sessions and laps, and its samples (one a second),
 * whether it is being recorded (StdSessionWorkout) or read from a FIT file (StdWorkoutFit).
 */
public interface StdWorkout {

    StdWorkoutId getStdWorkoutId();

    String getName();

    int getCruxWorkoutType();

    TimeInstant getStartTime();

    long getStartTimeMs();

    /**
     * @return the period over the whole workout.
     */
    StdPeriod getWorkout();

    int getSessionCount();

    StdPeriod getSession(int index);

    int getWorkoutLapCount();

    StdPeriod getLap(int index);

    int getSampleCount();

    /**
     * @return true if the workout holds values of the type.
     */
    boolean contains(CruxDataType type);

    /**
     * Passes every sample, in order, to the looper until it returns false. May read a file, so
     * it must not be called on the main thread.
     *
     * @return false if the samples could not be read.
     */
    boolean loop(StdSample.Looper looper);
}
