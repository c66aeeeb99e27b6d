/*
 * Builds a two-line row with a switch and a second action image button, and exposes the title,
 * second line, button and switch through the UIItem getter overrides. The binding is inflated into
 * this row before the attributes are processed.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat

import com.ralrevio.wsm.databinding.UiItemSwitchLine2Binding

class UIItemSwitchLine2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    /**
     * Null until init assigns it, and the getters return null before then.
     */
    private var binding: UiItemSwitchLine2Binding? = null

    init {
        binding = UiItemSwitchLine2Binding.inflate(LayoutInflater.from(context), this@UIItemSwitchLine2)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? {
        return binding?.uiisl2Title
    }

    override fun getLine2TextView(): TextView? {
        return binding?.uiisl2Line2
    }

    override fun getAction2ImageButton(): AppCompatImageButton? {
        return binding?.uiisl2Action2
    }

    override fun getSwitch(): SwitchCompat? {
        return binding?.uiisl2Switch
    }
}
