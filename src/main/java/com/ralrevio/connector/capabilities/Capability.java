package com.ralrevio.connector.capabilities;

/**
 * A capability of a sensor.
 * <p> All sensor objects can return instances of a capability class.
 * The returned object will allow the user to receive the relevant data and control the sensors
 * functions according to the interface specifications of that capability type.
 *
 * @see Data
 * @see Capability.CapabilityType
 */
public interface Capability {
    /**
     * The types of {@link Capability} that can be implemented.
     */
    public enum CapabilityType {
        /**
         * These constants have no explicit codes, so ordinal() and values() order shift whenever
         * an entry is inserted, removed or reordered. Append new types at the end if anything
         * depends on ordinal order.
         */
        CrankRevs,
        Heartrate,
        WheelRevs,
        FirmwareUpgrade,
        Battery,
        BatteryPercent,
        Rflkt,
        FirmwareDebug,
        CalibrationStatus,
        ManualZeroCalibration,
        CrankLength,
        // Bike Power Service Fields
        BikeTorque,
        BikePower,
        BikeDeadSpotAngles,
        BikeEnergy,
        BikeExtremeMagnitudes,
        BikePedalPowerBalance,
        BikePedalPowerContribution,
        BikePedalSmoothness,
        BikeTorqueEffectiveness,
        DeviceInfo,
        ConfirmConnection,
        // Run Power Service
        RunStepRate,
        RunSpeed,
        RunDistance,
        RunStride,
        RunSteps,
        RunMotion,
        ActivityDownload,
        RunSmoothness,
        DeviceTap,
        ActivityControl,
        Connection,
        RunCalibration,
        FirmwareVersion,
        XMotion,
        Gps,
        BoltWifi,
        BoltCfg,
        PressureCapability,
        TemperatureCapability,
        BoltShare,
        BoltWorkout,

        Accelerometer,

        SpinDown,

        Kickr,
        KickrAdvanced,
        KickrCfg,
        BoltNotif,
        BoltSensor,
        FEMeasurement,
        FEType,
        FEState,
        FEStateName,
        FEProgramName,

        FESensorInput,
        ButtonInput,
        FEUserDataControlPoint,
        FEControl,
        GearSelection,
        SpinDownAdvanced,

        GenericSpeed,
        GenericCadence,
        GenericPower,
        GenericGrade,

        TyrePressure,
        BoltFile,
        Headwind,
        PioneerPedalMonitor,
        RawAntBtle,
        CruxCapability,

        KickrBike,
        BikeRadar,
        WahooSensorDiagnostic,
        Lev,
        BoltAngi,
        Moxy,
        BoltSupersapiens,
        Powrlink
    }

    /**
     * Data returned from a {@link Capability}.
     */
    public interface Data {
        /**
         * The timestamp for when the data happened in Java ms time, long.
         * <p>The time shall be relative to SystemClock.elapsedRealtime()
         *
         * @return When the sensor produced the data in ms relative to elapsedRealtime().
         */
        long getTimeMs();
    }
}
