/*
 * Encodes and decodes notifications that carry a counted list of texts. encodeReqParts writes the
 * caller's type byte, a count byte and each text, then has BlobUtils split the payload into
 * SEND_NOTIF packets ending with SEND_NOTIF_LAST under notifReqId. decodeReq runs after its caller
 * has consumed the type byte. It reads the count and then exactly that many NUL-terminated
 * strings, in order. The caller supplies the type, so one codec serves several notification kinds.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Notifications with several texts (SMS v2, WhatsApp, e-mail): the blob payload is the
 * BNotifReqType as uint8, the number of texts as uint8, then each text, UTF-8 and NUL terminated
 * (a null text is sent empty).
 */
public class BNotifReqMultiStringCodec {

    public static class Req extends BNotifReqCodec.Req {

        private final List<String> strings;

        Req(int notifReqId, int notifReqType, List<String> strings) {
            super(notifReqId, notifReqType);
            this.strings = strings;
        }

        public List<String> getStrings() {
            return strings;
        }

        @Override
        public String toString() {
            return "BNotifReqMultiStringCodec.Req [id=" + getNotifReqId() + " type=" + getNotifReqType() + " "
                    + strings + "]";
        }
    }

    /**
     * @param decoder just past the type byte
     */
    public static Req decodeReq(Decoder decoder, int blobId, int notifReqType) {
        // The count is one unsigned byte, so 0 to 255 strings; a count of 0 gives an empty list.
        int count = decoder.uint8();
        List<String> strings = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            strings.add(decoder.stringWithNull());
        }
        return new Req(blobId, notifReqType, strings);
    }

    /**
     * @param strings at most 255 are sent
     */
    public static Array<byte[]> encodeReqParts(int notifReqType, int notifReqId, List<String> strings, int maxPacketLen) {
        // The count byte must equal the number of strings written, so both are capped together.
        // For example, 300 strings send a count of 255 and only the first 255 strings. Note the
        // parameter order: the type comes before the request id, the reverse of the active mode
        // codec.
        int count = Math.min(strings.size(), 0xFF);
        Encoder encoder = new Encoder();
        encoder.uint8(notifReqType);
        encoder.uint8(count);
        for (int i = 0; i < count; i++) {
            encoder.stringWithNull(strings.get(i));
        }
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, BNotifPacket.OpCode.SEND_NOTIF,
                BNotifPacket.OpCode.SEND_NOTIF_LAST, maxPacketLen);
    }
}
