/*
 * This toolbar delegate is backed by an AppBarLayout with a collapsing toolbar, and can inflate
 * extra content into its collapsing area. Once applyColorAnimationForCollapsingToolbar registers
 * an offset listener, every scroll of the app bar may do two things, depending on the constructor
 * flags. It can show the stored title only while fully collapsed. It can also shade the navigation
 * and overflow icons from white to black. setTitle and the listener share the title field, so the
 * listener can restore the title whenever the bar collapses.
 */
package com.ralrevio.wsm.ui.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.databinding.UiAppBarCollapsibleLayoutBinding
import kotlin.math.abs
import kotlin.math.roundToInt

internal class CollapsingToolbarDelegateImpl(
    private val binding: UiAppBarCollapsibleLayoutBinding,
    private val hideTitleWhenExpanded: Boolean = false,
    private val supportLightNavigation: Boolean = false,
    @LayoutRes collapsingContentId: Int = View.NO_ID
) : ToolbarDelegate {
    override val toolbar: Toolbar
        get() = binding.toolbar

    val collapsingContent: View
        get() = binding.collapsingContent

    private var title: String? = null

    /**
     * The layout is inflated and attached as a child of collapsingContent. The default NO_ID skips
     * this.
     */
    init {
        if (collapsingContentId != View.NO_ID) {
            LayoutInflater.from(binding.root.context)
                .inflate(collapsingContentId, binding.collapsingContent, true)
        }
    }

    /**
     * Does nothing when the binding root is not an AppBarLayout. Each call adds another listener.
     */
    override fun applyColorAnimationForCollapsingToolbar() {
        (binding.root as? AppBarLayout)?.let { appBarLayout ->
            appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                if (hideTitleWhenExpanded) {
                    // The offset runs from 0 when expanded to -totalScrollRange when fully
                    // collapsed. The title is shown only at full collapse and is blanked at every
                    // other position.
                    if (abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                        binding.collapsingToolbar.title = title
                    } else {
                        binding.collapsingToolbar.title = ""
                    }
                }

                if (supportLightNavigation) {
                    // Icons fade from white when expanded to black when fully collapsed
                    val gradientColor = 1 - verticalOffset / -appBarLayout.totalScrollRange.toFloat()
                    // From API 26, Color.rgb accepts float components from 0 to 1, so the value is
                    // passed directly. Older APIs take ints from 0 to 255, so the value is scaled
                    // below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        toolbar.navigationIcon?.colorFilter = PorterDuffColorFilter((Color.rgb(
                            gradientColor,
                            gradientColor,
                            gradientColor
                        )), PorterDuff.Mode.SRC_ATOP)
                        toolbar.overflowIcon?.colorFilter = PorterDuffColorFilter((Color.rgb(
                            gradientColor,
                            gradientColor,
                            gradientColor
                        )), PorterDuff.Mode.SRC_ATOP)
                    } else {
                        // A value of 0.5 becomes 127.5, which rounds to 128 for each channel.
                        toolbar.navigationIcon?.colorFilter = PorterDuffColorFilter((Color.rgb(
                            (gradientColor * 255).roundToInt(),
                            (gradientColor * 255).roundToInt(),
                            (gradientColor * 255).roundToInt()
                        )), PorterDuff.Mode.SRC_ATOP)
                        toolbar.overflowIcon?.colorFilter = PorterDuffColorFilter((Color.rgb(
                            (gradientColor * 255).roundToInt(),
                            (gradientColor * 255).roundToInt(),
                            (gradientColor * 255).roundToInt()
                        )), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            })
        }
    }

    /**
     * Installs the binding's toolbar as the activity's action bar and turns off the action bar's
     * own title. The visible title goes through setTitle on the collapsing toolbar.
     */
    override fun initializeToolbar(
        activity: AppCompatActivity,
        homeAsUpEnabled: Boolean,
        isCancelable: Boolean
    ) {
        activity.setSupportActionBar(binding.toolbar)
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun setToolbarBackgroundColor(@ColorRes color: Int) {
        Log.e(TAG, "setToolbarBackgroundColor not implemented")
    }

    /**
     * When hideTitleWhenExpanded is set, the title is only stored here. It appears at the next
     * offset change that reaches full collapse.
     */
    fun setTitle(title: String?) {
        this.title = title
        if (!hideTitleWhenExpanded) {
            binding.collapsingToolbar.title = title
        }
    }

    companion object {
        private const val TAG = "CollapsingToolbarDelegateImpl"
    }
}
