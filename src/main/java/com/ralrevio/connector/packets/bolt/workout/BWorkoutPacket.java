/*
 * Defines the opcode table for the workout packet family and the entry point that turns incoming
 * bytes into a typed BWorkoutPacket. create reads one opcode byte, then passes the same decoder,
 * now positioned after the opcode, to the matching codec, which reads the rest. UNKNOWN_OP_CODE,
 * SET_DISPLAY_VALUES and its LAST, WORKOUT_DATA_V2_REQ and its LAST, and REMOTE_WORKOUT_CMD_REQ
 * are not decoded by create. They break out of the switch to a logged null. Values missing from
 * the table go through Log.assert_ and also return null.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.BPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Subclasses pass a packet type to BPacket. That value is separate from the one-byte wire opcode;
 * for example, BRemoteWorkoutCmdCodec.Rsp passes 329 while its opcode is 24.
 */
public abstract class BWorkoutPacket extends BPacket {

    public BWorkoutPacket(int packetType) {
        super(packetType);
    }

    /**
     * Opcode values, each written or read as the first byte of a workout packet. They are not
     * declared in numeric order (UNKNOWN_OP_CODE is 8, WORKOUT_DATA_V1 is 2), so match them by
     * value.
     */
    public static class OpCode {

        /**
         * Source-only marker showing that an int holds one of these opcodes; it has no effect at
         * runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface OpCodeEnum {

        }

        public static final int GET_WORKOUT_STATUS = 0;
        public static final int UNKNOWN_OP_CODE = 8;
        public static final int WORKOUT_DATA_V1 = 2;
        public static final int SEND_DELETIONS = 9;
        public static final int SEND_DELETIONS_LAST = 10;
        public static final int SEND_DELETIONS_RSP = 11;
        public static final int SET_DISPLAY_VALUES = 12;
        public static final int SET_DISPLAY_VALUES_LAST = 13;
        public static final int SET_DISPLAY_VALUES_RSP = 14;
        public static final int SET_WORKOUT_STATUS = 15;
        public static final int REMOTE_WORKOUT_CMD_EVENT = 16;
        public static final int WORKOUT_DATA_V2_REQ = 17;
        public static final int WORKOUT_DATA_V2_REQ_LAST = 18;
        public static final int WORKOUT_DATA_V2_REQ_RSP = 19;
        public static final int WORKOUT_DATA_V2 = 20;
        public static final int WORKOUT_DATA_V2_LAST = 21;
        public static final int WORKOUT_DATA_V2_RSP = 22;
        public static final int REMOTE_WORKOUT_CMD_REQ = 23;
        public static final int REMOTE_WORKOUT_CMD_RSP = 24;

        /**
         * Maps an opcode to its constant name for logging. An unlisted value is reported through
         * Log.assert_ and returned as text such as "UNKNOWN_7".
         */
        public static String toString(@OpCodeEnum int opCode) {
            switch (opCode) {
            case GET_WORKOUT_STATUS:
                return "GET_WORKOUT_STATUS";
            case UNKNOWN_OP_CODE:
                return "UNKNOWN_OP_CODE";
            case WORKOUT_DATA_V1:
                return "WORKOUT_DATA_V1";
            case SEND_DELETIONS:
                return "SEND_DELETIONS";
            case SEND_DELETIONS_LAST:
                return "SEND_DELETIONS_LAST";
            case SEND_DELETIONS_RSP:
                return "SEND_DELETIONS_RSP";
            case SET_DISPLAY_VALUES:
                return "SET_DISPLAY_VALUES";
            case SET_DISPLAY_VALUES_LAST:
                return "SET_DISPLAY_VALUES_LAST";
            case SET_DISPLAY_VALUES_RSP:
                return "SET_DISPLAY_VALUES_RSP";
            case SET_WORKOUT_STATUS:
                return "SET_WORKOUT_STATUS";
            case REMOTE_WORKOUT_CMD_EVENT:
                return "REMOTE_WORKOUT_CMD_EVENT";
            case WORKOUT_DATA_V2_REQ:
                return "WORKOUT_DATA_V2_REQ";
            case WORKOUT_DATA_V2_REQ_LAST:
                return "WORKOUT_DATA_V2_REQ_LAST";
            case WORKOUT_DATA_V2_REQ_RSP:
                return "WORKOUT_DATA_V2_REQ_RSP";
            case WORKOUT_DATA_V2:
                return "WORKOUT_DATA_V2";
            case WORKOUT_DATA_V2_LAST:
                return "WORKOUT_DATA_V2_LAST";
            case WORKOUT_DATA_V2_RSP:
                return "WORKOUT_DATA_V2_RSP";
            case REMOTE_WORKOUT_CMD_REQ:
                return "REMOTE_WORKOUT_CMD_REQ";
            case REMOTE_WORKOUT_CMD_RSP:
                return "REMOTE_WORKOUT_CMD_RSP";
            default:
                Log.assert_(opCode);
                return "UNKNOWN_" + opCode;
            }
        }
    }

    private static final String TAG = "BWorkoutPacket";

    /**
     * Precondition: the decoder must be positioned at the opcode byte. A null result can come from
     * the break cases, from the default case, or from a codec that failed to decode, such as
     * BWorkoutDataV2Codec.decodeRsp, so callers must check for null.
     */
    public static BWorkoutPacket create(Decoder decoder) {

        @OpCode.OpCodeEnum
        int opCode = decoder.uint8();

        switch (opCode) {

        case OpCode.GET_WORKOUT_STATUS:

            return BWorkoutStatusCodec.decodeGetRsp(decoder);

        // Breaking here, rather than falling into default, sends known but undecoded opcodes to
        // the error log after the switch, while truly unknown values hit the assertion.
        case OpCode.UNKNOWN_OP_CODE:

            break;

        case OpCode.WORKOUT_DATA_V1:

            return BWorkoutDataV1Codec.decodeRsp(decoder);

        // The intermediate and final deletion opcodes share one decoder and differ only in the
        // boolean flag.
        case OpCode.SEND_DELETIONS:
        case OpCode.SEND_DELETIONS_LAST:

            return BWorkoutDeletionsCodec.decodeReqPart(decoder, opCode == OpCode.SEND_DELETIONS_LAST);

        case OpCode.SEND_DELETIONS_RSP:

            return BWorkoutDeletionsCodec.decodeRsp(decoder);

        case OpCode.SET_DISPLAY_VALUES:
        case OpCode.SET_DISPLAY_VALUES_LAST:

            break;

        case OpCode.SET_DISPLAY_VALUES_RSP:

            return BWorkoutDisplayValuesCodec.decodeRsp(decoder);

        case OpCode.SET_WORKOUT_STATUS:

            return BWorkoutStatusCodec.decodeSetRsp(decoder);

        case OpCode.REMOTE_WORKOUT_CMD_EVENT:

            return BRemoteWorkoutCmdEventPacket.decodeEvent(decoder);

        case OpCode.WORKOUT_DATA_V2_REQ:
        case OpCode.WORKOUT_DATA_V2_REQ_LAST:

            break;

        case OpCode.WORKOUT_DATA_V2_REQ_RSP:

            return BWorkoutDataV2ReqCodec.decodeRsp(decoder);

        case OpCode.WORKOUT_DATA_V2:
        case OpCode.WORKOUT_DATA_V2_LAST:

            return BWorkoutDataV2Codec.decodeReqPart(decoder, opCode == OpCode.WORKOUT_DATA_V2_LAST);

        case OpCode.WORKOUT_DATA_V2_RSP:

            return BWorkoutDataV2Codec.decodeRsp(decoder);

        case OpCode.REMOTE_WORKOUT_CMD_REQ:

            break;

        case OpCode.REMOTE_WORKOUT_CMD_RSP:

            return BRemoteWorkoutCmdCodec.decodeRsp(decoder);

        // Only values missing from OpCode arrive here, so each new constant needs its own case or
        // it will trigger the assertion.
        default:
            Log.assert_(opCode);
            return null;
        }

        // Reached only by the cases that break, which are known opcodes that create does not
        // decode.
        Log.e(TAG, "create unexpected opcode", opCode);
        return null;
    }
}
