/*
 * Extension functions that switch an Activity's system bars between hidden (immersive) and shown,
 * plus a display-cutout setting. From API 30 they use WindowInsetsControllerCompat with
 * edge-to-edge layout. Below API 30 they set the legacy systemUiVisibility flags instead.
 * showSystemUI can hide the bars again after a delay, using a Timer thread that posts the work
 * back to the main thread.
 */
package com.ralrevio.wsm.extensions

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.ralrevio.wsm.R

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun Activity.hideSystemUI() {
    // API level 30 is where the insets-controller path takes over from the legacy flags below.
    if (Build.VERSION.SDK_INT >= 30) {
        // With decor fitting turned off, content lays out behind the bars, so hiding or showing
        // them does not resize the layout.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(
            window,
            window.decorView
        ).let {
            it.hide(WindowInsetsCompat.Type.systemBars())
            // The bars are made transparent so that, when swiped in, they overlay the content
            // instead of drawing a solid strip.
            getColor(R.color.Transparent).let {
                window.navigationBarColor = it
                window.statusBarColor = it
            }
            // A swipe shows the bars only for a moment, and they hide again by themselves without
            // leaving the hidden state.
            it.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    } else {
        // Legacy path: IMMERSIVE (not the sticky variant) means a swipe brings the bars back and
        // clears these flags, so they stay visible until this is called again.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        window.addFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
    }
}

fun Activity.showBelowCutout() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // NEVER keeps the window out of the cutout area. Before API 28 (P) the call does nothing.
        window.attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
    }
}

/**
 * A null timeMs leaves the bars shown. Otherwise they hide again after timeMs milliseconds, so
 * 3000 hides them about three seconds later. Each call with a delay creates its own Timer.
 */
fun Activity.showSystemUI(timeMs: Long? = null) {
    if (Build.VERSION.SDK_INT >= 30) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(
            window,
            window.decorView
        ).let {
            it.show(WindowInsetsCompat.Type.systemBars())
            // Hide the bars again after the given delay
            timeMs?.let {
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask.run executes on the Timer's background thread, so the window
                        // change is launched on Dispatchers.Main.
                        GlobalScope.launch(Dispatchers.Main) {
                            WindowInsetsControllerCompat(
                                window,
                                window.decorView
                            ).let {
                                it.hide(WindowInsetsCompat.Type.systemBars())
                            }
                        }
                    }
                }, it)
            }
        }
    } else {
        // Below API 30 no hide flags are set, so the bars become visible, and timeMs has no effect
        // on this path.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }
}
