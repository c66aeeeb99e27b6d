/*
 * Entry point and shared codecs for the activity tracker control point. create reads the first op
 * code and hands the decoder either to the response decoder or to an event class, and each reads
 * its own fields in wire order from the same decoder. The static helpers let the response and
 * event classes read an activity summary and convert activity types to and from their one-byte
 * codes. Requests are built only by each response class's encodeReq, so create does not decode
 * request op codes.
 */
package com.ralrevio.connector.packets.txcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.ActivityDownload.ActivitySummary;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.packets.Packet;

/**
 * Base of the activity tracker control point packets (characteristic 0xE011). Requests are an op
 * code and its parameters; the device answers with op code RESPONSE, the request's op code, a
 * response code and the response payload. The device also sends events: the parts of a summaries
 * or activity download and the start and end of an activity it records. Activity types travel as
 * one byte (see {@link #encodeActivityType(ActivityType)}); an activity summary travels as its
 * start time as uint32 seconds, its duration as uint32 seconds and its average heart rate as
 * uint8 bpm (0xFF when not recorded).
 */
public abstract class TXCP_Packet extends Packet {

    private static final Logger L = new Logger("TXCP_Packet");

    /**
     * Used in three ways: a request starts with one of these codes, a response names the request
     * it answers, and events carry their own codes.
     */
    public enum TXCP_OpCode {
        RESPONSE(0x01),
        GET_SUMMARIES(0x02),
        GET_ACTIVITY(0x03),
        GET_ACTIVITY_CALIBRATION(0x0B),
        GET_ACTIVITY_TYPE(0x0C),
        RESET_ACTIVITY_CALIBRATION(0x0D),
        SET_ACTIVITY_CALIBRATION(0x0E),
        SET_ACTIVITY_TYPE(0x0F),
        ACTIVITY_PART_EVENT(0x10),
        SUMMARIES_PART_EVENT(0x11),
        ACTIVITY_STARTED_EVENT(0x12),
        ACTIVITY_ENDED_EVENT(0x13);

        private final int code;

        TXCP_OpCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** @return the op code, or null if unknown */
        public static TXCP_OpCode fromCode(int code) {
            // A linear scan of twelve values; a code such as 0x04 matches none and gives null,
            // which callers log and turn into a null packet.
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
     * @return the response or event, or null for a request op code or an unknown one
     */
    public static TXCP_Packet create(Decoder decoder) {
        int code = decoder.uint8();
        TXCP_OpCode opCode = TXCP_OpCode.fromCode(code);
        if (opCode == null) {
            L.e("create unknown op code", code);
            return null;
        }
        // Only RESPONSE and the four events are decoded here; request op codes such as
        // GET_SUMMARIES fall through to the default case.
        switch (opCode) {
        case RESPONSE:
            return TXCPR_Packet.decode(decoder);
        case ACTIVITY_PART_EVENT:
            return new TXCPE_ActivityPartPacket(decoder);
        case SUMMARIES_PART_EVENT:
            return new TXCPE_SummariesPartPacket(decoder);
        case ACTIVITY_STARTED_EVENT:
            return new TXCPE_ActivityStartedPacket(decoder);
        case ACTIVITY_ENDED_EVENT:
            return new TXCPE_ActivityEndedPacket(decoder);
        default:
            L.e("create unexpected op code", opCode);
            return null;
        }
    }

    static ActivitySummary decodeActivitySummary(Decoder decoder) {
        // A summary is nine bytes read in order; start seconds become milliseconds, so 3600 gives
        // 3,600,000 ms.
        final TimeInstant startTime = TimeInstant.fromMs(decoder.uint32() * 1000);
        // The duration stays in seconds because TimePeriod is built from seconds directly.
        final TimePeriod duration = TimePeriod.fromSeconds(decoder.uint32());
        final int avgHeartrate = decoder.uint8();
        // 0xFF means no heart rate was recorded and becomes null; any other value, 0 included,
        // becomes a rate, so 72 gives 72 per minute.
        final Rate avgRate = avgHeartrate == 0xFF ? null : Rate.fromEventsPerMinute(avgHeartrate);
        // The captured values are final and never change, so each summary is a fixed copy of the
        // bytes read.
        return new ActivitySummary() {
            @Override
            public TimeInstant getStartTime() {
                return startTime;
            }

            @Override
            public TimePeriod getDuration() {
                return duration;
            }

            @Override
            public Rate getAvgHeartrate() {
                return avgRate;
            }

            @Override
            public String toString() {
                return "ActivitySummary [" + startTime + " " + duration + " " + avgRate + "]";
            }
        };
    }

    /** Wire code of an activity type: NONE 0, RUNNING 1, RUNNING_FILTERED 2, CYCLING 3,
     * INDOOR_CYCLING 4, X_COUNTING 5, ELLIPTICAL 6, SWIMMING 7. */
    static int encodeActivityType(ActivityType activityType) {
        // activityType must not be null, because a switch on a null enum throws
        // NullPointerException.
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
        // NONE and any type not listed share code 0, so decoding that code back gives NONE.
        case NONE:
        default:
            return 0;
        }
    }

    /** @return the activity type of a wire code; NONE for 0 and for an unknown code */
    static ActivityType decodeActivityType(int code) {
        // Mirrors encodeActivityType, so encoding and then decoding returns the same listed type;
        // codes 8 to 255 become NONE.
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
