/*
 * Gives the message time in ms as a primitive long and its raw data as a non-null byte array.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;

/**
 * A FIT Wahoo CLM message. Getters that may return null return it when the field is absent or
 * invalid.
 */
public interface ICruxFitWahooClmMesg extends ICruxFitMesg {

    long getTimeMs();

    @NonNull
    byte[] getClmData();
}
