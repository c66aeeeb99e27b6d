/*
 * Entry point for decoding what the equipment sends on the user data control point. create reads
 * the first byte and dispatches to the response or event decoder, which reads the rest from the
 * same decoder. The result is typed as this base class, so callers test for the response or event
 * subclass. Unknown first bytes are logged and give null.
 */
package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the user data control point packets (characteristic 0xE024). What the equipment sends
 * starts with one of two op codes: RESPONSE (0x80), followed by the request's op code, the
 * procedure's result code and the response payload; or EVENT (0x81), followed by the event code
 * and its payload. Requests are the request op code and its parameters.
 */
public abstract class GCUDCP_Packet extends Packet {

    private static final Logger L = new Logger("GCUDCP_Packet");

    static final int OP_RESPONSE = 0x80;
    static final int OP_EVENT = 0x81;

    protected GCUDCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the response or event, or null for an unknown op code or one without a packet here
     * @throws PacketDecodingError for a reserved request op code or event code
     */
    public static GCUDCP_Packet create(Decoder decoder) throws PacketDecodingError {
        int opCode = decoder.uint8();
        switch (opCode) {
        case OP_RESPONSE:
            return GCUDCPR_Packet.decode(decoder);
        case OP_EVENT:
            return GCUDCPE_Packet.decode(decoder);
        // In this case no bytes past the op code are consumed.
        default:
            L.e("create unexpected op code", opCode);
            return null;
        }
    }
}
