/*
 * Converts power-zone configuration get requests and responses between bytes and objects, keeping
 * times in milliseconds in memory and in whole seconds on the wire. The encoders write a leading
 * byte 33, then the request id as uint8 and the time as uint32 seconds, and the response adds a
 * status byte. The decoders start reading at the request id, so that leading byte must already
 * have been consumed before they are called. A failed decode is logged and returns null.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

public class BGetPowerZoneCfgsPacketV2 {

    private static final String TAG = "BGetPowerZoneCfgsPacketV2";

    public static class Req extends BCfgPacket {

        private final int mRequestId;

        private final long mUpdateTimeMs;

        protected Req(int reqId, long updateTimeMs) {
            super(342);
            mRequestId = reqId;
            mUpdateTimeMs = updateTimeMs;
        }

        public int getRequestId() {
            return mRequestId;
        }

        public long getUpdateTimeMs() {
            return mUpdateTimeMs;
        }

        @Override
        public String toString() {
            return "BGetPowerZoneCfgsPacketV2.Req [reqId=" + mRequestId + " updateTimeMs=" + mUpdateTimeMs + "]";
        }

    }

    public static class Rsp extends BCfgPacket {

        private final int mRequestId;

        private final long mUpdateTimeMs;
        
        private final boolean mSuccess;

        protected Rsp(int reqId, long updateTimeMs, boolean success) {
            super(342);
            mRequestId = reqId;
            mUpdateTimeMs = updateTimeMs;
            mSuccess = success;
        }

        public int getRequestId() {
            return mRequestId;
        }

        public long getUpdateTimeMs() {
            return mUpdateTimeMs;
        }
        
        public boolean isSuccess() {
            return mSuccess;
        }

        @Override
        public String toString() {
            return "BGetPowerZoneCfgsPacketV2.Rsp [reqId=" + mRequestId + " updateTimeMs=" + mUpdateTimeMs + " success=" + mSuccess + "]";
        }

    }

    public static Req decodeReq(Decoder decoder) {
        try {
            int reqId = decoder.uint8();
            long updateTimeSec = decoder.uint32();
            // Converts seconds to milliseconds in a long, so the largest uint32 value of about
            // 4.29 billion seconds becomes about 4.29 trillion milliseconds without overflow.
            long updateTimeMs = updateTimeSec * 1000;
            return new Req(reqId, updateTimeMs);

        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }

    public static Rsp decodeRsp(Decoder decoder) {
        try {
            int reqId = decoder.uint8();
            long updateTimeSec = decoder.uint32();
            long updateTimeMs = updateTimeSec * 1000;
            // A status byte of 0 means success and any other value means failure, the inverse of a
            // usual boolean flag.
            boolean success = decoder.uint8() == 0;
            return new Rsp(reqId, updateTimeMs, success);

        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }

    public static byte[] encodeReq(int reqId, long updateTimeMs) {
        int packetId = 33;
        // Integer division drops the sub-second part, so 2,500 ms is sent as 2 s and decodes back
        // as 2,000 ms.
        long updateTimeSec = updateTimeMs / 1000;
        Encoder encoder = new Encoder();
        encoder.uint8(packetId);
        encoder.uint8(reqId);
        encoder.uint32(updateTimeSec);
        return encoder.toByteArray();
    }

    public static byte[] encodeRsp(int reqId, long updateTimeMs, boolean success) {
        int packetId = 33;
        long updateTimeSec = updateTimeMs / 1000;
        Encoder encoder = new Encoder();
        encoder.uint8(packetId);
        encoder.uint8(reqId);
        encoder.uint32(updateTimeSec);
        // Writes 0 for success and 1 for failure, which is the mapping decodeRsp reads back.
        encoder.uint8(!success ? 1 : 0);
        return encoder.toByteArray();
    }

}
