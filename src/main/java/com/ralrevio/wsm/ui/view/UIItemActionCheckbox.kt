/*
 * Checkbox variant of UIItem: inflates an icon, a title and a checkbox from its binding and gives
 * them to UIItem through the overridden getters. processAttributes runs only after the binding
 * exists.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import com.ralrevio.wsm.databinding.UiItemActionCheckboxBinding

class UIItemActionCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemActionCheckboxBinding? = null

    init {
        binding = UiItemActionCheckboxBinding.inflate(LayoutInflater.from(context), this, true)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getIconImageView(): AppCompatImageView? = binding?.uiiacIcon
    override fun getTitleTextView(): TextView? = binding?.uiiacTitle
    override fun getCheckbox(): AppCompatCheckBox? = binding?.uiiacAction

    /**
     * Changes only the checkbox's own clickability; the row's clickability and the checked state
     * are not touched.
     */
    fun setCheckboxClickable(isClickable: Boolean) {
        binding?.uiiacAction?.isClickable = isClickable
    }
}
