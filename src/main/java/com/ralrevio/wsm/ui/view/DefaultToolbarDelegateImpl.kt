/*
 * This toolbar delegate wraps a plain app bar layout. It installs the toolbar as the activity's
 * action bar with its built-in title hidden, and can recolor the toolbar background from a color
 * resource.
 */
package com.ralrevio.wsm.ui.view

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.ralrevio.wsm.databinding.UiAppBarLayoutBinding

internal class DefaultToolbarDelegateImpl(
    private val binding: UiAppBarLayoutBinding
) : ToolbarDelegate {

    override val toolbar: Toolbar
        get() = binding.toolbar
    override fun initializeToolbar(
        activity: AppCompatActivity,
        homeAsUpEnabled: Boolean,
        isCancelable: Boolean
    ) {
        activity.setSupportActionBar(binding.toolbar)
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * The resource id is resolved to a color int through the toolbar's context before it is
     * applied.
     */
    override fun setToolbarBackgroundColor(@ColorRes color: Int) {
        binding.toolbar.setBackgroundColor(ContextCompat.getColor(binding.toolbar.context, color))
    }

    /**
     * There is no collapsing toolbar here, so this has no effect.
     */
    override fun applyColorAnimationForCollapsingToolbar() {

    }
}
