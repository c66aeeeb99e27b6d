/*
 * Decodes the device's responses to connection setup requests and encodes the setup requests that
 * carry text. WCCP_Packet.create reads the outer RESPONSE op code and hands the rest to decode.
 * decode reads the inner op code, the response code and an optional connection id, then picks the
 * subclass that matches the inner op code; each subclass only fixes its packet type. Unknown
 * response codes map to UNKNOWN, so getRspCode never returns null.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Device responses (op code RESPONSE): the request's op code, a response code, then the payload.
 * Every connection setup response carries the connection id as uint8.
 */
public abstract class WCCPR_Packet extends WCCP_Packet {

    private static final Logger L = new Logger("WCCPR_Packet");

    public enum WCCPR_RspCode {
        SUCCESS(0x01),
        OPCODE_NOT_SUPPORTED(0x02),
        INVALID_PARAMETER(0x03),
        OPERATION_FAILED(0x04),
        UNKNOWN(0xFF);

        private final int code;

        WCCPR_RspCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean success() {
            return this == SUCCESS;
        }

        /** Never null: an unknown code maps to UNKNOWN, which is not a success. */
        public static WCCPR_RspCode fromCode(int code) {
            for (WCCPR_RspCode rspCode : values()) {
                if (rspCode.code == code) {
                    return rspCode;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * The whole request must fit one 20-byte write, and the op code, connection id and NUL take
     * three of those bytes: 20 - 3 = 17.
     */
    static final int MAX_STRING_BYTES = 17;

    private final WCCPR_RspCode mRspCode;

    private final int mConnectionId;

    protected WCCPR_Packet(int packetType, WCCPR_RspCode rspCode, int connectionId) {
        super(packetType);
        mRspCode = rspCode;
        mConnectionId = connectionId;
    }

    public WCCPR_RspCode getRspCode() {
        return mRspCode;
    }

    /** @return the connection id the device gave, or -1 when the response carried none */
    public int getConnectionId() {
        return mConnectionId;
    }

    /**
     * @return the response, or null for an unknown or unexpected inner op code
     */
    static WCCPR_Packet decode(Decoder decoder) {
        int code = decoder.uint8();
        WCCP_OpCode opCode = WCCP_OpCode.fromCode(code);
        WCCPR_RspCode rspCode = WCCPR_RspCode.fromCode(decoder.uint8());
        // A failed response may end after its code, before the connection id
        int connectionId = decoder.remaining() > 0 ? decoder.uint8() : -1;

        // The op code is checked only after the whole header has been read, so a null result has
        // still consumed the response code and id bytes.
        if (opCode == null) {
            L.e("create unknown inner op code", code);
            return null;
        }
        // Only the five setup op codes have a response class. A RESPONSE to PING, SHUTDOWN or any
        // other op code falls to default and yields null.
        switch (opCode) {
        case CONNECTION_INIT:
            return new WCCPR_ConnectionInitPacket(rspCode, connectionId);
        case CONNECTION_APP_UUID:
            return new WCCPR_ConnectionAppUuidPacket(rspCode, connectionId);
        case CONNECTION_DEVICE_NAME:
            return new WCCPR_ConnectionDeviceNamePacket(rspCode, connectionId);
        case CONNECTION_APP_NAME:
            return new WCCPR_ConnectionAppNamePacket(rspCode, connectionId);
        case CONNECTION_CONFIRM:
            return new WCCPR_ConnectionConfirmPacket(rspCode, connectionId);
        default:
            L.e("create unexpected inner op code", opCode);
            return null;
        }
    }

    /**
     * The connection setup strings travel as UTF-8 followed by a NUL, cut (on a character
     * boundary) so that the whole request fits one 20-byte write: op code, connection id, at most
     * 17 bytes of text and the NUL.
     *
     * @return the request, or null when the text is null
     */
    static byte[] encodeStringRequest(WCCP_OpCode opCode, int connectionId, String text) {
        if (text == null) {
            return null;
        }
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        // Example: a 20-byte text whose bytes 16 to 18 form one three-byte character. len starts
        // at 17, and utf8[17] is a continuation byte, so len drops to 16, where the lead byte
        // stops the loop; 16 text bytes are sent and the character is left out whole.
        int len = Math.min(utf8.length, MAX_STRING_BYTES);
        // Never cut inside a multi-byte character: back off continuation bytes (10xxxxxx)
        while (len < utf8.length && len > 0 && (utf8[len] & 0xC0) == 0x80) {
            len--;
        }
        byte[] cut = Arrays.copyOf(utf8, len);

        Encoder encoder = new Encoder();
        encoder.uint8(opCode.getCode());
        encoder.uint8(connectionId);
        encoder.bytes(cut);
        // The NUL is written even when the text was cut, so the terminator always lies within the
        // 20 bytes.
        encoder.uint8(0);
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + mRspCode + " connectionId=" + mConnectionId + "]";
    }
}
