/*
 * A vertical LinearLayout that inflates its onboarding progress layout into itself, paints the
 * content colour as its background, and lets callers drive the embedded progress bar through
 * setProgress.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiOnboardingProgressViewContainerBinding

class UIOnboardingProgressViewContainer : LinearLayout{

    private var binding: UiOnboardingProgressViewContainerBinding? = UiOnboardingProgressViewContainerBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Passes the value straight to the inflated progress bar, so any range limits are those of
     * that bar.
     */
    fun setProgress(progress: Int) {
        binding?.uiopvcProgressBar?.setProgress(progress)
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    init {
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.content
            )
        )
    // Forces the elements inside to be stacked vertically.
        orientation = VERTICAL
    }
}
