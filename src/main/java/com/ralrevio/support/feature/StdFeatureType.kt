package com.ralrevio.support.feature

/**
 * Enum of StdFeatures
 */
class StdFeatureType {
    @Retention(AnnotationRetention.SOURCE)
    annotation class StdFeatureTypeEnum

    /**
     * Values run 0 to 7 in one sequence across local and cloud groups, so the next feature takes
     * 8.
     */
    companion object {
        // For test purposes only
        const val SIMPLE_TEST_PREFS = 0
        const val SIMPLE_TEST_FIREBASE = 1
        const val JSON_TEST_FIREBASE = 2

        // LOCAL FEATURES
        const val FIND_MY_ELEMNT = 3

        // CLOUD FEATURES
        const val STRYD_POD_UI = 4
        const val CUSTOM_ALERTS = 5

        // LOCAL FEATURES
        const val _4DP_PLANS = 6

        // CLOUD FEATURES
        const val KICK_DRILL_MODE = 7
    }
}
