/*
 * Wraps Android runtime-permission checks and requests; below API M every check reports nothing
 * missing and checkRequestPermissions does nothing. requestPermission also records, in the private
 * "PermissionsPrefs" file, that a permission was asked for. canRequestPermission reads that flag:
 * a permission never requested counts as requestable, and once requested the answer comes from
 * shouldShowRequestPermissionRationale. checkRequestPermissions does not set the flag, so only
 * requestPermission calls affect canRequestPermission.
 */
package com.ralrevio.wsm.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.ui.fragment.BaseFragment

private const val TAG = "PermissionHelper"
private const val PERMISSIONS_PREFS_NAME = "PermissionsPrefs"
/**
 * Key prefix for the stored flag; the full key is the prefix followed by the permission string.
 */
private const val PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX: String = "hasRequested-"

/**
 * Permissions convenience methods
 */
class PermissionHelper {
    companion object {
        fun checkRequestPermissions(
            activity: Activity,
            requestCode: Int,
            vararg permissions: String
        ) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            // Only the missing permissions are requested, though the log line prints the full list
            // passed in.
            val permissionsMissing: Collection<String> = getMissingPermissions(activity, *permissions)
            if (permissionsMissing.isEmpty()) {
                Log.i(TAG, "checkRequestPermissions permissions ok")
            } else {
                Log.i(
                    TAG, "checkRequestPermissions requesting" + permissions
                        .contentToString() + requestCode
                )
                activity.requestPermissions(
                    permissionsMissing.toTypedArray(),
                    requestCode
                )
            }
        }

        /**
         * Returns the rationale flag directly, without consulting the stored requested flag that
         * canRequestPermission uses.
         */
        fun checkRequestPermissionsWillWork(activity: Activity, permission: String): Boolean {
            return ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permission
            )
        }

        /**
         * Keeps the input order and returns an empty list when no permissions are passed or the
         * API is below M.
         */
        fun getMissingPermissions(
            context: Context,
            vararg permissions: String
        ): Collection<String> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return ArrayList()
            }
            val permissionsMissing: MutableCollection<String> = ArrayList()
            for (permission in permissions) {
                if (PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(permission)) {
                    permissionsMissing.add(permission)
                }
            }
            return permissionsMissing
        }

        fun hasAllPermissions(context: Context, vararg permissions: String): Boolean {
            return getMissingPermissions(context, *permissions).isEmpty()
        }

        fun hasAccessFineLocation(context: Context?): Boolean {
            // A null context is treated as not having the permission.
            return if (context == null) false else hasAllPermissions(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

        fun canRequestPermission(
            activity: Activity,
            permission: String
        ): Boolean {
            // Trace: never requested gives true. After one request, the stored flag is true, so
            // the result is whatever the system rationale check returns.
            return if (!hasRequestedPermission(
                    activity,
                    permission
                )
            ) true else ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                permission
            )
        }

        fun requestPermission(
            activity: Activity,
            permission: String,
            requestCode: Int
        ) {
            // The flag is written before the request is sent, so it is stored even if the system
            // never shows the dialog.
            if (!hasRequestedPermission(
                    activity,
                    permission
                )
            ) {
                setRequestedPermission(
                    activity,
                    permission
                )
            }
            activity.requestPermissions(
                arrayOf(permission),
                requestCode
            )
        }

        fun requestPermission(
            activity: Activity,
            fragment: BaseFragment,
            permission: String,
            requestCode: Int
        ) {
            if (!hasRequestedPermission(
                    activity,
                    permission
                )
            ) {
                setRequestedPermission(
                    activity,
                    permission
                )
            }
            // The result is delivered to the fragment's callback, while the flag is still stored
            // through the activity's preferences.
            fragment.requestPermissions(
                arrayOf(permission),
                requestCode
            )
        }

        private fun setRequestedPermission(
            context: Context,
            permission: String
        ) {
            val prefs = getPrefs(
                context
            )
            val editor = prefs.edit()
            editor.putBoolean(
                PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX + permission,
                true
            )
            // commit writes synchronously on the calling thread; its boolean result is not
            // checked.
            editor.commit()
        }

        private fun hasRequestedPermission(
            context: Context,
            permission: String
        ): Boolean {
            return getPrefs(
                context
            ).getBoolean(
                PERMISSIONS_PREFS_HAS_REQUESTED_PREFIX + permission,
                false
            )
        }

        private fun getPrefs(context: Context): SharedPreferences {
            return context.getSharedPreferences(
                PERMISSIONS_PREFS_NAME,
                Context.MODE_PRIVATE
            )
        }
    }
}
