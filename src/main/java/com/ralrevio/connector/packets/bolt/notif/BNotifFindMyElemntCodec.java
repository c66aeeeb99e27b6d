/*
 * Builds the one-byte FIND_MY_ELEMNT request and decodes the answer's one-byte result into a Rsp.
 * The result stays a raw int. Only toString turns it into text, through
 * BNotifPacket.BNotifFindMyElemntResultType.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Makes the bike computer ring (op code FIND_MY_ELEMNT). The request is the op code alone; the
 * device answers with the same op code and a BNotifFindMyElemntResultType as uint8.
 */
public class BNotifFindMyElemntCodec {

    private static final String TAG = "BNotifFindMyElemntCodec";

    public static class Rsp extends BNotifPacket {

        /**
         * Raw byte from the answer, kept unmapped so unknown codes survive decoding.
         */
        private final int result;

        Rsp(int result) {
            super(339);
            this.result = result;
        }

        /** @return a BNotifFindMyElemntResultType */
        public int getResult() {
            return result;
        }

        @Override
        public String toString() {
            return "BNotifFindMyElemntCodec.Rsp [" + BNotifPacket.BNotifFindMyElemntResultType.toString(result) + "]";
        }
    }

    public static byte[] encodeReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(BNotifPacket.OpCode.FIND_MY_ELEMNT);
        return encoder.toByteArray();
    }

    /**
     * @return the response, or null when the result is missing
     */
    public static Rsp decodeRsp(Decoder decoder) {
        // The decoder must already be past the op code. A missing result byte gives null, and
        // extra bytes are ignored.
        if (decoder.remaining() < 1) {
            Log.e(TAG, "decodeRsp too short");
            return null;
        }
        return new Rsp(decoder.uint8());
    }
}
