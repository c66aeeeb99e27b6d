/*
 * This is the second stage of parsing later-bootloader answers, after DFU4CP_Packet.create has
 * consumed the RESPONSE byte. decode reads the answered request's op code and the status, then
 * builds the subclass for that request. Only the received-size response reads more payload. Each
 * subclass sets its own packet type and shares the status handling and toString defined here.
 */
package com.ralrevio.connector.packets.dfu4.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.dfu4.DFU4CP_Packet;

/**
 * Bootloader responses: after the RESPONSE op code, the request's op code and the status as
 * uint8, then the payload of that response.
 */
public abstract class DFU4CPR_Packet extends DFU4CP_Packet {

    private static final Logger L = new Logger("DFU4CPR_Packet");

    public enum DFU4CPR_RspCode {
        SUCCESS(0x01),
        INVALID_STATE(0x02),
        NOT_SUPPORTED(0x03),
        DATA_SIZE_EXCEEDS_LIMIT(0x04),
        CRC_ERROR(0x05),
        OPERATION_FAILED(0x06),
        UNKNOWN(0xFF);

        private final int code;

        DFU4CPR_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** Never null: an unknown status maps to UNKNOWN, which is not a success. */
        public static DFU4CPR_RspCode fromCode(int code) {
            for (DFU4CPR_RspCode rspCode : values()) {
                if (rspCode.code == code) {
                    return rspCode;
                }
            }
            // A literal 0xFF status and any unlisted status both become UNKNOWN, so the two can't
            // be told apart later.
            return UNKNOWN;
        }
    }

    private final DFU4CPR_RspCode mRspCode;

    /**
     * Subclass constructors are package-private, so only code in this package, such as decode,
     * creates responses.
     */
    protected DFU4CPR_Packet(int packetType, DFU4CPR_RspCode rspCode) {
        super(packetType);
        mRspCode = rspCode;
    }

    public DFU4CPR_RspCode getRspCode() {
        return mRspCode;
    }

    public boolean successfull() {
        return mRspCode == DFU4CPR_RspCode.SUCCESS;
    }

    /**
     * @return the response, or null for an unknown request op code or one without a response
     */
    public static DFU4CPR_Packet decode(Decoder decoder) {
        int code = decoder.uint8();
        DFU4CP_OpCode opCode = DFU4CP_OpCode.fromCode(code);
        // The status byte is read before the op code is checked, so both header bytes are consumed
        // even when decode returns null.
        DFU4CPR_RspCode rspCode = DFU4CPR_RspCode.fromCode(decoder.uint8());
        if (opCode == null) {
            L.e("decode unknown request op code", code);
            return null;
        }
        switch (opCode) {
        case START_DFU:
            return new DFU4CPR_StartDfuPacket(rspCode);
        case INITIALIZE_DFU_PARAMS:
            return new DFU4CPR_InitDfuParamsPacket(rspCode);
        case RECEIVE_FIRMWARE_IMAGE:
            return new DFU4CPR_RecieveFirmwareImagePacket(rspCode);
        case VALIDATE_FIRMWARE:
            return new DFU4CPR_ValidateFirmwarePacket(rspCode);
        // Only this case gets the decoder, which now sits at the payload. Bytes 07 01 followed by
        // four more yield a size response with status SUCCESS.
        case REPORT_RECEIVED_IMAGE_SIZE:
            return new DFU4CPR_ReportReceivedSizePacket(rspCode, decoder);
        // ACTIVATE_AND_RESET, RESET_SYSTEM, PACKET_RECEIPT_NOTIFICATION_REQUEST, RESPONSE and
        // PACKET_RECEIPT_NOTIFICATION have no response class here.
        default:
            L.e("decode no response expected for", opCode);
            return null;
        }
    }

    @Override
    public String toString() {
        // Uses the runtime class name, for example "DFU4CPR_StartDfuPacket [SUCCESS]".
        return getClass().getSimpleName() + " [" + mRspCode + "]";
    }
}
