/*
 * Starts a wifi scan. encodeReq sends the op code alone, and decodeRsp reads the one result byte
 * of the answer from a decoder already past the op code.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

/**
 * Starts a scan for wifi networks; the networks found then arrive as WIFI_NETWORK_DATA and
 * WIFI_NETWORK_NAME packets. The request is the op code START_SCAN alone; the answer is the op code
 * and a result byte, 0 for
 * success.
 */
public abstract class BStartWifiScanPacket extends BWifiPacket {

    private static final Logger L = new Logger("BStartWifiScanPacket");

    /**
     * The constructor is private, so Rsp is the only subclass and the only thing decodeRsp returns
     * besides null.
     */
    private BStartWifiScanPacket() {
        super(145);
    }

    public static class Rsp extends BStartWifiScanPacket {

        private final boolean success;

        Rsp(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "BStartWifiScanPacket.Rsp [success=" + success + "]";
        }
    }

    public static byte[] encodeReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.START_SCAN.getCode());
        return encoder.toByteArray();
    }

    /**
     * Reads the body after the op code. Returns null when the result is missing.
     */
    public static BStartWifiScanPacket decodeRsp(Decoder decoder) {
        // Without this check, an answer holding only the op code would fail on the read below.
        if (decoder.remaining() < 1) {
            L.e("decodeRsp too short");
            return null;
        }
        // Success only when the byte is 0. Every other value, such as 1, is a failure.
        return new Rsp(decoder.uint8() == 0);
    }
}
