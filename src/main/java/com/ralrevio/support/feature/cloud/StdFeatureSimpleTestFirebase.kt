/*
 * Pairs the SIMPLE_TEST_FIREBASE feature type with the remote key simple_test_firebase. It
 * overrides only these two members and takes the rest from StdFeatureFirebase.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

/**
 * Simple Firebase StdFeature implementation for testing purposes: a plain boolean flag.
 */
class StdFeatureSimpleTestFirebase : StdFeatureFirebase() {
    override val key = "simple_test_firebase"
    override val stdFeatureType = StdFeatureType.SIMPLE_TEST_FIREBASE
}
