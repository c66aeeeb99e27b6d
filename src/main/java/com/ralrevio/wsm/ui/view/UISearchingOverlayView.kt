/*
 * Displays an icon and a caption over four concentric rings and, once startAnimating is called,
 * loops five two-second animators: one pulses the icon's alpha, four grow each ring's width and
 * height, and one fades all rings together. The animators are kept in mAnimators so
 * onDetachedFromWindow can cancel and drop them. mIsAnimating stays true after a detach, so
 * onAttachedToWindow can rebuild the animators when the view returns. Icon and text come from the
 * uis_ov_icon and uis_ov_text XML attributes or from the setters, and every child view is reached
 * through the nullable binding.
 */
package com.ralrevio.wsm.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiSearchingOverlayViewBinding
import com.ralrevio.wsm.util.Screen

class UISearchingOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init; the setters and update listeners reach the child views only through it, so
     * each of them does nothing while it is null.
     */
    private var binding: UiSearchingOverlayViewBinding? = null

    /**
     * True from the end of startAnimating onward; detaching clears mAnimators but not this flag,
     * which is how onAttachedToWindow tells that the loop must be restarted.
     */
    private var mIsAnimating = false

    /**
     * Holds every animator started by startAnimating so they can all be cancelled together on
     * detach.
     */
    private val mAnimators = mutableListOf<ValueAnimator>()

    init {
        // The two-argument inflate adds the layout's views directly into this ConstraintLayout
        // instead of returning a separate root.
        binding = UiSearchingOverlayViewBinding
            .inflate(
                LayoutInflater.from(context),
                this
            )

        // Attributes are read only when the view is inflated from XML; a missing icon or text
        // attribute yields null, which clears that view.
        attrs?.let {
            val attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.UISearchingOverlayView,
                defStyleAttr,
                0
            )
            setIcon(attributes.getDrawable(R.styleable.UISearchingOverlayView_uis_ov_icon))
            setText(attributes.getText(R.styleable.UISearchingOverlayView_uis_ov_text))
            // Returns the TypedArray to the system pool; it must not be used after this.
            attributes.recycle()
        }
    }

    fun setIcon(resId: Int) {
        binding?.sOverlayViewIcon?.setImageResource(resId)
    }

    fun setIcon(drawable: Drawable?) {
        binding?.sOverlayViewIcon?.setImageDrawable(drawable)
    }

    fun setText(resId: Int) {
        binding?.sOverlayViewText?.setText(resId)
    }

    fun setText(text: CharSequence?) {
        binding?.sOverlayViewText?.text = text
    }

    fun startAnimating() {
        // Prevents a second set of animators from starting on top of the running ones.
        if (mIsAnimating) return
        // Icon pulse: alpha goes from 1 to 0.4 and back to 1 within each 2000 ms cycle, so the
        // repeat has no visible jump.
        ValueAnimator
            .ofFloat(1f, 0.4f, 1f)
            .apply {
                mAnimators.add(this)
                addUpdateListener {
                    binding?.sOverlayViewIcon?.alpha = (it.animatedValue as Float)
                }
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
            }.start()

        // Ring 1 grows from 120 dp to 160 dp; with the default restart repeat mode it snaps back
        // to 120 dp at the start of each cycle.
        ValueAnimator
            .ofInt(
                Screen.dpToPx(context, 120),
                Screen.dpToPx(context, 120) + Screen.dpToPx(context, 40)
            )
            .apply {
                mAnimators.add(this)
                addUpdateListener {
                    val currentValue = it.animatedValue as Int
                    val params = binding?.sOverlayViewRing1?.layoutParams
                    params?.width = currentValue
                    params?.height = currentValue
                    // The params are assigned back so that the new width and height trigger a
                    // relayout; changing the object alone would not.
                    binding?.sOverlayViewRing1?.layoutParams = params
                }
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
            }.start()

        // Ring 2 grows from 150 dp to 220 dp; each larger ring starts 30 dp wider and grows
        // further (40, 70, 100, 130 dp), so the outer rings spread faster than the inner ones.
        ValueAnimator
            .ofInt(
                Screen.dpToPx(context, 150),
                Screen.dpToPx(context, 150) + Screen.dpToPx(context, 70)
            )
            .apply {
                mAnimators.add(this)
                addUpdateListener {
                    val currentValue = it.animatedValue as Int
                    val params = binding?.sOverlayViewRing2?.layoutParams
                    params?.width = currentValue
                    params?.height = currentValue
                    binding?.sOverlayViewRing2?.layoutParams = params
                }
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
            }.start()

        ValueAnimator
            .ofInt(
                Screen.dpToPx(context, 180),
                Screen.dpToPx(context, 180) + Screen.dpToPx(context, 100)
            )
            .apply {
                mAnimators.add(this)
                addUpdateListener {
                    val currentValue = it.animatedValue as Int
                    val params = binding?.sOverlayViewRing3?.layoutParams
                    params?.width = currentValue
                    params?.height = currentValue
                    binding?.sOverlayViewRing3?.layoutParams = params
                }
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
            }.start()

        ValueAnimator
            .ofInt(
                Screen.dpToPx(context, 210),
                Screen.dpToPx(context, 210) + Screen.dpToPx(context, 130)
            )
            .apply {
                mAnimators.add(this)
                addUpdateListener {
                    val currentValue = it.animatedValue as Int
                    val params = binding?.sOverlayViewRing4?.layoutParams
                    params?.width = currentValue
                    params?.height = currentValue
                    binding?.sOverlayViewRing4?.layoutParams = params
                }
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
            }.start()

        // One shared fade drives all four rings, each scaled by its own ceiling. When the animated
        // value is 0.5, ring 1 is at 0.5, ring 2 at 0.3, ring 3 at 0.2 and ring 4 at 0.1, so the
        // outer rings stay fainter and every ring reaches 0 at the end of each cycle.
        ValueAnimator
            .ofFloat(1f, 0f)
            .apply {
                mAnimators.add(this)
                addUpdateListener {
                    binding?.sOverlayViewRing1?.alpha = (it.animatedValue as Float)
                    binding?.sOverlayViewRing2?.alpha = (it.animatedValue as Float) * 0.6f
                    binding?.sOverlayViewRing3?.alpha = (it.animatedValue as Float) * 0.4f
                    binding?.sOverlayViewRing4?.alpha = (it.animatedValue as Float) * 0.2f
                }
                duration = 2000
                repeatCount = ValueAnimator.INFINITE
            }.start()

        // Set only after all five animators are running.
        mIsAnimating = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes the loop when the view returns after being detached while animating.
        if (mIsAnimating && mAnimators.isEmpty()) {
            // Cleared first because startAnimating returns early while the flag is true.
            mIsAnimating = false
            startAnimating()
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the infinite loops so their listeners no longer touch a detached view;
        // clearing the list lets onAttachedToWindow see that the animators must be rebuilt.
        mAnimators.forEach { it.cancel() }
        mAnimators.clear()
        super.onDetachedFromWindow()
    }
}
