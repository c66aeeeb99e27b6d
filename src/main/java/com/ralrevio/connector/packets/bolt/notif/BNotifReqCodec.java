/*
 * Decodes notification requests, and encodes and decodes their acknowledgements. decodeReq reads
 * the request type byte from an IBlob. For types with no further payload it builds a bare Req;
 * otherwise it passes the same decoder, now past the type byte, to a type-specific codec along
 * with the blob id and type. A response is three uint8 fields: request id, sequence and result.
 * encodeRsp puts the SEND_NOTIF opcode in front of them, so BNotifPacket.create routes the bytes
 * back to decodeRsp, which reads only the three bytes after that opcode. encodeReqParts wraps a
 * one-byte type payload into packets through BlobUtils.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;

public class BNotifReqCodec {
    private static final String TAG = "BNotifReqCodec";

    /**
     * The request to send a notification.
     */
    public static class Req extends BNotifPacket {
        /**
         * Set from the blob id by decodeReq, not read from the payload.
         */
        private final int notifReqId;
        private final int notifReqType;

        public Req(int notifReqId, int notifReqType) {
            super(163);
            this.notifReqId = notifReqId;
            this.notifReqType = notifReqType;
        }

        public int getNotifReqType() {
            return notifReqType;
        }

        public int getNotifReqId() {
            return notifReqId;
        }

        @Override
        public String toString() {
            return "BNotifReqCodec.Req [notifReqId=" + notifReqId + " type=" + notifReqType + "]";
        }
    }

    /**
     * The notif result.
     */
    public static class Rsp extends BNotifPacket {
        /**
         * Each field comes from one uint8, so each lies in the range 0 to 255.
         */
        private final int notifReqId;
        private final int notifReqResult;
        private final int sequence;

        /**
         * The parameter order (id, sequence, result) differs from the field order but matches the
         * wire order read by decodeRsp.
         */
        Rsp(int notifReqId, int sequence, int notifReqResult) {
            super(163);
            this.notifReqId = notifReqId;
            this.sequence = sequence;
            this.notifReqResult = notifReqResult;
        }

        public int getNotifReqId() {
            return notifReqId;
        }

        public int getNotifReqResult() {
            return notifReqResult;
        }

        public int getSequence() {
            return sequence;
        }

        @Override
        public String toString() {
            return "BNotifReqCodec.Rsp [" +
                    "notifReqId=" + notifReqId +
                    " seq=" + sequence +
                    " result=" + notifReqResult +
                    "]";
        }

    }

    //**********************************************************************************************

    /**
     * Decode the request for the notif.
     */
    public static Req decodeReq(IBlob blob) {
        try {
            Decoder decoder = new Decoder(blob.getData());
            // Reading this byte first leaves the decoder positioned at the type-specific fields
            // that the codecs below read.
            int notifReqType = decoder.uint8();

            Integer blobId = blob.getBlobId();
            if (blobId == null) {
                Log.e(TAG, "decodeReq no blobId");
                return null;
            }

            switch (notifReqType) {
                // These three types carry nothing beyond the type byte, so the id and type are
                // enough.
                case BNotifPacket.BNotifReqType.ANGI_EMERGENCY_CALL_CANCELED:
                case BNotifPacket.BNotifReqType.ANGI_APP_KEEP_ALIVE:
                case BNotifPacket.BNotifReqType.LIVE_TRACK_ISSUE:
                    return new Req(blobId, notifReqType);

                // For example, SMS (3) with blob id 9 is handed to the single-string codec along
                // with the decoder that sits past the type byte.
                case BNotifPacket.BNotifReqType.CALL_INCOMING:
                case BNotifPacket.BNotifReqType.CALL_ANSWERED:
                case BNotifPacket.BNotifReqType.CALL_ENDED:
                case BNotifPacket.BNotifReqType.SMS:
                case BNotifPacket.BNotifReqType.CALL_MISSED:
                    return BNotifReqSingleStringCodec.decodeReq(decoder, blobId, notifReqType);

                case BNotifPacket.BNotifReqType.SMS_V2:
                case BNotifPacket.BNotifReqType.WHATS_APP:
                case BNotifPacket.BNotifReqType.EMAIL:
                    return BNotifReqMultiStringCodec.decodeReq(decoder, blobId, notifReqType);

                case BNotifPacket.BNotifReqType.ANGI_EMERGENCY_CALL_IMMINENT:
                    return BNotifReqAngiCallImminentCodec.decodeReq(decoder, blobId, notifReqType);

                case BNotifPacket.BNotifReqType.ANGI_EMERGENCY_CALL_SENT:
                    return BNotifReqAngiCallSentCodec.decodeReq(decoder, blobId, notifReqType);

                case BNotifPacket.BNotifReqType.ANGI_ACTIVE_MODE_STATUS:
                    return BNotifReqAngiActiveModeStatusCodec.decodeReq(decoder, blobId, notifReqType);

                default:
                    // Unknown types return null without logging, unlike the check in
                    // BNotifEventCodec.decodeReq.
                    return null;
            }

        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode the response for the notif.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            // Fields are read in wire order. For example, the bytes 04 01 00 after the opcode give
            // Rsp(id 4, seq 1, result 0).
            int notifReqId = decoder.uint8();
            int sequence = decoder.uint8();
            int notifReqResult = decoder.uint8();
            return new Rsp(notifReqId, sequence, notifReqResult);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encodeRsp(int notifReqId, int seq, int notifReqResult) {
        Encoder encoder = new Encoder();
        // Writing the opcode makes the output a full packet that BNotifPacket.create can dispatch.
        // For example, encodeRsp(4, 1, 0) yields 00 04 01 00.
        encoder.uint8(BNotifPacket.OpCode.SEND_NOTIF);
        encoder.uint8(notifReqId);
        encoder.uint8(seq);
        encoder.uint8(notifReqResult);
        return encoder.toByteArray();
    }

    public static Array<byte[]> encodeReqParts(int notifReqType, int blobId, int maxPacketLen) {
        Encoder encoder = new Encoder();
        // The payload is only the type byte. The blob id and the two opcodes go to BlobUtils,
        // which does the packet splitting.
        encoder.uint8(notifReqType);
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), blobId, 0, BNotifPacket.OpCode.SEND_NOTIF,
                BNotifPacket.OpCode.SEND_NOTIF_LAST, maxPacketLen);
    }


    //**********************************************************************************************

    @Override
    public String toString() {
        return "BNotifReqCodec";
    }


}
