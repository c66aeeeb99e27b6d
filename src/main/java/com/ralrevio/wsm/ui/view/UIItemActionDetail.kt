/*
 * Item with a title, a detail line and an action button, inflated from its binding and handed to
 * UIItem through the overridden getters.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.ralrevio.wsm.databinding.UiItemActionDetailBinding

class UIItemActionDetail @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemActionDetailBinding? = null

    init {
        // The two-argument inflate attaches the inflated children directly to this view.
        // processAttributes runs after it, so the getters already return those children.
        binding = UiItemActionDetailBinding.inflate(LayoutInflater.from(context), this)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? = binding?.uiiadTitle
    override fun getDetailTextView(): TextView? = binding?.uiiadDetail
    override fun getActionIconImageButton(): AppCompatImageButton? = binding?.uiiadAction
}
