/*
 * Gives one pool length's time, duration, average speed, stroke count and swim cadence as nullable
 * values, and the length type as a plain int code.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT length message: one pool length of a swim. Getters that may return null return it when the
 * field is absent or invalid.
 */
public interface ICruxFitLengthMesg extends ICruxFitMesg {

    @Nullable
    Float getAvgSpeed();

    @Nullable
    Short getAvgSwimmingCadence();

    int getLengthTypeCode();

    @Nullable
    Long getTimeMs();

    @Nullable
    Float getTotalElapsedTime();

    @Nullable
    Integer getTotalStrokes();
}
