/*
 * Decodes messages from the sensor diagnostic characteristic. create reads the op code and
 * dispatches on it: single messages are built in place, blob packets go to
 * WSD_ClmMessageBlobPacket.decode with a flag for the last one, and enable-types responses go to
 * WSDR_EnableClmTypesPacket.decodeRsp. When a decoder fails it returns null, and create passes
 * that null on.
 */
package com.ralrevio.connector.packets.wsd;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the sensor diagnostic packets (characteristic 0xE03B). The sensor sends diagnostic (CLM)
 * messages either whole in one packet or, when longer, as a blob; the app chooses which message
 * types it wants with a blob request answered by a standard blob response.
 */
public abstract class WSD_Packet extends Packet {

    private static final String TAG = "WSD_Packet";

    /**
     * Plain int constants, so create switches on the raw byte with no lookup, and the blob encoder
     * takes them directly as ints.
     */
    public static class OpCode {
        public static final int CLM_MESSAGE_SINGLE = 0x01;
        public static final int CLM_MESSAGE_BLOB = 0x02;
        public static final int CLM_MESSAGE_BLOB_LAST = 0x03;
        public static final int ENABLE_CLM_TYPES = 0x04;
        public static final int ENABLE_CLM_TYPES_LAST = 0x05;
        public static final int ENABLE_CLM_TYPES_RSP = 0x06;
    }

    protected WSD_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the packet, or null for an op code the app only sends, an unknown one, or data that
     *         does not decode
     */
    public static WSD_Packet create(Decoder decoder) {
        int opCode = decoder.uint8();
        switch (opCode) {
        case OpCode.CLM_MESSAGE_SINGLE:
            return new WSD_ClmMessageSinglePacket(decoder.bytes(decoder.remaining()));
        case OpCode.CLM_MESSAGE_BLOB:
            return WSD_ClmMessageBlobPacket.decode(decoder, false);
        case OpCode.CLM_MESSAGE_BLOB_LAST:
            return WSD_ClmMessageBlobPacket.decode(decoder, true);
        case OpCode.ENABLE_CLM_TYPES_RSP:
            return WSDR_EnableClmTypesPacket.decodeRsp(decoder);
        // ENABLE_CLM_TYPES and ENABLE_CLM_TYPES_LAST are op codes the app sends, so a received one
        // ends here with null, as an unknown code does.
        default:
            Log.e(TAG, "create unexpected op code", opCode);
            return null;
        }
    }
}
