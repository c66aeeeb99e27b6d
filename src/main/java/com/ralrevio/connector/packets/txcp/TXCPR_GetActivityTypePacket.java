/*
 * Encodes the one-byte request for the activity type and decodes the type byte of the response
 * through decodeActivityType.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * Reads the device's activity type. Request: op code GET_ACTIVITY_TYPE. Response: the response
 * code, then the activity type as uint8 (NONE when absent).
 */
public class TXCPR_GetActivityTypePacket extends TXCPR_Packet {

    private final ActivityType mActivityType;

    TXCPR_GetActivityTypePacket(TXCPR_RspCode rspCode, Decoder decoder) {
        super(124, rspCode);
        // A response without a type byte yields NONE, the same as code 0 or an unknown code, so
        // NONE alone does not tell these cases apart.
        mActivityType = decodeActivityType(decoder.remaining() > 0 ? decoder.uint8() : 0);
    }

    public static byte[] encodeReq() {
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.GET_ACTIVITY_TYPE.getCode());
        return encoder.toByteArray();
    }

    public ActivityType getActivityType() {
        return mActivityType;
    }

    @Override
    public String toString() {
        return "TXCPR_GetActivityTypePacket [" + getRspCode() + " " + mActivityType + "]";
    }
}
