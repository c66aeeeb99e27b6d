/*
 * Encodes the stop request as two bytes, the op code then the request id. It also decodes the
 * device's answer, which BFilePacket.create routes here after consuming the STOP_TRANSFER op code.
 * The result is kept as a raw int with no enum mapping, so callers compare it against the result
 * codes themselves.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Ends a transfer (op code STOP_TRANSFER). Request: the request id as uint8. The device answers
 * with the same op code, the request id and a BoltFileStopFileTransferResult as uint8.
 */
public class BFileStopTransferPacket {

    private static final String TAG = "BFileStopTransferPacket";

    public static class Rsp extends BFilePacket {

        private final int mRequestId;

        /**
         * Raw byte from the answer; any value 0 to 255 is accepted.
         */
        private final int mResult;

        Rsp(int requestId, int result) {
            super(226);
            mRequestId = requestId;
            mResult = result;
        }

        public int getRequestId() {
            return mRequestId;
        }

        /** @return a BoltFileStopFileTransferResult */
        public int getResult() {
            return mResult;
        }

        @Override
        public String toString() {
            return "BFileStopTransferPacket.Rsp [id=" + mRequestId + " result=" + mResult + "]";
        }
    }

    public static byte[] encodeReq(int requestId) {
        Encoder encoder = new Encoder();
        encoder.uint8(BFilePacket.OpCode.STOP_TRANSFER);
        encoder.uint8(requestId);
        return encoder.toByteArray();
    }

    /**
     * @return the response, or null when fewer than two bytes follow the op code
     */
    public static Rsp decodeRsp(Decoder decoder) {
        // Both bytes are checked before either is read, so a one-byte body gives null instead of
        // half a packet. Bytes after the second are left unread.
        if (decoder.remaining() < 2) {
            Log.e(TAG, "decodeRsp too short", decoder.remaining());
            return null;
        }
        int requestId = decoder.uint8();
        int result = decoder.uint8();
        return new Rsp(requestId, result);
    }
}
