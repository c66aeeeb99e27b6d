/*
 * Stops a wifi scan. encodeReq sends the op code alone, and decodeRsp reads the one result byte of
 * the answer into a Rsp.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

/**
 * Stops the scan for wifi networks. The request is the op code STOP_SCAN alone; the answer is the
 * op code and a result byte, 0 for
 * success.
 */
public abstract class BStopWifiScanPacket extends BWifiPacket {

    private static final Logger L = new Logger("BStopWifiScanPacket");

    /**
     * The constructor is private, so only the nested Rsp can extend this class.
     */
    private BStopWifiScanPacket() {
        super(146);
    }

    public static class Rsp extends BStopWifiScanPacket {

        private final boolean success;

        Rsp(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "BStopWifiScanPacket.Rsp [success=" + success + "]";
        }
    }

    public static byte[] encodeReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.STOP_SCAN.getCode());
        return encoder.toByteArray();
    }

    /**
     * Reads the body after the op code. Returns null when the result is missing.
     */
    public static BStopWifiScanPacket decodeRsp(Decoder decoder) {
        // Without this check, an answer holding only the op code would fail on the read below.
        if (decoder.remaining() < 1) {
            L.e("decodeRsp too short");
            return null;
        }
        // Only 0 maps to success. Any other result byte is a failure.
        return new Rsp(decoder.uint8() == 0);
    }
}
