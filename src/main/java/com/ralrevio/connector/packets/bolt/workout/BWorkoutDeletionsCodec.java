/*
 * Carries lists of deleted workout ids in both directions as blobs. encodeReqParts packs the count
 * and the ids and has BlobUtils split them into SEND_DELETIONS packets. On receipt, decodeReqPart
 * wraps each raw blob packet, and once the payload has been reassembled decodeReq turns it back
 * into ids. decodeRsp reads the standard blob answer through StdBlobReceiver.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

import java.util.Arrays;

/**
 * Workouts deleted on one side, reported to the other as a blob (SEND_DELETIONS packets ended by
 * SEND_DELETIONS_LAST) answered by SEND_DELETIONS_RSP, a standard blob response. Payload: the
 * count as uint16, then each workout id as uint16.
 */
public class BWorkoutDeletionsCodec {

    private static final String TAG = "BWorkoutDeletionsCodec";

    /** The reassembled deletions. */
    public static class BWorkoutDeletionsReq {

        /**
         * The decoded ids are exposed directly, with no copy, so callers share the array.
         */
        public final int[] deletedWorkoutIds;

        BWorkoutDeletionsReq(int[] deletedWorkoutIds) {
            this.deletedWorkoutIds = deletedWorkoutIds;
        }

        @Override
        public String toString() {
            return "BWorkoutDeletionsReq " + Arrays.toString(deletedWorkoutIds);
        }
    }

    /** One packet of a deletions blob; every IBlobPacket call goes to the decoded packet. */
    public static class BWorkoutDeletionsReqPart extends BWorkoutPacket implements IBlobPacketWrapper {

        /**
         * Every IBlobPacket call from the reassembly code goes to this decoded packet through
         * getBlobPacket.
         */
        private final IBlobPacket blobPacket;

        BWorkoutDeletionsReqPart(IBlobPacket blobPacket) {
            super(216);
            this.blobPacket = blobPacket;
        }

        @Override
        public IBlobPacket getBlobPacket() {
            return blobPacket;
        }

        @Override
        public String toString() {
            return "BWorkoutDeletionsReqPart [" + blobPacket + "]";
        }
    }

    public static class BWorkoutDeletionsRsp extends BWorkoutPacket {

        /**
         * Holds the standard blob answer to a sent deletions blob.
         */
        private final StdBlobRsp mStdBlobRsp;

        BWorkoutDeletionsRsp(StdBlobRsp stdBlobRsp) {
            super(217);
            mStdBlobRsp = stdBlobRsp;
        }

        @Override
        public String toString() {
            return "BWorkoutDeletionsRsp [" + mStdBlobRsp + "]";
        }
    }

    /**
     * @param requestId the blob id, 0..255
     * @param deletedWorkoutIds at most 65535 are sent
     */
    public static Array<byte[]> encodeReqParts(int requestId, int[] deletedWorkoutIds, int maxPacketSize) {
        // The count is a uint16, so 70000 ids send only the first 65535, and the count says 65535.
        int count = Math.min(deletedWorkoutIds.length, 0xFFFF);
        Encoder encoder = new Encoder();
        encoder.uint16(count);
        for (int i = 0; i < count; i++) {
            // Each id is written as two bytes, the width decodeReq reads them back at.
            encoder.uint16(deletedWorkoutIds[i]);
        }
        // requestId becomes the blob id, which ties the parts of this request to its answer.
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), requestId, 0, BWorkoutPacket.OpCode.SEND_DELETIONS,
                BWorkoutPacket.OpCode.SEND_DELETIONS_LAST, maxPacketSize);
    }

    /**
     * @param data the reassembled payload
     * @return the deletions, or null when the payload does not decode
     */
    public static BWorkoutDeletionsReq decodeReq(byte[] data) {
        try {
            Decoder decoder = new Decoder(data);
            // The count comes from the payload, so the array holds up to 65535 ids. Any exception
            // while reading them gives null.
            int count = decoder.uint16();
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                ids[i] = decoder.uint16();
            }
            return new BWorkoutDeletionsReq(ids);
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }

    /**
     * @return the packet, or null when it cannot be decoded
     */
    public static BWorkoutDeletionsReqPart decodeReqPart(Decoder decoder, boolean last) {
        // The last flag marks whether this raw packet is the SEND_DELETIONS_LAST packet that ends
        // the blob.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decodeReqPart");
        return blobPacket != null ? new BWorkoutDeletionsReqPart(blobPacket) : null;
    }

    /**
     * @return the response, or null when it does not decode
     */
    public static BWorkoutDeletionsRsp decodeRsp(Decoder decoder) {
        // TAG and the method name are passed along, and null from StdBlobReceiver is passed on as
        // null.
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeRsp");
        return stdBlobRsp != null ? new BWorkoutDeletionsRsp(stdBlobRsp) : null;
    }
}
