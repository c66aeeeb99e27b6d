/*
 * Asks the bike computer to forget a saved network and reads its answer. encodeReq writes the op
 * code and the id. decodeRsp reads the id and the result byte into a Rsp.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

/**
 * Makes the bike computer forget a saved network (op code FORGET). Request: the network id as
 * uint8. Answer: the network id and a result byte, 0 for success.
 */
public abstract class BForgetWifiPacket extends BWifiPacket {

    private static final Logger L = new Logger("BForgetWifiPacket");

    /**
     * The constructor is private, so only the nested Rsp can extend this class, and decodeRsp
     * always returns a Rsp or null.
     */
    private BForgetWifiPacket() {
        super(150);
    }

    public static class Rsp extends BForgetWifiPacket {

        private final int id;

        private final boolean success;

        Rsp(int id, boolean success) {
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
            return "BForgetWifiPacket.Rsp [id=" + id + " success=" + success + "]";
        }
    }

    public static byte[] encodeReq(int id) {
        Encoder encoder = new Encoder();
        encoder.uint8(OpCode.FORGET.getCode());
        encoder.uint8(id);
        return encoder.toByteArray();
    }

    /**
     * Reads the body after the op code. Returns null when it is short.
     */
    public static BForgetWifiPacket decodeRsp(Decoder decoder) {
        // Both bytes must be present before either is read.
        if (decoder.remaining() < 2) {
            L.e("decodeRsp too short");
            return null;
        }
        int id = decoder.uint8();
        // The id is read before the result byte. Any result other than 0 is a failure.
        return new Rsp(id, decoder.uint8() == 0);
    }
}
