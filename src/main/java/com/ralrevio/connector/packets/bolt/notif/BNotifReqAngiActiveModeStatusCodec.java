/*
 * Encodes and decodes the active mode status notification. encodeReqParts writes the type byte and
 * the mode, then has BlobUtils cut the payload into SEND_NOTIF packets, the last one
 * SEND_NOTIF_LAST, under notifReqId. decodeReq reads only the mode, because its caller has already
 * consumed the type byte. It uses the blob id as the request id, which mirrors the encoder tagging
 * the blob with notifReqId.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;

/**
 * Status of the crash detection active mode (ANGI_ACTIVE_MODE_STATUS): the blob payload is the
 * type as uint8 and the mode as uint8.
 */
public class BNotifReqAngiActiveModeStatusCodec {

    public static class Req extends BNotifReqCodec.Req {

        private final int activeMode;

        Req(int notifReqId, int notifReqType, int activeMode) {
            super(notifReqId, notifReqType);
            this.activeMode = activeMode;
        }

        public int getActiveMode() {
            return activeMode;
        }

        @Override
        public String toString() {
            return "BNotifReqAngiActiveModeStatusCodec.Req [id=" + getNotifReqId() + " mode=" + activeMode + "]";
        }
    }

    /**
     * @param decoder just past the type byte
     */
    public static Req decodeReq(Decoder decoder, int blobId, int notifReqType) {
        // Reads one byte with no length check, so the decoder must hold at least one byte past the
        // type.
        return new Req(blobId, notifReqType, decoder.uint8());
    }

    public static Array<byte[]> encodeReqParts(int notifReqId, int activeMode, int maxPacketLen) {
        Encoder encoder = new Encoder();
        // The type byte goes first because the receiving side consumes it before handing the rest
        // to decodeReq.
        encoder.uint8(BNotifPacket.BNotifReqType.ANGI_ACTIVE_MODE_STATUS);
        encoder.uint8(activeMode);
        return BlobUtils.encodeBlobToPackets(encoder.toByteArray(), notifReqId, 0, BNotifPacket.OpCode.SEND_NOTIF,
                BNotifPacket.OpCode.SEND_NOTIF_LAST, maxPacketLen);
    }
}
