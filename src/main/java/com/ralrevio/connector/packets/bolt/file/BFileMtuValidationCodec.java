/*
 * Builds the probe packet for a packet size check and reads back the size the device confirms.
 * encodeReq fills the request to exactly the size being checked. decodeRsp, given a decoder past
 * the op code, returns the confirmed size, or null when fewer than two bytes remain.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Checks the largest packet the link really carries (op code MTU_VALIDATION). The request is
 * exactly maxPacketSize bytes: the op code, maxPacketSize as uint16, then filler bytes counting
 * up from 0. The device answers with the same op code and, as uint16, the size of the request as
 * it arrived whole; that size is the validated one.
 */
public class BFileMtuValidationCodec {

    private static final String TAG = "BFileMtuValidationCodec";

    /**
     * The header is one op code byte plus the two-byte size.
     */
    private static final int HEADER_SIZE = 3;

    public static class BFileMtuValidationRsp extends BFilePacket {

        private final int mValidatedMaxPacketSize;

        BFileMtuValidationRsp(int validatedMaxPacketSize) {
            super(326);
            mValidatedMaxPacketSize = validatedMaxPacketSize;
        }

        public int getValidatedMaxPacketSize() {
            return mValidatedMaxPacketSize;
        }

        @Override
        public String toString() {
            return "BFileMtuValidationRsp [" + mValidatedMaxPacketSize + "]";
        }
    }

    /**
     * @param maxPacketSize the size to check; sizes below the 3-byte header are sent as the header
     */
    public static byte[] encodeReq(int maxPacketSize) {
        // Clamping keeps the filler length from going negative. A size of 1 still sends 3 bytes
        // and announces 3.
        int size = Math.max(HEADER_SIZE, maxPacketSize);
        Encoder encoder = new Encoder();
        encoder.uint8(BFilePacket.OpCode.MTU_VALIDATION);
        encoder.uint16(size);
        byte[] filler = new byte[size - HEADER_SIZE];
        for (int i = 0; i < filler.length; i++) {
            // The cast wraps after 255, so a 300-byte request has 297 filler bytes: 0 to 255,
            // followed by 0 to 40.
            filler[i] = (byte) i;
        }
        encoder.bytes(filler);
        return encoder.toByteArray();
    }

    /**
     * @return the response, or null when the size is missing
     */
    public static BFileMtuValidationRsp decodeRsp(Decoder decoder) {
        // A reply shorter than the two size bytes is rejected here before uint16 is called. The
        // number logged is how many bytes were left.
        if (decoder.remaining() < 2) {
            Log.e(TAG, "decodeRsp too short", decoder.remaining());
            return null;
        }
        return new BFileMtuValidationRsp(decoder.uint16());
    }
}
