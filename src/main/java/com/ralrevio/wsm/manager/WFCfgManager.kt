/*
 * Keeps this app's session settings (session token, user id, user profile, cloud server type) and
 * a metric-speed flag in a Prefs store named after TAG. It sends a local CFG_CHANGED broadcast
 * after each write or removal that Prefs reports as successful. Every public getter and setter
 * goes through the private getValue, setValue and removeValue, which switch on the WFCfgType
 * constant to pick the Prefs key and value type. Listener subclasses receive these broadcasts
 * through their own onCfgChanged. The metric flag is also pushed into the base class's
 * speed/distance setting, both when it is set here and when the base reports that setting changed.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.log.Log
import com.ralrevio.common.log.ToString
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.intents.LocalIntentListener
import com.ralrevio.support.managers.StdApp

/**
 * Handles managing the stateful configuration for a session of this app. E.g. Auth token
 */
class WFCfgManager(context: Context) : StdCfgManager(context) {
    /**
     * Created in init from the context, with TAG as its name; every accessor checks it for null
     * before use.
     */
    private var mUserPrefs: Prefs?

    init {
        mUserPrefs = Prefs(context, TAG)
    }

    /**
     * The IS_METRIC_SPEED branch of getValue always yields a Boolean, defaulting to false, so this
     * cast never meets null.
     */
    fun isMetricSpeed(): Boolean = getValue(WFCfgType.IS_METRIC_SPEED) as Boolean
    fun setIsMetricSpeed(isMetricSpeed: Boolean) {
        setValue(WFCfgType.IS_METRIC_SPEED, isMetricSpeed)
        // Keeps the base class's speed/distance setting in line with the value just stored here.
        setUserMetric_SpeedDistance(isMetricSpeed)
    }

    /**
     * Each key is removed on its own, so each successful removal sends its own change broadcast;
     * IS_METRIC_SPEED is left in place.
     */
    fun clearSession() {
        removeValue(WFCfgType.SESSION_TOKEN)
        removeValue(WFCfgType.USER_ID)
        removeValue(WFCfgType.USER_PROFILE)
        removeValue(WFCfgType.CLOUD_SERVER_TYPE)
    }

    fun getSessionToken(): String? {
        return getValue(WFCfgType.SESSION_TOKEN) as String?
    }

    fun setSession(token: String) {
        setValue(WFCfgType.SESSION_TOKEN, token)
    }

    fun hasSession(): Boolean {
        // True exactly when getSessionToken returns non-null; the token's content is not checked.
        return getSessionToken() != null
    }

    fun getCloudServerType(): Int {
        // When nothing is stored, getValue defaults to 1 in debug builds and 0 otherwise.
        return getValue(WFCfgType.CLOUD_SERVER_TYPE) as Int
    }
    fun setCloudServerType(cloudServerType: Int) {
        setValue(WFCfgType.CLOUD_SERVER_TYPE, cloudServerType)
    }

    fun getUserId(): Int {
        // Returns -1 when no user id is stored.
        return getValue(WFCfgType.USER_ID) as Int
    }

    fun setUserId(id: Int) {
        setValue(WFCfgType.USER_ID, id)
    }

    var userProfile: Int
        get() = getValue(WFCfgType.USER_PROFILE) as Int
        set(profile) { setValue(WFCfgType.USER_PROFILE, profile) }


    /**
     * Subclass it and override onCfgChanged to hear about writes and removals made by
     * WFCfgManager; the filter matches only CFG_CHANGED.
     */
    abstract class Listener : LocalIntentListener() {

        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(CFG_CHANGED)
        }

        override fun onReceive(action: String, intent: Intent) {
            when (action) {
                CFG_CHANGED -> {
                    // notifyCfgChanged puts the type as an Int, which is boxed and read back here
                    // as a Serializable; a missing extra gives null.
                    val wfCfgType: Int? = intent.getSerializableExtra("wfCfgType") as Int?

                    if (wfCfgType == null) {
                        Log.e(TAG, "onReceive invalid args", wfCfgType)
                        return
                    }

                    // Null when the sender passed no tag, because notifyCfgChanged only adds this
                    // extra for a non-null tag.
                    val intentTag: String? = intent.getStringExtra("intentTag")

                    onCfgChanged(wfCfgType, intentTag)
                }
            }
        }

        /**
         * Does nothing by default; wfCfgType is one of the WFCfgType constants.
         */
        protected open fun onCfgChanged(wfCfgType: Int, intentTag: String?) {}

        companion object {

            private const val PREFIX = "$TAG."
            /**
             * Resolves to "WFCfgManager.CFG_CHANGED" and is shared by the filter and the sender.
             */
            private const val CFG_CHANGED = PREFIX + "CFG_CHANGED"

            /**
             * Locks on the Listener companion object, so concurrent notifications build and send
             * their intents one at a time.
             */
            @Synchronized
            internal fun notifyCfgChanged(
                context: Context,
                wfCfgType: Int,
                intentTag: String? = null
            ) {
                val intent = Intent(CFG_CHANGED)
                intent.putExtra("wfCfgType", wfCfgType)
                if (intentTag != null) {
                    intent.putExtra("intentTag", intentTag)
                }
                sendLocalBroadcast(context, intent)
            }
        }
    }

    /**
     * Runs the base handling first, then handles only METRIC_SPEED_DISTANCE and ignores every
     * other base setting.
     */
    override fun onStdCfgChanged(
        appToken: String?,
        profileId: Int,
        stdCfgType: StdCfgType,
        intentTag: String?
    ) {
        super.onStdCfgChanged(appToken, profileId, stdCfgType, intentTag)

        when (stdCfgType) {
            StdCfgType.METRIC_SPEED_DISTANCE -> {
                val stdMetricSpeed = isMetricSpeed()
                // The base setting is overwritten with this manager's stored flag, and the write
                // is skipped when the two already match.
                if (isUserMetric_SpeedDistance != stdMetricSpeed) {
                    setUserMetric_SpeedDistance(stdMetricSpeed)
                }
            }
            else -> {
            }
        }
    }

    private fun onCfgChanged(wfCfgType: Int, intentTag: String? = null) {
        Listener.notifyCfgChanged(context, wfCfgType, intentTag)
    }

    private fun getValue(@WFCfgType.WFCfgTypeEnum wfCfgType: Int): Any? {
        // 1 in debug builds and 0 otherwise; it is the CLOUD_SERVER_TYPE default and also chooses
        // the USER_PROFILE default.
        val isDebug = if (AppEnv.isDebug(context)) 1 else 0

        val name = WFCfgType.getNameForType(wfCfgType)

        // Stays null for a type with no branch, or when mUserPrefs is null, except for
        // IS_METRIC_SPEED, which falls back to false.
        var o: Any? = null

        when (wfCfgType) {
            WFCfgType.SESSION_TOKEN -> if (mUserPrefs != null) {
                o = mUserPrefs!!.getString(name)
            }
            WFCfgType.CLOUD_SERVER_TYPE ->
                if (mUserPrefs != null) {
                    o = mUserPrefs!!.getInt(name, isDebug)
                }
            WFCfgType.USER_ID ->
                if (mUserPrefs != null) {
                    o = mUserPrefs!!.getInt(name, -1)
                }
            WFCfgType.USER_PROFILE ->
                if (mUserPrefs != null) {
                    // Debug builds default to profile 3, release builds to profile 0
                    o = mUserPrefs!!.getInt(
                        name,
                        if (1 == isDebug) 3 else 0
                    )
                }

            WFCfgType.IS_METRIC_SPEED -> {
                val isMetric = mUserPrefs != null && mUserPrefs!!.getBoolean(name, false)
                o = if (isMetric) {
                    true
                } else {
                    false
                }
            }
        }

        return o
    }

    private fun removeValue(@WFCfgType.WFCfgTypeEnum wfCfgType: Int, intentTag: String? = null) {
        val name = WFCfgType.getNameForType(wfCfgType)

        var ok = false
        when (wfCfgType) {
            WFCfgType.SESSION_TOKEN,
            WFCfgType.CLOUD_SERVER_TYPE,
            WFCfgType.USER_ID,
            WFCfgType.USER_PROFILE,
            WFCfgType.IS_METRIC_SPEED ->
                if (mUserPrefs != null) {
                    // ok stays false when the type has no branch or Prefs reports failure, and
                    // then no broadcast is sent.
                    ok = mUserPrefs!!.remove(name)
                }
        }

        if (ok) {
            onCfgChanged(wfCfgType, intentTag)
        }
    }

    private fun setValue(
        @WFCfgType.WFCfgTypeEnum wfCfgType: Int,
        value: Any?,
        intentTag: String? = null
    ) {
        // The session token is masked as "***" in the log; other values are logged through
        // ToString.obj.
        Log.d(TAG, "setValue", WFCfgType.getNameForType(wfCfgType),
            if (wfCfgType == WFCfgType.SESSION_TOKEN) "***" else ToString.obj(value))

        val name = WFCfgType.getNameForType(wfCfgType)

        try {
            var ok = false
            when (wfCfgType) {
                WFCfgType.SESSION_TOKEN -> if (mUserPrefs != null) {
                    // A null or wrong-typed value fails its cast here or in the branches below;
                    // the catch logs the exception and no broadcast is sent.
                    ok = mUserPrefs!!.putString(name, value as String)
                }
                WFCfgType.CLOUD_SERVER_TYPE,
                WFCfgType.USER_PROFILE,
                WFCfgType.USER_ID -> if (mUserPrefs != null) {
                    ok = mUserPrefs!!.putInt(name, value as Int)
                }

                WFCfgType.IS_METRIC_SPEED -> if (mUserPrefs != null) {
                    ok = mUserPrefs!!.putBoolean(name, value as Boolean)
                }
            }

            if (ok) {
                onCfgChanged(wfCfgType, intentTag)
            }
        } catch (ex: Exception) {
            Log.e(TAG, "setValue", ex)
        }

    }

    companion object {

        private const val TAG = "WFCfgManager"

        /**
         * Get the registered WFCfgManager.
         */
        @Synchronized
        fun get(): WFCfgManager {
            // Looks up the instance registered with StdApp under this class.
            return StdApp.getManager(WFCfgManager::class.java)
        }
    }
}
