/*
 * Builds a row with a title, a second text line and a switch, and hands each bound view to the
 * UIItem base through its getters. The layout is inflated with attachToParent set to true before
 * the attributes are processed, so the getters already return views when processing runs.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.ralrevio.wsm.databinding.UiItemSwitchBinding

class UIItemSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemSwitchBinding? = null

    init {
        binding = UiItemSwitchBinding.inflate(LayoutInflater.from(context), this@UIItemSwitch, true)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.uiisTitle
    }

    override fun getLine2TextView(): TextView? {
        return binding?.uiisTitle2
    }

    override fun getSwitch(): SwitchCompat? {
        return binding?.uiisSwitch
    }
}
