/*
 * Pairs the JSON_TEST_FIREBASE feature type with the remote key json_test_firebase. It overrides
 * only these two members and inherits everything else from StdFeatureFirebase.
 */
package com.ralrevio.support.feature.cloud

import com.ralrevio.support.feature.StdFeatureFirebase
import com.ralrevio.support.feature.StdFeatureType

/**
 * Firebase StdFeature implementation for testing the per-product JSON form of a flag (a JSON
 * array of product_type, min_profile and optional min_version entries).
 */
class StdFeatureJSONTestFirebase : StdFeatureFirebase() {
    override val key = "json_test_firebase"
    override val stdFeatureType = StdFeatureType.JSON_TEST_FIREBASE
}
