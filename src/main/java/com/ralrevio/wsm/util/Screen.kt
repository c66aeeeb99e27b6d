/*
 * Collects helpers for dp/sp/px conversion, screen size and orientation queries, keyboard hiding
 * and status bar flags. Size queries read the default display's metrics through WindowManager.
 * Unit conversions use the context's resource display metrics. dpToPx keeps a process-wide cache
 * keyed by dp.
 */
package com.ralrevio.wsm.util

import android.app.Activity
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.Context.WINDOW_SERVICE
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Pair
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import kotlin.math.roundToInt

object Screen {

    /**
     * Maps dp to px. Entries stay for the object's lifetime and are shared by every context passed
     * to dpToPx.
     */
    private val sDpToPx: SparseIntArray = SparseIntArray()

    fun dpToPx(context: Context, dp: Int): Int {
        // SparseIntArray.get returns 0 for an absent key, so 0 means "not cached". A dp that
        // converts to 0 px is recomputed on every call.
        var px: Int = sDpToPx.get(dp)
        if (px != 0) {
            return px
        }

        val resources: Resources = context.resources
        // toInt truncates: at density 1.5, 3 dp gives 4.5, stored as 4.
        px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        )
            .toInt()
        sDpToPx.put(dp, px)
        return px
    }

    /**
     * @return screen height in pixels.
     */
    fun getHeightPixels(context: Context): Int {
        val dm: DisplayMetrics = getDisplayMetricsFromWindowManager(context)
        return dm.heightPixels
    }

    /**
     * @return screen width+height in pixels
     */
    fun getWidthHeight(context: Context): Pair<Int, Int> {
        val dm: DisplayMetrics = getDisplayMetricsFromWindowManager(context)
        return Pair(dm.widthPixels, dm.heightPixels)
    }

    /**
     * @return screen width in pixels.
     */
    fun getWidthPixels(context: Context): Int {
        val dm: DisplayMetrics = getDisplayMetricsFromWindowManager(context)
        return dm.widthPixels
    }

    /**
     * @return true iff screen is landscape.
     */
    fun isLandscape(context: Context): Boolean {
        val configuration: Configuration = context.resources.configuration
        return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * @return true iff screen is portrait.
     */
    fun isPortrait(context: Context): Boolean {
        // Anything not reported as landscape, including an undefined orientation, counts as
        // portrait.
        return !isLandscape(context)
    }

    fun pxToDp(context: Context, px: Int): Int {
        val displayMetrics: DisplayMetrics = getDisplayMetricsFromResources(context)
        // This divides by the density factor. With density 2 the divisor is
        // 2, so 100 px becomes 50 dp.
        val dpi = displayMetrics.density
        // roundToInt rounds to nearest: at density 1.5, 100 px gives 66.67, returned as 67.
        return ((px / dpi).roundToInt())
    }

    fun pxToSp(context: Context, px: Int): Float {
        // Returns an unrounded float, unlike spToPx: with scaledDensity 2, 15 px gives 7.5.
        return px / getDisplayMetricsFromResources(context).scaledDensity
    }

    fun spToPx(context: Context, sp: Int): Int {
        return (sp * getDisplayMetricsFromResources(context).scaledDensity).roundToInt()
    }

    private fun getDisplayMetricsFromResources(context: Context): DisplayMetrics {
        return context.resources.displayMetrics
    }

    private fun getDisplayMetricsFromWindowManager(context: Context): DisplayMetrics {
        val dm = DisplayMetrics()
        val wm: WindowManager = context.getSystemService(WINDOW_SERVICE) as WindowManager
        // getMetrics fills the freshly created DisplayMetrics in place.
        wm.defaultDisplay.getMetrics(dm)
        return dm
    }

    /**
     * hide the soft keyboard if it is open.
     *
     * @param activity - the activity containing the soft keyboard.
     */
    fun hideKeyboard(activity: Activity) {
        val activityCurrentFocus: View? = activity.currentFocus
        // With no focused view, nothing is hidden.
        if (activityCurrentFocus != null)
            hideKeyboard(activityCurrentFocus)
    }

    /**
     * @param view - a view contained in the window that houses the soft keyboard.
     */
    fun hideKeyboard(view: View) {
        val activityContext: Context = view.context ?: return
        val inputMethodManager: InputMethodManager? =
            activityContext.getSystemService(INPUT_METHOD_SERVICE)
                    as InputMethodManager?
        if (inputMethodManager != null)
            // Hides the input tied to the view's window token; the flag value 0 requests no
            // special hide behavior.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setLightStatusBar(activity: Activity) {
        // status bar dynamic color sensor (light) icons (dark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null window ends the call early.
            val window: Window? = activity.window ?: return
            val targetSystemUiVisibilityFlags =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Replaces all flags with just the light-status-bar flag, unlike the OR in
            // DarkModeHelper. It writes only when the value differs and leaves the bar color
            // alone.
            if (window!!.decorView.systemUiVisibility != targetSystemUiVisibilityFlags)
                window.decorView.systemUiVisibility = targetSystemUiVisibilityFlags
        }
    }

    /**
     * Clear the light status bar flags
     */
    fun clearLightStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window? = activity.window ?: return
            // Target of 0 clears every system UI visibility flag.
            val targetSystemUiVisibilityFlags = 0
            if (window!!.decorView.systemUiVisibility != targetSystemUiVisibilityFlags)
                window.decorView.systemUiVisibility = targetSystemUiVisibilityFlags
        }
    }
}
