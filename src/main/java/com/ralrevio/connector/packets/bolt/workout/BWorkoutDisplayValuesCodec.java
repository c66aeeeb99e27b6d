/*
 * Builds the outgoing packets for a display-values blob and decodes the device's answer to it.
 * encodeSendValuesReqPackets hands the bytes to BlobUtils, which splits them into
 * SET_DISPLAY_VALUES packets of at most maxPacketSize and marks the final one with
 * SET_DISPLAY_VALUES_LAST. decodeRsp parses the reply through StdBlobReceiver and wraps it in Rsp.
 */
package com.ralrevio.connector.packets.bolt.workout;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobRsp;

/**
 * Values the app shows on the bike computer's workout pages, sent as a blob (SET_DISPLAY_VALUES
 * packets ended by SET_DISPLAY_VALUES_LAST); the device answers with SET_DISPLAY_VALUES_RSP, a
 * standard blob response.
 */
public class BWorkoutDisplayValuesCodec {

    /**
     * Passed with the method name to decodeStdBlobRsp on every decode.
     */
    private static final String TAG = "BWorkoutDisplayValuesCodec";

    public static class Rsp extends BWorkoutPacket {

        /**
         * The parsed blob response, set once at construction.
         */
        private final StdBlobRsp mStdBlobRsp;

        Rsp(StdBlobRsp stdBlobRsp) {
            super(231);
            mStdBlobRsp = stdBlobRsp;
        }

        public StdBlobRsp getStdBlobRsp() {
            return mStdBlobRsp;
        }

        @Override
        public String toString() {
            return "BWorkoutDisplayValuesCodec.Rsp [" + mStdBlobRsp + "]";
        }
    }

    /**
     * @param requestId the blob id, 0..255
     */
    public static Array<byte[]> encodeSendValuesReqPackets(int requestId, byte[] data, int maxPacketSize) {
        return BlobUtils.encodeBlobToPackets(data, requestId, 0, BWorkoutPacket.OpCode.SET_DISPLAY_VALUES,
                BWorkoutPacket.OpCode.SET_DISPLAY_VALUES_LAST, maxPacketSize);
    }

    /**
     * @return the response, or null when it does not decode
     */
    public static Rsp decodeRsp(Decoder decoder) {
        StdBlobRsp stdBlobRsp = StdBlobReceiver.decodeStdBlobRsp(decoder, TAG, "decodeRsp");
        // A failed parse gives null instead of an empty Rsp, so callers must check for null before
        // reading getStdBlobRsp.
        return stdBlobRsp != null ? new Rsp(stdBlobRsp) : null;
    }
}
