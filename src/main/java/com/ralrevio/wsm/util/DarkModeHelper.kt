/*
 * Turns a stored dark-mode preference into either a WebView force-dark constant or a status bar
 * change. The preference lives under "darkModePreference" in the private "darkModePluginPrefs"
 * file and defaults to "system", so an unset value follows the device night mode. isDarkMode and
 * updateDarkModeBasedOnUserPreference read that key the same way. On Android Q and later the
 * caller gets FORCE_DARK_ON or FORCE_DARK_OFF and the status bar is left alone. Below Q the status
 * bar helpers run instead and null is returned.
 */
package com.ralrevio.wsm.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import androidx.core.content.ContextCompat
import com.ralrevio.wsm.R

class DarkModeHelper {
    companion object {
        const val defaultDarkModePreference = "system"

        fun isDarkMode(activity: Activity): Boolean {
            val darkModePreference: String? = getDarkModePrefs(activity).getString(
                "darkModePreference", defaultDarkModePreference)
            // "system" defers to the current configuration's night bits. Any other value,
            // including null from getString, is dark only when it equals "dark", so "light" or an
            // unknown string counts as light.
            if (darkModePreference == "system") {
                return (activity.resources.configuration.uiMode
                       and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            } else {
                return darkModePreference == "dark"
            }
        }

        fun getDarkModePrefs(activity: Activity): SharedPreferences {
            return activity.getSharedPreferences("darkModePluginPrefs", Context.MODE_PRIVATE)
        }

        /**
         * Callers must handle the null return: below Q the work is done on the status bar and no
         * force-dark value exists to apply.
         */
        fun updateDarkModeBasedOnUserPreference(activity: Activity): Int? {
            val darkModePreference: String? = getDarkModePrefs(activity).getString(
                "darkModePreference", defaultDarkModePreference)
            if (darkModePreference == "system") {
                if ((activity.resources
                                .configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return WebSettings.FORCE_DARK_ON
                    } else {
                        clearLightStatusBar(activity)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        return WebSettings.FORCE_DARK_OFF
                    } else {
                        setLightStatusBar(activity)
                    }
                }
            } else if (darkModePreference == "dark") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return WebSettings.FORCE_DARK_ON
                } else {
                    clearLightStatusBar(activity)
                }
            } else {
                // Reached for "light" and for any unrecognised or null stored value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return WebSettings.FORCE_DARK_OFF
                } else {
                    setLightStatusBar(activity)
                }
            }

            return null
        }

        /**
         * set status bar to a lighter appearance and dynamic color sensor (light) icons (dark)
         * @param activity the calling activity
         * @param colorId the Android color id for the desired status bar color.
         */
        fun setLightStatusBar(activity: Activity, colorId: Int = R.color.background) {
            // Below M the call does nothing. Otherwise the light-status-bar flag is ORed into the
            // current flags, keeping any others already set, and the bar color is set from
            // colorId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var flags = activity.window.decorView.systemUiVisibility
                flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                activity.window.decorView.systemUiVisibility = flags
                activity.window.statusBarColor = ContextCompat.getColor(
                    activity,
                    colorId)
            }
        }

        /**
         * Set status bar to a "standard" darker appearance
         * @param activity the calling activity
         * @param colorId the Android color id for the desired background color.
         */
        fun clearLightStatusBar(activity: Activity, colorId: Int = R.color.background) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Assigning 0 clears every system UI visibility flag, not only the
                // light-status-bar one.
                activity.window.decorView.systemUiVisibility = 0
                activity.window.statusBarColor = ContextCompat.getColor(
                    activity,
                    colorId)
            }
        }
    }
}
