/*
 * Plain UIItem with only a title and a detail line, both inflated from its binding and exposed
 * through the overridden getters. processAttributes runs once the binding exists.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import com.ralrevio.wsm.databinding.UiItemDetailBinding

class UIItemDetail @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemDetailBinding? = null

    init {
        binding = UiItemDetailBinding.inflate(LayoutInflater.from(context), this)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? = binding?.uiidTitle
    override fun getDetailTextView(): TextView? = binding?.uiidDetail
}
