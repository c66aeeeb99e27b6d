/*
 * Wraps one decoded packet of a multi-packet diagnostic message, so the blob code can reassemble
 * the message through IBlobPacketWrapper. WSD_Packet.create calls decode with last set for
 * CLM_MESSAGE_BLOB_LAST and clear for CLM_MESSAGE_BLOB. BlobUtils parses the packet, and a null
 * from it makes decode return null.
 */
package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;

/**
 * One packet of a long diagnostic message (CLM_MESSAGE_BLOB packets ended by
 * CLM_MESSAGE_BLOB_LAST); every IBlobPacket call goes to the decoded packet.
 */
public class WSD_ClmMessageBlobPacket extends WSD_Packet implements IBlobPacketWrapper {

    private static final String TAG = "WSD_ClmMessageBlobPacket";

    private final IBlobPacket blobPacket;

    WSD_ClmMessageBlobPacket(IBlobPacket blobPacket) {
        super(318);
        this.blobPacket = blobPacket;
    }

    @Override
    public IBlobPacket getBlobPacket() {
        return blobPacket;
    }

    /**
     * @return the packet, or null when it cannot be decoded
     */
    static WSD_ClmMessageBlobPacket decode(Decoder decoder, boolean last) {
        // last must match the op code the caller read, because it marks the packet that ends the
        // blob.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decode");
        return blobPacket != null ? new WSD_ClmMessageBlobPacket(blobPacket) : null;
    }

    @Override
    public String toString() {
        return "WSD_ClmMessageBlobPacket [" + blobPacket + "]";
    }
}
