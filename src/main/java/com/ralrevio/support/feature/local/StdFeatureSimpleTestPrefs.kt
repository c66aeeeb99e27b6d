/*
 * Declares a preference-backed feature keyed "simple_test_prefs", typed SIMPLE_TEST_PREFS and
 * enabled by default, with no cruxBoltFeature override.
 */
package com.ralrevio.support.feature.local

import android.content.Context
import com.ralrevio.support.feature.StdFeaturePrefs
import com.ralrevio.support.feature.StdFeatureType

/**
 * Simple StdFeature implementation for testing purposes.
 */
class StdFeatureSimpleTestPrefs(context: Context) : StdFeaturePrefs(context) {
    override val key = "simple_test_prefs"
    override val defaultEnabledState = true
    override val stdFeatureType = StdFeatureType.SIMPLE_TEST_PREFS
}
