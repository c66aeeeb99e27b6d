/*
 * A reusable row that shows up to three lines of text, with an optional image on either side.
 * Every constructor ends by inflating the bound layout. refreshView then uses which image
 * resources are non-null to choose the text gravity and margins. Two private helpers share one
 * rule: a null resource hides the target view with GONE, and a non-null one is applied and the
 * view made visible.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.ralrevio.common.android.Screen
import com.ralrevio.wsm.databinding.KickrBikeShiftingExplainedItemBinding

/**
 * Custom constraint layout to display text accompanied by an image.
 */
class KickrBikeShiftingExplainedItem : ConstraintLayout {
    private var binding: KickrBikeShiftingExplainedItemBinding?

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with attachToParent true adds the bound layout as this view's child, so the
        // child views exist once any constructor returns.
        binding = KickrBikeShiftingExplainedItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun refreshView(
        @DrawableRes leftImgRes: Int?,
        @DrawableRes rightImgRes: Int?,
        @StringRes topTextRes: Int,
        @StringRes midTextRes: Int?,
        @StringRes lowTextRes: Int
    ) {
        // default text layout params
        val margin = Screen.dpToPx(context, 16)
        var leftMargin = margin
        var rightMargin = margin
        // End gravity is the fallback when only the right image is shown or there is no image.
        var textAlignment = Gravity.END

        // check which images need to be displayed
        if (leftImgRes != null && rightImgRes != null) {
            // With both images, 35dp margins clear the images on each side and the text is
            // centred; with only the left image, the text aligns to the start, next to it.
            leftMargin = Screen.dpToPx(context, 35)
            rightMargin = leftMargin
            textAlignment = Gravity.CENTER_HORIZONTAL
        } else if (leftImgRes != null) {
            textAlignment = Gravity.START
        }

        // update layout based on available images.
        setImageWithVisibility(binding?.kbseiLeftImg, leftImgRes)
        setImageWithVisibility(binding?.kbseiRightImg, rightImgRes)
        setTextWithVisibility(binding?.kbseiTopText, topTextRes, textAlignment)
        setTextWithVisibility(binding?.kbseiMidText, midTextRes, textAlignment)
        setTextWithVisibility(binding?.kbseiLowText, lowTextRes, textAlignment)

        // update text margins.
        val textParams =
            binding?.kbseiTextLayout?.layoutParams as LayoutParams
        // setMargins takes left, top, right, bottom, and every branch leaves both horizontal
        // values equal, so the text block gets symmetric margins: 16dp each side with one image or
        // none, 35dp with both.
        textParams.setMargins(rightMargin, margin, leftMargin, margin)
        binding?.kbseiTextLayout?.layoutParams = textParams
    }

    private fun setImageWithVisibility(imgView: ImageView?, @DrawableRes imgRes: Int?) {
        // A null resource leaves the previous drawable in place and only hides the view.
        imgView?.let {
            val visibility = if (imgRes != null) {
                imgView.setImageResource(imgRes)
                View.VISIBLE
            } else {
                View.GONE
            }

            imgView.visibility = visibility
        }
    }

    private fun setTextWithVisibility(
        textView: TextView?,
        @StringRes textRes: Int?,
        textAlignment: Int
    ) {
        textView?.let {
            val visibility = if (textRes != null) {
                textView.setText(textRes)
                textView.layoutParams?.let {
                    // Each text view must sit in a LinearLayout or this cast fails; the gravity
                    // positions the view within that parent.
                    val textParams = it as LinearLayout.LayoutParams
                    textParams.gravity = textAlignment
                    textView.layoutParams = textParams
                }

                View.VISIBLE
            } else {
                View.GONE
            }

            textView.visibility = visibility
        }
    }
}
