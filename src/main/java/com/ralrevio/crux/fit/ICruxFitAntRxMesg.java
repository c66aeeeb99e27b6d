/*
 * Gives the payload of a received ANT message as a Byte array, plus its developer fields; either
 * may be null when missing.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT ANT received-data message. Getters that may return null return it when the field is absent
 * or invalid.
 */
public interface ICruxFitAntRxMesg extends ICruxFitMesg {

    @Nullable
    Byte[] getData();

    @Nullable
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();
}
