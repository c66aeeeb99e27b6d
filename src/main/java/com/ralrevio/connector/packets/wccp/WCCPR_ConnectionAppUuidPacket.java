/*
 * Represents the response to CONNECTION_APP_UUID and builds its request: the op code, the
 * connection id and the UUID's two 64-bit halves, eighteen bytes in all.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Encoder;

import java.util.UUID;

/**
 * Tells the device which app asks for the connection. Request: op code CONNECTION_APP_UUID, the
 * connection id as uint8, then the 16 bytes of the UUID, least significant byte first.
 */
public class WCCPR_ConnectionAppUuidPacket extends WCCPR_Packet {

    WCCPR_ConnectionAppUuidPacket(WCCPR_RspCode rspCode, int connectionId) {
        super(98, rspCode, connectionId);
    }

    /**
     * @return the request, or null when the UUID is null
     */
    public static byte[] encodeRequest(int connectionId, UUID appUuid) {
        // A null UUID yields no request at all rather than an exception, so callers must check for
        // null.
        if (appUuid == null) {
            return null;
        }
        Encoder encoder = new Encoder();
        encoder.uint8(WCCP_OpCode.CONNECTION_APP_UUID.getCode());
        encoder.uint8(connectionId);
        // The low half goes before the high half, matching the byte order the request uses for the
        // whole UUID.
        encoder.uint64(appUuid.getLeastSignificantBits());
        encoder.uint64(appUuid.getMostSignificantBits());
        return encoder.toByteArray();
    }
}
