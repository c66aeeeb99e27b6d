/*
 * Stores feature flags as booleans in local Prefs under each subclass's key, with
 * defaultEnabledState used when nothing is stored. The product/profile overload ignores its
 * arguments and returns the stored flag. isEnabledAndSupported also requires Crux to report the
 * linked Bolt feature as supported. setDefaults writes each flag's default into storage, replacing
 * any stored value that differs.
 */
package com.ralrevio.support.feature

import android.content.Context
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.log.Log
import com.ralrevio.crux.product_specific.bolt.CruxBoltFeature

/**
 * A feature that uses local prefs storage.
 * The default value should be very clear -> is the feature "off" by default, or "on" by default?
 */
abstract class StdFeaturePrefs(val context: Context) : StdFeature {
    override val cruxBoltFeature: Int? = null

    override fun isEnabled(): Boolean {
        return getPrefs(context).getBoolean(key, defaultEnabledState)
    }

    @Deprecated("Do not use", ReplaceWith("isEnabled() for simple lookups, or isEnabled(feature, boltType, versionCode, appProfile) for CruxFeature.isSupported() checks"))
    override fun isEnabled(productType: Int, appProfileType: Int, fwVersion: Int?): Boolean {
        return isEnabled()
    }

    /**
     * Returns true if the local feature flag is enabled and the Crux Device Feature of the given Bolt family
     * is supported.
     */
    override fun isEnabledAndSupported(
        boltType: Int,
        swVersion: Int,
        appProfile: Int
    ): Boolean {
        // The explicit return exits the method directly with the combined flag and Crux result.
        return cruxBoltFeature?.let { feature ->
            return isEnabled() && CruxBoltFeature.isSupported(
                feature,
                boltType,
                swVersion,
                appProfile
            )
        } ?: {
            // With no linked Crux feature, an error is logged and the trailing lambda, invoked at
            // once by (), yields false.
            Log.e(TAG, "isEnabledAndSupported call attempt, but cruxBoltFeature was not set.")
            false
        }()
    }

    override fun setEnabled(isEnabled: Boolean) {
        getPrefs(context).putBoolean(key, isEnabled)
    }

    protected open fun getPrefs(context: Context): Prefs {
        // Every flag shares one Prefs store named by TAG, so keys must be unique across features;
        // subclasses may override this to use another store.
        return Prefs(context, TAG)
    }

    override val defaultEnabledState: Boolean
        get() = false

    abstract override val key: String

    companion object {
        private const val TAG = "StdFeaturePrefs"

        @JvmStatic
        fun setDefaults(context: Context, featuresMap: Map<Int, StdFeaturePrefs>) {
            for ((_, value) in featuresMap) {
                val defaultEnabledState = value.defaultEnabledState
                // The contains check is needed because isEnabled returns the default for a missing
                // key, so comparing values alone cannot tell absent from stored.
                val hasDefaultBeenSet = value.getPrefs(context).contains(value.key)
                val isEnabledStateSameAsDefault = value.isEnabled() == value.defaultEnabledState
                // Example: stored true with default false is rewritten to false, so a value set
                // through setEnabled does not survive the next setDefaults call.
                if (!hasDefaultBeenSet || !isEnabledStateSameAsDefault) {
                    Log.v(
                        TAG,
                        "Feature with key " + value.key + " has no default value or isEnabled state no longer matches the default value, setting to default value of " + defaultEnabledState
                    )

                    value.setEnabled(defaultEnabledState)
                }
            }
        }

    }
}
