/*
 * Decodes the response half of the user data control point and keeps the procedure result code
 * that each response carries. GCUDCP_Packet.create has already read RESPONSE, so decode reads the
 * request op code and the result code. For op codes 0x1f to 0x24 it hands both, with the decoder,
 * to the item upload response. Anything else is logged with its codes and gives null.
 */
package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;

/**
 * Responses of the user data control point: after RESPONSE, the request's op code and the
 * procedure's result code (pfc) as uint8, then the payload.
 */
public abstract class GCUDCPR_Packet extends GCUDCP_Packet {

    private static final Logger L = new Logger("GCUDCPR_Packet");

    /** Result code of a procedure that ran. */
    public static final int PFC_SUCCESS = 0x01;

    /**
     * Raw result byte, kept as an int so that codes other than PFC_SUCCESS pass through unchanged.
     */
    private final int mPfc;

    protected GCUDCPR_Packet(int packetType, int pfc) {
        super(packetType);
        mPfc = pfc;
    }

    /**
     * @return the procedure's result code; PFC_SUCCESS when it ran
     */
    public int getPfc() {
        return mPfc;
    }

    static GCUDCPR_Packet decode(Decoder decoder) throws PacketDecodingError {
        // Both bytes are read before the range check, so even a dropped response is logged with
        // its result code.
        int requestOpCode = decoder.uint8();
        int pfc = decoder.uint8();
        // Item upload requests, 0x1f begin .. 0x24 status
        if (requestOpCode >= 0x1f && requestOpCode <= 0x24) {
            return new GCUDCPR_ItemUploadPacket(requestOpCode, pfc, decoder);
        }
        L.e("decode unexpected request op code", requestOpCode, pfc);
        return null;
    }
}
