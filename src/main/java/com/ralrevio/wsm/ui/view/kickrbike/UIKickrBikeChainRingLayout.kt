/*
 * A custom layout that lets the user pick one, two or three chainrings and set the tooth count of
 * each ring, passing every choice on to a listener. The init block inflates the binding and wires
 * the ring-count options and the info buttons. The owner then calls refreshView with a front gear
 * config to fill the fields and bind their click handlers. Tapping a field opens a number picker
 * whose bounds come from the neighbouring rings, so a ring cannot be set past its neighbours. The
 * picked value goes straight to the listener; the view keeps no copy of the config, so its fields
 * change only when refreshView is called again.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralrevio.common.log.Log
import com.ralrevio.crux.data_types.CruxBikeGearCfg
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeShiftingCfgType
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.UiKickrBikeChainRingLayoutBinding
import com.ralrevio.wsm.util.UINumberPickerDialog

/**
 * JvmOverloads provides the (Context, AttributeSet) constructor that layout inflation from XML
 * needs.
 */
class UIKickrBikeChainRingLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "UIKickrBikeChainRingLayout"
    }

    /**
     * Set once in init and never cleared here, so the null-safe calls below always find the
     * inflated views.
     */
    private var binding: UiKickrBikeChainRingLayoutBinding? = null

    /**
     * When this is null, every click and picker result is dropped without notice.
     */
    var listener: OnChainRingLayoutClickListener? = null

    /**
     * The index in onChainRingToothCountChange is a cog index of the front gear config, for
     * example 0, 1 and 2 for the little, middle and big ring with three rings.
     */
    interface OnChainRingLayoutClickListener {
        fun onChainRingInfoClick()
        fun onChainRingNumberClick(numChainRing: Int)
        fun onChainRingToothCountChange(index: Int, toothCount: Int)
    }

    init {
        binding = UiKickrBikeChainRingLayoutBinding.inflate(LayoutInflater.from(context), this, true)

        // With no XML attributes, or with the attribute missing, the layout takes the
        // non-onboarding form; the TypedArray is recycled before its value is used.
        val isOnboarding = if (attrs != null) {
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.UIKickrBikeChainRingLayout,
                0,
                0
            )
            val b = ta.getBoolean(R.styleable.UIKickrBikeChainRingLayout_uikbcrl_isOnboarding,
                                          false)
            ta.recycle()
            b
        } else false

        // The two modes show different views, so the info action is reachable from
        // uikbcrlChainringInfo in onboarding and from uikbcrlChainringTitle2 otherwise.
        if (isOnboarding) {
            binding?.uikbcrlTopLayout?.visibility = VISIBLE
            binding?.uikbcrlChainringTitle2?.visibility = GONE
        } else {
            binding?.uikbcrlTopLayout?.visibility = GONE
            binding?.uikbcrlChainringTitle2?.visibility = VISIBLE
        }

        binding?.uikbcrlChainringInfo?.setOnClickListener {
            listener?.onChainRingInfoClick() }
        binding?.uikbcrlChainringTitle2?.setOnClickListener {
            listener?.onChainRingInfoClick() }

        // Maps the checked option to a ring count of 1 to 3; any other id sends nothing. The
        // isChecked calls in refreshViewForCount change the checked option too, so they can also
        // reach this listener.
        binding?.uikbcrlChainringOptions?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.uikbcrl_chainring_1x -> listener?.onChainRingNumberClick(1)
                R.id.uikbcrl_chainring_2x -> listener?.onChainRingNumberClick(2)
                R.id.uikbcrl_chainring_3x -> listener?.onChainRingNumberClick(3)
            }
        }
    }

    /**
     * A null config counts as 0 cogs, and any count outside 1..3 is logged and the view is left
     * unchanged. Example: cogCount 2 with teeth [34, 50] puts 34 in the bottom right field (little
     * ring) and 50 in the bottom left field (big ring), and leaves the top right field blank.
     */
    fun refreshView(frontGearCfg: CruxBikeGearCfg?, shiftingType: Int?) {
        val numChainRing = frontGearCfg?.cogCount ?: 0
        if (numChainRing < 1 || numChainRing > 3) {
            Log.e(TAG, "refreshView frontGearCfg has invalid cog count")
            return
        }

        // This sets visibility, labels and the checked count, and clears all three fields, so the
        // when below only has to fill the fields that are in use.
        refreshViewForCount(numChainRing)

        when (numChainRing) {
            1 -> {
                binding?.uikbcrlChainringEditTopright?.setText(
                    frontGearCfg?.getCogToothCount(0).toString())
                binding?.uikbcrlChainringEditBottomleft?.setText("")
                binding?.uikbcrlChainringEditBottomright?.setText("")
            }
            2 -> {
                binding?.uikbcrlChainringEditTopright?.setText("")
                binding?.uikbcrlChainringEditBottomright?.setText(
                    frontGearCfg?.getCogToothCount(0).toString())
                binding?.uikbcrlChainringEditBottomleft?.setText(
                    frontGearCfg?.getCogToothCount(1).toString())
            }
            3 -> {
                binding?.uikbcrlChainringEditBottomright?.setText(
                    frontGearCfg?.getCogToothCount(0).toString())
                binding?.uikbcrlChainringEditBottomleft?.setText(
                    frontGearCfg?.getCogToothCount(1).toString())
                binding?.uikbcrlChainringEditTopright?.setText(
                    frontGearCfg?.getCogToothCount(2).toString())
            }
        }

        // Each count option is enabled only if the shifting type supports that many front cogs; a
        // null shifting type disables all three.
        binding?.uikbcrlChainring1x?.isEnabled =
            if (shiftingType != null)
                CruxKickrBikeShiftingCfgType.supportsFrontCogCount(shiftingType, 1)
            else false
        binding?.uikbcrlChainring2x?.isEnabled =
            if (shiftingType != null)
                CruxKickrBikeShiftingCfgType.supportsFrontCogCount(shiftingType, 2)
            else false
        binding?.uikbcrlChainring3x?.isEnabled =
            if (shiftingType != null)
                CruxKickrBikeShiftingCfgType.supportsFrontCogCount(shiftingType, 3)
            else false


        // The handlers are bound again on every call and capture this frontGearCfg, so before the
        // first valid refreshView the fields have no handlers.
        binding?.uikbcrlChainringEditTopright?.setOnClickListener {
            // With more than one ring the top right field holds the big ring (index 2)
            if ((frontGearCfg?.cogCount ?: 0) > 1) {
                val bigChainRingIdx = 2
                // The range runs from one above the middle ring to 70. Example: teeth [30, 39, 53]
                // give a range of 40..70 starting at 53.
                showNumberPickerDialog(bigChainRingIdx,
                                       (frontGearCfg?.getCogToothCount(1) ?: 0) + 1,
                                       70,
                                       frontGearCfg?.getCogToothCount(bigChainRingIdx))
            } else {
                // A single ring uses index 0 with the fixed range 10..70.
                showNumberPickerDialog(0,
                                       10,
                                       70,
                                       frontGearCfg?.getCogToothCount(0))
            }
        }
        // The middle or big ring sits above ring 0 and, with three rings, below ring 2. Example:
        // [30, 39, 53] gives 31..52, while two rings [34, 50] give 35..70.
        binding?.uikbcrlChainringEditBottomleft?.setOnClickListener {
            val secondChainRingIdx = 1
            showNumberPickerDialog(secondChainRingIdx,
                                   (frontGearCfg?.getCogToothCount(secondChainRingIdx - 1)
                                       ?: 0) + 1,
                                   if ((frontGearCfg?.cogCount ?: 0)
                                       == 2
                                   )
                                       70
                                   else
                                       (frontGearCfg?.getCogToothCount(2) ?: 0) - 1,
                                   frontGearCfg?.getCogToothCount(secondChainRingIdx))
        }
        // The little ring is capped one below ring 1. Example: [30, 39, 53] gives 10..38.
        binding?.uikbcrlChainringEditBottomright?.setOnClickListener {
            showNumberPickerDialog(0,
                                   10,
                                   (frontGearCfg?.getCogToothCount(1) ?: 0) - 1,
                                   frontGearCfg?.getCogToothCount(0))
        }
    }

    /**
     * With two rings the top right views are made INVISIBLE rather than GONE, so they keep their
     * space in the layout and the other fields do not move.
     */
    private fun refreshViewForCount(numChainRing: Int) {
        when (numChainRing) {
            1 -> {
                binding?.uikbcrlChainring1x?.isChecked = true
                binding?.uikbcrlChainringTextTopright?.visibility = VISIBLE
                binding?.uikbcrlChainringEditTopright?.visibility = VISIBLE
                binding?.uikbcrlChainringTextBottomleft?.visibility = GONE
                binding?.uikbcrlChainringEditBottomleft?.visibility = GONE
                binding?.uikbcrlChainringTextBottomright?.visibility = GONE
                binding?.uikbcrlChainringEditBottomright?.visibility = GONE
                binding?.uikbcrlChainringTextTopright?.setText(R.string.bike_settings_Number_of_teeth)
            }
            2 -> {
                binding?.uikbcrlChainring2x?.isChecked = true
                binding?.uikbcrlChainringTextTopright?.visibility = INVISIBLE
                binding?.uikbcrlChainringEditTopright?.visibility = INVISIBLE
                binding?.uikbcrlChainringTextBottomleft?.visibility = VISIBLE
                binding?.uikbcrlChainringEditBottomleft?.visibility = VISIBLE
                binding?.uikbcrlChainringTextBottomright?.visibility = VISIBLE
                binding?.uikbcrlChainringEditBottomright?.visibility = VISIBLE
                binding?.uikbcrlChainringTextBottomright?.setText(R.string.bike_config_chainring_option_little_ring)
                binding?.uikbcrlChainringTextBottomleft?.setText(R.string.bike_config_chainring_option_big_ring)
            }
            3 -> {
                binding?.uikbcrlChainring3x?.isChecked = true
                binding?.uikbcrlChainringTextTopright?.visibility = VISIBLE
                binding?.uikbcrlChainringEditTopright?.visibility = VISIBLE
                binding?.uikbcrlChainringTextBottomleft?.visibility = VISIBLE
                binding?.uikbcrlChainringEditBottomleft?.visibility = VISIBLE
                binding?.uikbcrlChainringTextBottomright?.visibility = VISIBLE
                binding?.uikbcrlChainringEditBottomright?.visibility = VISIBLE
                binding?.uikbcrlChainringTextBottomright?.setText(R.string.bike_config_chainring_option_little_ring)
                binding?.uikbcrlChainringTextBottomleft?.setText(R.string.bike_config_chainring_option_middle_ring)
                binding?.uikbcrlChainringTextTopright?.setText(R.string.bike_config_chainring_option_big_ring)
            }
        }
        // Clearing the fields here stops a value shown for the previous ring count from staying in
        // a field that is now in use.
        binding?.uikbcrlChainringEditTopright?.setText("")
        binding?.uikbcrlChainringEditBottomleft?.setText("")
        binding?.uikbcrlChainringEditBottomright?.setText("")
    }

    /**
     * A null current value opens the picker at 0. Nothing is written to the fields here, since
     * only the listener gets the result.
     */
    private fun showNumberPickerDialog(index: Int, minValue: Int, maxValue: Int,
                                       currentValue: Int?) {
        val context: Context? = context
        if (context == null) {
            Log.e(TAG, "showNumberPickerDialog context is null")
            return
        }
        UINumberPickerDialog.show(
            context,
            R.string.bike_settings_Number_of_teeth,
            minValue,
            maxValue,
            currentValue ?: 0,
            object : UINumberPickerDialog.Listener {
                // The captured index goes back with the value so the listener knows which ring
                // changed.
                override fun onNumberSelected(value: Int) {
                    listener?.onChainRingToothCountChange(index, value)
                }
            }
        )
    }
}
