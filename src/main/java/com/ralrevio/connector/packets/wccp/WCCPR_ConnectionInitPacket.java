/*
 * Starts a confirmation procedure. encodeRequest builds the first message, and the response, built
 * by WCCPR_Packet.decode, carries the connection id that the later name, uuid and confirm requests
 * must send.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.ConfirmConnection;

/**
 * Opens a confirmation procedure. Request: op code CONNECTION_INIT, then the role as uint8
 * (0 master, 1 admin). The response assigns the connection id that every later message carries.
 */
public class WCCPR_ConnectionInitPacket extends WCCPR_Packet {

    WCCPR_ConnectionInitPacket(WCCPR_RspCode rspCode, int connectionId) {
        super(96, rspCode, connectionId);
    }

    public static byte[] encodeRequest(ConfirmConnection.Role role) {
        Encoder encoder = new Encoder();
        encoder.uint8(WCCP_OpCode.CONNECTION_INIT.getCode());
        // Any role other than ADMIN, null included, is sent as 0.
        encoder.uint8(role == ConfirmConnection.Role.ADMIN ? 1 : 0);
        return encoder.toByteArray();
    }
}
