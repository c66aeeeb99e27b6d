/*
 * Parses answers from the display control point into typed responses. create reads a three-byte
 * header in order: the RESPONSE op code, the op code of the request being answered, and the
 * response code. It then gives the decoder, now just past that header, to the response class for
 * that request. Only date display option answers have a class, so every other answer is logged and
 * dropped as null.
 */
package com.ralrevio.connector.packets.dcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket;

/**
 * Base of the display control point packets (characteristic 0xE006). Requests are an op code and
 * its parameters; the display answers with RESPONSE, the request's op code, a response code and
 * the response payload.
 */
public abstract class DCP_Packet extends Packet {

    private static final Logger L = new Logger("DCP_Packet");

    public enum DCP_OpCode {
        RESPONSE(0x01),
        BACKLIGHT(0x02),
        DATE(0x03),
        DATE_DISPLAY_OPTIONS(0x04),
        PAGE_INDEX(0x05),
        COLOR_INVERTED(0x06),
        CONFIG_VERSIONS(0x07),
        AUTO_PAGE_SCROLL(0x08),
        SLEEP_ON_DISCONNECT(0x09),
        PLAY_SOUND(0x0A),
        NOTIFICATION_DISPLAY(0x0B);

        private final int code;

        DCP_OpCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** @return the op code, or null if unknown */
        public static DCP_OpCode fromCode(int code) {
            // This is a linear scan over values(). Codes are unique, so the first match is the
            // only one. An unlisted code such as 0x0C falls through to null, which create compares
            // against a constant and never dereferences.
            for (DCP_OpCode opCode : values()) {
                if (opCode.code == code) {
                    return opCode;
                }
            }
            return null;
        }
    }

    /** Response code of a request the display carried out. */
    protected static final int RSP_SUCCESS = 0x01;

    protected DCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the response, or null for an unknown op code or a response without a packet here
     */
    public static DCP_Packet create(Decoder decoder) {
        int code = decoder.uint8();
        // An unknown first byte makes fromCode return null, which is not RESPONSE. It is therefore
        // rejected the same way as a known but wrong op code.
        if (DCP_OpCode.fromCode(code) != DCP_OpCode.RESPONSE) {
            L.e("create unexpected op code", code);
            return null;
        }
        // The request op code has to be read before the response code because the bytes arrive in
        // that order. For 01 04 01 the request is DATE_DISPLAY_OPTIONS and the response code is 1,
        // which equals RSP_SUCCESS.
        int requestCode = decoder.uint8();
        DCP_OpCode requestOpCode = DCP_OpCode.fromCode(requestCode);
        int rspCode = decoder.uint8();
        if (requestOpCode == DCP_OpCode.DATE_DISPLAY_OPTIONS) {
            return new DCPR_DateDisplayOptionsPacket(rspCode, decoder);
        }
        // A known request is logged by its name, an unknown one by its raw number.
        L.w("create no packet for response to", requestOpCode != null ? requestOpCode : requestCode, rspCode);
        return null;
    }
}
