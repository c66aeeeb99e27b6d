/*
 * A TextureView that keeps a stored aspect ratio by shrinking one measured dimension to fit the
 * space its parent offers. With no ratio set, it takes the full offered size. setAspectRatio
 * stores the ratio and requests layout, which reruns onMeasure.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

class AutofitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    /**
     * Zero for either value turns the ratio off.
     */
    fun setAspectRatio(width: Int, height: Int) {
        require(width >= 0 && height >= 0) { "Size cannot be negative." }
        ratioWidth = width
        ratioHeight = height
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else {
            // Integer math. With 1080x1920 offered and a 3:4 ratio, 1080 < 1920*3/4 = 1440, so the
            // view measures 1080x1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            }
        }
    }
}
