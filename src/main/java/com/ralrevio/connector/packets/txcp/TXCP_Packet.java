package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the activity tracker control point packets (characteristic 0xE011). Requests are an op
 * code and its parameters; the device answers with op code RESPONSE, the request's op code, a
 * response code and the response payload. Activity types travel as one byte (see
 * {@link #encodeActivityType(ActivityType)}).
 */
public abstract class TXCP_Packet extends Packet {

    private static final Logger L = new Logger("TXCP_Packet");

    public enum TXCP_OpCode {
        RESPONSE(0x01),
        GET_ACTIVITY_CALIBRATION(0x0B),
        GET_ACTIVITY_TYPE(0x0C),
        RESET_ACTIVITY_CALIBRATION(0x0D),
        SET_ACTIVITY_CALIBRATION(0x0E),
        SET_ACTIVITY_TYPE(0x0F);

        private final int code;

        TXCP_OpCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** @return the op code, or null if unknown */
        public static TXCP_OpCode fromCode(int code) {
            for (TXCP_OpCode opCode : values()) {
                if (opCode.code == code) {
                    return opCode;
                }
            }
            return null;
        }
    }

    protected TXCP_Packet(int packetType) {
        super(packetType);
    }

    /**
     * @return the response, or null for any other or unknown op code
     */
    public static TXCP_Packet create(Decoder decoder) {
        int code = decoder.uint8();
        if (TXCP_OpCode.fromCode(code) != TXCP_OpCode.RESPONSE) {
            L.e("create unexpected op code", code);
            return null;
        }
        return TXCPR_Packet.decode(decoder);
    }

    /** Wire code of an activity type: NONE 0, RUNNING 1, RUNNING_FILTERED 2, CYCLING 3,
     * INDOOR_CYCLING 4, X_COUNTING 5, ELLIPTICAL 6, SWIMMING 7. */
    static int encodeActivityType(ActivityType activityType) {
        switch (activityType) {
        case RUNNING:
            return 1;
        case RUNNING_FILTERED:
            return 2;
        case CYCLING:
            return 3;
        case INDOOR_CYCLING:
            return 4;
        case X_COUNTING:
            return 5;
        case ELLIPTICAL:
            return 6;
        case SWIMMING:
            return 7;
        case NONE:
        default:
            return 0;
        }
    }

    /** @return the activity type of a wire code; NONE for 0 and for an unknown code */
    static ActivityType decodeActivityType(int code) {
        switch (code) {
        case 1:
            return ActivityType.RUNNING;
        case 2:
            return ActivityType.RUNNING_FILTERED;
        case 3:
            return ActivityType.CYCLING;
        case 4:
            return ActivityType.INDOOR_CYCLING;
        case 5:
            return ActivityType.X_COUNTING;
        case 6:
            return ActivityType.ELLIPTICAL;
        case 7:
            return ActivityType.SWIMMING;
        default:
            return ActivityType.NONE;
        }
    }
}
