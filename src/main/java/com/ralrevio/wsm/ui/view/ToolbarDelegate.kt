package com.ralrevio.wsm.ui.view

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Contains functions for handling different scenarios with different types of [AppBarLayout]s.
 */
internal interface ToolbarDelegate {

    /**
     * Gets the [Toolbar] instance utilized by the parent [AppBarLayout].
     */
    val toolbar: Toolbar

    /**
     * Set the background color of the toolbar.
     */
    fun setToolbarBackgroundColor(color: Int)

    /**
     * Initialize the according toolbar instance based on the [AppBarLayout] utilized by the parent.
     *
     * @param activity that requires the [Toolbar] instance.
     * @param homeAsUpEnabled view navigation option
     */
    fun initializeToolbar(activity: AppCompatActivity, homeAsUpEnabled: Boolean = false, isCancelable : Boolean = false)

    /**
     * Unique animation for CollapsingToolBar only.
     */
    fun applyColorAnimationForCollapsingToolbar()
}
