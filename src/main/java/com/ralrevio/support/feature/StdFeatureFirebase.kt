/*
 * Reads feature flags from Firebase Remote Config by each subclass's key, either as a plain
 * boolean or as a JSON array of per-product rules. Whenever a value is missing or malformed, it
 * falls back to defaultEnabledState. In the JSON form, the single object whose product_type
 * matches decides whether the app profile and firmware version reach min_profile and the optional
 * min_version. isEnabledAndSupported first asks Crux whether the Bolt supports the linked feature,
 * then reads the boolean form, falling back to the JSON form. setDefaults registers 1 or 0 for
 * every key and calls its listener only when that succeeds.
 */
package com.ralrevio.support.feature

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.ralrevio.common.log.Log
import com.ralrevio.crux.product_specific.bolt.CruxBoltFeature
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice

abstract class StdFeatureFirebase : StdFeature {
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    override val defaultEnabledState: Boolean
        get() = false

    override val cruxBoltFeature: Int? = null

    /**
     * Gets the enabled state of the Firebase feature flag
     */
    override fun isEnabled(): Boolean {
        val isEnabled = defaultEnabledState

        // An empty key has nothing to look up, so the default is returned without touching Remote
        // Config.
        if (key.isEmpty()) {
            Log.w(TAG, "isEnabled - key is null or empty")
            return isEnabled
        }

        val resultBoolean = remoteConfig.getValue(key)
        try {
            // A value that is not a recognised boolean, such as a JSON array string, throws here
            // and falls through to the default.
            return resultBoolean.asBoolean()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.message)
        }
        return isEnabled
    }

    /**
     * There is no way to set the enabled state referenced by a key of a Firebase feature flag.
     */
    override fun setEnabled(isEnabled: Boolean) {
        // Always throws; these flags cannot be toggled locally, unlike StdFeaturePrefs.
        throw Exception("Setting Firebase feature flags is not allowed")
    }

    /**
     * Determines if this feature is enabled by examining the supplied product type and app profile and software version.
     * If multiple product types with the same supplied value are detected, they are ignored.
     */
    override fun isEnabled(
        productType: Int,
        appProfileType: Int,
        fwVersion: Int?
    ): Boolean {
        val resultJsonArrayWAHW = remoteConfig.getValue(key)
        val resultJsonArrayStringWAHW: String
        try {
            resultJsonArrayStringWAHW = resultJsonArrayWAHW.asString()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, e.message)
            return defaultEnabledState
        }

        var jsonArrayWAHW: JsonArray
        try {
            val jsonElementAllItemsWAHW = JsonParser.parseString(resultJsonArrayStringWAHW)
            // Valid JSON that is not an array, e.g. true, is turned into a parse error so it
            // shares the same default fallback.
            if (!jsonElementAllItemsWAHW.isJsonArray) {
                throw JsonParseException("isEnabled - not JSON array. Supplied string: '$resultJsonArrayStringWAHW'")
            }

            jsonArrayWAHW = jsonElementAllItemsWAHW.asJsonArray
        } catch (e: JsonParseException) {
            Log.e(TAG, e)
            e.printStackTrace()
            return defaultEnabledState
        }

        // Find matching element with the right product type
        var jsonElementProductType: JsonElement? = null
        var previousMatch = false
        // Exactly one object must match productType: zero or two matches leave the element null
        // and give the default. Any non-object element met before a duplicate aborts the whole
        // lookup. Objects lacking product_type never match.
        for (currentItem in jsonArrayWAHW) {
            if (currentItem.isJsonObject) {
                if (currentItem.asJsonObject["product_type"]?.asInt == productType) {
                    if (!previousMatch) {
                        previousMatch = true
                        jsonElementProductType = currentItem
                    } else {
                        // We have two JsonElements with the same product type, so neither is used
                        jsonElementProductType = null
                        // At the second match the product type is ambiguous, so neither entry is
                        // used and scanning stops.
                        break
                    }
                }
            } else {
                Log.e(TAG, "isEnabled - JSON body is not a JSON Object within '$jsonArrayWAHW'")
                return defaultEnabledState
            }
        }

        // Handle null JsonElement
        if (jsonElementProductType == null) {
            Log.e(
                TAG,
                "isEnabled - no 'product_type' for supplied CruxWahooProductTypeDevice '$productType'"
            )
            return defaultEnabledState
        }

        // Compare min_profile and min_version to the arguments to see whether this feature is enabled or not
        val objectProductType = jsonElementProductType.asJsonObject

        val jsonMinProfile = objectProductType["min_profile"]
        // min_profile is required; an entry without it cannot decide, so the default is returned.
        if (jsonMinProfile == null) {
            Log.e(TAG, "isEnabled - no 'min_profile' in JSON payload '$objectProductType'")
            return defaultEnabledState
        }
        val minProfile = jsonMinProfile.asInt

        val jsonMinVersion = objectProductType["min_version"]
        // Without min_version the bound stays 0, so any fwVersion passes, with null treated as 0.
        var minVersion = 0
        if (jsonMinVersion != null) {
            if (fwVersion == null) {
                Log.e(
                    TAG,
                    "isEnabled - 'min_version' present in JSON payload, but software version arg not supplied"
                )
                return defaultEnabledState
            }

            minVersion = jsonMinVersion.asInt
        }
        // Example: with min_profile 2 and min_version 30, appProfileType 3 and fwVersion 31 give
        // true. appProfileType 1 gives defaultEnabledState rather than false.
        if (appProfileType >= minProfile && (fwVersion ?: 0) >= minVersion) {
            return true
        }
        return defaultEnabledState
    }

    /**
     * Checks whether the Crux Device Feature of the given Bolt family is supported, and if so returns the
     * state of the Firebase feature flag.
     */
    override fun isEnabledAndSupported(
        boltType: Int,
        swVersion: Int,
        appProfile: Int
    ): Boolean {
        // Without a linked Crux feature the result is false, whatever the flag holds.
        return cruxBoltFeature?.let { cruxFeature ->
            if (CruxBoltFeature.isSupported(
                    cruxFeature,
                    boltType,
                    swVersion,
                    appProfile
                )
            ) {
                // The boolean read only tests the value's form. If it parses, isEnabled() answers;
                // if it throws, the value is treated as the per-product JSON form, using the
                // product type derived from the Bolt type.
                try {
                    val resultJsonArrayWAHW = remoteConfig.getValue(key)
                    resultJsonArrayWAHW.asBoolean()
                } catch (e: IllegalArgumentException) {
                    return isEnabled(
                        CruxWahooProductTypeDevice.fromBoltType(boltType),
                        appProfile,
                        swVersion
                    )
                }
                return isEnabled()
            }
            // A Bolt that does not support the feature gives false, even when the flag is on.
            return false
        } ?: false
    }

    abstract override val key: String

    companion object {
        private const val TAG = "StdFeatureFirebase"

        @JvmStatic
        fun setDefaults(
            featuresMap: Map<Int, StdFeatureFirebase>,
            onCompleteListener: OnCompleteListener<Void>
        ) {
            val allFeatureDefaults: MutableMap<String, Any> = HashMap()
            for ((_, value) in featuresMap) {
                // A later entry with the same key overwrites an earlier one in this map.
                allFeatureDefaults[value.key] = if (value.defaultEnabledState) 1 else 0
            }
            Firebase.remoteConfig.setDefaultsAsync(allFeatureDefaults)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Log.v(TAG, "setDefaults success")
                        // Only success reaches the listener; on failure it is logged and the
                        // listener is never called.
                        onCompleteListener.onComplete(task)
                    } else {
                        Log.e(TAG, "setDefaults failed, defaults were not set")
                    }
                }
        }
    }
}
