/*
 * Encodes and decodes the emergency-call-imminent notification. The payload is the type byte
 * followed by an 8-byte timestamp, cut into SEND_NOTIF packets ending with SEND_NOTIF_LAST under
 * notifReqId. decodeReq runs after the type byte is consumed, reads the timestamp, and takes the
 * blob id as the request id. The timestamp passes through unchanged in both directions; no clock
 * or unit conversion is applied here.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;

/**
 * An emergency call is about to be made (ANGI_EMERGENCY_CALL_IMMINENT): the blob payload is the
 * type as uint8 and the time the call goes out, as given by the caller, as uint64.
 */
public class BNotifReqAngiCallImminentCodec {

    public static class Req extends BNotifReqCodec.Req {

        private final long timestampEpoch;

        Req(int notifReqId, int notifReqType, long timestampEpoch) {
            super(notifReqId, notifReqType);
            this.timestampEpoch = timestampEpoch;
        }

        public long getTimestampEpoch() {
            return timestampEpoch;
        }

        @Override
        public String toString() {
            return "BNotifReqAngiCallImminentCodec.Req [id=" + getNotifReqId() + " at " + timestampEpoch + "]";
        }
    }

    /**
     * @param decoder just past the type byte
     */
    public static Req decodeReq(Decoder decoder, int blobId, int notifReqType) {
        // Reads 8 bytes with no length check, so the decoder must hold at least 8 bytes past the
        // type.
        return new Req(blobId, notifReqType, decoder.uint64());
    }

    /**
     * Unlike the sibling codecs, maxPacketLen comes before the payload value here, so check the
     * argument order when calling.
     */
    public static Array<byte[]> encodeReqParts(int notifReqId, int maxPacketLen, long timestampEpoch) {
        Encoder encoder = new Encoder();
        encoder.uint8(BNotifPacket.BNotifReqType.ANGI_EMERGENCY_CALL_IMMINENT);
        encoder.uint64(timestampEpoch);
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, BNotifPacket.OpCode.SEND_NOTIF,
                BNotifPacket.OpCode.SEND_NOTIF_LAST, maxPacketLen);
    }
}
