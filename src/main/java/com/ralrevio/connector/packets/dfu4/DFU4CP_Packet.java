/*
 * Turns notifications from the later bootloader's control point into response objects. create
 * accepts only the RESPONSE op code and passes the same decoder, one byte further on, to
 * DFU4CPR_Packet.decode. The two enums supply the bytes that request builders in the response
 * package write into requests. The op code always goes first, and for START_DFU the image type
 * follows as the second byte.
 */
package com.ralrevio.connector.packets.dfu4;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_Packet;

/**
 * Base of the DFU control point packets of the later bootloader (characteristic 0xE030). The
 * layout is the legacy Nordic DFU one with an image type on START_DFU and a start/complete
 * parameter on INITIALIZE_DFU_PARAMS: requests are an op code and its parameters, the image goes
 * to the DFU packet characteristic, and the bootloader answers each request with RESPONSE, the
 * request's op code and a status.
 */
public abstract class DFU4CP_Packet extends Packet {

    private static final Logger L = new Logger("DFU4CP_Packet");

    public enum DFU4CP_OpCode {
        START_DFU(0x01),
        INITIALIZE_DFU_PARAMS(0x02),
        RECEIVE_FIRMWARE_IMAGE(0x03),
        VALIDATE_FIRMWARE(0x04),
        ACTIVATE_AND_RESET(0x05),
        RESET_SYSTEM(0x06),
        REPORT_RECEIVED_IMAGE_SIZE(0x07),
        PACKET_RECEIPT_NOTIFICATION_REQUEST(0x08),
        RESPONSE(0x10),
        PACKET_RECEIPT_NOTIFICATION(0x11);

        private final int code;

        DFU4CP_OpCode(int code) {
            this.code = code;
        }

        public byte getCode() {
            // The code is narrowed to byte for request arrays. All codes are below 0x80, so they
            // stay positive.
            return (byte) code;
        }

        /** @return the op code, or null if unknown */
        public static DFU4CP_OpCode fromCode(int code) {
            for (DFU4CP_OpCode opCode : values()) {
                if (opCode.code == code) {
                    return opCode;
                }
            }
            return null;
        }
    }

    /** Image type parameter of START_DFU. */
    public enum DFU4CP_ReqCode {
        /**
         * These values are only written here, as the second byte of a START_DFU request, and there
         * is no fromCode to read them back. For example, REQ_OP_CODE_APP is written as 0x04.
         */
        REQ_OP_CODE_SOFTDEVICE(0x01),
        REQ_OP_CODE_BOOTLOADER(0x02),
        REQ_OP_CODE_SOFTDEVICE_BOOTLOADER(0x03),
        REQ_OP_CODE_APP(0x04);

        private final int code;

        DFU4CP_ReqCode(int code) {
            this.code = code;
        }

        public byte getCode() {
            return (byte) code;
        }
    }

    protected DFU4CP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the response, or null for any other op code (receipt notifications are not
     *         requested by this app)
     */
    public static DFU4CP_Packet create(Decoder decoder) {
        int code = decoder.uint8();
        // An unknown first byte makes fromCode return null. That fails the comparison like any
        // other non-RESPONSE op code and is logged with its raw value.
        if (DFU4CP_OpCode.fromCode(code) != DFU4CP_OpCode.RESPONSE) {
            L.e("create unexpected op code", code);
            return null;
        }
        return DFU4CPR_Packet.decode(decoder);
    }
}
