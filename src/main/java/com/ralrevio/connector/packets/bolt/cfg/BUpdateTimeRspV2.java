/*
 * Holds the fields shared by the POIs and routes responses, plus the request encoder both of them
 * call. Each subclass passes its own packet type and writes its own toString, reading the
 * protected fields directly.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Encoder;

/**
 * The response to GET_POIS_V2 or GET_ROUTES_V2: the request id, the update time in milliseconds and
 * whether the request succeeded.
 */
public abstract class BUpdateTimeRspV2 extends BCfgPacket {

    protected final int mRequestId;

    protected final long mUpdateTimeMs;

    protected final boolean mSuccess;

    protected BUpdateTimeRspV2(int packetType, int reqId, long updateTimeMs, boolean success) {
        super(packetType);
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

    /** The request: the op code, the request id and the update time in whole seconds. */
    static byte[] encodeReq(int opCode, int reqId, long updateTimeMs) {
        Encoder encoder = new Encoder();
        encoder.uint8(opCode);
        encoder.uint8(reqId);
        // Integer division drops the sub-second part. For example, 1,500,999 ms goes out as 1500
        // s, and the response decoders turn 1500 back into 1,500,000 ms.
        encoder.uint32(updateTimeMs / 1000);
        return encoder.toByteArray();
    }
}
