/*
 * Declares the preference-backed "4dp_plans" feature, typed _4DP_PLANS, whose default is enabled
 * only for alpha-plus profiles or debug environments.
 */
package com.ralrevio.support.feature.local

import android.content.Context
import com.ralrevio.common.android.AppEnv
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.feature.StdFeaturePrefs
import com.ralrevio.support.feature.StdFeatureType

class StdFeature4dpPlans(context: Context) : StdFeaturePrefs(context) {
    override val key = "4dp_plans"
    /**
     * A getter, so it is re-evaluated on every read rather than fixed when the object is built.
     */
    override val defaultEnabledState: Boolean
        get() = CruxAppProfileType.isAlphaPlus(StdCfgManager.get().getAppProfile(null)) || AppEnv.isDebug(context)
    override val stdFeatureType = StdFeatureType._4DP_PLANS
}
