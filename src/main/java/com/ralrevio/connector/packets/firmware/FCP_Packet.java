/*
 * Defines the op codes of the firmware control point and the entry point for what the device sends
 * on it. create reads the first byte and accepts only a response. It hands the rest of the decoder
 * to FCPR_Packet.decode, which picks the subclass from the echoed request op code. Requests are
 * built by the response classes' encodeRequest methods using getCode.
 */
package com.ralrevio.connector.packets.firmware;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.firmware.response.FCPR_Packet;

/**
 * Base of the firmware control point packets (characteristic 0xE002). Every message starts with an
 * op code byte. Requests are written by the app; the device answers each with op code RESPONSE,
 * the request's op code, a response code and the response payload.
 */
public abstract class FCP_Packet extends Packet {

    private static final Logger L = new Logger("FCP_Packet");

    public enum FCP_OpCode {
        RESPONSE(0x01),
        READ_DEVICE_INFO(0x02),
        INIT_DATA_TRANSFER(0x03),
        /** Image data packets, built by the firmware image itself: start, data and CRC. */
        DATA_START(0x04),
        DATA(0x05),
        DATA_CRC(0x06),
        END_TRANSFER(0x07),
        REBOOT(0x08),
        ENABLE_DEBUG(0x09),
        DISABLE_DEBUG(0x0A),
        READ_ID_INFO(0x0B),
        GO_TO_DFU_MODE(0x80);

        private final int code;

        FCP_OpCode(int code) {
            this.code = code;
        }

        public byte getCode() {
            // The cast keeps the low 8 bits, so GO_TO_DFU_MODE (0x80) comes out as byte -128 with
            // the same bit pattern.
            return (byte) code;
        }

        /** @return the op code, or null if unknown */
        public static FCP_OpCode fromCode(int code) {
            // Compares against each constant's int code, so 0x80 must be passed as 128, not as the
            // signed byte -128.
            for (FCP_OpCode opCode : values()) {
                if (opCode.code == code) {
                    return opCode;
                }
            }
            return null;
        }
    }

    protected FCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * Only responses travel from the device on this characteristic.
     *
     * @return the decoded response, or null for any other or unknown op code
     */
    public static FCP_Packet create(Decoder decoder) {
        int code = decoder.uint8();
        // An unknown code gives null from fromCode, which also fails this test, so both cases log
        // and return null without reading further.
        if (FCP_OpCode.fromCode(code) != FCP_OpCode.RESPONSE) {
            L.e("create unexpected op code", code);
            return null;
        }
        return FCPR_Packet.decode(decoder);
    }
}
