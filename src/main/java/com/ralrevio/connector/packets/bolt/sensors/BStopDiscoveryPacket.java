/*
 * Builds the one-byte STOP_DISCOVERY request and turns any answer into a body-less
 * BStopDiscoveryPacket.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;

/**
 * Stops the bike computer's sensor search (op code STOP_DISCOVERY). Request and answer are the op
 * code alone.
 */
public class BStopDiscoveryPacket extends BSensorPacket {

    BStopDiscoveryPacket() {
        super(169);
    }

    public static byte[] encodeReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.STOP_DISCOVERY);
        return encoder.toByteArray();
    }

    /**
     * The decoder is never read, so any answer yields a packet and trailing bytes stay unconsumed.
     */
    public static BStopDiscoveryPacket decodeRsp(Decoder decoder) {
        return new BStopDiscoveryPacket();
    }

    @Override
    public String toString() {
        return "BStopDiscoveryPacket []";
    }
}
