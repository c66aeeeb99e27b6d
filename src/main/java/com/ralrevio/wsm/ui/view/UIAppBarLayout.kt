package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiAppBarCollapsibleLayoutBinding
import com.ralrevio.wsm.databinding.UiAppBarLayoutBinding
import com.ralrevio.wsm.util.Screen

class UIAppBarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBarLayout(context, attrs, defStyleAttr) {

    private var toolbarDelegate: ToolbarDelegate

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        elevation = Screen.dpToPx(context, 2).toFloat()

        val isCollapsible: Boolean
        val hideTitleWhenExpanded: Boolean
        val supportLightNavigation: Boolean
        val liftOnScroll: Boolean
        // -1 means no collapsing content. It stays -1 when attrs is null.
        var collapsingContentId: Int = -1

        if (attrs != null) {
            // Styled attributes are read and then recycled; none of them are read after recycle().
            with(context.obtainStyledAttributes(attrs, R.styleable.UIAppBarLayout, defStyleAttr, 0)) {
                isCollapsible = getBoolean(R.styleable.UIAppBarLayout_uiabl_is_collabsible, false)
                hideTitleWhenExpanded = getBoolean(R.styleable.UIAppBarLayout_uiabl_hide_title_when_expanded, false)
                supportLightNavigation = getBoolean(R.styleable.UIAppBarLayout_uiabl_support_light_navigation, false)
                // Lift-on-scroll defaults to true, both when no attributes are given and when this
                // attribute is absent.
                liftOnScroll = getBoolean(R.styleable.UIAppBarLayout_uiabl_lift_on_scroll, true)
                collapsingContentId = getResourceId(R.styleable.UIAppBarLayout_uiabl_collapsing_content, -1)
                recycle()
            }
        } else {
            isCollapsible = false
            hideTitleWhenExpanded = false
            supportLightNavigation = false
            liftOnScroll = true
        }

        // Only the collapsible layout fits system windows and uses the collapsing delegate.
        if (isCollapsible) {
            fitsSystemWindows = true
            val viewBinding = UiAppBarCollapsibleLayoutBinding.inflate(LayoutInflater.from(context), this)
            toolbarDelegate = CollapsingToolbarDelegateImpl(viewBinding,
                hideTitleWhenExpanded, supportLightNavigation, collapsingContentId)
        } else {
            fitsSystemWindows = false
            val viewBinding = UiAppBarLayoutBinding.inflate(LayoutInflater.from(context), this)
            toolbarDelegate = DefaultToolbarDelegateImpl(viewBinding)
        }

        setLiftOnScroll(liftOnScroll)
    }

    // Collapsing content, only available for the collapsible layout.
    val collapsingContent: View? get() = (toolbarDelegate as? CollapsingToolbarDelegateImpl)?.collapsingContent

    override fun setLiftOnScroll(liftOnScroll: Boolean) {
        super.setLiftOnScroll(liftOnScroll)
        // With no outline provider the bar casts no elevation shadow, despite the 2dp elevation
        // set in init.
        outlineProvider = null
    }

    fun applyColorAnimationForCollapsingToolbar() =
        toolbarDelegate.applyColorAnimationForCollapsingToolbar()

    /**
     * Override title text.
     */
    fun overrideTitle(activity: AppCompatActivity, title: String?) {
        // A null title leaves the current title unchanged.
        title?.let {
            // Copied to a local so it can be smart-cast, since toolbarDelegate is a var.
            val delegate = toolbarDelegate
            if (delegate is CollapsingToolbarDelegateImpl) {
                delegate.setTitle(it)
            } else {
                // Default handling for standard Toolbar
                activity.supportActionBar?.apply {
                    setDisplayShowTitleEnabled(true)
                    setTitle(it)
                    // Resource id 0 clears any logo, so only the title shows.
                    setLogo(0)
                }
            }
        }
    }

    /**
     * Call to initialize default [Toolbar] appearance.
     *
     * @param activity host instance that contains the [androidx.appcompat.widget.Toolbar].
     * @param homeAsUpEnabled enables up arrow, indicating this UI will contain in-depth navigation.
     * @param isCancelable shows the cancel icon instead of the back arrow.
     * @param indicator custom drawable for the navigation icon.
     */
    fun initializeToolbar(
        activity: AppCompatActivity,
        homeAsUpEnabled: Boolean = false,
        isCancelable : Boolean = false,
        indicator: Int? = null
    ) {
        toolbarDelegate.initializeToolbar(activity, homeAsUpEnabled, isCancelable)

        if (homeAsUpEnabled) {
            // A custom indicator takes priority over the cancel or back icon.
            val resId =
                indicator ?: if (isCancelable) R.drawable.ic_action_bar_cancel else R.drawable.ic_action_bar_arrow_left
            activity.apply {
                supportActionBar?.apply {
                    setDisplayHomeAsUpEnabled(homeAsUpEnabled) // Add arrow to toolbar.
                    setHomeAsUpIndicator(resId) // Add X or Back arrow button.
                }
            }
        }
    }

    /**
     * Prepares the drawer layout with the appropriate actionbar drawer.
     *
     * @param activity that the drawer layout is within.
     * @param drawerLayout the drawer layout itself to set as the event listener.
     */
    fun initializeDrawerLayout(activity: AppCompatActivity, drawerLayout: DrawerLayout) {
        // The toggle is bound to the delegate's toolbar, so its navigation icon opens and closes
        // the drawer.
        val toggle = ActionBarDrawerToggle(
            activity, drawerLayout, toolbarDelegate.toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
    }

    /**
     * Invoke this when updating the current toolbar background color.
     *
     * @param color define the background color for associated toolbar.
     */
    fun setToolbarBackgroundColor(color: Int) =
        toolbarDelegate.setToolbarBackgroundColor(color)

    /**
     * Only swaps the indicator icon; home-as-up display is not enabled here.
     */
    fun updateHomeAsUpEnabled(activity: AppCompatActivity, isCancelable: Boolean = false) {
        activity.supportActionBar?.setHomeAsUpIndicator(
            if (isCancelable) R.drawable.ic_action_bar_cancel else R.drawable.ic_action_bar_arrow_left
        )
    }
}
