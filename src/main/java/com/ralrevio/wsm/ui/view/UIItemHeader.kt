/*
 * Builds a section header row with a title and a border line, and exposes the title through the
 * UIItem getter. showBorder overrides the base behaviour by making the bound border view visible.
 * adjustBottomMargin writes the title's bottom margin in place without setting the params again,
 * so the change applies at the next layout pass, and a title whose params are not ConstraintLayout
 * ones is left alone.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralrevio.common.android.Screen
import com.ralrevio.wsm.databinding.UiItemHeaderBinding

class UIItemHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemHeaderBinding? = null

    init {
        binding = UiItemHeaderBinding.inflate(LayoutInflater.from(context), this@UIItemHeader)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.sihHTitle
    }

    /**
     * Only shows the border; this class has no method that hides it again.
     */
    override fun showBorder() {
        binding?.sihHBorder?.visibility = View.VISIBLE
    }

    /**
     * Change the Bottom margin of the title view
     * @param context
     * @param sizeDp
     */
    fun adjustBottomMargin(context: Context, sizeDp: Int) {
        (binding?.sihHTitle?.layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = Screen.dpToPx(context, sizeDp)
    }
}
