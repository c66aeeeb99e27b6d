/*
 * Codec for a request to start or stop a broadcast and for its response. Both encoders write the
 * byte 9, then the broadcast type code and the requested flag, and the response adds a result
 * code. decodeRsp expects a decoder already past that leading byte and reads type, flag and result
 * in order. It returns null when a code has no matching enum value. Rsp holds the decoded triple.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;

/**
 * Codec for a request to start a broadcast
 */
public abstract class BBroadcastRequestPacket extends BSensorPacket {
    private static final String TAG = "BBroadcastRequestPacket";

    /**
     * Passes the fixed value 330 to BSensorPacket, which every subclass shares.
     */
    protected BBroadcastRequestPacket() {
        super(330);
    }

    public static BBroadcastRequestPacket.Rsp decodeRsp(Decoder decoder) {
        try {
            int broadcastTypeCode = decoder.uint8();

            // fromCode returns null for a code with no mapping, and this ends decoding before any
            // more bytes are read.
            BoltSensor.BBroadcastType broadcastType = BoltSensor.BBroadcastType.fromCode(broadcastTypeCode);
            if (broadcastType == null) {
                Log.e(TAG, "decodeRsp invalid broadcastTypeCode", broadcastTypeCode);
                return null;
            }

            // Read only after the type has been checked, so a bad type stops decoding before this
            // byte is consumed.
            boolean requested = decoder.bool();

            int resultCode = decoder.uint8();

            BoltSensor.BBroadcastResult result = BoltSensor.BBroadcastResult.fromCode(resultCode);
            if (result == null) {
                Log.e(TAG, "decodeRsp invalid resultCode", resultCode);
                return null;
            }

            return new BBroadcastRequestPacket.Rsp(broadcastType, requested, result);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encodeReq(BoltSensor.BBroadcastType broadcastType, boolean requested) {
        Encoder encoder = new Encoder();
        // Both encoders write this leading 9, and decodeRsp does not read it.
        encoder.uint8(9);
        encoder.uint8(broadcastType.getCode());
        encoder.bool(requested);
        return encoder.toByteArray();
    }

    public static byte[] encodeRsp(BoltSensor.BBroadcastType broadcastType, boolean requested,
                                   BoltSensor.BBroadcastResult result) {
        Encoder encoder = new Encoder();
        encoder.uint8(9);
        encoder.uint8(broadcastType.getCode());
        encoder.bool(requested);
        // The response is four bytes: 9, type code, flag, result code. The last three are what
        // decodeRsp reads.
        encoder.uint8(result.getCode());
        return encoder.toByteArray();
    }

    //**********************************************************************************************

    public static class Rsp extends BBroadcastRequestPacket {

        private final BoltSensor.BBroadcastType broadcastType;
        private final boolean requested;
        private final BoltSensor.BBroadcastResult result;

        public Rsp(BoltSensor.BBroadcastType broadcastType, boolean requested, BoltSensor.BBroadcastResult result) {
            super();
            this.broadcastType = broadcastType;
            this.requested = requested;
            this.result = result;
        }

        public BoltSensor.BBroadcastType getBroadcastType() {
            return broadcastType;
        }

        public BoltSensor.BBroadcastResult getResult() {
            return result;
        }

        public boolean isRequested() {
            return requested;
        }

        @Override
        public String toString() {
            return "BStartBroadcastPacket.Rsp [type=" + broadcastType + " requested=" + requested + " result=" + result + "]";
        }
    }

}
