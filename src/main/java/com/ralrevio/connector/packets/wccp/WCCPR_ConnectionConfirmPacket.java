/*
 * Holds the device's response to the confirm request and builds that request. The request is two
 * bytes, the op code and then the connection id, and it is sent once the init response has
 * assigned that id.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Encoder;

/**
 * Asks the device to show the confirmation prompt to its user. Request: op code
 * CONNECTION_CONFIRM and the connection id as uint8. The user's answer comes later as a
 * {@link WCCP_ConnectionConfirmPacket}.
 */
public class WCCPR_ConnectionConfirmPacket extends WCCPR_Packet {

    /**
     * Package-private: WCCPR_Packet.decode builds it when a RESPONSE names CONNECTION_CONFIRM.
     */
    WCCPR_ConnectionConfirmPacket(WCCPR_RspCode rspCode, int connectionId) {
        super(99, rspCode, connectionId);
    }

    public static byte[] encodeRequest(int connectionId) {
        Encoder encoder = new Encoder();
        encoder.uint8(WCCP_OpCode.CONNECTION_CONFIRM.getCode());
        encoder.uint8(connectionId);
        return encoder.toByteArray();
    }
}
