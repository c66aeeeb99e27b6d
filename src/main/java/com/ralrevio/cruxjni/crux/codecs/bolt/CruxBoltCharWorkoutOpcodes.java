/*
 * Holds the workout opcodes as int constants with a source-retained IntDef for lint, plus a
 * toString helper that asks native code for a readable name. The constants are compile-time values
 * inlined into callers. Only toString and get_debug_string touch the native library, which must
 * already be loaded for that call to link.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharWorkoutOpcodes {

    /**
     * @return the debug string for the given bolt_char_workout_opcode
     */
    public static String toString(int bolt_char_workout_opcode) {
        // Looks the name up in native code; a null result becomes the literal text "NULL", so this
        // method never returns null and its result can be logged directly.
        final String debug_string = get_debug_string(bolt_char_workout_opcode);
        return debug_string == null ? "NULL" : debug_string;
    }

    //
    // CPP Helpers
    //

    // static
    public static native String get_debug_string(int bolt_char_workout_opcode);


    //////////////////////////////////////////////////////////////////////
    // Enum
    //////////////////////////////////////////////////////////////////////

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            UNKNOWN_OP_CODE,

            GET_WORKOUT_STATUS,

            START_TRANSFER,
            WORKOUT_DATA_V1,
            STOP_TRANSFER,
            WORKOUT_SAMPLE,
            WORKOUT_SAMPLE_LAST,

            SEND_DELETIONS,
            SEND_DELETIONS_LAST,
            SEND_DELETIONS_RSP,

            SET_DISPLAY_VALUES,
            SET_DISPLAY_VALUES_LAST,
            SET_DISPLAY_VALUES_RSP,

            SET_WORKOUT_STATUS,

            REMOTE_WORKOUT_CMD_EVENT,

            WORKOUT_DATA_V2_REQ,
            WORKOUT_DATA_V2_REQ_LAST,
            WORKOUT_DATA_V2_REQ_RSP,
            WORKOUT_DATA_V2,
            WORKOUT_DATA_V2_LAST,
            WORKOUT_DATA_V2_RSP,

            REMOTE_WORKOUT_CMD_REQ,
            REMOTE_WORKOUT_CMD_RSP,
    })
    public @interface CruxBoltCharWorkoutOpcodesEnum {
    }

    //////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////

    public final static int UNKNOWN_OP_CODE = 8;

    /**
     * Values are not in declaration order and have gaps: 1 and 7 are unassigned, UNKNOWN_OP_CODE
     * is 8, and WORKOUT_DATA_V1 (2) sits below START_TRANSFER (3) although it is declared after
     * it.
     */
    public final static int GET_WORKOUT_STATUS = 0;

    public final static int START_TRANSFER = 3;
    public final static int WORKOUT_DATA_V1 = 2;
    public final static int STOP_TRANSFER = 4;
    public final static int WORKOUT_SAMPLE = 5;
    public final static int WORKOUT_SAMPLE_LAST = 6;

    public final static int SEND_DELETIONS = 9;
    public final static int SEND_DELETIONS_LAST = 10;
    public final static int SEND_DELETIONS_RSP = 11;

    public final static int SET_DISPLAY_VALUES = 12;
    public final static int SET_DISPLAY_VALUES_LAST = 13;
    public final static int SET_DISPLAY_VALUES_RSP = 14;

    public final static int SET_WORKOUT_STATUS = 15;
    public final static int REMOTE_WORKOUT_CMD_EVENT = 16;

    /**
     * The V2 request and data groups follow the same three-step numbering as SEND_DELETIONS: the
     * base code, _LAST one higher, then the response one higher again, for example 17, 18, 19.
     */
    public final static int WORKOUT_DATA_V2_REQ = 17;
    public final static int WORKOUT_DATA_V2_REQ_LAST = 18;
    public final static int WORKOUT_DATA_V2_REQ_RSP = 19;
    public final static int WORKOUT_DATA_V2 = 20;
    public final static int WORKOUT_DATA_V2_LAST = 21;
    public final static int WORKOUT_DATA_V2_RSP = 22;

    public final static int REMOTE_WORKOUT_CMD_REQ = 23;
    public final static int REMOTE_WORKOUT_CMD_RSP = 24;

}
