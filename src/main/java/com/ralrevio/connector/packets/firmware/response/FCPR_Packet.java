/*
 * Base of every firmware control point response, and the dispatcher that builds them.
 * FCP_Packet.create consumes the RESPONSE op code and calls decode. decode reads the echoed
 * request op code and the response code, then passes the decoder to the subclass constructor so it
 * can read its own payload. The response code is stored here for all subclasses and tested with
 * successfull.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.firmware.FCP_Packet;
import com.ralrevio.connector.packets.firmware.FCP_PacketResponsePacket;

/**
 * Responses on the firmware control point: after the RESPONSE op code, the request's op code and a
 * response code as uint8, then the payload of that response.
 */
public abstract class FCPR_Packet extends FCP_Packet {

    private static final Logger L = new Logger("FCPR_Packet");

    public enum FCPR_RspCode {
        SUCCESS(0x01),
        OPCODE_NOT_SUPPORTED(0x02),
        INVALID_PARAMETER(0x03),
        OPERATION_FAILED(0x04),
        UNKNOWN(0xFF);

        private final int code;

        FCPR_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Never null: an unknown code maps to UNKNOWN, which is not a success. */
        public static FCPR_RspCode fromCode(int code) {
            for (FCPR_RspCode rspCode : values()) {
                if (rspCode.code == code) {
                    return rspCode;
                }
            }
            // Any code not listed, such as 0x00 or 0x05, maps here.
            return UNKNOWN;
        }
    }

    private final FCPR_RspCode mRspCode;

    protected FCPR_Packet(int packetType, FCPR_RspCode rspCode) {
        super(packetType);
        mRspCode = rspCode;
    }

    public FCPR_RspCode getRspCode() {
        return mRspCode;
    }

    /**
     * True only for SUCCESS; UNKNOWN and every error code give false.
     */
    public boolean successfull() {
        return mRspCode == FCPR_RspCode.SUCCESS;
    }

    /**
     * Reads the request's op code and the response code, then the payload.
     *
     * @return the response, or null for an unknown request op code or one that has no response
     */
    public static FCPR_Packet decode(Decoder decoder) {
        int code = decoder.uint8();
        FCP_OpCode opCode = FCP_OpCode.fromCode(code);
        // Both header bytes are read before the op code is checked, so the decoder is past them
        // even when null is returned.
        FCPR_RspCode rspCode = FCPR_RspCode.fromCode(decoder.uint8());
        if (opCode == null) {
            L.e("decode unknown request op code", code);
            return null;
        }
        // Only READ_DEVICE_INFO, INIT_DATA_TRANSFER and READ_ID_INFO read a payload; the other
        // cases take only the response code.
        switch (opCode) {
        case READ_DEVICE_INFO:
            return new FCPR_ReadDeviceInfoPacket(rspCode, decoder);
        case INIT_DATA_TRANSFER:
            return new FCPR_InitDataTansferPacket(rspCode, decoder);
        case DATA_START:
        case DATA:
        case DATA_CRC:
            // One class covers all three data op codes and keeps which one was answered.
            return new FCP_PacketResponsePacket(opCode, rspCode);
        case END_TRANSFER:
            return new FCPR_EndTransferPacket(rspCode);
        case ENABLE_DEBUG:
            return new FCPR_EnableDebugPacket(rspCode);
        case DISABLE_DEBUG:
            return new FCPR_DisableDebugPacket(rspCode);
        case READ_ID_INFO:
            return new FCPR_ReadIdInfoPacket(rspCode, decoder);
        case GO_TO_DFU_MODE:
            return new FCPR_GoToDfuModePacket(rspCode);
        // Reached by RESPONSE and REBOOT, which have no response class here.
        default:
            L.e("decode no response expected for", opCode);
            return null;
        }
    }

    @Override
    public String toString() {
        // The simple class name stands in for the op code, giving output such as
        // "FCPR_EndTransferPacket [SUCCESS]".
        return getClass().getSimpleName() + " [" + mRspCode + "]";
    }
}
