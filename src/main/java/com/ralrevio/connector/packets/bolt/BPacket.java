/*
 * Abstract base that only forwards a packet type to Packet, giving the families one common parent
 * type.
 */
package com.ralrevio.connector.packets.bolt;

import com.ralrevio.connector.packets.Packet;

/**
 * Base of the bike computer's packet families (wifi, notifications, workouts...). Each family
 * reads its own op code byte and picks the codec from it.
 */
public abstract class BPacket extends Packet {

    protected BPacket(int packetType) {
        super(packetType);
    }
}
