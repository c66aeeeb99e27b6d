/*
 * Builds a row whose second line is an editable text field under a title, and exposes both through
 * the UIItem getters once inflation and attribute processing are done. showMiddlePadding changes
 * the field's top margin through its ConstraintLayout params and writes them back so the row is
 * laid out again.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout

import com.ralrevio.common.android.Screen
import com.ralrevio.wsm.databinding.UiItemEditLine2Binding

class UIItemEditLine2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemEditLine2Binding? = null

    init {
        binding = UiItemEditLine2Binding.inflate(LayoutInflater.from(context), this@UIItemEditLine2)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.uiiel2Title
    }

    override fun getLine2TextView(): AppCompatEditText? {
        return binding?.uiiel2Line2
    }

    /**
     * Sets a larger top margin on the second line when showPadding is true, a small one otherwise
     * @param showPadding
     */
    fun showMiddlePadding(showPadding: Boolean) {
        // Assumes the field sits in a ConstraintLayout: params of another type make this cast
        // throw, while null params skip the whole update.
        val layoutParams = binding?.uiiel2Line2?.layoutParams as ConstraintLayout.LayoutParams?
        if (layoutParams != null && context != null) {
            if (showPadding) {
                layoutParams.topMargin = Screen.dpToPx(context, 20)
            } else {
                layoutParams.topMargin = Screen.dpToPx(context, 2)
            }
            // Setting layoutParams again requests a new layout, which changing the margin field
            // alone would not do.
            binding?.uiiel2Line2?.layoutParams = layoutParams
        }
    }
}
