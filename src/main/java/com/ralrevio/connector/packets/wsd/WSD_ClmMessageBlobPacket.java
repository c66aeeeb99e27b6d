package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;

/**
 * One packet of a long diagnostic message (CLM_MESSAGE_BLOB packets ended by
 * CLM_MESSAGE_BLOB_LAST); every IBlobPacket call goes to the decoded packet.
 */
public class WSD_ClmMessageBlobPacket extends WSD_Packet implements IBlobPacket {

    private static final String TAG = "WSD_ClmMessageBlobPacket";

    private final IBlobPacket blobPacket;

    WSD_ClmMessageBlobPacket(IBlobPacket blobPacket) {
        super(318);
        this.blobPacket = blobPacket;
    }

    @Override
    public Integer getBlobId() {
        return blobPacket.getBlobId();
    }

    @Override
    public byte[] getData() {
        return blobPacket.getData();
    }

    @Override
    public int getSequence() {
        return blobPacket.getSequence();
    }

    @Override
    public boolean isLast() {
        return blobPacket.isLast();
    }

    /**
     * @return the packet, or null when it cannot be decoded
     */
    static WSD_ClmMessageBlobPacket decode(Decoder decoder, boolean last) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, last);
        if (blobPacket == null) {
            Log.e(TAG, "decode decodePacketFromRaw FAILED");
            return null;
        }
        return new WSD_ClmMessageBlobPacket(blobPacket);
    }

    @Override
    public String toString() {
        return "WSD_ClmMessageBlobPacket [" + blobPacket + "]";
    }
}
