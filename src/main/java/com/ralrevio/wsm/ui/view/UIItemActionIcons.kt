/*
 * Item row with a title, a second line, an action button and four image slots. Setting an image in
 * any slot shows that slot and hides the second line. clearImages empties every slot and shows the
 * second line again, so the images and the second line take turns. Tints are looked up from colour
 * resource ids, and images and tints can be set per slot in any order.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.ralrevio.wsm.databinding.UiItemActionIconsBinding

class UIItemActionIcons @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : UIItem(context, attrs, defStyleAttr) {

    private var binding: UiItemActionIconsBinding? = null

    init {
        binding = UiItemActionIconsBinding.inflate(LayoutInflater.from(context), this)
        processAttributes(context, attrs, defStyleAttr)
    }

    override fun getTitleTextView(): TextView? = binding?.uiiaiTitle
    override fun getLine2TextView(): TextView? = binding?.uiiaiDetail
    override fun getActionIconImageButton(): AppCompatImageButton? = binding?.uiiaiAction

    /**
     * Only the drawables are removed; each slot keeps the visibility that setImage gave it.
     */
    fun clearImages() {
        binding?.uiiaiImage1?.setImageDrawable(null)
        binding?.uiiaiImage2?.setImageDrawable(null)
        binding?.uiiaiImage3?.setImageDrawable(null)
        binding?.uiiaiImage4?.setImageDrawable(null)
        getLine2TextView()?.visibility = VISIBLE
    }

    fun setImage1(imageResourceId: Int) {
        setImage(binding?.uiiaiImage1, imageResourceId)
    }

    fun setImage1Tint(color: Int) {
        setImageTint(binding?.uiiaiImage1, color)
    }

    fun setImage2(imageResourceId: Int) {
        setImage(binding?.uiiaiImage2, imageResourceId)
    }

    fun setImage2Tint(color: Int) {
        setImageTint(binding?.uiiaiImage2, color)
    }

    fun setImage3(imageResourceId: Int) {
        setImage(binding?.uiiaiImage3, imageResourceId)
    }

    fun setImage3Tint(color: Int) {
        setImageTint(binding?.uiiaiImage3, color)
    }

    fun setImage4(imageResourceId: Int) {
        setImage(binding?.uiiaiImage4, imageResourceId)
    }

    fun setImage4Tint(color: Int) {
        setImageTint(binding?.uiiaiImage4, color)
    }

    /**
     * Shared by the four image setters. For example, setImage2 shows slot 2 and hides the second
     * line even when slots 1, 3 and 4 are still empty.
     */
    private fun setImage(imageView: ImageView?, imageResourceId: Int) {
        imageView?.setImageResource(imageResourceId)
        imageView?.visibility = VISIBLE
        getLine2TextView()?.visibility = GONE
    }

    /**
     * color is a colour resource id, not an ARGB value, because it passes through
     * ContextCompat.getColor before becoming the colour filter.
     */
    private fun setImageTint(imageView: ImageView?, color: Int) {
        imageView?.setColorFilter(
                ContextCompat.getColor(context, color)
        )
    }
}
