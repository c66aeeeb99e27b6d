/*
 * Wraps a native device info handle and exposes device type, descriptor, index, manufacturer,
 * serial number and time. Device type and manufacturer each have two getters: one passes the value
 * through a CruxFitValid helper and may return null, the other returns the raw int code. The
 * handle is stored via initCppObj and released with crux_free.
 */
package com.ralrevio.crux.fit;

import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

public class CruxFitDeviceInfoMesg extends CruxObject implements ICruxFitDeviceInfoMesg {
    private static final String TAG = "CruxFitDeviceInfoMesg";

    public CruxFitDeviceInfoMesg(long cppObj) {
        initCppObj(cppObj);
    }

    private static native short get_ant_plus_device_type(long nativeObj);

    private static native String get_descriptor(long nativeObj);

    private static native int get_device_index(long nativeObj);

    private static native int get_manufacturer(long nativeObj);

    private native long get_serial_number(long nativeObj);

    private static native long get_time_stamp(long nativeObj);

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        crux_free(mCppObj);
    }

    @Nullable
    @Override
    public Iterable<ICruxFitDeveloperField> getCruxFitDeveloperFields() {
        // Always null, so no developer fields are offered for device info.
        return null;
    }


    @Override
    public Short getAntplusDeviceType() {
        // Reads the same native field as getAntPlusDeviceTypeCode but filters it through
        // CruxFitValid.uint8, so this may be null where the code getter returns a number.
        return CruxFitValid.uint8(get_ant_plus_device_type(mCppObj));
    }

    @Override
    public int getAntPlusDeviceTypeCode() {
        // The raw short widens to int for comparison with CruxFitAntPlusDeviceType constants, e.g.
        // INVALID 255.
        return get_ant_plus_device_type(mCppObj);
    }

    @Override
    public String getDescriptor() {
        return get_descriptor(mCppObj);
    }

    @Override
    public Short getDeviceIndex() {
        return CruxFitValid.uint8(get_device_index(mCppObj));
    }

    @Override
    public Integer getManufacturer() {
        // Manufacturer follows the same split: this getter goes through CruxFitValid.uint16, and
        // getManufacturerCode returns the unfiltered int.
        return CruxFitValid.uint16(get_manufacturer(mCppObj));
    }

    @Override
    public int getManufacturerCode() {
        return get_manufacturer(mCppObj);
    }

    @Override
    public Long getSerialNumber() {
        // Uses the uint32z helper, not the uint32 one the time and distance getters use.
        return CruxFitValid.uint32z(get_serial_number(mCppObj));
    }

    @Override
    public Long getTimeMs() {
        // CruxFitValid.validTimestampToTimeMs turns the native time stamp into milliseconds or
        // null.
        return CruxFitValid.validTimestampToTimeMs(get_time_stamp(mCppObj));
    }
}
