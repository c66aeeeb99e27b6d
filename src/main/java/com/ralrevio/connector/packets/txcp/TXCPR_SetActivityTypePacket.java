/*
 * Encodes the two-byte request that sets the activity type, and decodes the response, which gives
 * both the type asked for and the type the device now uses. Comparing the two shows whether the
 * device took the requested type.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * Sets the device's activity type. Request: op code SET_ACTIVITY_TYPE and the activity type as
 * uint8. Response: the response code, the requested type and the type the device now uses, each
 * as uint8 (NONE when absent).
 */
public class TXCPR_SetActivityTypePacket extends TXCPR_Packet {

    private final ActivityType mRequestedActivityType;
    private final ActivityType mActualActivityType;

    TXCPR_SetActivityTypePacket(TXCPR_RspCode rspCode, Decoder decoder) {
        super(132, rspCode);
        // The two bytes are read in order, so if only one arrives it is the requested type and the
        // actual type becomes NONE.
        mRequestedActivityType = decodeActivityType(decoder.remaining() > 0 ? decoder.uint8() : 0);
        mActualActivityType = decodeActivityType(decoder.remaining() > 0 ? decoder.uint8() : 0);
    }

    public static byte[] encodeReq(ActivityType activityType) {
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.SET_ACTIVITY_TYPE.getCode());
        // An unmapped type is sent as 0, the code of NONE.
        encoder.uint8(encodeActivityType(activityType));
        return encoder.toByteArray();
    }

    public ActivityType getRequestedActivityType() {
        return mRequestedActivityType;
    }

    public ActivityType getActualActivityType() {
        return mActualActivityType;
    }

    @Override
    public String toString() {
        return "TXCPR_SetActivityTypePacket [" + getRspCode() + " requested=" + mRequestedActivityType + " actual="
                + mActualActivityType + "]";
    }
}
