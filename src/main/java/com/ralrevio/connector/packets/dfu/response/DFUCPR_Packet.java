/*
 * This is the second stage of parsing bootloader answers, after DFUCP_Packet.create has consumed
 * the RESPONSE byte. decode reads the answered request's op code and the status, then builds the
 * subclass for that request. Only the received-size response reads more payload. Each subclass
 * sets its own packet type and shares the status handling and toString defined here.
 */
package com.ralrevio.connector.packets.dfu.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.dfu.DFUCP_Packet;

/**
 * Bootloader responses: after the RESPONSE op code, the request's op code and the status as
 * uint8, then the payload of that response.
 */
public abstract class DFUCPR_Packet extends DFUCP_Packet {

    private static final Logger L = new Logger("DFUCPR_Packet");

    public enum DFUCPR_RspCode {
        SUCCESS(0x01),
        INVALID_STATE(0x02),
        NOT_SUPPORTED(0x03),
        DATA_SIZE_EXCEEDS_LIMIT(0x04),
        CRC_ERROR(0x05),
        OPERATION_FAILED(0x06),
        UNKNOWN(0xFF);

        private final int code;

        DFUCPR_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Never null: an unknown status maps to UNKNOWN, which is not a success. */
        public static DFUCPR_RspCode fromCode(int code) {
            for (DFUCPR_RspCode rspCode : values()) {
                if (rspCode.code == code) {
                    return rspCode;
                }
            }
            // A literal 0xFF status and any unlisted status both become UNKNOWN, so the two can't
            // be told apart later.
            return UNKNOWN;
        }
    }

    private final DFUCPR_RspCode mRspCode;

    /**
     * Subclass constructors are package-private, so only code in this package, such as decode,
     * creates responses.
     */
    protected DFUCPR_Packet(int packetType, DFUCPR_RspCode rspCode) {
        super(packetType);
        mRspCode = rspCode;
    }

    public DFUCPR_RspCode getRspCode() {
        return mRspCode;
    }

    public boolean successfull() {
        return mRspCode == DFUCPR_RspCode.SUCCESS;
    }

    /**
     * @return the response, or null for an unknown request op code or one without a response
     */
    public static DFUCPR_Packet decode(Decoder decoder) {
        int code = decoder.uint8();
        DFUCP_OpCode opCode = DFUCP_OpCode.fromCode(code);
        // The status byte is read before the op code is checked, so both header bytes are consumed
        // even when decode returns null.
        DFUCPR_RspCode rspCode = DFUCPR_RspCode.fromCode(decoder.uint8());
        if (opCode == null) {
            L.e("decode unknown request op code", code);
            return null;
        }
        switch (opCode) {
        case START_DFU:
            return new DFUCPR_StartDfuPacket(rspCode);
        case INITIALIZE_DFU_PARAMS:
            return new DFUCPR_InitDfuParamsPacket(rspCode);
        case RECEIVE_FIRMWARE_IMAGE:
            return new DFUCPR_RecieveFirmwareImagePacket(rspCode);
        case VALIDATE_FIRMWARE:
            return new DFUCPR_ValidateFirmwarePacket(rspCode);
        // Only this case gets the decoder, which now sits at the payload. Bytes 07 01 followed by
        // four more yield a size response with status SUCCESS.
        case REPORT_RECEIVED_IMAGE_SIZE:
            return new DFUCPR_ReportReceivedSizePacket(rspCode, decoder);
        // ACTIVATE_AND_RESET, RESET_SYSTEM, PACKET_RECEIPT_NOTIFICATION_REQUEST, RESPONSE and
        // PACKET_RECEIPT_NOTIFICATION have no response class here.
        default:
            L.e("decode no response expected for", opCode);
            return null;
        }
    }

    @Override
    public String toString() {
        // Uses the runtime class name, for example "DFUCPR_StartDfuPacket [SUCCESS]".
        return getClass().getSimpleName() + " [" + mRspCode + "]";
    }
}
