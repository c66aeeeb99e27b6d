package com.ralrevio.crux.track;

import androidx.annotation.Nullable;

/**
 * Gives the values of the data types over one period, combined by avg type (the average heart
 * rate, the accumulated distance...).
 */
public interface CruxDataTypeProviderPeriod {

    /**
     * @return the value of the data type combined by the avg type, null if there is none
     */
    @Nullable
    Double getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType);

    /**
     * @return the value of the data type combined by the avg type, defaultValue if there is none
     */
    double getValue(CruxDataType cruxDataType, CruxAvgType cruxAvgType, double defaultValue);
}
