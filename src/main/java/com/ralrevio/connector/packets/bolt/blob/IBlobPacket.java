package com.ralrevio.connector.packets.bolt.blob;

/**
 * One packet of a blob: a piece of a payload too large for one write. See {@link BlobUtils} for
 * the layout.
 */
public interface IBlobPacket {

    /** @return the blob id the packet belongs to, or null when its layout carries none */
    Integer getBlobId();

    /** @return the bytes this packet carries */
    byte[] getData();

    /** @return the packet's position in its blob, 0 for the first */
    int getSequence();

    /** @return true for the blob's final packet */
    boolean isLast();
}
