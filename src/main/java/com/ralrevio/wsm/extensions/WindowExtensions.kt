/*
 * Reports changes in system-bar visibility to a Boolean callback, but only below API 30. On later
 * versions nothing is registered and the callback never fires. The callback gets false while the
 * HIDE_NAVIGATION bit is set.
 */
package com.ralrevio.wsm.extensions

import android.os.Build
import android.view.View
import android.view.Window

fun Window.addSystemUIVisibilityListener(
    visibilityListener: (visible: Boolean) -> Unit
) {
    if (Build.VERSION.SDK_INT < 30) {
        decorView.setOnSystemUiVisibilityChangeListener { visibility: Int ->
            visibilityListener(visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0)
        }
    }
}
