/*
 * Lets a family packet stand in for an IBlobPacket, so it can go straight to
 * BlobReceiver.addPacket. Implementers supply only getBlobPacket.
 */
package com.ralrevio.connector.packets.bolt.blob;

/**
 * A family's packet that carries one decoded {@link IBlobPacket}; every IBlobPacket call goes to
 * the decoded packet.
 */
public interface IBlobPacketWrapper extends IBlobPacket {

    /** @return the decoded packet */
    IBlobPacket getBlobPacket();

    /**
     * Each default calls getBlobPacket anew, so the four values agree only while it keeps
     * returning the same packet.
     */
    @Override
    default Integer getBlobId() {
        return getBlobPacket().getBlobId();
    }

    @Override
    default byte[] getData() {
        return getBlobPacket().getData();
    }

    @Override
    default int getSequence() {
        return getBlobPacket().getSequence();
    }

    @Override
    default boolean isLast() {
        return getBlobPacket().isLast();
    }
}
