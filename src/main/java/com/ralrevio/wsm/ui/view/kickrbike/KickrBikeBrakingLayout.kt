/*
 * Shows a chip group for choosing the front brake location plus an info action, and forwards both
 * kinds of input to listener. When a chip is checked, its view id is mapped to location 0 or 1,
 * the chip is checked again through refreshView and then listener is told the location. Callers
 * use refreshView alone to show a stored location without firing a callback.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.google.android.material.chip.Chip
import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeBrakingLayoutBinding

/**
 * Braking Layout
 * [KickrBikeBrakingLayout] displays the braking options and notifies its
 * [listener] when a brake location or the braking info action is clicked.
 *
 * Brake locations: 0 = front left, 1 = front right, 255 = unknown.
 */
class KickrBikeBrakingLayout : LinearLayout {
    private var binding: KickrBikeBrakingLayoutBinding? = null
    /**
     * Set from outside after construction; clicks that come while it is null are dropped by the
     * safe calls.
     */
    var listener: OnBrakingLayoutClickListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        binding = KickrBikeBrakingLayoutBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        binding?.kbblBrakingTitle?.setOnActionClickListener {
            listener?.onBrakingInfoClick()
        }
        // The second lambda argument is the checked chip's view id, not a position; any id other
        // than the two brake chips falls through with no callback.
        binding?.kbblBrakingChipGroup?.setOnCheckedChangeListener { chipGroup, index ->
            when (index) {
                R.id.kbbl_braking_front_left -> {
                    selectBrakeLocationAndNotifyListener(0)
                }
                R.id.kbbl_braking_front_right -> {
                    selectBrakeLocationAndNotifyListener(1)
                }
            }
        }
    }

    /**
     * Checks the chip matching [brakeLocation]. Unlike
     * [selectBrakeLocationAndNotifyListener], this does not call
     * [OnBrakingLayoutClickListener.onBrakeLocationClick] itself.
     */
    fun refreshView(brakeLocation: Int) {
        var chip: Chip? = null

        // Values other than 0, 1 and 255 match no branch and leave the chips as they were; 255
        // only logs.
        when (brakeLocation) {
            0 -> {
                chip = binding?.kbblBrakingFrontLeft
                chip?.isChecked = true
            }
            1 -> {
                chip = binding?.kbblBrakingFrontRight
                chip?.isChecked = true
            }
            255 -> {
                Log.e(TAG, "refreshView unkown brake location")
            }
        }
    }

    /**
     * Order matters: the chip state is set first, then listener receives the location, e.g.
     * checking the front right chip sends 1.
     */
    private fun selectBrakeLocationAndNotifyListener(brakeLocation: Int) {
        refreshView(brakeLocation)
        listener?.onBrakeLocationClick(brakeLocation)
    }

    interface OnBrakingLayoutClickListener {
        fun onBrakeLocationClick(brakeLocation: Int)
        fun onBrakingInfoClick()
    }

    companion object {
        private const val TAG = "KickrBikeBrakingLayout"
    }
}
