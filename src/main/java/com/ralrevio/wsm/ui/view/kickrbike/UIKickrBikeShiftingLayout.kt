/*
 * Lets the user pick one of five shifting options and one of two brake locations, checking the
 * matching option and passing each choice to an optional listener. The constructor inflates the
 * layout, reads an onboarding flag from XML attributes to choose which sections show, and wires
 * the click handlers. Each option click checks the option first and then calls the listener.
 * refreshView checks options from outside values without calling the listener.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

import com.ralrevio.common.log.Log
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiKickrBikeShiftingLayoutBinding

/**
 * Custom layout to display KICKR BIKE shifting, braking options
 */
class UIKickrBikeShiftingLayout : ConstraintLayout {
    companion object {
        private const val TAG = "UIKickrBikeShiftingLayout"
    }

    private var binding: UiKickrBikeShiftingLayoutBinding?

    var listener: OnShiftingBrakingLayoutClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = UiKickrBikeShiftingLayoutBinding.inflate(LayoutInflater.from(context), this, true)

        // default values
        var isOnboarding = false

        // Load attributes
        attrs?.let {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.UIKickrBikeShiftingLayout, 0, 0
            )

            isOnboarding = a.getBoolean(R.styleable.UIKickrBikeChainRingLayout_uikbcrl_isOnboarding, false)
            // A typed array must be recycled once its value has been read.
            a.recycle()
        }

        // display onboarding view.
        if (isOnboarding) {
            // The onboarding variant shows the top container and the whole braking section and
            // hides the second shifting title; the regular variant does the reverse. This choice
            // is made only here, at construction.
            binding?.uikbslTopContainer?.visibility = View.VISIBLE
            binding?.uikbslBrakingDesc?.visibility = View.VISIBLE
            binding?.uikbslBrakingInfo?.visibility = View.VISIBLE
            binding?.uikbslBrakingGroup?.visibility = View.VISIBLE

            binding?.uikbslShiftingTitle2?.visibility = View.GONE
        } else { // display regular view.
            binding?.uikbslTopContainer?.visibility = View.GONE
            binding?.uikbslBrakingDesc?.visibility = View.GONE
            binding?.uikbslBrakingInfo?.visibility = View.GONE
            binding?.uikbslBrakingGroup?.visibility = View.GONE

            binding?.uikbslShiftingTitle2?.visibility = View.VISIBLE
        }

        // update shifting chip title with brand/type
        val shimanoText = context.getString(
            R.string.bike_config_shifting_option_shimano_mechanical_brand_androidX,
            context.getString(R.string.bike_config_shifting_option_shimano_mechanical_type)
        )
        // The brand format string gets the mechanical type string as its argument, and the result
        // labels the first shifting option.
        binding?.uikbslShiftingShimanoPlus?.text = shimanoText

        // shifting listeners
        binding?.uikbslShiftingShimanoPlus?.setOnClickListener {
            // These indices, 0 to 4 in wiring order, match the cases in selectShiftingType.
            selectShiftingTypeAndNotifyListener(0)
        }

        binding?.uikbslShiftingShimanoSynchro?.setOnClickListener {
            selectShiftingTypeAndNotifyListener(1)
        }

        binding?.uikbslShiftingSramEtap?.setOnClickListener {
            selectShiftingTypeAndNotifyListener(2)
        }

        binding?.uikbslShiftingSramMechanical?.setOnClickListener {
            selectShiftingTypeAndNotifyListener(3)
        }

        binding?.uikbslShiftingCampagnolo?.setOnClickListener {
            selectShiftingTypeAndNotifyListener(4)
        }

        binding?.uikbslShiftingInfo?.setOnClickListener { listener?.onShiftingInfoClick() }

        // braking listeners
        binding?.uikbslBrakingInfo?.setOnClickListener { listener?.onBrakingInfoClick() }

        binding?.uikbslBrakingFrontLeft?.setOnClickListener {
            selectBrakeLocationAndNotifyListener(0)
        }

        binding?.uikbslBrakingFrontRight?.setOnClickListener {
            selectBrakeLocationAndNotifyListener(1)
        }
    }

    /**
     * Example: refreshView(2, 255) checks uikbslShiftingSramEtap and logs an unknown brake
     * location; the listener is not called.
     */
    fun refreshView(shiftingType: Int, brakeLocation: Int) {
        selectShiftingType(shiftingType)
        selectBrakeLocation(brakeLocation)
    }

    /**
     * Only sets the matching option checked. 255 logs an error, and any other value is ignored, so
     * the current selection stays unchanged.
     */
    fun selectBrakeLocation(brakeLocation: Int) {
        when (brakeLocation) {
            0 -> binding?.uikbslBrakingFrontLeft?.isChecked = true
            1 -> binding?.uikbslBrakingFrontRight?.isChecked = true
            // unknown brake location
            255 -> Log.e(TAG, "selectBrakeLocation unknown brake location")
        }
    }

    /**
     * Values 0 to 4 each check one option, 255 logs an error, and other values do nothing.
     */
    fun selectShiftingType(shiftingType: Int) {
        when (shiftingType) {
            0 -> binding?.uikbslShiftingShimanoPlus?.isChecked =
                true

            1 -> binding?.uikbslShiftingShimanoSynchro?.isChecked =
                true

            2 -> binding?.uikbslShiftingSramEtap?.isChecked =
                true

            3 -> binding?.uikbslShiftingSramMechanical?.isChecked =
                true

            4 -> binding?.uikbslShiftingCampagnolo?.isChecked =
                true

            // unknown shifting type
            255 -> Log.e(TAG, "refreshView unkown shifting type")
        }
    }

    private fun selectBrakeLocationAndNotifyListener(brakeLocation: Int) {
        selectBrakeLocation(brakeLocation)

        // The option is checked before the listener runs, so listener code already sees the new
        // selection.
        listener?.onBrakeLocationClick(brakeLocation)
    }

    private fun selectShiftingTypeAndNotifyListener(shiftingType: Int) {
        selectShiftingType(shiftingType)

        listener?.onShiftingTypeClick(shiftingType)
    }

    /**
     * Listener interface to listen for braking/shifting type changes
     */
    interface OnShiftingBrakingLayoutClickListener {
        /**
         * Called with 0 for front left or 1 for front right.
         */
        fun onBrakeLocationClick(brakeLocation: Int)

        fun onBrakingInfoClick()

        /**
         * Called with 0 to 4, using the same mapping as selectShiftingType.
         */
        fun onShiftingTypeClick(shiftingType: Int)

        fun onShiftingInfoClick()
    }
}
