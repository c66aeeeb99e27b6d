package com.ralrevio.crux.track;

import androidx.annotation.Nullable;

/**
 * Gives the value of each data type at one instant.
 */
public interface CruxDataTypeProviderInstant {

    /**
     * @return the value of the data type, null if there is none
     */
    @Nullable
    Double getValue(CruxDataType cruxDataType);

    /**
     * @return the value of the data type, defaultValue if there is none
     */
    double getValue(CruxDataType cruxDataType, double defaultValue);
}
