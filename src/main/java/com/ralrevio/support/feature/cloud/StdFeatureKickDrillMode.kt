/*
 * Declares the kick drill mode feature as a StdFeatureFirebase keyed "kick_drill_mode", typed
 * KICK_DRILL_MODE, with cruxBoltFeature 55.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

class StdFeatureKickDrillMode : StdFeatureFirebase() {
    override val key = "kick_drill_mode"
    override val stdFeatureType = StdFeatureType.KICK_DRILL_MODE
    override val cruxBoltFeature: Int? = 55
}
