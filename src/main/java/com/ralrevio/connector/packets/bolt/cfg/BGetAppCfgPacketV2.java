/*
 * Builds the two-byte app config request and reads the device's answer, which repeats the request
 * id and adds a status byte. decodeRsp must get a decoder that is already past the op code.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

/**
 * Request and response for getting the app config (op code 24): the request id as uint8, then, in
 * the response, a status byte (0 for success).
 */
public class BGetAppCfgPacketV2 {

    private static final String TAG = "BGetAppCfgPacketV2";

    public static class Rsp extends BCfgPacket {

        private final int mRequestId;

        private final boolean mSuccess;

        protected Rsp(int reqId, boolean success) {
            super(270);
            mRequestId = reqId;
            mSuccess = success;
        }

        public int getRequestId() {
            return mRequestId;
        }

        public boolean isSuccess() {
            return mSuccess;
        }

        @Override
        public String toString() {
            return "BGetAppCfgPacketV2.Rsp [reqId=" + mRequestId + " success=" + mSuccess + "]";
        }
    }

    /**
     * Starts after the op code. Returns null on any decode error.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            // Any exception from these reads ends in the catch and gives a null result, so a
            // partly filled Rsp is never returned.
            int reqId = decoder.uint8();
            // Only a status of exactly 0 counts as success; 1 and 255 both give false.
            boolean success = decoder.uint8() == 0;
            return new Rsp(reqId, success);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }

    public static byte[] encodeReq(int reqId) {
        Encoder encoder = new Encoder();
        encoder.uint8(BCfgPacket.BCfgOpCode.GET_APP_CFG_V2);
        encoder.uint8(reqId);
        return encoder.toByteArray();
    }
}
