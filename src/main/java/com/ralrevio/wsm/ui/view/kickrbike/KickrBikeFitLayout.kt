/*
 * Displays a bike's fit dimensions (standover, saddle height, setback, reach, stack, crank length
 * and tilt range) as a settings card and lets the user switch it into an edit mode that opens
 * number pickers. The init block builds two parallel lists of display and edit views in a fixed
 * row order. refreshView fills both lists from a CruxKickrBikeDimensions by row index, and
 * showFitLayout swaps which list is visible when the header button is tapped. Every user choice
 * goes out through the listener interface; the view never writes to the dimensions object itself.
 * Edit-mode-only seatpost and stem controls are rebuilt only by refreshView, so refreshView has to
 * run again after the edit mode changes for them to reflect it.
 */
package com.ralrevio.wsm.ui.view.kickrbike

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.ralrevio.common.log.Log
import com.ralrevio.common.util.LocaleUtils
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeDimensions
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.KickrBikeFitLayoutBinding
import com.ralrevio.wsm.util.UINumberPickerDialog

import java.text.DecimalFormat

class KickrBikeFitLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "KickrBikeFitLayout"
        /**
         * Standover labels indexed by the dimensions' integer frame value: frame 0 shows "A",
         * frame 2 shows "C", and frame 7 is the highest index that can be shown.
         */
        private val kStandoverHeightValues = arrayOf("A", "B", "C", "D", "E", "F", "G", "H")
        /**
         * One-decimal pattern used for every value that is shown divided by ten, e.g. 725 becomes
         * "72.5". It is built with the default locale, so the decimal separator follows the device
         * settings.
         */
        private val DF = DecimalFormat("0.0")
    }

    /**
     * Callbacks raised by this view. The host decides what to store and whether to call
     * refreshView again with the updated dimensions.
     */
    interface OnFitLayoutClickListener {
        fun onEditModeChange(isEditMode: Boolean)
        fun onBikeFitCustomStemChange(isCustom: Boolean)
        fun onBikeFitCustomSeatPostChange(isCustom: Boolean)
        /**
         * dimension is the picker code passed to showNumberPickerDialog (0 to 5, or 14 for custom
         * seatpost lengths). value is the picked integer as a float, except for crank length,
         * where it is already converted to millimetres.
         */
        fun onBikeFitValueChange(dimension: Int, value: Float)

        fun onHowToAdjustClick()
        fun onRedoFitWizardClick()
        fun onStartFitWizardClick()
    }

    private var binding: KickrBikeFitLayoutBinding

    /**
     * Toggled only by the header's detail button in showFitLayout. refreshView reads it to decide
     * whether to build the seatpost and custom stem editing controls.
     */
    private var mEditMode = false
    /**
     * Display views, one per row, in the order the init block adds them: 0 standover, 1 saddle, 2
     * setback, 3 reach, 4 stack, 5 crank, 6 tilt. refreshView and the edit toggle rely on this
     * order and on both lists having the same length.
     */
    private val mValues = ArrayList<TextView?>()
    private val mEditValues = ArrayList<EditText?>()
    /**
     * Set through setTiltRange. When it is null, showFitLayout hides the tilt row and refreshView
     * shows "--".
     */
    private var mTiltRangeValue: String? = null
    var listener: OnFitLayoutClickListener? = null

    /**
     * The rows are added to mValues and mEditValues in the same order that refreshView's when
     * branches expect, so reordering these blocks would put the wrong values in the wrong rows.
     */
    init {
        binding = KickrBikeFitLayoutBinding.inflate(LayoutInflater.from(context), this, true)
        binding.kbflFitHeader.hideIcon(true)

        binding.kbflFitStandoverHeight.apply {
            kbfliImage.setImageResource(R.drawable.kickr_bike_settings_standover_height)
            kbfliTitle.setText(R.string.bike_settings_Fit_Standover_height)
        }
        mValues.add(binding.kbflFitStandoverHeight.kbfliValue)
        mEditValues.add(binding.kbflFitStandoverHeight.kbfliValueEdit)

        binding.kbflFitSaddleHeight.apply {
            kbflisImage.setImageResource(R.drawable.kickr_bike_settings_saddle_height)
            kbflisTitle.setText(R.string.bike_settings_Fit_Saddle_height)
        }
        mValues.add(binding.kbflFitSaddleHeight.kbflisValue)
        mEditValues.add(binding.kbflFitSaddleHeight.kbflisValueEdit)

        binding.kbflFitSetback.apply {
            kbfliImage.setImageResource(R.drawable.kickr_bike_settings_setback)
            kbfliTitle.setText(R.string.bike_settings_Fit_Setback)
        }
        mValues.add(binding.kbflFitSetback.kbfliValue)
        mEditValues.add(binding.kbflFitSetback.kbfliValueEdit)

        binding.kbflFitReach.apply {
            kbflirImage.setImageResource(R.drawable.kickr_bike_settings_reach)
            kbflirTitle.setText(R.string.bike_settings_Fit_Reach)
        }
        mValues.add(binding.kbflFitReach.kbflirValue)
        mEditValues.add(binding.kbflFitReach.kbflirValueEdit)

        binding.kbflFitStack.apply {
            kbfliImage.setImageResource(R.drawable.kickr_bike_settings_stack)
            kbfliTitle.setText(R.string.bike_settings_Fit_Stack)
        }
        mValues.add(binding.kbflFitStack.kbfliValue)
        mEditValues.add(binding.kbflFitStack.kbfliValueEdit)

        binding.kbflFitCrankLength.apply {
            kbfliImage.setImageResource(R.drawable.kickr_bike_settings_crank_length)
            kbfliTitle.setText(R.string.fragment_settings_sensors_crank_length)
        }
        mValues.add(binding.kbflFitCrankLength.kbfliValue)
        mEditValues.add(binding.kbflFitCrankLength.kbfliValueEdit)

        binding.kbflFitTiltRange.apply {
            kbfliImage.setImageResource(R.drawable.kickr_bike_settings_tilt_range)
            kbfliTitle.setText(R.string.bike_settings_Fit_tilt_range)

            // The tilt row is the only row with an info icon; tapping it opens an alert and does
            // not involve the listener.
            val aboutVisibility = View.VISIBLE
            kbfliValueInfoIcon.visibility = aboutVisibility
            kbfliValueInfoIcon.setOnClickListener {
                UserRequest.alert(
                    context,
                    0,
                    R.string.bike_settings_Fit_tilt_range_about_title,
                    R.string.bike_settings_Fit_tilt_range_about_description
                )
            }
        }
        mValues.add(binding.kbflFitTiltRange.kbfliValue)
        mEditValues.add(binding.kbflFitTiltRange.kbfliValueEdit)

        // These buttons only forward to the listener, so they do nothing until listener is
        // assigned.
        binding.kbflFitHowto.setOnClickListener { listener?.onHowToAdjustClick() }
        binding.kbflFitRedo.setOnClickListener { listener?.onRedoFitWizardClick() }
        binding.kbflFitNofitStart.setOnClickListener { listener?.onStartFitWizardClick() }
    }

    /**
     * Either hides the fit rows and shows the no-fit prompt, or fills every row from
     * bikeDimensions and attaches that row's picker click handler. The click handlers capture the
     * values from this call, so a picker opens at those values until the next refresh.
     */
    fun refreshView(activity: Activity?, bikeDimensions: CruxKickrBikeDimensions?) {
        if (activity == null || bikeDimensions == null) {
            Log.e(TAG, "refreshView activity or bike dimensions are null")
            showFitLayout(false)
            return
        }

        // frame is an integer index into kStandoverHeightValues; the other fields are floats that
        // the rows below divide by ten for display.
        val standoverHeight = bikeDimensions.frame
        val saddleHeight = bikeDimensions.seatPostMm
        val setback = bikeDimensions.setbackMm
        val reach = bikeDimensions.reachMm
        val stack = bikeDimensions.stackMm
        val crankLength = bikeDimensions.crankLengthMm
        // A bike whose six core dimensions are all zero counts as having no fit yet, and the
        // start-wizard prompt is shown. Tilt range is not part of this check.
        if (standoverHeight == 0 && saddleHeight == 0f && setback == 0f
            && reach == 0f && stack == 0f && crankLength == 0f
        ) {
            showFitLayout(false)
        } else {
            showFitLayout(true)
            val values = mValues
            val editValues = mEditValues
            var i = 0
            // Walks the rows by index so each branch below can update the display view and the
            // edit view at the same position.
            while (i <= values.size - 1) {
                val value = values[i]
                val editValue = editValues[i]
                when (i) {
                    0 -> {
                        run {
                            // Only the upper bound is checked. For example, frame 3 shows "D",
                            // while frame 8 falls to the else branch and shows "A" with no picker.
                            if (standoverHeight < kStandoverHeightValues.size) {
                                val standoverHeightValue = kStandoverHeightValues[standoverHeight]
                                value?.text = standoverHeightValue
                                editValue?.setText(standoverHeightValue)
                                // The picker uses code 0 with range 0..7 and starts at the current
                                // frame, so the value it reports is the frame index, not a letter.
                                editValue?.setOnClickListener { showNumberPickerDialog(0, 0, kStandoverHeightValues.size - 1, standoverHeight) }
                            } else {
                                // Without a valid frame the row still shows a placeholder letter,
                                // and the picker is detached so an out-of-range start value is
                                // never passed to it.
                                Log.e(TAG, "refreshView invalid standover height/frame: $standoverHeight")
                                val firstValue = kStandoverHeightValues[0]
                                value?.text = firstValue
                                editValue?.setText(firstValue)
                                editValue?.setOnClickListener(null)
                            }
                        }
                    }
                    1 -> {
                        run {
                            // A positive adjusted seatpost length is what enables both the
                            // stock/custom chooser in edit mode and the custom text in the row
                            // below.
                            val customSeatPostLength: Float = bikeDimensions.getAdjustedSeatPostMm()
                            val isUsingCustomSeat: Boolean = bikeDimensions.isUsingCustomSeatPost()
                            var noSeatPostError = customSeatPostLength <= 0.0f
                            if (!noSeatPostError && mEditMode) {
                                // The stock title shows the saddle height divided by ten, e.g. 725
                                // becomes "72.5".
                                val seatpostStockStyle = DF.format(saddleHeight / 10.0)

                                // Show new UI in edit mode for stock/custom seatposts
                                binding.kbflFitSaddleHeight.kbflisSeatpostDiv1.visibility =
                                    View.INVISIBLE
                                // The dividers are made INVISIBLE rather than VISIBLE, so they
                                // keep their space in the layout but are not drawn.
                                binding.kbflFitSaddleHeight.kbflisSeatpostDiv2.visibility =
                                    View.INVISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostDiv3.visibility =
                                    View.INVISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockButton.visibility =
                                    View.VISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockTitle.visibility =
                                    View.VISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockDesc.visibility =
                                    View.VISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockRadio.visibility =
                                    View.VISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomButton.visibility =
                                    View.VISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomTitle.visibility =
                                    View.VISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomDesc.visibility =
                                    View.VISIBLE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomRadio.visibility =
                                    View.VISIBLE

                                // When editing seatpost, user can select the stock or custom seatpost.
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockButton.setOnClickListener {
                                    // Picking stock makes the stock title bold and its description
                                    // semibold italic, resets the custom labels to regular, and
                                    // moves the radio check. The listener is then told, but the
                                    // row text itself is not changed until the next refreshView.
                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_bold), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_semibold), Typeface.ITALIC)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockRadio.isChecked =
                                        true

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.ITALIC)
                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomRadio.isChecked =
                                        false

                                    // Change this bike fit value to false
                                    listener?.onBikeFitCustomSeatPostChange(false)
                                }
                                // Mirrors the stock handler with the roles swapped and reports
                                // true to the listener.
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomButton.setOnClickListener {
                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_bold), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_semibold), Typeface.ITALIC)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomRadio.isChecked =
                                        true

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.ITALIC)
                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockRadio.isChecked =
                                        false

                                    // Change this bike fit value to true
                                    listener?.onBikeFitCustomSeatPostChange(true)
                                }

                                // The stock title is filled with the one-decimal stock value, and
                                // the custom title below with the custom length truncated to an
                                // integer.
                                val stockSeatPost =
                                    activity.getString(R.string.fit_error_stock_seatpost_title_android)
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockTitle.text =
                                    String.format(stockSeatPost, seatpostStockStyle)

                                val customSeatPost =
                                    activity.getString(R.string.fit_error_custom_seatpost_title_android)
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomTitle.text =
                                    String.format(customSeatPost, customSeatPostLength.toInt())

                                // Make sure we highlight which one they are using
                                if (isUsingCustomSeat) {
                                    // The initial highlight uses the same font and radio pattern
                                    // as the click handlers, based on isUsingCustomSeat from the
                                    // dimensions.
                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_bold), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_semibold), Typeface.ITALIC)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomRadio.isChecked =
                                        true

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.ITALIC)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockRadio.isChecked =
                                        false
                                } else {
                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_bold), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_semibold), Typeface.ITALIC)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostStockRadio.isChecked =
                                        true

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomTitle.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.NORMAL)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomDesc.setTypeface(
                                        ResourcesCompat.getFont(activity, R.font.inter_regular), Typeface.ITALIC)

                                    binding.kbflFitSaddleHeight.kbflisSeatpostCustomRadio.isChecked =
                                        false
                                }
                            } else {
                                // Outside edit mode, or when there is no positive custom length,
                                // the whole chooser is GONE and takes no space.
                                binding.kbflFitSaddleHeight.kbflisSeatpostDiv1.visibility = View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostDiv2.visibility = View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostDiv3.visibility = View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockButton.visibility =
                                    View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockTitle.visibility =
                                    View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockDesc.visibility =
                                    View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostStockRadio.visibility =
                                    View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomButton.visibility =
                                    View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomTitle.visibility =
                                    View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomDesc.visibility =
                                    View.GONE
                                binding.kbflFitSaddleHeight.kbflisSeatpostCustomRadio.visibility =
                                    View.GONE
                            }

                            var tempSaddleHeight = ""
                            // Use the stock value unless the user is using a custom seatpost
                            // with a known length.
                            if (isUsingCustomSeat && customSeatPostLength > 0) {
                                // Custom seatpost text uses the integer length; e.g. 254.8 is
                                // truncated to 254.
                                tempSaddleHeight = String.format(
                                    activity.getString(R.string.fit_error_custom_seatpost_length_android),
                                    customSeatPostLength.toInt()
                                )
                                // Code 14 opens a picker listing whole lengths from 205 to 305,
                                // each labelled with the custom seatpost string.
                                editValue?.setOnClickListener {
                                    showNumberPickerDialog(
                                        14,
                                        205,
                                        305,
                                        customSeatPostLength.toInt()
                                    )
                                }
                            } else {
                                // For the stock case, e.g. saddleHeight 725 shows "72.5", and the
                                // picker uses code 1 with the default one-decimal labels.
                                val saddleHeightDecimal = DF.format(saddleHeight / 10.0)
                                tempSaddleHeight = saddleHeightDecimal.toString()
                                editValue?.setOnClickListener {
                                    showNumberPickerDialog(
                                        1,
                                        0,
                                        180,
                                        saddleHeight.toInt()
                                    )
                                }
                            }
                            // The display view and the edit view get the same text, so switching
                            // modes does not change what the row says.
                            value?.text = tempSaddleHeight
                            editValue?.setText(tempSaddleHeight)
                        }
                    }
                    2 -> {
                        run {
                            // E.g. setback 45 shows "4.5". The picker, code 2 with range 0..120,
                            // labels its entries "0.0" to "12.0".
                            val setbackDecimal = DF.format(setback / 10.0)
                            value?.text = setbackDecimal
                            editValue?.setText(setbackDecimal)
                            editValue?.setOnClickListener { showNumberPickerDialog(2, 0, 120, setback.toInt()) }
                        }
                    }
                    3 -> {
                        run {
                            // A positive adjusted stem length is what enables the extra stem text,
                            // in both modes.
                            val customStemLength = bikeDimensions.getAdjustedStemMm()

                            var reachDecimal = DF.format(reach / 10.0)

                            if (customStemLength > 0) {
                                val s = activity.getString(R.string.fit_error_reach_seven_degree_value_stem_android)
                                val extendedDimension = String.format(s, customStemLength.toInt())

                                // In edit mode the reach row gets the custom stem switch and its
                                // description. The reach number itself stays the plain one-decimal
                                // value.
                                if (mEditMode) {
                                    // Show the custom stem option in edit mode
                                    binding.kbflFitReach.kbflirReachCustomText.visibility = View.VISIBLE
                                    val baseMessageStr =
                                        activity.getString(R.string.fit_error_I_have_installed_a_android)
                                    binding.kbflFitReach.kbflirReachCustomText.text =
                                        String.format(baseMessageStr, extendedDimension)
                                    binding.kbflFitReach.kbflirReachCustomSwitch.visibility = View.VISIBLE
                                    binding.kbflFitReach.kbflirReachCustomSwitch.isChecked =
                                        bikeDimensions.isUsingCustomStem()
                                    // Every switch change is forwarded to the listener as the new
                                    // custom stem state.
                                    binding.kbflFitReach.kbflirReachCustomSwitch.setOnCheckedChangeListener { _, isChecked ->
                                        listener?.onBikeFitCustomStemChange(isChecked)
                                    }
                                } else {
                                    binding.kbflFitReach.kbflirReachCustomText.visibility = View.GONE
                                    binding.kbflFitReach.kbflirReachCustomSwitch.visibility = View.GONE
                                    // Outside edit mode, a bike that uses the custom stem has its
                                    // reach text rewritten to include both the one-decimal reach
                                    // and the stem description.
                                    if (bikeDimensions.isUsingCustomStem()) {
                                        val baseMessageStr =
                                            activity.getString(R.string.fit_error_reach_profile_details_custom_android)
                                        reachDecimal = String.format(baseMessageStr, reachDecimal, extendedDimension)
                                    }
                                }
                            } else {
                                binding.kbflFitReach.kbflirReachCustomText.visibility = View.GONE
                                binding.kbflFitReach.kbflirReachCustomSwitch.visibility = View.GONE
                            }

                            value?.text = reachDecimal
                            editValue?.setText(reachDecimal)
                            // Code 3 with range 0..100, so the default labels run from "0.0" to
                            // "10.0".
                            editValue?.setOnClickListener { showNumberPickerDialog(3, 0, 100, reach.toInt()) }
                        }
                    }
                    4 -> {
                        run {
                            // E.g. stack 5 shows "0.5". The picker, code 4 with range 0..110,
                            // labels its entries "0.0" to "11.0".
                            val stackDecimal = DF.format(stack / 10.0)
                            value?.text = stackDecimal
                            editValue?.setText(stackDecimal)
                            editValue?.setOnClickListener { showNumberPickerDialog(4, 0, 110, stack.toInt()) }
                        }
                    }
                    5 -> {
                        run {
                            // formatDecimal gets a Double here, so it takes its "%s" branch: 172.5
                            // becomes "172.5" and 170 becomes "170.0" before it is placed into the
                            // string resource.
                            val crankLengthStr = activity.getString(
                                R.string.bike_fit_wizard_crank_length_result,
                                formatDecimal(crankLength.toDouble())
                            )
                            value?.text = crankLengthStr
                            editValue?.setText(crankLengthStr)
                            // Crank length is picked from five fixed sizes by index;
                            // getCrankLengthIndex chooses the starting index, e.g. 171.0 starts at
                            // index 2.
                            editValue?.setOnClickListener {
                                showNumberPickerDialog(
                                    5,
                                    0,
                                    4,
                                    getCrankLengthIndex(crankLength)
                                )
                            }
                        }
                    }
                    6 -> {
                        run {
                            // Tilt range is display only: the edit view is cleared and has no
                            // picker.
                            value?.text = mTiltRangeValue ?: "--"
                            editValue?.setText("")
                            editValue?.setOnClickListener(null)
                        }
                    }
                    else -> {}
                }
                i++
            }
        }
    }

    /**
     * Only stores the value; it shows up on the next refreshView (row text) or showFitLayout (row
     * visibility).
     */
    fun setTiltRange(tiltRange: String?) {
        mTiltRangeValue = tiltRange
    }

    /**
     * Shows either the fit rows with an EDIT/DONE header button or the no-fit description and
     * start button, never both. The header click handler is reinstalled on every call with showFit
     * true.
     */
    fun showFitLayout(showFit: Boolean) {
        val showVisibility = if (showFit) View.VISIBLE else View.GONE
        val hideVisibility = if (showFit) View.GONE else View.VISIBLE

        // The header label reflects the current mode, so a view that is already in edit mode keeps
        // showing DONE after a refresh.
        if (showFit) {
            binding.kbflFitHeader.setDetail(if (mEditMode) R.string.DONE else R.string.EDIT)
            binding.kbflFitHeader.setOnDetailClickListener(View.OnClickListener {
                // With mEditMode false, curValues is the edit list and newValues the display list.
                // So the first tap makes the edit views visible, hides the display views, and only
                // then flips mEditMode to true.
                val curValues = if (mEditMode) mValues else mEditValues
                val newValues = if (mEditMode) mEditValues else mValues
                for (i in curValues.indices) {
                    // The !! depends on every slot being filled with a non-null view by the init
                    // block.
                    curValues[i]!!.visibility = View.VISIBLE
                    newValues[i]!!.visibility = View.GONE
                }

                val detailId = if (mEditMode) R.string.EDIT else R.string.DONE
                binding.kbflFitHeader.setDetail(detailId)
                // The flag is flipped after the header label is updated and before the listener
                // hears the new mode. Row content that depends on the mode is not rebuilt here.
                mEditMode = !mEditMode
                listener?.onEditModeChange(mEditMode)
            })
        } else {
            binding.kbflFitHeader.setDetail("")
            binding.kbflFitHeader.setOnDetailClickListener(null)
        }
        binding.kbflFitDesc.visibility = showVisibility
        binding.kbflFitStandoverHeight.root.visibility = showVisibility
        binding.kbflFitSaddleHeight.root.visibility = showVisibility
        binding.kbflFitSetback.root.visibility = showVisibility
        binding.kbflFitReach.root.visibility = showVisibility
        binding.kbflFitStack.root.visibility = showVisibility
        binding.kbflFitCrankLength.root.visibility = showVisibility

        // Tilt range is only shown outside edit mode when a value is known
        val showTiltRange = mTiltRangeValue != null && showFit && !mEditMode
        // This visibility is decided from the mode at the time of this call; toggling edit mode
        // through the header does not update it until showFitLayout runs again.
        binding.kbflFitTiltRange.root.visibility = if (showTiltRange) View.VISIBLE else View.GONE
        binding.kbflFitReach.root.visibility = showVisibility
        binding.kbflFitHowto.visibility = showVisibility
        binding.kbflFitRedo.visibility = showVisibility

        // The no-fit prompt uses the opposite visibility, so exactly one of the two groups is
        // shown.
        binding.kbflFitNofitDesc.visibility = hideVisibility
        binding.kbflFitNofitStart.visibility = hideVisibility
    }

    /**
     * A Long is printed with the default locale; anything else uses its toString through "%s",
     * e.g. 167.5 becomes "167.5".
     */
    private fun formatDecimal(d: Any): String {
        val locale = LocaleUtils.getDefault()
        return if (d is Long) {
            val value = d as Long
            String.format(locale, "%d", value)
        } else {
            String.format("%s", d)
        }
    }

    // private methods
    private fun showNumberPickerDialog(dimension: Int, minValue: Int, maxValue: Int, curValue: Int) {
        // The title falls back to the card title for codes with no branch of their own, and a null
        // label array means the default one-decimal labels are used.
        var titleStringId = R.string.bike_settings_Fit_card_title
        var dimensionTextArray: Array<String>? = null

        when (dimension) {
            0 -> {
                titleStringId = R.string.bike_settings_Fit_Standover_height
                dimensionTextArray = kStandoverHeightValues
            }
            1 -> titleStringId = R.string.bike_settings_Fit_Saddle_height
            2 -> titleStringId = R.string.bike_settings_Fit_Setback
            3 -> titleStringId = R.string.bike_settings_Fit_Reach
            4 -> titleStringId = R.string.bike_settings_Fit_Stack
            5 -> {
                titleStringId = R.string.fragment_settings_sensors_crank_length
                dimensionTextArray = arrayOf(
                    context.getString(R.string.bike_crank_length_165mm),
                    context.getString(R.string.bike_crank_length_167_5mm),
                    context.getString(R.string.bike_crank_length_170mm),
                    context.getString(R.string.bike_crank_length_172_5mm),
                    context.getString(R.string.bike_crank_length_175mm)
                )
            }
            // Builds one label per whole length from minValue to maxValue; e.g. 205..305 gives 101
            // labels, the first for 205.
            14 -> {
                // Custom seatpost lengths
                titleStringId = R.string.bike_settings_Fit_Saddle_height
                dimensionTextArray = Array(maxValue - minValue + 1) { "" }
                for (i in dimensionTextArray.indices) dimensionTextArray[i] =
                    String.format(
                        context.getString(R.string.fit_error_custom_seatpost_length_android),
                        minValue + i
                    )
            }
        }

        // Default labels, used for codes 1 to 4, which all start at 0: index i is labelled i
        // divided by ten, e.g. index 57 shows "5.7".
        if (dimensionTextArray == null) {
            // Values are shown divided by 10 with one decimal
            dimensionTextArray = Array(maxValue - minValue + 1) { "" }
            for (i in minValue..maxValue) dimensionTextArray[i] = DF.format((minValue + i) / 10f)
        }
        UINumberPickerDialog.show(context, titleStringId, minValue, maxValue, curValue, dimensionTextArray,
                object : UINumberPickerDialog.Listener {
                    // For every code except crank length, the picked integer is sent unchanged as
                    // a float. Crank length turns the index into millimetres, e.g. 3 becomes
                    // 172.5.
                    override fun onNumberSelected(value: Int) {
                        // Crank length is picked by index
                        val fitValue = if (dimension == 5) getCrankLengthFromIndex(value) else value.toFloat()
                        listener?.onBikeFitValueChange(dimension, fitValue)
                    }
                })
    }

    /**
     * Inverse of getCrankLengthIndex for the five picker entries. Index 3 and any unknown index
     * both give 172.5 through the else branch.
     */
    internal fun getCrankLengthFromIndex(index: Int): Float =
            when (index) {
                0 -> 165.0f
                1 -> 167.5f
                2 -> 170.0f
                4 -> 175.0f
                else -> 172.5f
            }

    /**
     * Maps any length to the nearest lower picker slot: 160 gives 0, 168 gives 1, 173 gives 3, and
     * anything from 175 upward gives 4.
     */
    private fun getCrankLengthIndex(crankLengthMM: Float): Int =
            if (crankLengthMM < 167.5f) 0
            else if (crankLengthMM < 170.0f) 1
            else if (crankLengthMM < 172.5f) 2
            else if (crankLengthMM < 175.0f) 3
            else 4

}
