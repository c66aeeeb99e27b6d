/*
 * Read-only view of a FIT device-info message, offering device type and manufacturer both as a
 * primitive code and as a boxed value, plus descriptor, timestamp and developer fields.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

public interface ICruxFitDeviceInfoMesg extends ICruxFitMesg {

    public int getAntPlusDeviceTypeCode();

    public Short getAntplusDeviceType();

    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields();

    @Nullable
    public String getDescriptor();

    public Short getDeviceIndex();

    public Integer getManufacturer();

    public int getManufacturerCode();

    public Long getSerialNumber();

    @Nullable
    public Long getTimeMs();

}
