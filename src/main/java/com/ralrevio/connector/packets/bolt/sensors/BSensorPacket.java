/*
 * Dispatches an incoming sensor-capability message to its decoder. create reads the leading opcode
 * byte and hands the rest of the decoder to the matching packet class. OpCode holds the wire
 * values shared by the encoders and this switch. UNKNOWN_OP_CODE and unlisted codes are logged and
 * produce null, and the sub-decoders can also return null, so callers must handle a null result.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BSensorPacket extends Packet {

    public static class OpCode {

        /**
         * Source-retention marker annotation; it is discarded at compile time and has no effect at
         * runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface OpCodeEnum {}

        /**
         * These numbers are the single wire byte that create switches on and that the encoders
         * write first.
         */
        public static final int START_DISCOVERY = 0;

        public static final int STOP_DISCOVERY = 1;

        public static final int SENSOR_STATUS = 2;

        public static final int SENSOR_STATUS_LAST = 3;

        public static final int PAIR_FORGET = 4;

        public static final int SENSOR_MANAGER_STATUS = 5;

        /**
         * create treats receipt of this code as an error and returns null.
         */
        public static final int UNKNOWN_OP_CODE = 6;

        public static final int ANGI_STATUS_LIST = 7;

        public static final int ANGI_STATUS_LIST_LAST = 8;

        public static final int BROADCAST_REQUEST = 9;
    }

    private static final String TAG = "BSensorPacket";

    /**
     * Subclasses pass their own identifier, e.g. 172 or 170, through to Packet.
     */
    protected BSensorPacket(int opCode) {
        super(opCode);
    }

    public static BSensorPacket create(Decoder decoder) {
        // The opcode is consumed here, so each decode method below starts at the first payload
        // byte.
        int opCode = decoder.uint8();

        switch (opCode) {
            case OpCode.START_DISCOVERY:
                return BStartDiscoveryPacket.decodeRsp(decoder);
            case OpCode.STOP_DISCOVERY:
                return BStopDiscoveryPacket.decodeRsp(decoder);
            case OpCode.SENSOR_STATUS:
                // Both status opcodes share one decoder; the boolean tells it whether this
                // fragment is the last one.
                return BSensorStatusPacket.decodeRspPart(decoder, false);
            case OpCode.SENSOR_STATUS_LAST:
                return BSensorStatusPacket.decodeRspPart(decoder, true);
            case OpCode.PAIR_FORGET:
                return BPairSensorPacket.decodeRsp(decoder);
            case OpCode.SENSOR_MANAGER_STATUS:
                return BSensorManagerStatusPacket.decodeRsp(decoder);
            case OpCode.UNKNOWN_OP_CODE:
                Log.e(TAG, "create UNKNOWN_OP_CODE received");
                return null;
            case OpCode.ANGI_STATUS_LIST:
                // The ANGI list opcodes use the request-part decoder, again with a flag for the
                // final fragment.
                return BAngiStatusListPacket.decodeReqPart(decoder, false);
            case OpCode.ANGI_STATUS_LIST_LAST:
                return BAngiStatusListPacket.decodeReqPart(decoder, true);
            case OpCode.BROADCAST_REQUEST:
                return BBroadcastRequestPacket.decodeRsp(decoder);
            default:
                Log.e(TAG, "create unrecognized opcode", opCode);
                return null;
        }
    }
}
