/*
 * Builds a list row holding a title, a detail text and an icon from a generated view binding, and
 * hands those views to the UIItem base through its getter overrides. The constructor inflates the
 * layout first and only then processes the XML attributes. The extra methods set the detail and
 * icon visibility directly on the bound views.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ralrevio.wsm.databinding.UiItemDetailIconBinding

class UIItemDetailIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    /**
     * Stays null until init assigns it, and every getter returns null before then.
     */
    private var binding: UiItemDetailIconBinding? = null

    init {
        binding = UiItemDetailIconBinding.inflate(LayoutInflater.from(context), this@UIItemDetailIcon)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.uiidiTitle
    }

    override fun getDetailTextView(): TextView? {
        return binding?.uiidiDetail
    }

    override fun getIconImageView(): AppCompatImageView? {
        return binding?.uiidiIcon
    }

    /**
     * True maps to GONE, so the icon also gives up its space, and false maps to VISIBLE.
     */
    fun hideIcon(hideIcon: Boolean) {
        if (hideIcon) {
            getIconImageView()?.visibility = View.GONE
        } else {
            getIconImageView()?.visibility = View.VISIBLE
        }
    }

    fun setDetailVisibility(visibility: Int) {
        binding?.uiidiDetail?.visibility = visibility
    }

    fun setIconVisibility(visibility: Int) {
        binding?.uiidiIcon?.visibility = visibility
    }
}
