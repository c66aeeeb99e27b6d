/*
 * Encodes the request for one calibration part. As a response, it decodes the echoed activity
 * type, the part number and all remaining bytes as the calibration data. Each field falls back to
 * a default when the response stops early, so a response that ends at the response code still
 * decodes.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.ActivityType;

/**
 * Reads one part of an activity type's calibration. Request: op code GET_ACTIVITY_CALIBRATION,
 * the activity type and the part number, each as uint8. Response: the response code, the activity
 * type and the part as uint8, then that part's calibration bytes up to the end.
 */
public class TXCPR_GetActivityCalibrationPacket extends TXCPR_Packet {

    private final ActivityType mActivityType;
    private final int mPart;
    private final byte[] mData;

    TXCPR_GetActivityCalibrationPacket(TXCPR_RspCode rspCode, Decoder decoder) {
        super(123, rspCode);
        // A missing type byte is read as code 0, which decodeActivityType turns into NONE.
        mActivityType = decodeActivityType(decoder.remaining() > 0 ? decoder.uint8() : 0);
        // A uint8 is never negative, so -1 marks a part byte that is absent.
        mPart = decoder.remaining() > 0 ? decoder.uint8() : -1;
        // Takes every byte still left in the decoder as this part's data.
        mData = decoder.bytes(decoder.remaining());
    }

    public static byte[] encodeReq(ActivityType activityType, int part) {
        Encoder encoder = new Encoder();
        encoder.uint8(TXCP_OpCode.GET_ACTIVITY_CALIBRATION.getCode());
        encoder.uint8(encodeActivityType(activityType));
        encoder.uint8(part);
        return encoder.toByteArray();
    }

    public ActivityType getActivityType() {
        return mActivityType;
    }

    /** @return the part number, -1 when absent */
    public int getPart() {
        return mPart;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "TXCPR_GetActivityCalibrationPacket [" + getRspCode() + " " + mActivityType + " part=" + mPart
                + " bytes=" + mData.length + "]";
    }
}
