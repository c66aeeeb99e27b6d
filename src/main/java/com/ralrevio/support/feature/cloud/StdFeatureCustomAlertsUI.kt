/*
 * Declares the custom alerts feature as a StdFeatureFirebase keyed "custom_alerts", typed
 * CUSTOM_ALERTS, with cruxBoltFeature 48.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureCustomAlertsUI : StdFeatureFirebase() {
    override val key = "custom_alerts"
    override val stdFeatureType = StdFeatureType.CUSTOM_ALERTS
    override val cruxBoltFeature: Int? = 48
}
