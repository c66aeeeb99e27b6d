/*
 * Builds the workout control request and decodes its answer. encode writes the op code, then the
 * control type's byte from toCode. The constructor, which GCCCPR_Packet.decode calls for op code
 * WORKOUT_CONTROL, turns the echoed byte back into a type with fromCode.
 */
package com.ralrevio.connector.packets.gymconn.ccp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.connector.capabilities.fitequip.FEControl.FEWorkoutControlType;

/**
 * Starts (or resumes), stops or pauses the equipment's workout. Request: op code WORKOUT_CONTROL
 * and
 * the control type as uint8 (1 start or resume, 2 stop, 3 pause). The response carries the control
 * type in the same form.
 */
public class GCCCPR_WorkoutControlPacket extends GCCCPR_Packet {

    private final FEWorkoutControlType mFEWorkoutControlType;

    GCCCPR_WorkoutControlPacket(GCCCP_RspCode rspCode, Decoder decoder) {
        super(247, rspCode);
        // Null when the answer ends after the result code, or when it echoes a byte other than 1,
        // 2 or 3.
        mFEWorkoutControlType = decoder.remaining() > 0 ? fromCode(decoder.uint8()) : null;
    }

    public static byte[] encode(FEWorkoutControlType workoutControlType) {
        Encoder encoder = new Encoder();
        encoder.uint8(OP_WORKOUT_CONTROL);
        encoder.uint8(toCode(workoutControlType));
        return encoder.toByteArray();
    }

    /** @return the control type the response is for, or null when unknown */
    public FEWorkoutControlType getFEWorkoutControlType() {
        return mFEWorkoutControlType;
    }

    /**
     * Mirrors fromCode for the three types, so a type encoded here decodes to the same value when
     * the equipment echoes it.
     */
    private static int toCode(FEWorkoutControlType type) {
        switch (type) {
        case START:
            return 1;
        case STOP:
            return 2;
        case PAUSE:
            return 3;
        default:
            return 0;
        }
    }

    /**
     * Any byte other than 1, 2 or 3 gives null; the getter passes that null on as an unknown type.
     */
    private static FEWorkoutControlType fromCode(int code) {
        switch (code) {
        case 1:
            return FEWorkoutControlType.START;
        case 2:
            return FEWorkoutControlType.STOP;
        case 3:
            return FEWorkoutControlType.PAUSE;
        default:
            return null;
        }
    }

    @Override
    public String toString() {
        return "GCCCPR_WorkoutControlPacket [" + getRspCode() + " " + mFEWorkoutControlType + "]";
    }
}
