/*
 * Splits outgoing route info into blob packets with BlobUtils and wraps incoming packets and the
 * standard blob response as BCfgPacket types. Decoding failures in BlobUtils or StdBlobReceiver
 * come back as null and are passed on unchanged. The response adds one accessor that reads the
 * route result type from the custom bytes of the standard response.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacketWrapper;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

/**
 * The route info travels as a blob either way, in ROUTE_INFO_REQ packets ended by
 * ROUTE_INFO_REQ_LAST; the receiver answers with ROUTE_INFO_RSP, a standard blob response whose
 * first custom byte is the route result type.
 */
public class BRouteInfoCodec {

    private static final String TAG = "BRouteInfoCodec";

    /**
     * One packet of a route info blob; every IBlobPacket call goes to the decoded packet.
     */
    public static class ReqPart extends BCfgPacket implements IBlobPacketWrapper {

        private final IBlobPacket blobPacket;

        ReqPart(IBlobPacket blobPacket) {
            super(228);
            this.blobPacket = blobPacket;
        }

        @Override
        public IBlobPacket getBlobPacket() {
            return blobPacket;
        }

        @Override
        public String toString() {
            return "BRouteInfoCodec.ReqPart [" + blobPacket + "]";
        }
    }

    /**
     * The device's standard blob response to a route info blob.
     */
    public static class Rsp extends BCfgStdBlobRsp {

        Rsp(StdBlobRsp stdBlobRsp) {
            super(229, stdBlobRsp);
        }

        /**
         * @return the route result type, the first custom byte; 7 (failed) when there is none
         */
        public int getCruxRouteResultType() {
            byte[] customBytes = stdBlobRsp.getCustomBytes();
            // The mask turns the signed byte into 0..255, so a byte of -1 reads as 255 and not -1.
            // An empty custom byte array gives the default instead.
            return customBytes.length > 0 ? customBytes[0] & 0xFF : 7;
        }

        @Override
        public String toString() {
            return "BRouteInfoCodec.Rsp [" + stdBlobRsp + "]";
        }
    }

    /**
     * @param last true for the blob's last op code
     * @return the packet, or null when it cannot be decoded
     */
    public static ReqPart decodeReqPart(Decoder decoder, boolean last) {
        // The caller chooses last from the op code it already read: true for ROUTE_INFO_REQ_LAST,
        // false for ROUTE_INFO_REQ.
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, last, TAG, "decodeReqPart");
        return blobPacket != null ? new ReqPart(blobPacket) : null;
    }

    /**
     * @return the response, or null when it cannot be decoded
     */
    public static Rsp decodeRsp(Decoder decoder) {
        // The custom bytes that getCruxRouteResultType reads come from this decoded standard
        // response.
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeRsp");
        return stdBlobRsp != null ? new Rsp(stdBlobRsp) : null;
    }

    /**
     * @param requestId the blob id, 0..255
     */
    public static Array<byte[]> encodeReqParts(int requestId, byte[] routeInfo, int maxPacketSize) {
        // Every packet but the final one carries ROUTE_INFO_REQ, and the final one carries
        // ROUTE_INFO_REQ_LAST. No packet is larger than maxPacketSize.
        return BlobUtils.encodeBlobToPackets(routeInfo, requestId, 0, BCfgPacket.BCfgOpCode.ROUTE_INFO_REQ,
                BCfgPacket.BCfgOpCode.ROUTE_INFO_REQ_LAST, maxPacketSize);
    }
}
