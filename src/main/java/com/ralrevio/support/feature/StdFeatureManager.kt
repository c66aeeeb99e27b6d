package com.ralrevio.support.feature

import android.content.Context
import com.ralrevio.common.log.Log
import com.ralrevio.support.feature.cloud.StdFeatureCustomAlertsUI
import com.ralrevio.support.feature.cloud.StdFeatureJSONTestFirebase
import com.ralrevio.support.feature.cloud.StdFeatureKickDrillMode
import com.ralrevio.support.feature.cloud.StdFeatureSimpleTestFirebase
import com.ralrevio.support.feature.cloud.StdFeatureStrydPodUI
import com.ralrevio.support.feature.local.StdFeature4dpPlans
import com.ralrevio.support.feature.local.StdFeatureFindMyELEMNT
import com.ralrevio.support.feature.local.StdFeatureSimpleTestPrefs
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Creates an instance of the StdFeatureManager.
 * The firebaseEnabled flag controls whether the Firebase features are registered.
 */
class StdFeatureManager(context: Context, private val firebaseEnabled: Boolean) : StdManager(context) {
    companion object {
        private const val TAG = "StdFeatureManager"

        private var sInstance: StdFeatureManager? = null

        /**
         * Synchronized so concurrent first calls resolve the manager from StdApp only once.
         */
        @Synchronized
        @JvmStatic
        fun get(): StdFeatureManager {
            if (sInstance == null) {
                sInstance = StdApp.getManager(StdFeatureManager::class.java)
            }
            return sInstance!!
        }
    }

    interface Listener {
        fun onSetDefaultsComplete()
    }

    /**
     * Feature type to feature object, filled in [onStart].
     */
    private var features: HashMap<Int, StdFeature> = HashMap()
    /**
     * Copy-on-write lets listeners be added or removed while the Firebase completion callback is
     * iterating. Adding the same listener twice has no effect.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    override fun onStart() {
        Log.v(TAG, "onStart")

        // Feature type IDs must stay distinct across both maps, because putAll overwrites entries
        // that share a key.
        features.putAll(hashMapOf(
            Pair(0, StdFeatureSimpleTestPrefs(context)),
            Pair(3, StdFeatureFindMyELEMNT(context)),
            Pair(6, StdFeature4dpPlans(context))
        ))
        // Firebase features are only registered when enabled. Otherwise featureFromType throws for
        // types 1, 2, 4, 5 and 7.
        if (firebaseEnabled) {
            features.putAll(hashMapOf(
                Pair(1, StdFeatureSimpleTestFirebase()),
                Pair(2, StdFeatureJSONTestFirebase()),
                Pair(4, StdFeatureStrydPodUI()),
                Pair(5, StdFeatureCustomAlertsUI()),
                Pair(7, StdFeatureKickDrillMode())
            ))
        }

        // Remember to set defaults every time you add a new feature to the hashmap
        setDefaults()
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
        // After onStop, every lookup throws until onStart refills the map.
        features.clear()
        listeners.clear()
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * @return true if this feature is enabled; false if it is not.
     */
    fun isEnabled(
        featureType: Int
    ): Boolean {
        return featureFromType(featureType).isEnabled()
    }

    /**
     * @return true if this feature is enabled for the supplied app profile type and product type
     */
    fun isEnabled(
        featureType: Int,
        productType: Int,
        appProfileType: Int,
        softwareVersion: Int?
    ): Boolean {
        return featureFromType(featureType).isEnabled(productType, appProfileType, softwareVersion)
    }

    /**
     * @return true if this feature is enabled and the supplied inputs meet the specification for this feature.
     * This flow will call into the Crux library to check whether the given Bolt supports the given Feature.
     * In the event that the Feature is supported, then we will then check the supplied state of the flag.
     * Therefore, any features that do intend to interact with a Crux device must set the `cruxBoltFeature` in the concrete class.
     */
    fun isEnabledAndSupported(
        featureType: Int,
        boltType: Int,
        versionCode: Int,
        appProfileType: Int
    ): Boolean {
        return featureFromType(featureType).isEnabledAndSupported(boltType, versionCode, appProfileType)
    }

    /**
     * Get the actual StdFeature class from the feature type
     *
     * @param featureType Type of StdFeature
     * @return The feature
     */
    fun featureFromType(featureType: Int): StdFeature {
        // Throws rather than returning a default, so unregistered feature types fail loudly.
        val feature = features[featureType]
                ?: throw Exception(
                    "StdFeatureManager - Feature type '$featureType' not found in the " +
                            "features map. Please ensure you have added it to the hashmap."
                )
        return feature
    }

    /**
     * If there is a Firebase feature in the app, then you should add yourself as a listener so you can
     * be notified when Firebase's `setDefaultsAsync` call completes; any LiveData that relies upon results from Firebase
     * will be updated only when the Firebase completes (does NOT need to call `fetchAndActivate()` for this).
     */
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * If you did add a listener, you can remove it here.
     */
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Sets all features AND syncs to disk using the [StdFeaturePrefs] setDefaults method.
     */
    fun setDefaults() {
        if (features.isEmpty()) {
            Log.e(TAG, "setDefaults no features")
            return
        }

        // UserPrefs
        val prefsMap: LinkedHashMap<Int, StdFeaturePrefs> = LinkedHashMap()
        for ((key, value) in features) {
            if (value is StdFeaturePrefs) {
                prefsMap[key] = value
            }
        }
        // Prefs defaults are applied synchronously, before any Firebase work starts.
        StdFeaturePrefs.setDefaults(context, prefsMap)

        val firebaseMap: LinkedHashMap<Int, StdFeatureFirebase> = LinkedHashMap()
        for ((key, value) in features) {
            if (value is StdFeatureFirebase) {
                firebaseMap[key] = value
            }
        }
        // With no Firebase features, listeners are never sent onSetDefaultsComplete.
        if (!firebaseMap.isEmpty()) {
            // Runs asynchronously, and only after Firebase accepts the defaults.
            StdFeatureFirebase.setDefaults(firebaseMap) {
                Log.v(
                    TAG,
                    "setDefaults Setting Firebase defaults complete, notifying listeners"
                )

                for (listener in listeners) {
                    listener.onSetDefaultsComplete()
                }
            }
        }

    }

    @Deprecated("IMPORTANT: This method is only used for unit tests")
    public fun setFeatures(features: HashMap<Int, StdFeature>) {
        // Replaces the whole map, so features registered by onStart are discarded.
        this.features = features
    }
}
