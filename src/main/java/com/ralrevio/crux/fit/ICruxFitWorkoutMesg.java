/*
 * Gives a planned workout's name and capability flags as nullable values, and its sport as a plain
 * int code.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT workout message. Getters that may return null return it when the field is absent or
 * invalid.
 */
public interface ICruxFitWorkoutMesg extends ICruxFitMesg {

    int getSportCode();

    @Nullable
    Long getCapabilities();

    @Nullable
    String getWktName();
}
