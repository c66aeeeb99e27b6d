/*
 * A typed numeric reading: type and sub-type tag the value, the value comes as a nullable double,
 * and the time in ms is a primitive that cannot be null.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT Wahoo custom number message. Getters that may return null return it when the field is
 * absent or invalid.
 */
public interface ICruxFitWahooCustomNumMesg extends ICruxFitMesg {

    @Nullable
    Integer getSubType();

    long getTimeMs();

    @Nullable
    Integer getType();

    @Nullable
    Double getValue();
}
