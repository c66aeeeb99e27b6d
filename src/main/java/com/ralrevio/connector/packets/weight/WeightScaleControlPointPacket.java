/*
 * Decodes the weight scale's answer to a control point request. There is no subclass dispatch: the
 * constructor checks the op code and keeps the request op code and the result code as raw
 * integers.
 */
package com.ralrevio.connector.packets.weight;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * Response on the weight scale control point (characteristic 0xE003): RESPONSE (0x01), the
 * request's op code and a result code, each as uint8.
 */
public class WeightScaleControlPointPacket extends Packet {

    private static final int OP_RESPONSE = 0x01;
    private static final int RSP_SUCCESS = 0x01;

    private final int mRequestOpCode;
    private final int mRspCode;

    /**
     * @throws PacketDecodingError when the data is not a response
     */
    public WeightScaleControlPointPacket(Decoder decoder) throws PacketDecodingError {
        super(71);
        int opCode = decoder.uint8();
        // Anything that is not a response is rejected with an exception rather than a null return,
        // so the caller must catch PacketDecodingError.
        if (opCode != OP_RESPONSE) {
            throw new PacketDecodingError("WeightScaleControlPointPacket unexpected op code " + opCode);
        }
        mRequestOpCode = decoder.uint8();
        mRspCode = decoder.uint8();
    }

    @Override
    public String toString() {
        // Any result code other than 0x01 prints as an error followed by its number.
        return "WeightScaleControlPointPacket [op=" + mRequestOpCode + " "
                + (mRspCode == RSP_SUCCESS ? "SUCCESS" : "ERROR " + mRspCode) + "]";
    }
}
