/*
 * Keeps the cloud client's identity and the stored config (user id, session token, server type,
 * profile) in step with the credentials passed in, and clears them on deauthorize.
 * authenticateSystm checks its inputs, compares them with CloudId.getCurrent(), and writes new
 * credentials only when they differ or none exist yet. The shared instance comes from StdApp's
 * registry through get().
 */
package com.ralrevio.wsm.manager

import android.content.Context

import com.ralrevio.common.log.Log
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.share.WahooCloudClient

class WFAuthenticationManager(context: Context) : StdManager(context) {
    private val wahooCloudClient: WahooCloudClient = WahooCloudClient(context)

    /**
     * Returns false and changes nothing when userId or cloudServerType is null or -1, or when
     * wahooToken is null or empty. For example, userId 42 with server type -1 gives false.
     * Otherwise it returns true.
     */
    fun authenticateSystm(
        userId: Int?,
        wahooToken: String?,
        cloudServerType: Int?,
        userProfile: Int?
    ): Boolean {
        Log.i(TAG, ">> authenticateSystm")

        val cfgManager = WFCfgManager.get()

        if (userId != null && userId != -1 && wahooToken != null && wahooToken.isNotEmpty() &&
            cloudServerType != null && cloudServerType != -1) {
            // Re-authorize only when the stored credentials differ
            CloudId.getCurrent()?.apply {
                // Only the token and user id are compared. A call that differs only in
                // cloudServerType takes no action in this branch.
                if (this.accessToken != wahooToken || this.userCloudId != userId) {
                    // The old identity is deauthorized before the new CloudId is set.
                    wahooCloudClient.deauthorize()
                    wahooCloudClient.setCloudId(
                        CloudId(userId, wahooToken, cloudServerType)
                    )
                    cfgManager.setUserId(userId)
                    cfgManager.setSession(wahooToken)
                    cfgManager.setCloudServerType(cloudServerType)
                }
            } ?: run {
                wahooCloudClient.setCloudId(
                    CloudId(userId, wahooToken, cloudServerType)
                )
                cfgManager.setUserId(userId)
                cfgManager.setSession(wahooToken)
                cfgManager.setCloudServerType(cloudServerType)
            }
            // This runs on every accepted call, even when the credentials are unchanged, and a
            // null profile is stored as 0.
            cfgManager.userProfile = userProfile ?: 0
            return true
        }
        return false
    }

    fun deauthorize() {
        Log.i(TAG, ">> deauthorize")
        wahooCloudClient.deauthorize()

        val cfgManager = WFCfgManager.get()
        // The stored session is cleared after the client has been deauthorized.
        cfgManager.clearSession()
    }

    companion object {
        private const val TAG = "WFAuthenticationManager"

        /**
         * Synchronized on the companion object, this looks up the instance registered in StdApp
         * and casts it to this class.
         */
        @Synchronized
        fun get() : WFAuthenticationManager {
            return StdApp.getManager(WFAuthenticationManager::class.java) as WFAuthenticationManager
        }
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * StdManager lifecycle hooks, which do nothing here.
     */
    override fun onStart() {

    }

    override fun onStop() {

    }
}
