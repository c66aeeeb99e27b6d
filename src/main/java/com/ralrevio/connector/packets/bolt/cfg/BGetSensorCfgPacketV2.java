/*
 * Builds the sensor config request, which is four bytes: the op code, the sensor id as uint16 and
 * the state as uint8. It also decodes the reply, which repeats both values before a status byte.
 * decodeRsp expects a decoder already past the op code. Any exception while reading yields null,
 * so callers must check for null before using the Rsp.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Request and response for getting a sensor's config (op code 25): the sensor id as uint16 and the
 * sensor state as uint8, then, in the response, a status byte (0 for success).
 */
public class BGetSensorCfgPacketV2 {

    private static final String TAG = "BGetSensorCfgPacketV2";

    public static class Rsp extends BCfgPacket {

        private final int mSensorId;

        private final int mSensorState;

        private final boolean mSuccess;

        protected Rsp(int sensorId, int sensorState, boolean success) {
            super(271);
            mSensorId = sensorId;
            mSensorState = sensorState;
            mSuccess = success;
        }

        public int getSensorId() {
            return mSensorId;
        }

        public int getSensorState() {
            return mSensorState;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        @Override
        public String toString() {
            return "BGetSensorCfgPacketV2.Rsp [sensorId=" + mSensorId + " state=" + mSensorState + " success="
                    + mSuccess + "]";
        }
    }

    /**
     * Starts after the op code. Returns null on any decode error.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            // The reads follow wire order: the two-byte id, then the one-byte state, then the
            // status. Swapping any two of them would misread every byte after them.
            int sensorId = decoder.uint16();
            int sensorState = decoder.uint8();
            // Only a status byte of 0 means success.
            boolean success = decoder.uint8() == 0;
            return new Rsp(sensorId, sensorState, success);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }

    public static byte[] encodeReq(int sensorId, int sensorState) {
        Encoder encoder = new Encoder();
        encoder.uint8(BCfgPacket.BCfgOpCode.GET_SENSOR_CFG_V2);
        // The id takes two bytes, so ids from 0 to 65535 fit.
        encoder.uint16(sensorId);
        encoder.uint8(sensorState);
        return encoder.toByteArray();
    }
}
