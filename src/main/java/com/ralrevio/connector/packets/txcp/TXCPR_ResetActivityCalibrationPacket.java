/*
 * Encodes the two-byte request that resets one activity type's calibration, and decodes the
 * response, keeping the echoed type.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * Returns an activity type's calibration to the factory values. Request: op code
 * RESET_ACTIVITY_CALIBRATION and the activity type as uint8. Response: the response code and the
 * activity type as uint8 (NONE when absent).
 */
public class TXCPR_ResetActivityCalibrationPacket extends TXCPR_Packet {

    private final ActivityType mActivityType;

    TXCPR_ResetActivityCalibrationPacket(TXCPR_RspCode rspCode, Decoder decoder) {
        super(129, rspCode);
        // A missing type byte is read as 0, so the echoed type becomes NONE and cannot be told
        // from a real NONE.
        mActivityType = decodeActivityType(decoder.remaining() > 0 ? decoder.uint8() : 0);
    }

    public static byte[] encodeReq(ActivityType activityType) {
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.RESET_ACTIVITY_CALIBRATION.getCode());
        // The wire code comes from encodeActivityType, which sends NONE and any unmapped type as
        // 0.
        encoder.uint8(encodeActivityType(activityType));
        return encoder.toByteArray();
    }

    public ActivityType getActivityType() {
        return mActivityType;
    }

    @Override
    public String toString() {
        return "TXCPR_ResetActivityCalibrationPacket [" + getRspCode() + " " + mActivityType + "]";
    }
}
