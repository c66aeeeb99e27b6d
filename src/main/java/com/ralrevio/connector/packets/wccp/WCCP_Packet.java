/*
 * Entry point for every message on the connection confirmation control point. create reads the
 * leading op code and dispatches on it. RESPONSE goes to WCCPR_Packet.decode, which reads a second
 * op code naming the request answered. CONNECTION_CONFIRMED, PING and SHUTDOWN each have their own
 * class. The request op codes from CONNECTION_INIT to CONNECTION_CONFIRM serve only as the app's
 * outgoing codes and as the inner op code of a response.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the connection confirmation control point packets (characteristic 0xE009). Every
 * message starts with an op code byte. The device answers a request with op code RESPONSE, the
 * request's op code, a response code and the response payload. The device also sends, unasked,
 * the user's confirmation result (CONNECTION_CONFIRMED), pings that the app must answer and
 * shutdown notices.
 */
public abstract class WCCP_Packet extends Packet {

    private static final Logger L = new Logger("WCCP_Packet");

    public enum WCCP_OpCode {
        RESPONSE(0x01),
        CONNECTION_INIT(0x02),
        CONNECTION_APP_UUID(0x03),
        CONNECTION_DEVICE_NAME(0x04),
        CONNECTION_APP_NAME(0x05),
        CONNECTION_CONFIRM(0x06),
        CONNECTION_CONFIRMED(0x07),
        PING(0x08),
        SHUTDOWN(0x09);

        private final int code;

        WCCP_OpCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** @return the op code, or null if unknown */
        public static WCCP_OpCode fromCode(int code) {
            // A linear search over the nine constants; it returns null rather than a default so
            // that create can log the message and drop it.
            for (WCCP_OpCode opCode : values()) {
                if (opCode.code == code) {
                    return opCode;
                }
            }
            return null;
        }
    }

    protected WCCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the decoded packet, or null for an unknown op code
     */
    public static WCCP_Packet create(Decoder decoder) throws PacketDecodingError {
        int code = decoder.uint8();
        WCCP_OpCode opCode = WCCP_OpCode.fromCode(code);
        if (opCode == null) {
            L.e("create unknown op code", code);
            return null;
        }
        switch (opCode) {
        case RESPONSE:
            return WCCPR_Packet.decode(decoder);
        case CONNECTION_CONFIRMED:
            return new WCCP_ConnectionConfirmPacket(decoder);
        case PING:
            return new WCCP_PingPacket();
        case SHUTDOWN:
            return new WCCP_ShutdownPacket();
        // The request op codes have no decoder as a first byte, so they are logged and yield null,
        // as an unknown code does.
        default:
            L.e("create unexpected op code", opCode);
            return null;
        }
    }
}
