/*
 * Carries the name of one scanned network. Rsp can encode itself with encodeRsp, and decodeRsp
 * reads the same two fields back from a decoder already past the op code.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

/**
 * The name of a network found by a scan (op code WIFI_NETWORK_NAME): the network id as uint8, the
 * same id as its WIFI_NETWORK_DATA packet, then the name, UTF-8 and NUL terminated.
 */
public abstract class BWifiNetworkNamePacket extends BWifiPacket {

    private static final Logger L = new Logger("BWifiNetworkNamePacket");

    private BWifiNetworkNamePacket() {
        super(151);
    }

    /**
     * Unlike most Rsp classes here, this one has a public constructor and its own encoder, so it
     * can be built and written, not only decoded.
     */
    public static class Rsp extends BWifiNetworkNamePacket {

        private final int id;

        private final String name;

        public Rsp(int id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Writes the op code, the id and then the name, the order decodeRsp reads them.
         */
        public byte[] encodeRsp() {
            Encoder encoder = new Encoder();
            encoder.uint8(OpCode.WIFI_NETWORK_NAME.getCode());
            encoder.uint8(id);
            encoder.stringWithNull(name);
            return encoder.toByteArray();
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "BWifiNetworkNamePacket.Rsp [id=" + id + " " + name + "]";
        }
    }

    /**
     * Reads the body after the op code. Any exception gives null.
     */
    public static BWifiNetworkNamePacket decodeRsp(Decoder decoder) {
        // Any exception from either read, such as a missing id or name, gives null.
        try {
            int id = decoder.uint8();
            String name = decoder.stringWithNull();
            return new Rsp(id, name);
        } catch (Exception e) {
            L.e("decodeRsp Exception", e);
            return null;
        }
    }
}
