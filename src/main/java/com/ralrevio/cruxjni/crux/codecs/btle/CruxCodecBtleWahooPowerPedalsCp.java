/*
 * Integer constant sets for a power-pedal Bluetooth control point: request opcodes, response
 * codes, packet types, feature types, event opcodes and calibration statuses. Each set is a nested
 * class with a source-retained @IntDef annotation, which lets Android lint flag ints outside the
 * set wherever a parameter or field carries that annotation. Nothing here holds state or encodes
 * bytes. The only method turns a calibration status into its constant name.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Wahoo Power Pedals Bluetooth Service
 */
@SuppressWarnings("unused")
public class CruxCodecBtleWahooPowerPedalsCp {

    /**
     * NONE is 0, so a zeroed opcode field reads as no request rather than as GET_FEATURES.
     */
    public static class CruxCodecBtleWahooPowerPedalsCpReqOpcode {
        /**
         * SOURCE retention drops the annotation at compile time, so it adds no runtime check. Any
         * int still passes at runtime, and only lint enforces the listed values.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, GET_FEATURES, SET_FEATURE_ENABLED})
        public @interface CruxCodecBtleWahooPowerPedalsCpReqOpcodeEnum {
        }

        public static final int NONE = 0;
        public static final int GET_FEATURES = 1;
        public static final int SET_FEATURE_ENABLED = 2;
    }

    /**
     * SUCCESS is 0x01 and 0 is reserved as NONE, so an unset field is never mistaken for success;
     * values above 0x05 have no constant.
     */
    public static class CruxCodecBtleWahooPowerPedalsCpRspCode {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, SUCCESS, OPCODE_NOT_SUPPORTED, INVALID_PARAMETER, OPERATION_FAILED, INVALID_STATE})
        public @interface CruxCodecBtleWahooPowerPedalsCpRspCodeEnum {
        }

        public static final int NONE = 0;
        public static final int SUCCESS = 0x01;
        public static final int OPCODE_NOT_SUPPORTED = 0x02;
        public static final int INVALID_PARAMETER = 0x03;
        public static final int OPERATION_FAILED = 0x04;
        public static final int INVALID_STATE = 0x05;
    }

    /**
     * Packet types are local indices 0 to 5, not wire opcodes. GET_FEATURES_REQ is 0 while the
     * GET_FEATURES request opcode is 1, so the two sets must not be mixed.
     */
    public static class CruxCodecBtleWahooPowerPedalsCpPacketType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({GET_FEATURES_REQ, GET_FEATURES_RSP, SET_FEATURE_ENABLED_REQ, SET_FEATURE_ENABLED_RSP, CALIBRATION_STATUS_EVENT, OPCODE_NOT_SUPPORTED_RSP, UNKNOWN})
        public @interface CruxCodecBtleWahooPowerPedalsCpPacketTypeEnum {
        }

        public static final int GET_FEATURES_REQ = 0;
        public static final int GET_FEATURES_RSP = 1;
        public static final int SET_FEATURE_ENABLED_REQ = 2;
        public static final int SET_FEATURE_ENABLED_RSP = 3;
        public static final int CALIBRATION_STATUS_EVENT = 4;
        public static final int OPCODE_NOT_SUPPORTED_RSP = 5;
        /**
         * UNKNOWN is 0xFF rather than 6, leaving 6 to 254 unused between it and the last known
         * type.
         */
        @SuppressWarnings("WeakerAccess")
        public static final int UNKNOWN = 0xFF;
    }

    /**
     * There is no NONE entry, so 0 means AUTO_CALIBRATION itself.
     */
    public static class CruxCodecBtleWahooPowerPedalsCpFeatureType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({AUTO_CALIBRATION, UNKNOWN})
        public @interface CruxCodecBtleWahooPowerPedalsCpFeatureTypeEnum {
        }

        public static final int AUTO_CALIBRATION = 0;
        @SuppressWarnings("WeakerAccess")
        public static final int UNKNOWN = 0xFF;
    }

    /**
     * CALIBRATION_STATUS is event opcode 1, while its packet type CALIBRATION_STATUS_EVENT is 4.
     */
    public static class CruxCodecBtleWahooPowerPedalsCpEventOpcode {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, CALIBRATION_STATUS})
        public @interface CruxCodecBtleWahooPowerPedalsCpEventOpcodeEnum {
        }

        public static final int NONE = 0;
        public static final int CALIBRATION_STATUS = 1;
    }

    /**
     * Calibration status events.
     */
    public static class CruxCodecBtleWahooPowerPedalsCpCalibrationStatus {
        /**
         * SUCCESS is last at 7, not 0, so success must be tested against SUCCESS. A zero test
         * would instead match CALIBRATION_RUNNING.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({CALIBRATION_RUNNING, RIGHT_PEDAL_NO_RESPONSE, RIGHT_PEDAL_EXCEEDS_TORQUE, LEFT_PEDAL_EXCEEDS_TORQUE, BOTH_PEDALS_EXCEED_TORQUE, CALIBRATION_CANNOT_PERFORM, LEFT_PEDAL_SAMPLING_ERROR, SUCCESS, UNKNOWN})
        public @interface CruxCodecBtleWahooPowerPedalsCpCalibrationStatusEnum {
        }

        public static final int CALIBRATION_RUNNING = 0;
        public static final int RIGHT_PEDAL_NO_RESPONSE = 1;
        public static final int RIGHT_PEDAL_EXCEEDS_TORQUE = 2;
        public static final int LEFT_PEDAL_EXCEEDS_TORQUE = 3;
        public static final int BOTH_PEDALS_EXCEED_TORQUE = 4;
        public static final int CALIBRATION_CANNOT_PERFORM = 5;
        public static final int LEFT_PEDAL_SAMPLING_ERROR = 6;
        public static final int SUCCESS = 7;
        public static final int UNKNOWN = 0xFF;

        /**
         * Each listed status maps to its constant name. Ints outside the set, which the
         * source-only annotation cannot stop at runtime, fall to the default branch.
         */
        public static String toString(@CruxCodecBtleWahooPowerPedalsCpCalibrationStatusEnum int status) {
            switch (status) {
                case CALIBRATION_RUNNING: return "CALIBRATION_RUNNING";
                case RIGHT_PEDAL_NO_RESPONSE: return "RIGHT_PEDAL_NO_RESPONSE";
                case RIGHT_PEDAL_EXCEEDS_TORQUE: return "RIGHT_PEDAL_EXCEEDS_TORQUE";
                case LEFT_PEDAL_EXCEEDS_TORQUE: return "LEFT_PEDAL_EXCEEDS_TORQUE";
                case BOTH_PEDALS_EXCEED_TORQUE: return "BOTH_PEDALS_EXCEED_TORQUE";
                case CALIBRATION_CANNOT_PERFORM: return "CALIBRATION_CANNOT_PERFORM";
                case LEFT_PEDAL_SAMPLING_ERROR: return "LEFT_PEDAL_SAMPLING_ERROR";
                case SUCCESS: return "SUCCESS";
                case UNKNOWN: return "UNKNOWN";
                // Out-of-set values keep their number, e.g. 9 gives "UNKNOWN_9". 0xFF hits its own
                // case and gives plain "UNKNOWN".
                default: return "UNKNOWN_" + status;
            }
        }
    }
}
