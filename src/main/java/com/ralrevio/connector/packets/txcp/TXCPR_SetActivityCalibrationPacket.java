/*
 * Encodes the request that writes one calibration part and decodes the response. The response
 * echoes the type and the part number but no data, and missing response bytes fall back to NONE
 * and -1.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * Writes one part of an activity type's calibration. Request: op code SET_ACTIVITY_CALIBRATION,
 * the activity type and the part number as uint8, then that part's calibration bytes. Response:
 * the response code, the activity type and the part as uint8.
 */
public class TXCPR_SetActivityCalibrationPacket extends TXCPR_Packet {

    private final ActivityType mActivityType;
    private final int mPart;

    TXCPR_SetActivityCalibrationPacket(TXCPR_RspCode rspCode, Decoder decoder) {
        super(131, rspCode);
        mActivityType = decodeActivityType(decoder.remaining() > 0 ? decoder.uint8() : 0);
        // A uint8 is never negative, so -1 marks a response too short to hold the part.
        mPart = decoder.remaining() > 0 ? decoder.uint8() : -1;
    }

    public static byte[] encodeReq(ActivityType activityType, int part, byte[] data) {
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.SET_ACTIVITY_CALIBRATION.getCode());
        encoder.uint8(encodeActivityType(activityType));
        encoder.uint8(part);
        // With null data the request is just op code, type and part, three bytes; otherwise the
        // data follows as given.
        if (data != null) {
            encoder.bytes(data);
        }
        return encoder.toByteArray();
    }

    public ActivityType getActivityType() {
        return mActivityType;
    }

    /** @return the part number, -1 when absent */
    public int getPart() {
        return mPart;
    }

    @Override
    public String toString() {
        return "TXCPR_SetActivityCalibrationPacket [" + getRspCode() + " " + mActivityType + " part=" + mPart + "]";
    }
}
