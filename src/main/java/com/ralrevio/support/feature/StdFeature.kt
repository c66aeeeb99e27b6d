package com.ralrevio.support.feature

/**
 * A feature flag backed either by local prefs or by Firebase Remote Config.
 */
interface StdFeature {
    /**
     * A unique text key that represents this feature.
     * This must be unique as it becomes a key in a hashmap.
     * **/
    val key: String

    val stdFeatureType: Int

    /**
     * The value returned when no stored or remote value can be used.
     */
    val defaultEnabledState: Boolean

    /**
     * @return true if this feature is enabled; false if it is not.
     */
    fun isEnabled(): Boolean

    /**
     * @return true if this feature is enabled for the supplied app profile type and product type
     */
    fun isEnabled(
        productType: Int,
        appProfileType: Int,
        fwVersion: Int?
    ): Boolean

    /**
     * @return true if this feature is enabled and the supplied inputs meet the specification for this feature
     */
    fun isEnabledAndSupported(
        boltType: Int,
        swVersion: Int,
        appProfile: Int
    ): Boolean

    /**
     * Sets the state of the Prefs feature flag
     */
    fun setEnabled(isEnabled: Boolean)

    /**
     * Return the Crux feature that should be used for computing whether to override the Crux Feature
     *
     * If null, the Crux library does not have a corresponding feature, and so there is no ambiguity over what to do.
     * Should never be null for `StdFeatureFirebase` objects.
     */
    val cruxBoltFeature: Int?
}
