/*
 * Decodes what the equipment control point sends back and holds the result code that every
 * response shares. decode reads the RESPONSE marker, the op code of the request being answered and
 * the result code. It then picks the subclass for that op code and hands it the same decoder, now
 * positioned at the payload, so each subclass reads only its own fields. The request-building
 * classes in this package reuse the op code constants here as the first byte of what they encode.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.fitequip.FEControl;
import com.ralrevio.connector.packets.Packet;

/**
 * Responses of the fitness equipment control point (characteristic 0xE028). Requests are an op
 * code and its parameters; the equipment answers with RESPONSE (0x80), the request's op code and a
 * result code as uint8, then the response payload. Values use the units of the Fitness Machine
 * Service control point.
 */
public abstract class GCCCPR_Packet extends Packet {

    private static final Logger L = new Logger("GCCCPR_Packet");

    /**
     * Op codes of requests. A response echoes one of them as its second byte, and decode switches
     * on it.
     */
    static final int OP_GET_CONTROL_FEATURES = 0x01;
    static final int OP_GET_INDOOR_BIKE_VALUE_SETTINGS = 0x07;
    static final int OP_SET_VALUE = 0x10;
    static final int OP_WORKOUT_CONTROL = 0x11;
    static final int OP_RESPONSE = 0x80;

    /**
     * Result codes found in a response's third byte; getFEControlError maps them to the library's
     * control errors.
     */
    public enum GCCCP_RspCode {
        SUCCESS(0x01),
        OPCODE_NOT_SUPPORTED(0x02),
        INVALID_PARAMETER(0x03),
        OPERATION_FAILED(0x04),
        CONTROL_NOT_PERMITTED(0x05);

        private final int code;

        GCCCP_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Never null: an unknown code is an OPERATION_FAILED. */
        public static GCCCP_RspCode fromCode(int code) {
            for (GCCCP_RspCode rspCode : values()) {
                if (rspCode.code == code) {
                    return rspCode;
                }
            }
            // An unrecognised byte, for example 0x09, becomes OPERATION_FAILED. Callers never see
            // null, and any unknown code counts as a failure.
            return OPERATION_FAILED;
        }

        /**
         * @return the control error of a response code, null for SUCCESS
         */
        public static FEControl.FEControlError getFEControlError(GCCCP_RspCode rspCode) {
            switch (rspCode) {
            case SUCCESS:
                return null;
            case OPCODE_NOT_SUPPORTED:
                return FEControl.FEControlError.OPCODE_NOT_SUPPORTED;
            case INVALID_PARAMETER:
                return FEControl.FEControlError.INVALID_PARAMETER;
            case CONTROL_NOT_PERMITTED:
                return FEControl.FEControlError.CONTROL_NOT_PERMITTED;
            case OPERATION_FAILED:
            default:
                return FEControl.FEControlError.OPERATION_FAILED;
            }
        }
    }

    private final GCCCP_RspCode mRspCode;

    /**
     * packetType is the number each subclass passes to Packet, for example 244 for control
     * features.
     */
    protected GCCCPR_Packet(int packetType, GCCCP_RspCode rspCode) {
        super(packetType);
        mRspCode = rspCode;
    }

    public GCCCP_RspCode getRspCode() {
        return mRspCode;
    }

    public boolean success() {
        return mRspCode == GCCCP_RspCode.SUCCESS;
    }

    /**
     * @return the response, or null when the data is not a response or answers an unknown request
     */
    public static GCCCPR_Packet decode(Decoder decoder) {
        int opCode = decoder.uint8();
        // Anything other than RESPONSE is logged and dropped as null, and the remaining bytes are
        // left unread.
        if (opCode != OP_RESPONSE) {
            L.e("decode unexpected op code", opCode);
            return null;
        }
        int requestOpCode = decoder.uint8();
        // Read before the switch, so each subclass gets the decoder at its payload with the result
        // code already decoded.
        GCCCP_RspCode rspCode = GCCCP_RspCode.fromCode(decoder.uint8());
        switch (requestOpCode) {
        case OP_GET_CONTROL_FEATURES:
            return new GCCCPR_GetControlFeaturesPacket(rspCode, decoder);
        case OP_GET_INDOOR_BIKE_VALUE_SETTINGS:
            return new GCCCPR_GetIndoorBikeValueSettingsPacket(rspCode, decoder);
        case OP_SET_VALUE:
            return new GCCCPR_SetValuePacket(rspCode, decoder);
        case OP_WORKOUT_CONTROL:
            return new GCCCPR_WorkoutControlPacket(rspCode, decoder);
        // A request op code with no subclass here is logged and gives null.
        default:
            L.e("decode unexpected request op code", requestOpCode);
            return null;
        }
    }
}
