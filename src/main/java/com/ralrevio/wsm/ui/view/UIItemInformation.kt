/*
 * Builds an information row with a title, a description text and an icon from a generated binding,
 * and exposes them through the UIItem getters once inflation is done and the attributes are
 * processed. setDetailVisibility and setIconVisibility pass a View visibility constant straight to
 * the description and icon views.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.ralrevio.wsm.databinding.UiItemInformationBinding

class UIItemInformation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemInformationBinding? = null

    init {
        binding = UiItemInformationBinding.inflate(LayoutInflater.from(context), this@UIItemInformation)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): AppCompatTextView? {
        return binding?.uiInfoTitle
    }

    override fun getDetailTextView(): AppCompatTextView? {
        return binding?.uiiInfoDesc
    }

    override fun getIconImageView(): AppCompatImageView? {
        return binding?.uiInfoIcon
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, and GONE also frees the space the
     * description used.
     */
    fun setDetailVisibility(visibility: Int) {
        binding?.uiiInfoDesc?.visibility = visibility
    }

    fun setIconVisibility(visibility: Int) {
        binding?.uiInfoIcon?.visibility = visibility
    }
}
