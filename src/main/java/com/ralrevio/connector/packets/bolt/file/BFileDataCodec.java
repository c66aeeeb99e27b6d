/*
 * Wraps the packets of incoming file data blobs, and the standard blob response sent for each
 * chunk, as BFilePacket types. Both decoders return null when BlobUtils or StdBlobReceiver cannot
 * decode, so a caller must drop such input and not treat it as a packet. The response keeps its
 * StdBlobRsp in its own field and exposes it through getStdBlobRsp. Chunks are encoded by
 * BFileEncoder, not here.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

/**
 * File data: each chunk of a file (at most 4096 bytes, gzipped when the transfer is zipped)
 * travels as one blob in FILE_DATA packets ended by FILE_DATA_LAST, under the transfer's request
 * id ({@link BFileEncoder}). The receiver acknowledges each chunk with FILE_DATA_RSP, a standard
 * blob response.
 */
public class BFileDataCodec {

    private static final String TAG = "BFileDataCodec";

    /** One packet of a file data blob; every IBlobPacket call goes to the decoded packet. */
    public static class BFileDataPacket extends BFilePacket implements IBlobPacketWrapper {

        private final IBlobPacket blobPacket;

        BFileDataPacket(IBlobPacket blobPacket) {
            super(227);
            this.blobPacket = blobPacket;
        }

        @Override
        public IBlobPacket getBlobPacket() {
            return blobPacket;
        }

        @Override
        public String toString() {
            return "BFileDataCodec.BFileDataPacket [" + blobPacket + "]";
        }
    }

    /** The acknowledgement of one chunk. */
    public static class BFileDataRsp extends BFilePacket {

        /**
         * Never null, because decodeFileDataRsp only builds this object from a non-null result.
         */
        private final StdBlobRsp mStdBlobRsp;

        BFileDataRsp(StdBlobRsp stdBlobRsp) {
            super(306);
            mStdBlobRsp = stdBlobRsp;
        }

        public StdBlobRsp getStdBlobRsp() {
            return mStdBlobRsp;
        }

        @Override
        public String toString() {
            return "BFileDataCodec.BFileDataRsp [" + mStdBlobRsp + "]";
        }
    }

    /**
     * @return the packet, or null when it cannot be decoded
     */
    public static BFileDataPacket decodeFileDataPacket(Decoder decoder, boolean last) {
        // The caller chooses last from the op code: true for FILE_DATA_LAST, which ends the blob
        // for the current chunk.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decodeFileDataPacket");
        return blobPacket != null ? new BFileDataPacket(blobPacket) : null;
    }

    /**
     * @return the response, or null when it cannot be decoded
     */
    public static BFileDataRsp decodeFileDataRsp(Decoder decoder) {
        // One response is decoded per chunk.
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeFileDataRsp");
        return stdBlobRsp != null ? new BFileDataRsp(stdBlobRsp) : null;
    }
}
