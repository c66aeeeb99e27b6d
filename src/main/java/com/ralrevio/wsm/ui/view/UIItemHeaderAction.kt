/*
 * Builds a header row with a title, an action image button and a border, and exposes the title and
 * the button through the UIItem getters after inflation and attribute processing. Click listeners
 * set on this row go to the action button and not to the row itself.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.ralrevio.wsm.databinding.UiItemHeaderActionBinding

class UIItemHeaderAction @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemHeaderActionBinding? = null

    init {
        binding = UiItemHeaderActionBinding.inflate(LayoutInflater.from(context), this@UIItemHeaderAction)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.sihaTitle
    }

    override fun getActionIconImageButton(): AppCompatImageButton? {
        return binding?.sihaAction
    }

    /**
     * The superclass is not called, so the row view keeps whatever listener it had, and passing
     * null clears only the button's listener.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        binding?.sihaAction?.setOnClickListener(l)
    }

    override fun showBorder() {
        binding?.sihaBorder?.visibility = View.VISIBLE
    }
}
