/*
 * Describes one timed sample of a workout as consumers see it, placing it in its session and lap
 * and giving its values per data type. StdWorkout.loop hands these to a Looper in order, and the
 * Looper's return value decides whether the walk goes on.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDataTypeProviderInstant;

import java.util.Collection;

/**
 * One sample of a workout: the values of several data types at one time.
 */
public interface StdSample extends CruxDataTypeProviderInstant {

    /**
     * Receives the samples of a workout, one by one.
     */
    interface Looper {

        /**
         * @return false to stop looping.
         */
        boolean onStdSample(int sampleNum, StdSample stdSample);
    }

    long getTimeMs();

    /**
     * @return false for a sample taken while the workout was paused.
     */
    boolean isActive();

    int getSessionIndex();

    int getLapIndex();

    /**
     * @return the data types the sample holds a value for.
     */
    @NonNull
    Collection<CruxDataType> getCruxDataTypes();

    @Nullable
    Double getValue(@NonNull CruxDataType dataType);

    /**
     * defaultValue is returned when the sample has no value for the type.
     */
    double getValue(@NonNull CruxDataType dataType, double defaultValue);
}
