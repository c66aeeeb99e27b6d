/*
 * Sends a plan id as a blob split into request parts and reads back the device's reply.
 * encodeReqParts encodes the plan id and has BlobUtils split it into packets. On the receiving
 * side, decodeReqPart wraps each decoded blob packet in a ReqPart, and decodeRsp turns a standard
 * blob response into an Rsp with an optional result code. Failures are logged and give null.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;
import com.ralrevio.crux.plan.CruxPlanId;

public class BPlanIdCodec {

    private static final String TAG = "BPlanIdCodec";

    /**
     * A blob part that forwards every IBlobPacket call to the wrapped packet; it adds only the
     * BCfgPacket packet type.
     */
    public static class ReqPart extends BCfgPacket implements IBlobPacket {

        private final IBlobPacket blobPacket;

        public ReqPart(IBlobPacket blobPacket) {
            super(241);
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
            return "BPlanIdCodec.ReqPart [" + blobPacket + "]";
        }
    }

    /**
     * Pairs the standard blob response with the result read from its custom bytes. The request id
     * and the blob result code come from the wrapped response.
     */
    public static class Rsp extends BCfgPacket {

        private final StdBlobRsp stdBlobRsp;
        private final Integer result;

        Rsp(StdBlobRsp stdBlobRsp, Integer result) {
            super(242);
            this.stdBlobRsp = stdBlobRsp;
            this.result = result;
        }

        public int getRequestId() {
            return stdBlobRsp.getRequestId();
        }

        /**
         * Null when the response had no custom bytes.
         */
        public Integer getResult() {
            return result;
        }

        public int getBlobResultCode() {
            return stdBlobRsp.getBlobResultCode();
        }

        @Override
        public String toString() {
            return "BPlanIdCodec.Rsp [" + stdBlobRsp + " " + result + "]";
        }

    }

    public static ReqPart decodeReqPart(Decoder decoder, boolean decodePayloadImmediately) {
        IBlobPacket blobPacket = BlobUtils.decodePacketFromRaw(decoder, true, decodePayloadImmediately);
        // A null from decodePacketFromRaw is passed on as null instead of being wrapped.
        if (blobPacket == null) {
            Log.e(TAG, "decodeReqPart decodePacketFromRaw FAILED");
            return null;
        }
        return new ReqPart(blobPacket);
    }

    public static Rsp decodeRsp(Decoder decoder) {
        try {
            StdBlobRsp rsp = StdBlobReceiver.decodeStdBlobRsp(decoder);
            if (rsp == null) {
                Log.e(TAG, "decodeRsp decodeStdBlobRsp FAILED");
                return null;
            }

            byte[] customBytes = rsp.getCustomBytes();
            // A response with no custom bytes is still accepted, with a null result.
            if (customBytes.length == 0) {
                return new Rsp(rsp, null);
            }

            // The result is the first custom byte, taken as a signed value
            int resultByte = customBytes[0];

            // For example, a custom byte of 0xFF gives a result of -1, not 255.
            return new Rsp(rsp, resultByte);

        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }

    public static Array<byte[]> encodeReqParts(int undeployTime, CruxPlanId planId, int requestId) {
        // A null plan id is sent as the single byte 0, so a missing plan still produces a one-byte
        // blob.
        byte[] planIdBytes = planId != null ? planId.encode() : new byte[]{0};
        return BlobUtils.encodeBlobToPackets(planIdBytes, undeployTime, 0, 17, 18, requestId);
    }

}
