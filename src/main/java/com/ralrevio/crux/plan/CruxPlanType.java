/*
 * Mirrors the native plan type codes as int constants checked by an IntDef annotation; toString
 * maps each code to its name and any other number to "UNKNOWN_" plus that number, so 5 gives
 * "UNKNOWN_5".
 */
package com.ralrevio.crux.plan;

import androidx.annotation.IntDef;

import com.ralrevio.common.util.EnumUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * C++ CruxPlanType enum
 */
public class CruxPlanType {

    public static final int STRUCTURED_WORKOUT = 0;

    public static final int STRUCTURED_WORKOUT_FTP_TEST = 1;

    public static final int CUSTOM_ALERT_LIST = 2;

    public static final int UNKNOWN = 0xFF;

    /**
     * Computed once, when the class is initialised, from this class through EnumUtils.
     */
    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxPlanType.class);

    public static String toString(@CruxPlanTypeEnum int type) {
        switch (type) {
            case UNKNOWN:
                return "UNKNOWN";
            case STRUCTURED_WORKOUT:
                return "STRUCTURED_WORKOUT";
            case STRUCTURED_WORKOUT_FTP_TEST:
                return "STRUCTURED_WORKOUT_FTP_TEST";
            case CUSTOM_ALERT_LIST:
                return "CUSTOM_ALERT_LIST";
            default:
                return "UNKNOWN_" + type;
        }
    }

    /**
     * Has source retention only, so the annotation guides lint but leaves nothing at runtime.
     */
    @IntDef(value = {STRUCTURED_WORKOUT, STRUCTURED_WORKOUT_FTP_TEST, CUSTOM_ALERT_LIST, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanTypeEnum {
    }

}
