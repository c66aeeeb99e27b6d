/*
 * Builds and reads the wifi permission packet. encodeReqRsp writes the op code and one bool byte,
 * and decodeReqRsp reads the byte back from a decoder already past the op code.
 */
package com.ralrevio.connector.packets.bolt.wifi;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Logger;

/**
 * Whether the bike computer may use wifi (op code ALLOW). Request and answer are the same: the
 * op code and the permission as a bool byte.
 */
public class BAllowWifiPacket extends BWifiPacket {

    private static final Logger L = new Logger("BAllowWifiPacket");

    private final boolean allowed;

    BAllowWifiPacket(boolean allowed) {
        super(155);
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public static byte[] encodeReqRsp(boolean allowed) {
        Encoder encoder = new Encoder();
        // In the wifi packets the op code is an object and its byte comes from getCode().
        encoder.uint8(OpCode.ALLOW.getCode());
        encoder.bool(allowed);
        return encoder.toByteArray();
    }

    /**
     * Reads the body after the op code. Returns null when it is missing.
     */
    public static BAllowWifiPacket decodeReqRsp(Decoder decoder) {
        // Checks that the one permission byte is present before it is read.
        if (decoder.remaining() < 1) {
            L.e("decodeReqRsp too short");
            return null;
        }
        return new BAllowWifiPacket(decoder.bool());
    }

    @Override
    public String toString() {
        return "BAllowWifiPacket [allowed=" + allowed + "]";
    }
}
