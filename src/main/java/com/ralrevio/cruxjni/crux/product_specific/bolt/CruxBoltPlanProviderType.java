/*
 * Holds the integer codes naming where a plan comes from, taken by
 * CruxBoltPlan.provider_type_to_string and returned by CruxBoltPlan.getProviderType. Codes 0 to 8
 * are consecutive, and UNKNOWN stands apart at 255, so a range check of 0 to 8 would reject it.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Provider types.
 */
public class CruxBoltPlanProviderType {
    /**
     * Source-retained, so it only guides lint; a new provider needs both a constant below and an
     * entry here before lint accepts it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(
        value = {
            CruxBoltPlanProviderType.WAHOO_BUILT_IN,
            CruxBoltPlanProviderType.TRAINING_PEAKS,
            CruxBoltPlanProviderType.TODAYS_PLAN,
            CruxBoltPlanProviderType.SD_FOLDER,
            CruxBoltPlanProviderType.INEOS_BUILT_IN,
            CruxBoltPlanProviderType.WAHOO,
            CruxBoltPlanProviderType.TRAINER_ROAD,
            CruxBoltPlanProviderType.TODAY_PLAN_WORLD_TOUR,
            CruxBoltPlanProviderType.NEXT,
            CruxBoltPlanProviderType.UNKNOWN
        }
    )
    public @interface CruxBoltPlanProviderTypeEnum {}
    /**
     * Wahoo built in plans.
     */
    public static final int WAHOO_BUILT_IN = 0;
    /**
     * Training peaks
     */
    public static final int TRAINING_PEAKS = 1;
    /**
     * Todays plan
     */
    public static final int TODAYS_PLAN = 2;
    /**
     * SD card folder
     */
    public static final int SD_FOLDER = 3;
    /**
     * INEOS built in
     */
    public static final int INEOS_BUILT_IN = 4;
    /**
     * Wahoo
     */
    public static final int WAHOO = 5;
    /**
     * TrainerRoad external provider
     */
    public static final int TRAINER_ROAD = 6;
    /**
     * Today plan provider - the world tour plan
     */
    public static final int TODAY_PLAN_WORLD_TOUR = 7;
    /**
     * Wahoo NeXT provider
     */
    public static final int NEXT = 8;
    /**
     * Unknown
     */
    public static final int UNKNOWN = 255;
}
