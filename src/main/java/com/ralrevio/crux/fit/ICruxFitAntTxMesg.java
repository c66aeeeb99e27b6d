/*
 * Gives the payload of a transmitted ANT message as a Byte array, plus its developer fields;
 * either may be null when missing.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

/**
 * A FIT ANT transmitted-data message. Getters that may return null return it when the field is
 * absent or invalid.
 */
public interface ICruxFitAntTxMesg extends ICruxFitMesg {

    @Nullable
    Byte[] getData();

    @Nullable
    Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();
}
