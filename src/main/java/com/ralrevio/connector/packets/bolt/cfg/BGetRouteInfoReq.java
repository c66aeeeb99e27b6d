/*
 * Builds the two-byte route info request. No reply is decoded here, because the device answers
 * with a route info blob that BRouteInfoCodec.decodeReqPart reads.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Encoder;

/**
 * Asks the device for its current route info: op code GET_ROUTE_INFO_REQ and the request id as
 * uint8.
 * The device answers by sending the value as a blob ({@link BRouteInfoCodec}).
 */
public class BGetRouteInfoReq {

    public static byte[] encodeReq(int requestId) {
        Encoder encoder = new Encoder();
        encoder.uint8(BCfgPacket.BCfgOpCode.GET_ROUTE_INFO_REQ);
        encoder.uint8(requestId);
        return encoder.toByteArray();
    }
}
