/*
 * A tab bar entry with an icon, a caption and an indicator; every setter returns the item itself
 * so calls can be chained while the bar is built.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiTabBarItemBinding

class UITabBarItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = UiTabBarItemBinding
        .inflate(
            LayoutInflater.from(context),
            this
        )

    /**
     * Highlighted items tint the icon and text with colorPrimary and use 14 sp text; others use
     * textSecondary and 12 sp. Both branches set every property, so toggling the flag fully
     * restores either look.
     */
    fun setHighlighted(highlighted: Boolean): UITabBarItem {
        val colorFinal = if (highlighted) {
            ContextCompat.getColor(context, R.color.colorPrimary)
        } else {
            ContextCompat.getColor(context, R.color.textSecondary)
        }
        val fontSizeFinal = if (highlighted) {
            14
        } else {
            12
        }
        // The color filter tints the icon's pixels, replacing the drawable's own colors with the
        // chosen one.
        binding.uiTbiIcon.setColorFilter(colorFinal)
        binding.uiTbiText.setTextColor(colorFinal)
        binding.uiTbiText.textSize = fontSizeFinal.toFloat()
        return this
    }

    fun setIcon(@DrawableRes icon: Int) = apply {
        binding.uiTbiIcon.setImageResource(icon)
    }

    fun setText(@StringRes text: Int) = apply {
        binding.uiTbiText.setText(text)
    }

    fun setText(text: String) = apply {
        binding.uiTbiText.text = text
    }

    fun setIndicatorVisible(visible: Boolean) = apply {
        // GONE rather than INVISIBLE, so a hidden indicator takes no space in the layout.
        binding.uiTbiIndicator.visibility = (if (visible) View.VISIBLE else View.GONE)
    }
}
