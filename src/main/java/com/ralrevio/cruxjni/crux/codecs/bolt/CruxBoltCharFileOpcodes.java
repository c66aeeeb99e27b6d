/*
 * Holds the CruxBoltFileCharOpcodes opcode values as int constants inside a nested class. A
 * source-retained IntDef annotation lets Android lint check that an annotated int takes one of the
 * listed values. Nothing here runs: the constants are compile-time values that javac inlines into
 * every class that reads them, so changing a number means recompiling those classes too.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCharFileOpcodes {

    /**
     * Static holder for the constants and their annotation; callers reach them through both class
     * names, for example
     * CruxBoltCharFileOpcodes.CruxBoltFileCharOpcodes.CRUX_BOLT_CHAR_FILE_OPCODE_DATA.
     */
    public static class CruxBoltFileCharOpcodes {

        /**
         * SOURCE retention drops the annotation from the class file, so it only guides lint and
         * the IDE; an int outside the list still compiles and reaches runtime unchecked.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                CRUX_BOLT_CHAR_FILE_OPCODE_UNKNOWN,

                CRUX_BOLT_CHAR_FILE_OPCODE_INFO_REQ,
                CRUX_BOLT_CHAR_FILE_OPCODE_INFO_REQ_LAST,
                CRUX_BOLT_CHAR_FILE_OPCODE_INFO_REQ_RESPONSE,
                CRUX_BOLT_CHAR_FILE_OPCODE_INFO,
                CRUX_BOLT_CHAR_FILE_OPCODE_INFO_LAST,

                CRUX_BOLT_CHAR_FILE_OPCODE_START_TX_REQ,
                CRUX_BOLT_CHAR_FILE_OPCODE_START_TX_REQ_LAST,
                CRUX_BOLT_CHAR_FILE_OPCODE_START_TX_REQ_RESPONSE,
                CRUX_BOLT_CHAR_FILE_OPCODE_STOP_TX,

                CRUX_BOLT_CHAR_FILE_OPCODE_DATA,
                CRUX_BOLT_CHAR_FILE_OPCODE_DATA_LAST,
                CRUX_BOLT_CHAR_FILE_OPCODE_DATA_RSP,

                CRUX_BOLT_CHAR_FILE_OPCODE_MTU_VALIDATION_REQ,
                CRUX_BOLT_CHAR_FILE_OPCODE_MTU_VALIDATION_RSP,
        })
        public @interface CruxBoltFileCharOpcodesEnum {
        }

        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_UNKNOWN = 0;

        /**
         * Values run from 0 to 14 with no gaps, and each _LAST code is one above its base code,
         * for example INFO_REQ 1 and INFO_REQ_LAST 2, or DATA 10 and DATA_LAST 11.
         */
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_INFO_REQ = 1;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_INFO_REQ_LAST = 2;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_INFO_REQ_RESPONSE = 3;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_INFO = 4;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_INFO_LAST = 5;

        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_START_TX_REQ = 6;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_START_TX_REQ_LAST = 7;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_START_TX_REQ_RESPONSE = 8;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_STOP_TX = 9;

        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_DATA = 10;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_DATA_LAST = 11;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_DATA_RSP = 12;

        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_MTU_VALIDATION_REQ = 13;
        public final static int CRUX_BOLT_CHAR_FILE_OPCODE_MTU_VALIDATION_RSP = 14;
    }

}
