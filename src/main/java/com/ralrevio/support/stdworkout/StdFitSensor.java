/*
 * Read-only view of a sensor as encodeDeviceInfoMesg writes it: network type, ANT ids, product
 * name, text device info, battery and crank length. setFitDeviceIndex is the only call that hands
 * something back to the sensor. The gear, calibration and zero-offset getters describe the
 * sensor's bike profile.
 */
package com.ralrevio.support.stdworkout;

import androidx.annotation.Nullable;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.support.stdsensors.StdSensorBatteryInfo;

/**
 * A sensor as recorded in a workout's FIT file: what its device info message and bike profile
 * say about it, and the FIT device index it is given.
 */
public interface StdFitSensor {

    int getSensorId();

    /**
     * BTLE makes the device info a Bluetooth Low Energy source. Otherwise an ANT id above 0 makes
     * it an ANT+ source with its id and device type.
     */
    HardwareConnectorTypes.NetworkType getPreferredNetworkType();

    /**
     * @return the ANT+ device type of the sensor.
     */
    int getAntSensorType();

    /**
     * @return the ANT device number, 0 if none.
     */
    int getAntId();

    String getProductTypeName();

    /**
     * Null when unknown. The manufacturer name, serial number and firmware revision are the
     * entries read when encoding.
     */
    @Nullable
    String getDeviceInfo(DeviceInfo.Type deviceInfoType);

    StdSensorBatteryInfo getStdSensorBatteryInfo();

    @Nullable
    Float getCrankLengthMm();

    @Nullable
    ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult();

    @Nullable
    Double getSensorCtfOffsetHz();

    /**
     * @param frontRear 0 for the chainrings, 1 for the cassette
     * @return null when the sensor knows no gears
     */
    @Nullable
    CruxBikeGearCfg getCruxBikeGearCfg(int frontRear);

    /**
     * Tells the sensor the device index it has in the FIT file.
     */
    void setFitDeviceIndex(int fitDeviceIndex);
}
