/*
 * Extends UIItem with a title, a second text line, an action button, an inner action button, a
 * highlight marker and a bottom divider, all taken from its inflated binding. The overridden
 * getters hand the title, second line and action button to UIItem. The show and hide methods
 * toggle single children. setEnabled recolours the title and action icon and makes the row
 * clickable only while enabled.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiItemActionBinding

class UIItemAction @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemActionBinding? = null

    init {
        binding = UiItemActionBinding.inflate(LayoutInflater.from(context), this, true)
        // Runs after the binding is assigned, so any overridden getter reached from here returns
        // the inflated view rather than null.
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? = binding?.uiiaTitle

    fun hideHighlightView() {
        binding?.uiiaHighlight?.visibility = View.GONE
    }

    override fun getDetailTextView(): TextView? =
        binding?.uiiaTitle2

    fun showBottomView() {
        binding?.uiiaDivider?.visibility = View.VISIBLE
    }

    fun showHighlightView() {
        binding?.uiiaHighlight?.visibility = View.VISIBLE
    }

    fun hideActionInnerImageButton() {
        binding?.uiiaActionInner?.visibility = View.GONE
    }

    fun showActionInnerImageButton() {
        binding?.uiiaActionInner?.visibility = View.VISIBLE
    }

    /**
     * Clickability and focusability follow whether a listener is given, so passing null both
     * clears the listener and makes the inner button non-interactive.
     */
    fun setOnActionInnerClickListener(onClickListener: View.OnClickListener?) {
        val visible = onClickListener != null
        binding?.uiiaActionInner?.isClickable = visible
        binding?.uiiaActionInner?.isFocusable = visible
        binding?.uiiaActionInner?.setOnClickListener(onClickListener)
    }

    override fun getActionIconImageButton(): AppCompatImageButton? =
        binding?.uiiaAction

    /**
     * When enabled, the title uses textPrimary and the action icon uses colorPrimary. When
     * disabled, both use textPrimaryLight. The recolouring and the isClickable update run only if
     * resources is non-null.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        resources?.let {
            binding?.uiiaTitle?.setTextColor(
                    ContextCompat.getColor(
                            context,
                            if (enabled) R.color.textPrimary else R.color.textPrimaryLight
                    )
            )
            binding?.uiiaAction?.setColorFilter(
                    ContextCompat.getColor(
                            context,
                            if (enabled) R.color.colorPrimary else R.color.textPrimaryLight
                    )
            )
            isClickable = enabled
        }
    }
}
