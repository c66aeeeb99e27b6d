/*
 * Gives activities that extend it a shared setup. On create, it styles the status bar from the
 * dark-mode check. On tablets, it also shrinks the window to a rounded, dialog-sized frame that a
 * tap outside does not close. finish plays a slide chosen by getNavigationDirection, and the
 * status bar choice is repeated on configuration change so a theme switch during the activity's
 * life is picked up. Subclasses adjust this by overriding getNavigationDirection,
 * overridePresentationSize and checkStatusBar.
 */
package com.ralrevio.wsm.ui

import android.content.res.Configuration
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.ralrevio.support.managers.StdActivity
import com.ralrevio.wsm.R
import com.ralrevio.wsm.util.DarkModeHelper

abstract class BaseActivity : StdActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkStatusBar()

        // On tablets, show the activity as a rounded dialog-sized window
        if (resources.getBoolean(R.bool.isTablet) && overridePresentationSize()) {
            val displayMetrics = resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            // The window is 70% of the display width by 80% of its height, multiplying before
            // dividing so integer division loses little; e.g. 1600 x 2560 px gives 1120 x 2048 px.
            window.setLayout(((70 * width) / 100), ((80 * height) / 100))
            window.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.bg_rounded_corners,
                ),
            )
            setFinishOnTouchOutside(false)
        }
    }

    override fun finish() {
        super.finish()
        // Any value other than NAV_DIRECTION_TOP_BOTTOM, including NAV_DIRECTION_LEFT_RIGHT, takes
        // the horizontal slide.
        if (getNavigationDirection() == NAV_DIRECTION_TOP_BOTTOM) {
            overridePendingTransition(
                R.anim.slide_top_to_bottom_in,
                R.anim.slide_top_to_bottom_out,
            )
        } else {
            overridePendingTransition(
                R.anim.slide_left_to_right_in,
                R.anim.slide_right_to_left_out,
            )
        }
    }

    /**
     * This repeats checkStatusBar's branch inline, so a subclass override of checkStatusBar does
     * not change what happens here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (DarkModeHelper.isDarkMode(this)) {
            DarkModeHelper.clearLightStatusBar(this)
        } else {
            DarkModeHelper.setLightStatusBar(this)
        }
    }

    open fun checkStatusBar() {
        if (DarkModeHelper.isDarkMode(this)) {
            DarkModeHelper.clearLightStatusBar(this)
        } else {
            DarkModeHelper.setLightStatusBar(this)
        }
    }

    open fun getNavigationDirection(): Int = NAV_DIRECTION_TOP_BOTTOM

    open fun overridePresentationSize(): Boolean = true

    companion object {

        const val NAV_DIRECTION_TOP_BOTTOM = 0

        const val NAV_DIRECTION_LEFT_RIGHT = 1
    }
}
