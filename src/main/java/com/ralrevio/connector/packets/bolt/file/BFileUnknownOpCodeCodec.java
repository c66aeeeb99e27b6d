/*
 * Decodes the device's rejection of a request, reached from BFilePacket.create after the
 * UNKNOWN_OP_CODE byte is consumed. The result holds the op code the device did not accept, read
 * as one unsigned byte.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

/**
 * The device's answer to a request it does not support (op code UNKNOWN_OP_CODE): the op code it
 * did not know, as uint8.
 */
public class BFileUnknownOpCodeCodec {

    private static final String TAG = "BFileUnknownOpCodeCodec";

    public static class BFileUnknownOpCodeRsp extends BFilePacket {

        private final int mUnknownOpCode;

        BFileUnknownOpCodeRsp(int unknownOpCode) {
            super(327);
            mUnknownOpCode = unknownOpCode;
        }

        public int getUnknownOpCode() {
            return mUnknownOpCode;
        }

        @Override
        public String toString() {
            return "BFileUnknownOpCodeRsp [" + mUnknownOpCode + "]";
        }
    }

    /**
     * @return the response, or null when the op code is missing
     */
    public static BFileUnknownOpCodeRsp decodeRsp(Decoder decoder) {
        // An empty body gives null and an error log rather than a packet with an invented op code.
        // Any bytes after the first are left unread.
        if (decoder.remaining() < 1) {
            Log.e(TAG, "decodeRsp too short");
            return null;
        }
        return new BFileUnknownOpCodeRsp(decoder.uint8());
    }
}
