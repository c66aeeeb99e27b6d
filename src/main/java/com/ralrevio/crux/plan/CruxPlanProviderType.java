/*
 * Mirrors the native plan provider type codes as int constants, with an IntDef annotation so lint
 * can check values passed as provider types. toString maps each code to its name, and
 * isFromHttpSync reports whether a code belongs to a fixed subset of five providers.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.IntDef;

import com.ralrevio.common.util.EnumUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * C++ CruxPlanProviderType
 */
@SuppressWarnings("WeakerAccess")
public class CruxPlanProviderType {

    public static final int WAHOO_BUILT_IN = 0;

    public static final int TRAINING_PEAKS = 1;

    public static final int TODAYS_PLAN = 2;

    public static final int SD_FOLDER = 3;

    public static final int INEOS_BUILT_IN = 4;

    public static final int WAHOO = 5;

    public static final int TRAINER_ROAD = 6;

    public static final int TODAYS_PLAN_WORLD_TOUR = 7;

    public static final int SYSTM = 8;

    /**
     * 0xFF is the largest value that fits the one-byte type field that CruxPlanId encodes.
     */
    public static final int UNKNOWN = 0xFF;

    /**
     * Computed once, when the class is initialised, from this class through EnumUtils.
     */
    public static final int[] VALUES = EnumUtils.getIntDefEnumValues(CruxPlanProviderType.class);

    public static String toString(@CruxPlanProviderTypeEnum int type) {
        switch (type) {
            case WAHOO_BUILT_IN:
                return "WAHOO_BUILT_IN";
            case TRAINING_PEAKS:
                return "TRAINING_PEAKS";
            case TODAYS_PLAN:
                return "TODAYS_PLAN";
            case TODAYS_PLAN_WORLD_TOUR:
                return "TODAYS_PLAN_WORLD_TOUR";
            case SD_FOLDER:
                return "SD_FOLDER";
            case WAHOO:
                return "WAHOO";
            case INEOS_BUILT_IN:
                return "INEOS_BUILT_IN";
            case TRAINER_ROAD:
                return "TRAINER_ROAD";
            case SYSTM:
                return "SYSTM";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                // An unlisted code such as 9 renders as "UNKNOWN_9", unlike the listed UNKNOWN
                // code 0xFF, which renders as "UNKNOWN".
                return "UNKNOWN_" + type;
        }
    }

    /**
     * True for exactly five codes; every other value, including UNKNOWN and out-of-range numbers,
     * gives false.
     */
    public static boolean isFromHttpSync(@CruxPlanProviderTypeEnum int planProviderType) {
        switch (planProviderType) {
            case TODAYS_PLAN:
            case TRAINING_PEAKS:
            case TRAINER_ROAD:
            case SYSTM:
            case TODAYS_PLAN_WORLD_TOUR:
                return true;
            default:
                return false;
        }
    }

    @IntDef(value = {WAHOO_BUILT_IN, WAHOO, TRAINING_PEAKS, TODAYS_PLAN, TODAYS_PLAN_WORLD_TOUR, SD_FOLDER, TRAINER_ROAD, SYSTM, INEOS_BUILT_IN, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanProviderTypeEnum {
    }

}
