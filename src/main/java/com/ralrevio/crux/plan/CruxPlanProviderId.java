/*
 * Declares a source-retained int annotation whose only accepted values are the listed
 * CruxPlanProviderType codes. Lint can then flag any other int passed where a plan provider is
 * expected; nothing of it remains in compiled classes.
 */
package com.ralrevio.crux.plan;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The provider a plan comes from, as held by its CruxPlanId: one of the CruxPlanProviderType codes.
 */
public class CruxPlanProviderId {

    @IntDef({CruxPlanProviderType.WAHOO_BUILT_IN, CruxPlanProviderType.TRAINING_PEAKS,
            CruxPlanProviderType.TODAYS_PLAN, CruxPlanProviderType.SD_FOLDER, CruxPlanProviderType.INEOS_BUILT_IN,
            CruxPlanProviderType.WAHOO, CruxPlanProviderType.TRAINER_ROAD, CruxPlanProviderType.TODAYS_PLAN_WORLD_TOUR,
            CruxPlanProviderType.SYSTM, CruxPlanProviderType.UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxPlanProviderEnum {
    }
}
