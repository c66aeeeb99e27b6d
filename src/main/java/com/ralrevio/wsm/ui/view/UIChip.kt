/*
 * Turns a checkbox into a selectable chip. The constructor removes the check-mark drawable, sets
 * the chip background, text colour list and font, and pads the text. All of this styling is fixed
 * in code and applied after the base checkbox has read its XML attributes, so it overrides the
 * matching ones.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.ralrevio.common.android.Screen
import com.ralrevio.wsm.R
import com.ralrevio.wsm.util.WFFontHelper

class UIChip: AppCompatCheckBox {

    constructor(context: Context) : this(context, null, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        @AttrRes defStyleAttrs: Int
    ) : super(context, attrs, defStyleAttrs) {

        // With the button drawable removed, only the background and text colours are left to show
        // the chip and its state.
        this.buttonDrawable = null

        this.setBackgroundResource(R.drawable.ui_chip_background)
        this.setTextColor(ContextCompat.getColorStateList(context, R.color.ui_chip_text))

        val fontResId = WFFontHelper.getFontResourceId(200)
        setFont(context, fontResId)

        // The padding is 12dp on the sides and 8dp top and bottom, converted to pixels by
        // Screen.dpToPx for the current screen.
        val paddingHorizontalDp = 12
        val paddingVerticalDp = 8

        val paddingHorizontalPx = Screen.dpToPx(context, paddingHorizontalDp)
        val paddingVerticalPx = Screen.dpToPx(context, paddingVerticalDp)

        setPadding(
            paddingHorizontalPx,
            paddingVerticalPx,
            paddingHorizontalPx,
            paddingVerticalPx
        )

    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    /**
     * Any font that cannot be found is only printed, and a null typeface is skipped, so the chip
     * keeps its previous typeface.
     */
    private fun setFont(context: Context, font: Int) {
        try {
            val typeface = ResourcesCompat.getFont(context, font)

            typeface?.let {
                setTypeface(typeface)
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    }

}
