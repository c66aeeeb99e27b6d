/*
 * Declares a crank power meter capability. Each instance is bound to one ANT sensor type, given by
 * getAntSensorType, and most Listener callbacks carry that type, so one listener can serve several
 * cranks. The int-constant classes hold the codes for connection mode, sensor mode, magnet
 * calibration mode and magnet status, and their toString methods give a name to any code, known or
 * not, for logs. The getters return the last value reported, and the send methods ask a crank to
 * report a value or change a mode, with answers coming through the listener.
 */
package com.ralrevio.connector.capabilities.pioneer;

import com.ralrevio.connector.capabilities.Capability;

/**
 * A pedal monitor power meter (one sensor per crank, or one combined ANT+ sensor): power and
 * cadence per crank, the magnets the cranks sense, and the connection mode (pedal monitor, single
 * or dual ANT+ sensor) the cranks run in. The ANT sensor type tells the cranks apart: 11 left,
 * 12 right, 1 the combined ANT+ sensor.
 */
public interface PioneerPedalMonitor extends Capability {

    /**
     * How the cranks connect: each as its own pedal monitor, or as one ANT+ power sensor (single
     * or dual sided).
     */
    public static class ConnectionMode {
        /**
         * UNKNOWN and INVALID are codes but not modes, so isKnown turns them down.
         */
        public static final int UNKNOWN = 0;
        public static final int PEDAL_MONITOR = 1;
        public static final int SINGLE = 2;
        /**
         * Entering DUAL needs the other crank's ANT device number, passed as the second argument
         * of sendEnterConnectionMode.
         */
        public static final int DUAL = 3;
        /** A combination of cranks that is no mode; as a target, no switch pending. */
        public static final int INVALID = 4;

        /**
         * @return true for a real mode (pedal monitor, single or dual).
         */
        public static boolean isKnown(int connectionMode) {
            // Example: isKnown(3) is true for DUAL; isKnown(0), isKnown(4) and any other number
            // give false.
            switch (connectionMode) {
                case PEDAL_MONITOR:
                case SINGLE:
                case DUAL:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * An unlisted code prints as ConnectionMode_ followed by the number, so 7 gives
         * "ConnectionMode_7".
         */
        public static String toString(int connectionMode) {
            switch (connectionMode) {
                case UNKNOWN:
                    return "UNKNOWN";
                case PEDAL_MONITOR:
                    return "PEDAL_MONITOR";
                case SINGLE:
                    return "SINGLE";
                case DUAL:
                    return "DUAL";
                case INVALID:
                    return "INVALID";
                default:
                    return "ConnectionMode_" + connectionMode;
            }
        }
    }

    /**
     * The mode a combined ANT+ sensor reports: which cranks it measures. Modes 0, 4 and 7 measure
     * the right crank only, 1, 5 and 8 the left only, 2, 3 and 6 both.
     */
    public static class SensorMode {
        /**
         * 255 stands for an unknown mode, outside the 0 to 8 modes that toString names by side.
         */
        public static final int UNKNOWN = 255;

        public static String toString(int sensorMode) {
            // Keeps the raw mode after the side: 5 prints "LEFT_5", 6 prints "BOTH_6", and 9
            // prints "SensorMode_9".
            switch (sensorMode) {
                case 0:
                case 4:
                case 7:
                    return "RIGHT_" + sensorMode;
                case 1:
                case 5:
                case 8:
                    return "LEFT_" + sensorMode;
                case 2:
                case 3:
                case 6:
                    return "BOTH_" + sensorMode;
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "SensorMode_" + sensorMode;
            }
        }
    }

    /**
     * The magnet calibration mode a crank reports.
     */
    public static class MagnetCalibMode {
        /**
         * Only 255 has a name. Every other mode prints as MagnetCalibMode_ followed by its number.
         */
        public static final int UNKNOWN = 255;

        public static String toString(int magnetCalibMode) {
            if (magnetCalibMode == UNKNOWN) {
                return "UNKNOWN";
            }
            return "MagnetCalibMode_" + magnetCalibMode;
        }
    }

    /**
     * Whether a crank senses its magnet.
     */
    public static class MagnetStatus {
        /**
         * Unlike the other classes, UNKNOWN here is 2, not 255.
         */
        public static final int NOT_PRESENT = 0;
        public static final int PRESENT = 1;
        public static final int UNKNOWN = 2;

        public static String toString(int magnetStatus) {
            switch (magnetStatus) {
                case NOT_PRESENT:
                    return "NOT_PRESENT";
                case PRESENT:
                    return "PRESENT";
                case UNKNOWN:
                    return "UNKNOWN";
                default:
                    return "MagnetStatus_" + magnetStatus;
            }
        }
    }

    /**
     * Result of a manual zero calibration of one crank.
     */
    public interface ManualZeroCalibrationResult {

        public boolean isSuccess();

        public int getRadialValue();

        public int getTangentialValue();
    }

    /**
     * Pedal monitoring data of one crank.
     */
    public interface Data extends Capability.Data {
    }

    public interface Listener {

        /**
         * Tagged with antSensorType, so a listener can tell left (11), right (12) and combined (1)
         * readings apart; each reading carries two times, antTimeMs and upTimeMs.
         */
        public void onPowerValues(int antSensorType, long antTimeMs, long upTimeMs, double powerWatts,
                                  double leverageFactor, double cadenceRps, int efficiencyPercent);

        /**
         * @param data null if the crank has no data any more.
         */
        public void onPioneerPedalMonitorData(int antSensorType, Data data);

        /**
         * Answers sendGetCrankLength for the crank named by antSensorType.
         */
        public void onCrankLength(int antSensorType, double crankLengthMm);

        /**
         * Answers sendGetSensorMode; sensorMode is a SensorMode code and then shows in
         * getSensorMode.
         */
        public void onSensorMode(int antSensorType, int sensorMode);

        /**
         * The value is a MagnetCalibMode code, which then shows in getMagnetCalibMode.
         */
        public void onMagnetCalibrationMode(int antSensorType, int magnetCalibMode);

        /**
         * Answers sendGetMagnetStatus with a MagnetStatus code.
         */
        public void onMagnetStatus(int antSensorType, int magnetStatus);

        /**
         * Carries no sensor type, unlike the per-crank callbacks.
         */
        public void onAutoZeroMode(boolean isAutoZeroModeSupported, boolean isInAutoZeroMode);

        /**
         * Answers sendStartManualZeroCalibration with success and the radial and tangential
         * values.
         */
        public void onManualZeroCalibrationResult(int antSensorType, ManualZeroCalibrationResult manualZeroCalibrationResult);

        /**
         * Reports the same state that isConnected returns.
         */
        public void onConnectionStateChanged(boolean connected);
    }

    public void addListener(Listener listener);

    /**
     * @return 11 left crank, 12 right crank, 1 combined ANT+ sensor.
     */
    public int getAntSensorType();

    public boolean isConnected();

    /**
     * @return the last {@link SensorMode} reported.
     */
    public int getSensorMode();

    /**
     * @return the last {@link MagnetCalibMode} reported.
     */
    public int getMagnetCalibMode();

    /**
     * @return the crank turns counted during magnet calibration.
     */
    public int getMagnetCalibTurns();

    /**
     * @return the last {@link MagnetStatus} reported.
     */
    public int getMagnetStatus();

    /**
     * Switches the crank to a {@link ConnectionMode}.
     *
     * @param otherAntDeviceNumber the ANT device number of the other crank, for dual mode.
     */
    public boolean sendEnterConnectionMode(int connectionMode, int otherAntDeviceNumber);

    /**
     * Starts magnet calibration. End it with sendExitMagnetCalibMode, passing true to keep the
     * result; getMagnetCalibTurns gives the turns counted so far.
     */
    public boolean sendEnterMagnetCalibMode();

    /**
     * @param save true to keep the calibration.
     */
    public boolean sendExitMagnetCalibMode(boolean save);

    /**
     * @param pressurePa the air pressure to preview force with, in Pa.
     */
    public boolean sendForcePreview(int pressurePa);

    /**
     * The answer comes through onCrankLength.
     */
    public boolean sendGetCrankLength();

    /**
     * The answer comes through onMagnetStatus.
     */
    public boolean sendGetMagnetStatus();

    /**
     * The answer comes through onSensorMode.
     */
    public boolean sendGetSensorMode();

    /**
     * The result comes through onManualZeroCalibrationResult.
     */
    public boolean sendStartManualZeroCalibration();
}
