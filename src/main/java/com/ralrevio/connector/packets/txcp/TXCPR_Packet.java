/*
 * Decodes device responses. decode reads the request op code and the response code, then
 * dispatches on the op code to the matching response class, which reads its own payload from the
 * same decoder. TXCP_Packet.create calls it after reading the RESPONSE op code. The response code
 * is kept as a TXCPR_RspCode, and success compares it with SUCCESS.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;

/**
 * Device responses: after the RESPONSE op code, the request's op code and a response code as
 * uint8, then the payload of that response.
 */
public abstract class TXCPR_Packet extends TXCP_Packet {

    private static final Logger L = new Logger("TXCPR_Packet");

    public enum TXCPR_RspCode {
        SUCCESS(0x01),
        OPCODE_NOT_SUPPORTED(0x02),
        INVALID_PARAMETER(0x03),
        OPERATION_FAILED(0x04),
        UNKNOWN(0xFF);

        private final int code;

        TXCPR_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Never null: an unknown code maps to UNKNOWN, which is not a success. */
        public static TXCPR_RspCode fromCode(int code) {
            // A linear search over the five values; 0x05 matches none and maps to UNKNOWN, so a
            // raw 0xFF and any unlisted code look the same.
            for (TXCPR_RspCode rspCode : values()) {
                if (rspCode.code == code) {
                    return rspCode;
                }
            }
            return UNKNOWN;
        }
    }

    private final TXCPR_RspCode mRspCode;

    protected TXCPR_Packet(int packetType, TXCPR_RspCode rspCode) {
        super(packetType);
        mRspCode = rspCode;
    }

    public TXCPR_RspCode getRspCode() {
        return mRspCode;
    }

    public boolean success() {
        return mRspCode == TXCPR_RspCode.SUCCESS;
    }

    /**
     * @return the response, or null for an unknown request op code
     */
    static TXCPR_Packet decode(Decoder decoder) {
        int code = decoder.uint8();
        TXCP_OpCode opCode = TXCP_OpCode.fromCode(code);
        // Read before the op code is checked, so the decoder always moves past both bytes, even
        // when the op code is unknown and null is returned.
        TXCPR_RspCode rspCode = TXCPR_RspCode.fromCode(decoder.uint8());
        if (opCode == null) {
            L.e("decode unknown request op code", code);
            return null;
        }
        switch (opCode) {
        case GET_SUMMARIES:
            return new TXCPR_GetSummariesPacket(rspCode);
        case GET_ACTIVITY:
            return new TXCPR_GetActivityPacket(rspCode);
        case GET_ACTIVITY_CALIBRATION:
            return new TXCPR_GetActivityCalibrationPacket(rspCode, decoder);
        case GET_ACTIVITY_TYPE:
            return new TXCPR_GetActivityTypePacket(rspCode, decoder);
        case RESET_ACTIVITY_CALIBRATION:
            return new TXCPR_ResetActivityCalibrationPacket(rspCode, decoder);
        case SET_ACTIVITY_CALIBRATION:
            return new TXCPR_SetActivityCalibrationPacket(rspCode, decoder);
        case SET_ACTIVITY_TYPE:
            return new TXCPR_SetActivityTypePacket(rspCode, decoder);
        // Event op codes and RESPONSE itself are not answers to a request, so they land here.
        default:
            L.e("decode unexpected request op code", opCode);
            return null;
        }
    }
}
