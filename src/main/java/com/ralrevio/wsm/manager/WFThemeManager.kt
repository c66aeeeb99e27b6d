/*
 * Holds the app's active WFTheme and forwards every color, font and separator lookup to it. The
 * register method swaps the theme and then sends a local broadcast, and Listener subclasses get
 * onThemeChanged when it arrives, by which point lookups already return the new theme's values.
 * Until register is called, lookups go to a built-in theme that returns 0 or an empty string.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ralrevio.support.intents.LocalIntentListener
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.wsm.manager.WFThemeColorType.WFThemeColorTypeEnum
import com.ralrevio.wsm.manager.WFThemeFontType.WFThemeFontTypeEnum

class WFThemeManager(context: Context) : StdManager(context) {

    override fun TAG(): String = TAG

    override fun onStart() {}

    override fun onStop() {}

    /**
     * Fallback theme whose lookups all return 0 or an empty string, so calls made before a real
     * theme is registered still return a value.
     */
    private object BaseTheme : WFTheme {

        override fun colorResourceId(@WFThemeColorTypeEnum colorType: Int): Int {
            return 0
        }

        override fun fontName(@WFThemeFontTypeEnum fontType: Int): String {
            return ""
        }

        override fun fontResourceId(@WFThemeFontTypeEnum fontType: Int): Int {
            return 0
        }

        override fun fontSize(@WFThemeFontTypeEnum fontType: Int): Int {
            return 0
        }

        override fun separatorStyle(): Int {
            return 0
        }
    }

    private var theme: WFTheme = BaseTheme

    /**
     * The field is assigned before the broadcast, so listeners see the new theme; calling
     * register() with no argument restores BaseTheme and still notifies.
     */
    fun register(theme: WFTheme = BaseTheme) {
        this.theme = theme
        onChanged()
    }

    fun colorResourceId(@WFThemeColorTypeEnum colorType: Int): Int {
        return theme.colorResourceId(colorType)
    }

    fun fontName(@WFThemeFontTypeEnum fontType: Int): String {
        return theme.fontName(fontType)
    }

    fun fontResourceId(@WFThemeFontTypeEnum fontType: Int): Int {
        return theme.fontResourceId(fontType)
    }

    fun fontSize(@WFThemeFontTypeEnum fontType: Int): Int {
        return theme.fontSize(fontType)
    }

    fun separatorStyle(): Int {
        return theme.separatorStyle()
    }

    private fun onChanged() {
        Listener.notifyThemeChanged(context)
    }

    /**
     * Reacts only to the THEME_CHANGED action, built from the outer TAG as
     * WFThemeManager.THEME_CHANGED; subclasses override onThemeChanged, which does nothing by
     * default.
     */
    abstract class Listener : LocalIntentListener() {

        override fun onReceive(action: String, intent: Intent) {
            if (action == THEME_CHANGED) {
                onThemeChanged()
            }
        }

        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(THEME_CHANGED)
        }

        protected open fun onThemeChanged() {}

        companion object {

            private const val PREFIX = TAG + "."

            private const val THEME_CHANGED = PREFIX + "THEME_CHANGED"

            /**
             * Synchronized on the Listener companion, so concurrent register calls send their
             * broadcasts one at a time.
             */
            @Synchronized
            internal fun notifyThemeChanged(context: Context) {
                val intent = Intent(THEME_CHANGED)
                sendLocalBroadcast(context, intent)
            }
        }
    }

    companion object {

        private const val TAG = "WFThemeManager"

        @Synchronized
        fun get(): WFThemeManager {
            return StdApp.getManager(WFThemeManager::class.java)
        }
    }
}
