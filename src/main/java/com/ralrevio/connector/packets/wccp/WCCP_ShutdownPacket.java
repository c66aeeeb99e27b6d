/*
 * Represents a shutdown message in either direction. WCCP_Packet.create builds one when the device
 * sends the bare op code, and encodeRequest makes the one-byte message the app sends.
 */
package com.ralrevio.connector.packets.wccp;

import com.ralrevio.common.codecs.Encoder;

/**
 * Shutdown (op code SHUTDOWN, no payload): asks the device to power down, or tells the app that it
 * is about to.
 */
public class WCCP_ShutdownPacket extends WCCP_Packet {

    WCCP_ShutdownPacket() {
        super(143);
    }

    public static byte[] encodeRequest() {
        Encoder encoder = new Encoder();
        encoder.uint8(WCCP_OpCode.SHUTDOWN.getCode());
        return encoder.toByteArray();
    }

    @Override
    public String toString() {
        return "WCCP_ShutdownPacket []";
    }
}
