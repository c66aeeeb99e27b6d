/*
 * Decodes the event half of the user data control point. GCUDCP_Packet.create has already read
 * EVENT, so decode reads the event code next. For codes 0x0b to 0x0d it passes the event code and
 * the decoder, now at the payload, to the item upload event packet. Other codes are logged and
 * give null.
 */
package com.ralrevio.connector.packets.gymconn.udcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;

/**
 * Events of the user data control point: after EVENT, the event code as uint8, then its payload.
 */
public abstract class GCUDCPE_Packet extends GCUDCP_Packet {

    private static final Logger L = new Logger("GCUDCPE_Packet");

    protected GCUDCPE_Packet(int packetType) {
        super(packetType);
    }

    static GCUDCPE_Packet decode(Decoder decoder) throws PacketDecodingError {
        int eventCode = decoder.uint8();
        // Item upload events, 0x0b error .. 0x0d processing status
        if (eventCode >= 0x0b && eventCode <= 0x0d) {
            return new GCUDCPE_ItemUploadPacket(decoder, eventCode);
        }
        L.e("decode unexpected event code", eventCode);
        return null;
    }
}
