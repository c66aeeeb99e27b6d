/*
 * Adapts a copied SDK device info message to ICruxFitDeviceInfoMesg and turns the boxed ANT+
 * device type and manufacturer into plain integer codes.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.DeviceInfoMesg;
import com.garmin.fit.Mesg;

/**
 * A device info message of the FIT SDK as the app's ICruxFitDeviceInfoMesg (a copy of it; see
 * CruxFitSdkMesg). The boxed getters are the SDK's; the codes are those values, or the FIT invalid
 * value of the field when absent.
 */
public class CruxFitSdkDeviceInfoMesg extends DeviceInfoMesg implements ICruxFitDeviceInfoMesg {

    public CruxFitSdkDeviceInfoMesg(@NonNull Mesg mesg) {
        super(mesg);
    }

    @Override
    public int getAntPlusDeviceTypeCode() {
        final Short type = getAntplusDeviceType();
        // An absent ANT+ device type becomes the enum invalid value 0xFF.
        return type != null ? type : CruxFitSdkMesg.FIT_ENUM_INVALID;
    }

    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        // Returns null, not an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public int getManufacturerCode() {
        final Integer manufacturer = getManufacturer();
        // An absent manufacturer becomes the uint16 invalid value 0xFFFF, the same value fromKey
        // gives for a key it cannot resolve.
        return manufacturer != null ? manufacturer : CruxFitManufacturer.INVALID;
    }

    @Nullable
    @Override
    public Long getTimeMs() {
        return CruxFitSdkMesg.toTimeMs(getTimestamp());
    }
}
