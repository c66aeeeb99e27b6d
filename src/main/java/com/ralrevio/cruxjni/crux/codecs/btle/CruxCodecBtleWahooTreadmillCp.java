/*
 * Integer constant sets for a treadmill Bluetooth control point: step amounts, request opcodes,
 * response codes, packet types, pace units and event opcodes. Each set is a nested class with a
 * source-retained @IntDef for Android lint, with no state and no methods. Request opcodes and
 * packet types are separate numberings with no fixed offset between them. For example, GET_SPEED
 * is opcode 1 but GET_SPEED_REQ is 0, while SET_SPEED is 2 and SET_SPEED_REQ is also 2, so any
 * conversion needs an explicit mapping.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleWahooTreadmillCp {

    /**
     * A two-level amount, 0 and 1, with UNKNOWN at 0xFF; nothing in this class ties it to a
     * particular opcode.
     */
    public static class CruxCodecBtleWahooTreadmillCpAmount {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SMALL, LARGE, UNKNOWN})
        public @interface CruxCodecBtleWahooTreadmillCpAmountEnum {
        }

        public static final int SMALL = 0;
        public static final int LARGE = 1;
        public static final int UNKNOWN = 0xFF;
    }

    /**
     * Opcodes are grouped by range: speed is 1 to 4, tilt and lateral tilt are 0x10 to 0x17, and
     * pace units are 0x80 and 0x81, with 0 as NONE.
     */
    public static class CruxCodecBtleWahooTreadmillCpReqOpcode {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, GET_SPEED, SET_SPEED, INCREASE_SPEED, DECREASE_SPEED, GET_TILT, SET_TILT, INCREASE_TILT, DECREASE_TILT, GET_LATERAL_TILT, SET_LATERAL_TILT, INCREASE_LATERAL_TILT, DECREASE_LATERAL_TILT, GET_PACE_UNITS, SET_PACE_UNITS})
        public @interface CruxCodecBtleWahooTreadmillCpReqOpcodeEnum {
        }

        public static final int NONE = 0;
        public static final int GET_SPEED = 1;
        public static final int SET_SPEED = 2;
        public static final int INCREASE_SPEED = 3;
        public static final int DECREASE_SPEED = 4;
        /**
         * This block is declared out of numeric order. Tilt GET and SET are 0x10 and 0x11, lateral
         * tilt GET and SET take 0x12 and 0x13, and the increase and decrease opcodes follow at
         * 0x14 to 0x17. Reading the declarations as consecutive therefore gives wrong values.
         */
        public static final int GET_TILT = 0x10;
        public static final int SET_TILT = 0x11;
        public static final int INCREASE_TILT = 0x14;
        public static final int DECREASE_TILT = 0x15;
        public static final int GET_LATERAL_TILT = 0x12;
        public static final int SET_LATERAL_TILT = 0x13;
        public static final int INCREASE_LATERAL_TILT = 0x16;
        public static final int DECREASE_LATERAL_TILT = 0x17;
        /**
         * These are the only opcodes with the high bit set (0x80 = 128). Kept in a signed Java
         * byte they read as negative, so mask with 0xFF before comparing.
         */
        public static final int GET_PACE_UNITS = 0x80;
        public static final int SET_PACE_UNITS = 0x81;
    }

    /**
     * Same values as the power-pedal response codes (0 to 0x05), but separate constants, so each
     * codec's names belong with its own packets.
     */
    public static class CruxCodecBtleWahooTreadmillCpRspCode {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, SUCCESS, OPCODE_NOT_SUPPORTED, INVALID_PARAMETER, OPERATION_FAILED,
                INVALID_STATE})
        public @interface CruxCodecBtleWahooTreadmillCpRspCodeEnum {
        }

        public static final int NONE = 0;
        public static final int SUCCESS = 0x01;
        public static final int OPCODE_NOT_SUPPORTED = 0x02;
        public static final int INVALID_PARAMETER = 0x03;
        public static final int OPERATION_FAILED = 0x04;
        public static final int INVALID_STATE = 0x05;
    }

    /**
     * Packet types are consecutive indices 0 to 32. Speed, tilt and lateral tilt each take nine:
     * four request/response pairs, then an event. Pace units take five, since there are no
     * increase or decrease packets, and OPCODE_NOT_SUPPORTED_RSP closes at 32.
     */
    public static class CruxCodecBtleWahooTreadmillCpPacketType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(flag = true, value = {
                GET_SPEED_REQ, GET_SPEED_RSP, SET_SPEED_REQ, SET_SPEED_RSP, INCREASE_SPEED_REQ,
                INCREASE_SPEED_RSP, DECREASE_SPEED_REQ, DECREASE_SPEED_RSP, SPEED_EVENT,
                GET_TILT_REQ, GET_TILT_RSP, SET_TILT_REQ, SET_TILT_RSP, INCREASE_TILT_REQ,
                INCREASE_TILT_RSP, DECREASE_TILT_REQ, DECREASE_TILT_RSP, TILT_EVENT,
                GET_LATERAL_TILT_REQ, GET_LATERAL_TILT_RSP, SET_LATERAL_TILT_REQ,
                SET_LATERAL_TILT_RSP, INCREASE_LATERAL_TILT_REQ, INCREASE_LATERAL_TILT_RSP,
                DECREASE_LATERAL_TILT_REQ, DECREASE_LATERAL_TILT_RSP, LATERAL_TILT_EVENT,
                GET_PACE_UNITS_REQ, GET_PACE_UNITS_RSP, SET_PACE_UNITS_REQ, SET_PACE_UNITS_RSP,
                PACE_UNITS_EVENT, OPCODE_NOT_SUPPORTED_RSP, UNKNOWN})
        public @interface CruxCodecBtleWahooTreadmillCpPacketTypeEnum {
        }

        public static final int GET_SPEED_REQ = 0;
        public static final int GET_SPEED_RSP = 1;
        public static final int SET_SPEED_REQ = 2;
        public static final int SET_SPEED_RSP = 3;
        public static final int INCREASE_SPEED_REQ = 4;
        public static final int INCREASE_SPEED_RSP = 5;
        public static final int DECREASE_SPEED_REQ = 6;
        public static final int DECREASE_SPEED_RSP = 7;
        public static final int SPEED_EVENT = 8;
        public static final int GET_TILT_REQ = 9;
        public static final int GET_TILT_RSP = 10;
        public static final int SET_TILT_REQ = 11;
        public static final int SET_TILT_RSP = 12;
        public static final int INCREASE_TILT_REQ = 13;
        public static final int INCREASE_TILT_RSP = 14;
        public static final int DECREASE_TILT_REQ = 15;
        public static final int DECREASE_TILT_RSP = 16;
        public static final int TILT_EVENT = 17;
        public static final int GET_LATERAL_TILT_REQ = 18;
        public static final int GET_LATERAL_TILT_RSP = 19;
        public static final int SET_LATERAL_TILT_REQ = 20;
        public static final int SET_LATERAL_TILT_RSP = 21;
        public static final int INCREASE_LATERAL_TILT_REQ = 22;
        public static final int INCREASE_LATERAL_TILT_RSP = 23;
        public static final int DECREASE_LATERAL_TILT_REQ = 24;
        public static final int DECREASE_LATERAL_TILT_RSP = 25;
        public static final int LATERAL_TILT_EVENT = 26;
        public static final int GET_PACE_UNITS_REQ = 27;
        public static final int GET_PACE_UNITS_RSP = 28;
        public static final int SET_PACE_UNITS_REQ = 29;
        public static final int SET_PACE_UNITS_RSP = 30;
        public static final int PACE_UNITS_EVENT = 31;
        public static final int OPCODE_NOT_SUPPORTED_RSP = 32;
        /**
         * UNKNOWN is 0xFF, leaving 33 to 254 unused after the last known type.
         */
        public static final int UNKNOWN = 0xFF;
    }

    public static class CruxCodecBtleWahooTreadmillCpPaceUnits {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({METRIC, IMPERIAL, UNKNOWN})
        public @interface CruxCodecBtleWahooTreadmillCpPaceUnitsEnum {
        }

        /**
         * METRIC is 1 and IMPERIAL is 0, the reverse of declaration order. A zero value means
         * imperial, not metric and not unset.
         */
        public static final int METRIC = 1;
        public static final int IMPERIAL = 0;
        public static final int UNKNOWN = 0xFF;
    }

    /**
     * Event opcodes 1 to 4 match by name the four *_EVENT packet types, which carry different
     * numbers: 8, 17, 26 and 31.
     */
    public static class CruxCodecBtleWahooTreadmillCpEventOpcode {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NONE, SPEED_CHANGED, TILT_CHANGED, LATERAL_TILT_CHANGED, PACE_UNITS_CHANGED})
        public @interface CruxCodecBtleWahooTreadmillCpEventOpcodeEnum {
        }

        public static final int NONE = 0;
        public static final int SPEED_CHANGED = 1;
        public static final int TILT_CHANGED = 2;
        public static final int LATERAL_TILT_CHANGED = 3;
        public static final int PACE_UNITS_CHANGED = 4;
    }
}
