/*
 * Styles a button from a small integer, 0 to 4, taken from the uib_style XML attribute or passed
 * to setStyle. Each style sets text size, background drawable, text colour and font together. When
 * the button is inflated with attributes, the constructor reads the style, caps and border flags
 * before applying them. When it is built in code with no attributes, it falls back to style 2 with
 * the border hidden. setStyle can be called again later because it clears tint and letter spacing
 * before reapplying a style.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.ralrevio.wsm.R
import com.ralrevio.wsm.util.WFFontHelper

class UIButton: AppCompatButton {

    /**
     * Code-only construction passes null attrs, so the three-argument constructor takes its else
     * branch and uses style 2.
     */
    constructor(context: Context) : this(context, null, R.attr.borderlessButtonStyle)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        @AttrRes defStyleAttrs: Int
    ) : super(context, attrs, defStyleAttrs) {

        if (attrs != null) {
            val typedAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.UIButton,
                0,
                0
            )

            // A missing uib_style attribute yields 0, the light style.
            val style = typedAttributes.getInt(R.styleable.UIButton_uib_style, 0)
            // Caps are on by default only for styles other than 0, 1 and 3; for example, style 2
            // or 4 gives true unless uib_textAllCaps overrides it.
            val allCapsDefault = style != 0 && style != 1 && style != 3
            val allCaps = typedAttributes.getBoolean(R.styleable.UIButton_uib_textAllCaps, allCapsDefault)
            val hideBorder = typedAttributes.getBoolean(R.styleable.UIButton_uib_hideBorder, false)

            // Caps are set here because setStyle never touches them, so later setStyle calls keep
            // this value.
            isAllCaps = allCaps

            setStyle(context, style, hideBorder)

            // Recycled only after every value has been read; the TypedArray must not be used after
            // this.
            typedAttributes.recycle()
        } else {
            // With no attrs, isAllCaps is not set here and stays as the inherited button style
            // left it.
            setStyle(context, 2, true)
        }
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, R.attr.borderlessButtonStyle)

    /**
     * A missing font resource is only printed, and a null typeface is skipped, so in both cases
     * the button keeps its previous typeface.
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

    /**
     * A style value outside 0 to 4 matches no branch, so only the tint and letter-spacing reset
     * happens and the current background, colour and font stay.
     */
    fun setStyle(context: Context, style: Int, hideBorder: Boolean) {
        // Clearing the tint list and mode lets the drawables set below show their own colours
        // instead of a tint.
        backgroundTintList = null
        backgroundTintMode = null
        letterSpacing = 0f

        when (style) {
            0, 1 -> {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)

                // Style 0 picks the light background with or without a border; style 1 ignores
                // hideBorder and always uses the dark one.
                val buttonBackground = if (style == 0) {
                    if (hideBorder) R.drawable.uibutton_background_light_no_border else R.drawable.uibutton_background_light
                } else {
                    R.drawable.uibutton_background_dark
                }

                background = ContextCompat.getDrawable(context, buttonBackground)

                val textColor = if (style == 0) {
                    R.color.uibutton_text_light
                } else {
                    R.color.uibutton_text_dark
                }

                setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        textColor
                    )
                )

                // Font key 200 is used by styles 0, 1, 3 and 4; only style 2 uses 202.
                val fontResId = WFFontHelper.getFontResourceId(200)
                setFont(context, fontResId)
            }

            // Style 2 uses the same background and text colour as style 1, ignores hideBorder, and
            // takes font key 202.
            2 -> {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                background = ContextCompat.getDrawable(context, R.drawable.uibutton_background_dark)
                setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        R.color.uibutton_text_dark
                    )
                )
                val fontResId = WFFontHelper.getFontResourceId(202)
                setFont(context, fontResId)
            }

            // Styles 3 and 4 both take the light background chosen by hideBorder and differ only
            // in text colour.
            3, 4 -> {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                val buttonBackground = if (style == 3) {
                    if (hideBorder) R.drawable.uibutton_background_light_no_border else R.drawable.uibutton_background_light
                } else {
                    if (hideBorder) R.drawable.uibutton_background_light_no_border else R.drawable.uibutton_background_light
                }

                background = ContextCompat.getDrawable(context, buttonBackground)

                // Only 3 or 4 reach this branch, so style 3 gets the red light colour and style 4
                // gets the primary-text colour.
                val textColor = when (style) {
                    3 -> R.color.uibutton_text_light_red
                    0 -> R.color.uibutton_text_light
                    else -> R.color.uibutton_text_light_text_primary
                }

                setTextColor(
                    AppCompatResources.getColorStateList(
                        context,
                        textColor
                    )
                )

                val fontResId = WFFontHelper.getFontResourceId(200)
                setFont(context, fontResId)
            }
        }
    }

}
