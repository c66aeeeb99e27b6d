/*
 * Declares the Stryd pod UI feature as a StdFeatureFirebase keyed "stryd_pod_ui", typed
 * STRYD_POD_UI, with cruxBoltFeature 46.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureStrydPodUI : StdFeatureFirebase() {
    override val key = "stryd_pod_ui"
    override val stdFeatureType = StdFeatureType.STRYD_POD_UI
    override val cruxBoltFeature: Int? = 46
}
