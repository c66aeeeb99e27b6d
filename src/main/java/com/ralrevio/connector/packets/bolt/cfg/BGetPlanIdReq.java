/*
 * Builds the two-byte plan id request. Nothing is decoded here, because the answer comes back as a
 * blob through the blob decoders.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Encoder;

/**
 * Asks the device for its current plan id: op code GET_PLAN_ID_REQ and the request id as uint8.
 * The device answers by sending the value as a blob ({@link BPlanIdCodec}).
 */
public class BGetPlanIdReq {

    public static byte[] encodeReq(int requestId) {
        Encoder encoder = new Encoder();
        encoder.uint8(BCfgPacket.BCfgOpCode.GET_PLAN_ID_REQ);
        encoder.uint8(requestId);
        return encoder.toByteArray();
    }
}
