/*
 * Encodes the points-of-interest request through the shared BUpdateTimeRspV2.encodeReq helper. It
 * decodes the reply into an Rsp that keeps the update time in milliseconds. decodeRsp needs a
 * decoder positioned after the op code and returns null when any read fails.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;

/**
 * Request and response for getting the points of interest (op code GET_POIS_V2): the request id as
 * uint8 and the
 * update time as uint32 whole seconds, then, in the response, a status byte (0 for success). The
 * response holds the update time in milliseconds.
 */
public class BGetPoisPacketV2 {

    private static final String TAG = "BGetPoisPacketV2";

    public static class Rsp extends BUpdateTimeRspV2 {

        protected Rsp(int reqId, long updateTimeMs, boolean success) {
            super(304, reqId, updateTimeMs, success);
        }

        @Override
        public String toString() {
            return "BGetPoisPacketV2.Rsp [reqId=" + mRequestId + " updateTimeMs=" + mUpdateTimeMs + " success=" + mSuccess + "]";
        }
    }

    /**
     * Starts after the op code. Returns null on any decode error.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            int reqId = decoder.uint8();
            // Seconds become milliseconds here, the reverse of the division in
            // BUpdateTimeRspV2.encodeReq. For example, 1700 on the wire gives 1,700,000 ms, and
            // any sub-second part of the time originally sent is gone.
            long updateTimeMs = decoder.uint32() * 1000;
            // Status 0 is success; every other value counts as failure.
            boolean success = decoder.uint8() == 0;
            return new Rsp(reqId, updateTimeMs, success);
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e);
            return null;
        }
    }

    /**
     * The update time goes out in whole seconds.
     */
    public static byte[] encodeReq(int reqId, long updateTimeMs) {
        return BUpdateTimeRspV2.encodeReq(BCfgPacket.BCfgOpCode.GET_POIS_V2, reqId, updateTimeMs);
    }
}
