/*
 * Displays an image with a circular magnifier floating above the touched point and reports that
 * point to a listener. Touch events record the finger position; move and up events run
 * updateCrosshairs, which clamps it, places the crosshair bars, sets zooming and invalidates.
 * onDraw then samples a snapshot of the view through a scaled, shifted shader, or, while not
 * zooming, refreshes the drawing cache that supplies the snapshot. onMeasure derives all circle
 * sizes from the width.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class MagnifierImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Snapshot taken at the first zoomed frame; it, the shader and the magnifier paint are then
     * reused for every later frame.
     */
    private var bitmap: Bitmap? = null
    private var shader: Shader? = null
    private var circleBorderWidth: Int = 0
    private var magnifierScaleFactor = 2.0f
    private var crossHairOffset : Int = 0
    private var crosshairCircleRadius = 0
    private var magnifierCircleRadius = 0
    private var magnifierCircleDiameter = 0
    private var translationOffset = 0
    private var magnifyCirclePaint: Paint? = null
    /**
     * Set by updateCrosshairs and cleared only by ACTION_CANCEL.
     */
    private var zooming = false
    private var crosshairPosition: PointF? = null
    private var listener: OnCrosshairSetListener? = null

    private var matryx: Matrix? = Matrix()
    private var crossHairRect1: RectF? = RectF()
    private var crossHairRect2: RectF? = RectF()
    private var crossHairPaint: Paint? = Paint().apply {
        color = Color.WHITE
    }
    private var overlayPaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.LTGRAY
        style = Paint.Style.FILL
        alpha = 80
    }
    private var borderPaint: Paint? = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
        scaleType = ScaleType.FIT_END
    }

    /**
     * Every event overwrites the position, but only MOVE and UP redraw, so a DOWN alone just
     * records where the finger landed. Returning true keeps the gesture's events coming here.
     */
    override fun onTouchEvent(aEvent: MotionEvent?): Boolean {
        aEvent?.let { event ->
            val action: Int = event.action
            crosshairPosition?.let {
                it.x = event.x
                it.y = event.y
            } ?: run {
                crosshairPosition = PointF(event.x, event.y)
            }

            when (action) {
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                    updateCrosshairs()
                }
                MotionEvent.ACTION_CANCEL -> zooming = false
            }
        }

        return true
    }

    override fun onDraw(aCanvas: Canvas) {
        super.onDraw(aCanvas)

        if (zooming) {
            val crossHairPos = crosshairPosition
            if (matryx != null && crossHairPos != null && crossHairRect1 != null && crossHairRect2 != null && crossHairPaint != null && overlayPaint != null && borderPaint != null)
            {
                bitmap = bitmap ?: drawingCache
                shader = shader ?: bitmap?.let { BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }

                magnifyCirclePaint = magnifyCirclePaint ?: Paint().apply {
                    shader = this@MagnifierImageView.shader
                }

                // Scaling about the finger and then shifting up puts the touched pixel at the
                // magnifier centre: with factor 2, finger (300, 400) and offset 150, pixel (310,
                // 400) maps to (320, 250).
                matryx?.reset()
                matryx?.postScale(magnifierScaleFactor,
                    magnifierScaleFactor, crossHairPos.x, crossHairPos.y)
                matryx?.postTranslate(0.0f, -translationOffset.toFloat())
                shader?.setLocalMatrix(matryx)

                arrayOf(
                    { aCanvas?.drawCircle(
                        crossHairPos.x,
                        crossHairPos.y - translationOffset, magnifierCircleRadius.toFloat(),
                        magnifyCirclePaint!!
                    )},
                    { aCanvas?.drawRect(crossHairRect1!!, crossHairPaint!!)},
                    { aCanvas?.drawRect(crossHairRect2!!, crossHairPaint!!)}
                ).forEach { it() }

                // The translucent grey tints the magnifier, including its bars, and the small
                // circle around the finger; the outlines below are drawn over it.
                overlayPaint?.let {
                    aCanvas?.drawCircle(
                        crosshairPosition?.x ?: 0.0f,
                        (crosshairPosition?.y ?: 0.0f) - translationOffset, magnifierCircleRadius.toFloat(),
                        it
                    )
                    aCanvas?.drawCircle(
                        crosshairPosition?.x ?: 0.0f,
                        crosshairPosition?.y ?: 0.0f, crosshairCircleRadius.toFloat(),
                        it
                    )
                }

                borderPaint?.let {
                    aCanvas?.drawCircle(
                        crosshairPosition?.x ?: 0.0f,
                        crosshairPosition?.y ?: 0.0f, crosshairCircleRadius.toFloat(),
                        it
                    )
                    aCanvas?.drawCircle(
                        crosshairPosition?.x ?: 0.0f,
                        (crosshairPosition?.y ?: 0.0f) - translationOffset, magnifierCircleRadius.toFloat(),
                        it
                    )
                }
            }
        } else {
            // Filling the cache from unmagnified frames gives the first zoomed frame a snapshot to
            // sample.
            buildDrawingCache()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        drawable?.let { _drawable ->
            val width: Int = MeasureSpec.getSize(widthMeasureSpec)
            // Height is the image scaled to the full width plus one magnifier diameter: width 600
            // and a 300x200 drawable give 400 + 200 = 600.
            setMeasuredDimension(
                width, kotlin.math.ceil(
                    (width.toFloat() * _drawable.intrinsicHeight) / _drawable.intrinsicWidth
                ).toInt() + (width / 6) * 2
            )
        } ?: run {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Width 600 gives radius 100, diameter 200, crosshair radius 100/2 = 50, offset 150,
        // border 6 and bar half-length 12; the offset equals both radii, so the two circles touch.
        magnifierCircleRadius = MeasureSpec.getSize(widthMeasureSpec) / 6
        magnifierCircleDiameter = magnifierCircleRadius * 2
        crosshairCircleRadius = magnifierCircleRadius / magnifierScaleFactor.toInt()
        translationOffset = magnifierCircleRadius + crosshairCircleRadius
        circleBorderWidth = crosshairCircleRadius / 8
        crossHairOffset = magnifierCircleRadius / 8
        borderPaint?.strokeWidth = circleBorderWidth.toFloat()
    }

    fun setOnCrosshairListener(aListener: OnCrosshairSetListener?) {
        listener = aListener
    }

    private fun updateCrosshairs() {
        crosshairPosition?.let { crosshair ->
            if (crosshair.y < magnifierCircleDiameter) { return }
            val maxYCosshairPos =
                crosshairCircleRadius + magnifierCircleDiameter + circleBorderWidth
            if (crosshairPosition?.y ?: 0f < crosshairCircleRadius + magnifierCircleDiameter) {
                crosshairPosition?.y = maxYCosshairPos.toFloat()
            }

            // The listener gets the view's own PointF, which later touches overwrite in place.
            listener?.onCrosshairSet(crosshairPosition)

            crosshairPosition?.let {
                // Both bars centre on the magnifier centre; with half-length 12 the horizontal one
                // spans 24 by 4 pixels and the vertical one 4 by 24, since 12/5 truncates to 2.
                crossHairRect1?.set(
                    it.x - crossHairOffset,
                    it.y - translationOffset + crossHairOffset / 5,
                    it.x + crossHairOffset,
                    it.y - translationOffset - crossHairOffset / 5
                )

                crossHairRect2?.set(
                    it.x - crossHairOffset / 5,
                    it.y - translationOffset + crossHairOffset,
                    it.x + crossHairOffset / 5,
                    it.y - translationOffset - crossHairOffset
                )
            }

            zooming = true
            invalidate()
        }
    }

    fun interface OnCrosshairSetListener {
        fun onCrosshairSet(aCrosshairPosition: PointF?)
    }
}
