/*
 * Makes an image view square by copying its measured width into its height in onMeasure.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that is always as tall as it is wide.
 */
class UISquareImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height spec is ignored: a view measured 300 px wide becomes 300 by 300 even if its
        // parent offered only 200 px of height.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
