/*
 * Asks the bike computer to join a network found by a scan, and reads its answer. encodeReq writes
 * the op code, the id byte and the password. decodeRsp reads the id and the result from a decoder
 * already past the op code.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

/**
 * Connects the bike computer to a network it found (op code CONNECT). Request: the network id as
 * uint8 and the password, UTF-8 and NUL terminated (empty for an open or saved network). Answer:
 * the network id and a result byte, 0 for success.
 */
public class BConnectWifiCodec {

    private static final Logger L = new Logger("BConnectWifiCodec");

    public static class Rsp extends BWifiPacket {

        private final int id;

        private final boolean success;

        Rsp(int id, boolean success) {
            super(149);
            this.id = id;
            this.success = success;
        }

        public int getId() {
            return id;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "BConnectWifiCodec.Rsp [id=" + id + " success=" + success + "]";
        }
    }

    public static byte[] encodeReq(int id, String password) {
        Encoder encoder = new Encoder();
        encoder.uint8(BWifiPacket.OpCode.CONNECT.getCode());
        // The id is one byte and must be the same one the scan reported for this network.
        encoder.uint8(id);
        encoder.stringWithNull(password);
        return encoder.toByteArray();
    }

    /**
     * Reads the body after the op code. Returns null when it is short.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        // Both bytes must be present before either is read.
        if (decoder.remaining() < 2) {
            L.e("decodeRsp too short");
            return null;
        }
        int id = decoder.uint8();
        // The id is read first, and then the result byte inside the call. Only 0 counts as
        // success, so 3 gives false.
        return new Rsp(id, decoder.uint8() == 0);
    }
}
