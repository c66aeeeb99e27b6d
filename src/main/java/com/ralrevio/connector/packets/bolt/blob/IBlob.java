package com.ralrevio.connector.packets.bolt.blob;

/**
 * A payload reassembled from its packets.
 */
public interface IBlob {

    /** @return the id the blob travelled under, or null when its packets carried none */
    Integer getBlobId();

    /** @return the payload */
    byte[] getData();
}
