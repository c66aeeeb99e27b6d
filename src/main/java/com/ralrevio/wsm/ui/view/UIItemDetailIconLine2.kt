/*
 * Builds a two-line list row with a title, a second line, a detail text and an icon, and exposes
 * each bound view through the UIItem getter overrides. The binding is inflated with attachToParent
 * set to true, so the layout's views become children of this row before the attributes are
 * processed.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.ralrevio.wsm.databinding.UiItemDetailIconLine2Binding

class UIItemDetailIconLine2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemDetailIconLine2Binding? = null

    init {
        binding = UiItemDetailIconLine2Binding.inflate(LayoutInflater.from(context), this@UIItemDetailIconLine2, true)
        // Runs after binding is set, so any getter it reaches returns a view instead of null.
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): AppCompatTextView? {
        return binding?.uiiDil2Title
    }

    override fun getLine2TextView(): AppCompatTextView? {
        return binding?.uiiDil2Line2
    }

    override fun getDetailTextView(): AppCompatTextView? {
        return binding?.uiiDil2Detail
    }

    override fun getIconImageView(): AppCompatImageView? {
        return binding?.uiiDil2Icon
    }
}
