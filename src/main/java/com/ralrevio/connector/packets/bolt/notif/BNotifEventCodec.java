/*
 * Decodes and encodes notification events that travel as blobs, where an event's payload is a
 * single uint8 event type. BNotifPacket.create turns each incoming NOTIF_EVENT or NOTIF_EVENT_LAST
 * packet into a ReqPart, which wraps a blob packet decoded by BlobUtils. decodeReq takes an IBlob,
 * reads the type byte and pairs it with the blob id to make a Req. encodeReqParts goes the other
 * way: it writes the type byte and has BlobUtils split it into packets, passing NOTIF_EVENT and
 * NOTIF_EVENT_LAST as the two opcodes.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;

public class BNotifEventCodec {
    private static final String TAG = "BNotifEventCodec";

    /**
     * The notification event request.
     */
    public static class Req extends BNotifPacket {
        /**
         * Holds the blob id that decodeReq passes in, not a value read from the payload.
         */
        private final int notifEventId;
        private final int notifEventType;

        public Req(int notifEventId, int notifEventType) {
            // Passes the fixed value 163 to the base packet, the same value that BNotifReqCodec's
            // Req and Rsp pass.
            super(163);
            this.notifEventId = notifEventId;
            this.notifEventType = notifEventType;
        }

        public int getNotifEventType() {
            return notifEventType;
        }

        @Override
        public String toString() {
            return "BNotifEventCodec.Req [" +
                    "notifEventId=" + notifEventId +
                    " notifEventType=" + notifEventType +
                    ']';
        }
    }

    /**
     * The info for the request.
     */
    public static class ReqPart extends BNotifPacket implements IBlobPacket {
        /**
         * Every IBlobPacket getter delegates to this wrapped packet, so ReqPart only adds the
         * BNotifPacket type around it.
         */
        final IBlobPacket blobPacket;

        public ReqPart(IBlobPacket blobPacket) {
            super(314);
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

        @Override
        public String toString() {
            return "BNotifEventCodec.ReqPart []";
        }
    }

    public static Req decodeReq(IBlob blob) {
        try {
            Decoder decoder = new Decoder(blob.getData());
            // Only the first byte of the blob is read, and any later bytes are ignored.
            int notifEventType = decoder.uint8();

            Integer blobId = blob.getBlobId();
            if (blobId == null) {
                Log.e(TAG, "decodeReq no blobId");
                return null;
            }

            // Only these two types produce a Req. For example, type 2 (FIND_MY_PHONE) with blob id
            // 17 gives Req(17, 2), while type 3 is logged and gives null.
            switch (notifEventType) {
                case BNotifPacket.BNotifEventType.ANGI_CANCEL_EMERGENCY_CALL:
                case BNotifPacket.BNotifEventType.FIND_MY_PHONE:
                    return new Req(blobId, notifEventType);

                default:
                    Log.e(TAG, "decodeReq unknown notifEventType", notifEventType);
                    return null;
            }

        } catch (Exception e) {
            // Any exception thrown while decoding is logged and turned into null, so callers only
            // need to check for null.
            Log.e(TAG, "decodeReq Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static ReqPart decodeReqPart(Decoder decoder, boolean last) {
        // The last flag comes from the opcode that BNotifPacket.create matched: false for
        // NOTIF_EVENT and true for NOTIF_EVENT_LAST.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, last);
        if (blobPacket == null) {
            Log.e(TAG, "decodeRspPart decodePacketFromRaw FAILED");
            return null;
        } else {
            return new ReqPart(blobPacket);
        }
    }

    public static Array<byte[]> encodeReqParts(int notifEventType, int blobId, int maxPacketLen) {
        Encoder encoder = new Encoder();
        // The whole blob payload is this one type byte.
        encoder.uint8(notifEventType);
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), blobId, 0, BNotifPacket.OpCode.NOTIF_EVENT,
                BNotifPacket.OpCode.NOTIF_EVENT_LAST, maxPacketLen);
    }

    //**********************************************************************************************

    @Override
    public String toString() {
        return "BNotifEventCodec";
    }

}
