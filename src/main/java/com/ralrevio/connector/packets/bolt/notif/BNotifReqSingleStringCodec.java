/*
 * Encodes and decodes notifications with a single text after the type byte. encodeReqParts writes
 * the caller's type and the string, then has BlobUtils split the payload into SEND_NOTIF packets
 * ending with SEND_NOTIF_LAST under notifReqId. decodeReq runs after its caller has consumed the
 * type byte, reads one NUL-terminated string and takes the blob id as the request id.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;

/**
 * Notifications with one text (calls and SMS): the blob payload is the BNotifReqType as uint8
 * and the text, UTF-8 and NUL terminated (empty when there is none).
 */
public class BNotifReqSingleStringCodec {

    public static class Req extends BNotifReqCodec.Req {

        private final String string;

        Req(int notifReqId, int notifReqType, String string) {
            super(notifReqId, notifReqType);
            this.string = string;
        }

        public String getString() {
            return string;
        }

        @Override
        public String toString() {
            return "BNotifReqSingleStringCodec.Req [id=" + getNotifReqId() + " type=" + getNotifReqType() + " "
                    + string + "]";
        }
    }

    /**
     * @param decoder just past the type byte
     */
    public static Req decodeReq(Decoder decoder, int blobId, int notifReqType) {
        return new Req(blobId, notifReqType, decoder.stringWithNull());
    }

    /**
     * As in the multi-string codec, the type comes before the request id. No length limit is
     * applied to the text; the blob split spreads a long text over as many packets as needed.
     */
    public static Array<byte[]> encodeReqParts(int notifReqType, int notifReqId, String string, int maxPacketLen) {
        Encoder encoder = new Encoder();
        encoder.uint8(notifReqType);
        encoder.stringWithNull(string);
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, BNotifPacket.OpCode.SEND_NOTIF,
                BNotifPacket.OpCode.SEND_NOTIF_LAST, maxPacketLen);
    }
}
