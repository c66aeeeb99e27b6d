/*
 * Represents a device ping and builds the app's reply. The reply is three bytes, RESPONSE, PING
 * and SUCCESS, the same layout that WCCPR_Packet.decode reads for the device's own responses.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Encoder;

/**
 * A ping from the device (op code PING, no payload). The app answers with RESPONSE, PING and
 * SUCCESS so the device knows the connection is still alive.
 */
public class WCCP_PingPacket extends WCCP_Packet {

    WCCP_PingPacket() {
        super(142);
    }

    public static byte[] encodePingRsp() {
        Encoder encoder = new Encoder();
        encoder.uint8(WCCP_OpCode.RESPONSE.getCode());
        encoder.uint8(WCCP_OpCode.PING.getCode());
        encoder.uint8(WCCPR_Packet.WCCPR_RspCode.SUCCESS.getCode());
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        return "WCCP_PingPacket []";
    }
}
