/*
 * Turns display config blob traffic into packet objects and back. An outgoing config is split by
 * BlobUtils.encodeBlobToPackets into packets under one request id. Incoming packets and the
 * device's standard blob response are decoded by BlobUtils and StdBlobReceiver and wrapped as
 * BCfgPacket types; a failed decode comes back as null and is passed on as null. encodeGetCfgReq
 * builds the two-byte request that makes the device send its own config back as such a blob.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

/**
 * The display config travels as a blob either way: the app sends it in SEND_DISPLAY_CFG_REQ_V1
 * packets ended by SEND_DISPLAY_CFG_REQ_V1_LAST and the device answers with SEND_DISPLAY_CFG_RSP, a
 * standard blob response; the device sends it the same way after a GET_DISPLAY_CFG request (op
 * code and request id as uint8).
 */
public class BDisplayCfgCodec {

    /**
     * Handed to BlobUtils and StdBlobReceiver together with the calling method's name whenever a
     * packet is decoded.
     */
    private static final String TAG = "BDisplayCfgCodec";

    /**
     * One packet of a display config blob; every IBlobPacket call goes to the decoded packet.
     */
    public static class SendPacketReq extends BCfgPacket implements IBlobPacketWrapper {

        private final IBlobPacket blobPacket;

        SendPacketReq(IBlobPacket blobPacket) {
            super(166);
            this.blobPacket = blobPacket;
        }

        @Override
        public IBlobPacket getBlobPacket() {
            return blobPacket;
        }

        @Override
        public String toString() {
            return "BDisplayCfgCodec.SendPacketReq [" + blobPacket + "]";
        }
    }

    /**
     * The device's standard blob response to a display config blob.
     */
    public static class SendPacketRsp extends BCfgStdBlobRsp {

        SendPacketRsp(StdBlobRsp stdBlobRsp) {
            super(166, stdBlobRsp);
        }

        @Override
        public String toString() {
            return "BDisplayCfgCodec.SendPacketRsp [" + stdBlobRsp + "]";
        }
    }

    /**
     * @param last true for the blob's last op code
     * @return the packet, or null when it cannot be decoded
     */
    public static SendPacketReq decodeSendPacketReq(Decoder decoder, boolean last) {
        // The caller has already read the op code and sets last from it. This method only passes
        // the rest of the packet to BlobUtils.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decodeSendPacketReq");
        return blobPacket != null ? new SendPacketReq(blobPacket) : null;
    }

    /**
     * @return the response, or null when it cannot be decoded
     */
    public static SendPacketRsp decodeSendPacketRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeSendPacketRsp");
        return stdBlobRsp != null ? new SendPacketRsp(stdBlobRsp) : null;
    }

    public static byte[] encodeGetCfgReq(int requestId) {
        Encoder encoder = new Encoder();
        // The request is two bytes in all. For example, request id 7 gives the op code byte
        // followed by 7.
        encoder.uint8(BCfgPacket.BCfgOpCode.GET_DISPLAY_CFG);
        encoder.uint8(requestId);
        return encoder.toByteArray();
    }

    /**
     * @param requestId the blob id, 0..255
     */
    public static Array<byte[]> encodeSendCfgReqPackets(int requestId, byte[] cfg, int maxPacketSize) {
        // Every packet but the final one carries SEND_DISPLAY_CFG_REQ_V1, and the final one
        // carries SEND_DISPLAY_CFG_REQ_V1_LAST. maxPacketSize bounds the size of each packet.
        return BlobUtils.encodeBlobToPackets(cfg, requestId, 0, BCfgPacket.BCfgOpCode.SEND_DISPLAY_CFG_REQ_V1,
                BCfgPacket.BCfgOpCode.SEND_DISPLAY_CFG_REQ_V1_LAST, maxPacketSize);
    }
}
