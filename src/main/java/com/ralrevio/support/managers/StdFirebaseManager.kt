/*
 * Sends the user id, cloud environment and app profile to Firebase Analytics, then runs a chained
 * Remote Config sequence: apply settings, fetch, activate. Registered listeners are told only when
 * activation reports changed values. Syncs start from StdFeatureManager's onSetDefaultsComplete
 * callback, which this manager subscribes to in onStart, though startSync can also be called
 * directly. Each step runs inside the previous task's completion listener and only if that task
 * succeeded; any failure logs and ends the chain. Listeners sit in a copy-on-write set shared by
 * the register calls and the async callbacks, and onStop empties it.
 */
package com.ralrevio.support.managers

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.CloudServerType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.feature.StdFeatureManager
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit

/**
 * Retrieve firebase data and notify listeners when the data has been updated.
 */
class StdFirebaseManager(context: Context) : StdManager(context) {

    /**
     * Called only after a successful activate that changed values; never called on failure or when
     * nothing changed.
     */
    interface Listener {
        fun onRemoteConfigUpdated()
    }

    private var remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    /**
     * Copy-on-write, so the loop in the activate callback is not disturbed when listeners are
     * added or removed at the same time. Duplicate registrations are ignored.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    fun startSync() {
        Log.v(TAG, "startSync")

        val userCloudId: String
        var cloudServerType = CloudServerType.toString(CloudServerType.PRODUCTION)
        val cloudId = CloudId.getCurrent()

        // With no current CloudId, the user id falls back to "0" and the server type stays
        // PRODUCTION. Otherwise both come from the CloudId.
        if (cloudId == null) {
            userCloudId = "0"
        } else {
            userCloudId = cloudId.userCloudId.toString()
            cloudServerType = CloudServerType.toString(cloudId.cloudServerType)
        }

        // For example, a type string "PRODUCTION" is sent as "production".
        val cloudEnvironmentUser = cloudServerType.lowercase(Locale.getDefault())

        FirebaseAnalytics.getInstance(context).apply {
            setUserId(userCloudId)
            setUserProperty(CLOUD_SERVER_TYPE_KEY, cloudEnvironmentUser)

            val userProfile = StdCfgManager.get().getAppProfile(null)
            setUserProperty(USER_PROFILE_TYPE_KEY, userProfile.toString())

            // 12 hours is 43200 seconds. Debug builds and alpha-plus profiles use 0, so each fetch
            // goes to the server instead of the cache.
            var cacheExpiration = TimeUnit.HOURS.toSeconds(12)

            if (AppEnv.isDebug(context) || CruxAppProfileType.isAlphaPlus(userProfile)) {
                cacheExpiration = 0;
            }

            val configSettings = remoteConfigSettings {
                minimumFetchIntervalInSeconds = cacheExpiration
            }

            Log.v(TAG, "startSync - setting config")
            // Fetch starts only after the settings task finishes, so the interval above applies to
            // that fetch.
            remoteConfig.setConfigSettingsAsync(configSettings)
                    .addOnCompleteListener { configTask ->
                        if (configTask.isSuccessful) {
                            Log.v(TAG, "startSync - setting config completed successfully. Starting fetch...")
                            remoteConfig.fetch()
                                    .addOnCompleteListener { fetchTask ->
                                        if (fetchTask.isSuccessful) {
                                            Log.v(TAG, "startSync - fetch completed successfully. Activating...")

                                            remoteConfig.activate()
                                                    .addOnCompleteListener { activatetask ->
                                                        if (activatetask.isSuccessful) {
                                                            // True when fetched values were newly activated.
                                                            // False when the active config was already current,
                                                            // and then listeners are skipped.
                                                            val updated = activatetask.result

                                                            Log.v(TAG, "startSync - activate completed successfully. Values updated? '$updated'")

                                                            if (updated) {
                                                                Log.v(TAG, "startSync - notifying listeners")
                                                                for (listener in listeners) {
                                                                    listener.onRemoteConfigUpdated()
                                                                }
                                                            }

                                                            Log.v(TAG, "startSync - sync completed successfully")
                                                        } else {
                                                            Log.e(TAG, "startSync - activate completed but FAILED, stopping.")
                                                        }
                                                    }
                                        } else {
                                            Log.v(TAG, "startSync - fetch completed but FAILED, stopping.")
                                        }
                                    }
                        } else {
                            Log.e(TAG, "startSync - setting config completed but FAILED, stopping.")
                        }
                    }
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun TAG(): String = "StdFirebaseManager"

    override fun onStart() {
        Log.d(TAG, "onStart")

        StdFeatureManager.get().addListener(stdFeatureManagerListener)
    }

    override fun onStop() {
        Log.d(TAG, "onStop")

        // A sync that completes after this point notifies no one.
        listeners.clear()
    }

    /**
     * Every defaults-complete report starts a new sync, so repeated reports give repeated syncs.
     */
    private val stdFeatureManagerListener = object : StdFeatureManager.Listener {
        override fun onSetDefaultsComplete() {
            Log.v(TAG, "Firebase Defaults have been set, starting sync")

            startSync()
        }
    }

    companion object {
        private const val TAG = "StdFirebaseManager"
        /**
         * User property names set on Firebase Analytics in startSync.
         */
        private const val CLOUD_SERVER_TYPE_KEY = "cloud_environment"
        private const val USER_PROFILE_TYPE_KEY = "user_profile"
    }
}
