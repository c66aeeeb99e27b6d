/*
 * Turns notifications from the first-generation bootloader's control point into response objects.
 * create checks that the first byte is the RESPONSE op code and leaves all further parsing to
 * DFUCPR_Packet.decode, which reads on from the same decoder. The request builders in the response
 * package use this op code enum too: they place its getCode byte first in each request.
 */
package com.ralrevio.connector.packets.dfu;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_Packet;

/**
 * Base of the DFU control point packets of the first-generation bootloader (characteristic
 * 0x1531), which follows the legacy Nordic DFU layout: requests are an op code and its parameters,
 * the image itself goes to the DFU packet characteristic (0x1532), and the bootloader answers
 * each request with RESPONSE, the request's op code and a status.
 */
public abstract class DFUCP_Packet extends Packet {

    private static final Logger L = new Logger("DFUCP_Packet");

    public enum DFUCP_OpCode {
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

        DFUCP_OpCode(int code) {
            this.code = code;
        }

        public byte getCode() {
            // The code is narrowed to byte so request arrays can be built directly. Every code
            // here is below 0x80, so none turns negative.
            return (byte) code;
        }

        /** @return the op code, or null if unknown */
        public static DFUCP_OpCode fromCode(int code) {
            for (DFUCP_OpCode opCode : values()) {
                if (opCode.code == code) {
                    return opCode;
                }
            }
            return null;
        }
    }

    protected DFUCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the response, or null for any other op code (receipt notifications are not
     *         requested by this app)
     */
    public static DFUCP_Packet create(Decoder decoder) {
        int code = decoder.uint8();
        // A PACKET_RECEIPT_NOTIFICATION (first byte 0x11) and an unknown first byte both end up
        // here, logged with their raw number.
        if (DFUCP_OpCode.fromCode(code) != DFUCP_OpCode.RESPONSE) {
            L.e("create unexpected op code", code);
            return null;
        }
        return DFUCPR_Packet.decode(decoder);
    }
}
