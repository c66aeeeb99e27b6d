/*
 * Defines the three supported device types as int constants, with an IntDef annotation so lint
 * checks the values passed where a type is expected. It also converts types to and from the name
 * strings used in intent extras; toString and valueOf reverse each other for the three known
 * values.
 */
package com.ralrevio.support.rflkt;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DisplayCfgType {

    public static final int ECHO = 0;
    public static final int RFLKT = 1;
    public static final int TIMEX = 2;

    /**
     * SOURCE retention keeps the annotation for lint checks only; it is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ECHO, RFLKT, TIMEX})
    public @interface DisplayCfgTypeEnum {
    }

    @NonNull
    public static String toString(@DisplayCfgTypeEnum int displayCfgType) {
        switch (displayCfgType) {
            case ECHO:
                return "ECHO";
            case RFLKT:
                return "RFLKT";
            case TIMEX:
                return "TIMEX";
            default:
                Logger.assert_(displayCfgType);
                // An unknown int logs an assertion and returns UNKNOWN followed by the number, so
                // 7 gives UNKNOWN7, which valueOf does not map back.
                return "UNKNOWN" + displayCfgType;
        }
    }

    @DisplayCfgTypeEnum
    public static int valueOf(@Nullable String name) {
        // A null name defaults to RFLKT, while an unrecognised name logs an assertion and falls
        // back to ECHO.
        if (name == null) return RFLKT;

        switch (name) {
            case "ECHO":
                return ECHO;
            case "RFLKT":
                return RFLKT;
            case "TIMEX":
                return TIMEX;
            default:
                Logger.assert_(name);
                return ECHO;
        }
    }

    public static boolean isEcho(@DisplayCfgTypeEnum int displayCfgType) {
        return displayCfgType == ECHO;
    }

    public static boolean isRflkt(@DisplayCfgTypeEnum int displayCfgType) {
        return displayCfgType == RFLKT;
    }

    public static boolean isTimex(@DisplayCfgTypeEnum int displayCfgType) {
        return displayCfgType == TIMEX;
    }
}
