/*
 * A ConstraintLayout that shows and edits the fan settings of a StdHeadwindProcessor in three
 * modes: heart rate (2), speed (3) and direct control (4). refreshView stores the processor, picks
 * the mode tab from it only while no tab has been chosen yet, then redraws the heart-rate
 * ceilings, speed bounds and direct-control slider. Tab changes, row clicks and slider drags call
 * setters on the stored processor and write the new value into the row at once, without waiting
 * for the next refresh. controlSliderDisplayPercent and currentModeSelect keep state between
 * refreshes, with -1 meaning not set yet.
 */
package com.ralrevio.wsm.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.log.Log
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.HeadwindDetailLayoutBinding

import kotlin.math.roundToInt
import kotlin.math.roundToLong

class HeadwindDetailLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "HeadwindDetailLayout"
    }

    /**
     * Set by refreshView; every handler returns early while it is still null, so no user action
     * has effect before the first refresh.
     */
    var headwind: StdHeadwindProcessor? = null
    /**
     * Percent shown on the slider and label, which can differ from the processor's reported
     * fanSpeedPercent while the fan is still changing speed; -1 until first taken from the
     * processor.
     */
    private var controlSliderDisplayPercent = -1
    /**
     * Mode whose tab is shown; -1 means none, which is the only case in which refreshView reads
     * the mode from the processor.
     */
    private var currentModeSelect = -1
    var binding: HeadwindDetailLayoutBinding? = null

    init {
        // Inflated with attachToParent true, so the inflated views become children of this layout.
        binding = HeadwindDetailLayoutBinding.inflate(LayoutInflater.from(context), this, true)

        // Modes: 2 = heart rate, 3 = speed, 4 = direct control
        binding?.ddaHeadwindTypesContainer?.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.dda_headwind_heartrate) {
                onModeTabClicked(2)
            } else if (checkedId == R.id.dda_headwind_speed) {
                onModeTabClicked(3)
            } else if (checkedId == R.id.dda_headwind_control) {
                onModeTabClicked(4)
            }
        }

        binding?.ddaHeadwindHeartrateMin?.setOnClickListener { onHeartrateMinFanSpeedClicked() }
        binding?.ddaHeadwindHeartrateMax?.setOnClickListener { onHeartrateMaxFanSpeedClicked() }
        binding?.ddaHeadwindSpeedMin?.setOnClickListener { onSpeedMinClicked() }
        binding?.ddaHeadwindSpeedMax?.setOnClickListener { onSpeedMaxClicked() }
        // Only user drags are forwarded; setting progress in refreshViewDirect reports fromUser
        // false, so redrawing the slider never sends a fan speed back.
        binding?.ddaHeadwindControlSlider?.setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    onFanSpeedPercentChange(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        } )
    }

    fun refreshView(headwind: StdHeadwindProcessor) {
        this.headwind = headwind

        val mode = headwind.mode


        // After the first tab selection, later mode values from the processor do not move the
        // tabs; only onModeTabClicked changes them.
        if (currentModeSelect == -1 && mode != null) {
            refreshViewModeTabs(mode)
        }
        refreshViewHeartrate()
        refreshViewSpeed()
        // Passing false keeps the slider on the user's requested percent rather than jumping to
        // the measured speed on every refresh.
        refreshViewDirect(headwind, false)
    }

    private fun fmtBpm(bpm: Double): String {
        // The bpm is rounded to an Int before formatting, e.g. 141.6 gives 142.
        return String.format(context.getString(R.string.X_BPM), bpm.roundToInt())
    }

    //-----------------------------------------------------------------------------------------------
    // Speedometer
    //-----------------------------------------------------------------------------------------------

    fun fmtKph(value: Double): String {
        // Rounds to the nearest whole number, e.g. 24.6 gives "25" followed by the KPH string.
        return "${value.roundToLong().toInt()} ${context.getString(R.string.KPH)}"
    }

    fun fmtMph(value: Double): String {
        return "${value.roundToLong().toInt()} ${context.getString(R.string.MPH)}"
    }

    //-----------------------------------------------------------------------------------------------
    // Direct
    //-----------------------------------------------------------------------------------------------

    private fun onFanSpeedPercentChange(percent: Int) {

        // A null processor is logged and the slider move is dropped, leaving the stored percent
        // unchanged.
        if (headwind == null) {
            Log.e(TAG, "onFanSpeedPercentChange headwind processor is null")
            return
        }

        controlSliderDisplayPercent = percent
        // Values below 4 snap to 0, e.g. a drag to 3 sends 0.0 and shows "0%", while 4 is sent as
        // 4.0.
        if (percent < 4) {
            controlSliderDisplayPercent = 0
        }

        headwind?.sendSetFanSpeedPercent(controlSliderDisplayPercent.toDouble())

        // Redraws the label and progress indicator against the new target without overwriting it
        // from the processor.
        refreshViewDirect(headwind, false)
    }

    //-----------------------------------------------------------------------------------------------
    // HR
    //-----------------------------------------------------------------------------------------------

    private fun onHeartrateMaxFanSpeedClicked() {
        headwind?: return

        // The picker is only shown when both ceilings are known, since each bound depends on the
        // other.
        val hrBpmLow: Int? = headwind?.hrCeiling1
        val hrBpmHigh: Int? = headwind?.hrCeiling4

        if ((hrBpmLow != null) && (hrBpmHigh != null)) {
            // Offers the current upper ceiling with bounds hrCeiling1 + 1 and 254, keeping it
            // above the lower one; e.g. with hrCeiling1 = 120 the lowest choice is 121.
            UserRequest.requestPicker(
                context,
                0,
                null,
                null,
                hrBpmHigh,
                hrBpmLow + 1,
                254,
                object : UserRequest.PickerListener() {
                    override fun getString(hrBpm: Int): String {
                        return fmtBpm(hrBpm.toDouble())
                    }

                    override fun onPicked(hrBpm: Int) {
                        // The row text is updated from the picked value directly, before the
                        // processor reports the new ceiling.
                        headwind?.sendSetHrCeiling4(hrBpm)
                        binding?.ddaHeadwindHeartrateMax?.setDetail(hrBpm.toString())
                    }
                })
        }
    }

    private fun onHeartrateMinFanSpeedClicked() {
        headwind?: return

        val hrBpmLow: Int? = headwind?.hrCeiling1
        val hrBpmHigh: Int? = headwind?.hrCeiling4

        if ((hrBpmLow != null) && (hrBpmHigh != null)) {
            // Bounds run from 1 to hrCeiling4 - 1, so with hrCeiling4 = 170 the highest lower
            // ceiling offered is 169.
            UserRequest.requestPicker(
                context,
                0,
                null,
                null,
                hrBpmLow,
                1,
                hrBpmHigh - 1,
                object : UserRequest.PickerListener() {
                    override fun getString(hrBpm: Int): String {
                        return fmtBpm(hrBpm.toDouble())
                    }

                    override fun onPicked(hrBpm: Int) {
                        headwind?.sendSetHrCeiling1(hrBpm)
                        binding?.ddaHeadwindHeartrateMin?.setDetail(hrBpm.toString())
                    }
                })
        }
    }

    //-----------------------------------------------------------------------------------------------
    // Mode tabs - Direct, HR, Speed
    //-----------------------------------------------------------------------------------------------

    private fun onModeTabClicked(mode: Int) {
        // Reselecting the shown mode does nothing, so the RadioGroup callback fired by
        // refreshViewModeTabs does not send the mode again.
        if (mode == currentModeSelect) {
            return
        }

        headwind?: return

        headwind?.sendSetMode(mode)

        // Entering direct mode only resets the displayed target to 25%; no fan speed is sent here
        // until the user drags the slider.
        if (mode == 4) {
            controlSliderDisplayPercent = 25
            refreshViewDirect(headwind, false)
        }

        refreshViewModeTabs(mode)
    }

    //-----------------------------------------------------------------------------------------------
    // Speedometer
    //-----------------------------------------------------------------------------------------------

    private fun onSpeedMaxClicked() {

        headwind?: return

        val speedMin: Speed? = headwind?.fanSpeedMin
        val speedMax: Speed? = headwind?.fanSpeedMax

        if ((speedMin != null) && (speedMax != null)) {
            // The 65 m/s upper limit is converted to the user's unit, giving 234 in km/h or about
            // 145 in mph.
            val maxSpeedLimitSpeed = Speed.fromMetersPerSecond(65.0)
            val manager = StdCfgManager.get()
            val userMetric = manager.isUserMetric_SpeedDistance()
            // Despite the kph names, these hold mph when the user is not metric.
            val kphMin = if (userMetric) speedMin.asKph() else speedMin.asMph()
            val kphMax = if (userMetric) speedMax.asKph() else speedMax.asMph()
            val maxLimit = if (userMetric) maxSpeedLimitSpeed.asKph() else maxSpeedLimitSpeed.asMph()
            // The choice is kept above the current minimum, e.g. a 10 km/h minimum makes 11 the
            // lowest maximum offered.
            UserRequest.requestPicker(
                context,
                0,
                null,
                null,
                kphMax.roundToInt(),
                kphMin.roundToInt() + 1,
                maxLimit.roundToInt(),
                object : UserRequest.PickerListener() {
                    override fun getString(value: Int): String {
                        // The unit setting is read again when formatting, so labels follow the
                        // setting at display time.
                        return if (manager.isUserMetric_SpeedDistance()) fmtKph(value.toDouble()) else fmtMph(value.toDouble())
                    }

                    override fun onPicked(value: Int) {
                        // The picked whole number is in display units and is converted back to
                        // meters per second before sending.
                        val mpsMax = if (manager.isUserMetric_SpeedDistance()) Speed.kph_to_mps(value.toDouble()) else Speed.mph_to_mps(value.toDouble())
                        headwind?.sendSetSpeedSensorMpsMax(mpsMax)
                        binding?.ddaHeadwindSpeedMax?.setDetail(value.toString())
                    }
                })
        }
    }

    private fun onSpeedMinClicked() {
        headwind?: return

        val speedMin: Speed? = headwind?.fanSpeedMin
        val speedMax: Speed? = headwind?.fanSpeedMax

        if ((speedMin != null) && (speedMax != null)) {
            val manager = StdCfgManager.get()
            val userMetric = manager.isUserMetric_SpeedDistance()
            val kphMin = if (userMetric) speedMin.asKph() else speedMin.asMph()
            val kphMax = if (userMetric) speedMax.asKph() else speedMax.asMph()
            // Bounds run from 1 to one below the current maximum, keeping minimum below maximum
            // after rounding.
            UserRequest.requestPicker(
                context,
                0,
                null,
                null,
                kphMin.roundToInt(),
                1,
                kphMax.roundToInt() - 1,
                object : UserRequest.PickerListener() {
                    override fun getString(value: Int): String {
                        return if (manager.isUserMetric_SpeedDistance()) fmtKph(value.toDouble()) else fmtMph(value.toDouble())
                    }

                    override fun onPicked(value: Int) {
                        val mpsMin = if (manager.isUserMetric_SpeedDistance()) Speed.kph_to_mps(value.toDouble()) else Speed.mph_to_mps(value.toDouble())
                        headwind?.sendSetSpeedSensorMpsMin(mpsMin)
                        binding?.ddaHeadwindSpeedMin?.setDetail(value.toString())
                    }
                })
        }
    }

    /**
     * With updateFromHeadwind true the displayed target is replaced by the processor's percent;
     * with false it is only seeded when still -1. Nothing changes while fanSpeedPercent is null.
     */
    fun refreshViewDirect(headwind: StdHeadwindProcessor?, updateFromHeadwind: Boolean) {
        val id = headwind?.fanSpeedPercent
        if (id != null) {
            if (updateFromHeadwind) {
                controlSliderDisplayPercent = id.toInt()
            }

            if (controlSliderDisplayPercent == -1) {
                controlSliderDisplayPercent = id.toInt()
            }

            binding?.ddaHeadwindControlSlider?.progress = controlSliderDisplayPercent

            // Show progress while the fan is running but not yet near the requested speed
            if ((id != 0.0) && !(id > (controlSliderDisplayPercent - 3) && id < (controlSliderDisplayPercent + 3))) {
                binding?.ddaHeadwindControlProgress?.visibility = View.VISIBLE
            } else {
                binding?.ddaHeadwindControlProgress?.visibility = View.GONE
            }
            // The label shows the target percent, not the measured one.
            binding?.ddaHeadwindControlPercent?.text = "$controlSliderDisplayPercent%"
        }
    }

    //-----------------------------------------------------------------------------------------------
    // HR
    //-----------------------------------------------------------------------------------------------

    private fun refreshViewHeartrate() {
        // Kotlin's nullable toString makes a missing processor or ceiling display as the text
        // "null".
        binding?.ddaHeadwindHeartrateMin?.setDetail(headwind?.hrCeiling1.toString())

        binding?.ddaHeadwindHeartrateMax?.setDetail(headwind?.hrCeiling4.toString())
    }

    //-----------------------------------------------------------------------------------------------
    // Speedometer
    //-----------------------------------------------------------------------------------------------

    private fun refreshViewSpeed() {
        val manager = StdCfgManager.get()

        // The unit is read once per refresh, so both rows use the same unit.
        val userMetric = manager.isUserMetric_SpeedDistance()

        val speedMin: Speed? = headwind?.fanSpeedMin
        // A null bound leaves that row's previous text unchanged.
        if (speedMin != null) {
            if (userMetric) {
                // Rounded to whole units so the text matches the whole-number picker values.
                binding?.ddaHeadwindSpeedMin?.setDetail(speedMin.asKph().roundToInt().toString())
            } else {
                binding?.ddaHeadwindSpeedMin?.setDetail(speedMin.asMph().roundToInt().toString())
            }
        }

        val speedMax: Speed? = headwind?.fanSpeedMax
        if (speedMax != null) {
            if (userMetric) {
                binding?.ddaHeadwindSpeedMax?.setDetail(speedMax.asKph().roundToInt().toString())
            } else {
                binding?.ddaHeadwindSpeedMax?.setDetail(speedMax.asMph().roundToInt().toString())
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    // Shared
    //-----------------------------------------------------------------------------------------------

    fun refreshViewModeTabs(mode: Int) {
        // Returning early avoids rewriting the radio state, which would fire the group's change
        // listener again.
        if (mode == currentModeSelect) {
            return
        }

        // Recorded before the radio buttons change, so the listener's call to onModeTabClicked
        // sees the same mode and returns early.
        currentModeSelect = mode

        when (mode) {
            // The selected tab is made unclickable so tapping it again has no effect, the other
            // two are unchecked and enabled, and only the matching settings panel is shown.
            2 -> {
                binding?.ddaHeadwindHeartrate?.isChecked = true
                binding?.ddaHeadwindHeartrate?.isClickable = false

                binding?.ddaHeadwindSpeed?.isClickable = true
                binding?.ddaHeadwindSpeed?.isChecked = false

                binding?.ddaHeadwindControl?.isClickable = true
                binding?.ddaHeadwindControl?.isChecked = false

                binding?.ddaHeadwindHeartrateLayout?.visibility = View.VISIBLE
                binding?.ddaHeadwindSpeedLayout?.visibility = View.GONE
                binding?.ddaHeadwindControlLayout?.visibility = View.GONE
            }
            3 -> {
                binding?.ddaHeadwindHeartrate?.isChecked = false
                binding?.ddaHeadwindHeartrate?.isClickable = true

                binding?.ddaHeadwindSpeed?.isChecked = true
                binding?.ddaHeadwindSpeed?.isClickable = false

                binding?.ddaHeadwindControl?.isChecked = false
                binding?.ddaHeadwindControl?.isClickable = true

                binding?.ddaHeadwindHeartrateLayout?.visibility = View.GONE
                binding?.ddaHeadwindSpeedLayout?.visibility = View.VISIBLE
                binding?.ddaHeadwindControlLayout?.visibility = View.GONE
            }
            4 -> {
                binding?.ddaHeadwindHeartrate?.isChecked = false
                binding?.ddaHeadwindHeartrate?.isClickable = true

                binding?.ddaHeadwindSpeed?.isChecked = false
                binding?.ddaHeadwindSpeed?.isClickable = true

                binding?.ddaHeadwindControl?.isChecked = true
                binding?.ddaHeadwindControl?.isClickable = false

                binding?.ddaHeadwindHeartrateLayout?.visibility = View.GONE
                binding?.ddaHeadwindSpeedLayout?.visibility = View.GONE
                binding?.ddaHeadwindControlLayout?.visibility = View.VISIBLE
            }
            else -> {
                // An unknown mode unchecks all tabs and hides all panels, yet is still stored in
                // currentModeSelect, so refreshView will not pick a tab from the processor again.
                binding?.ddaHeadwindHeartrate?.isChecked = false
                binding?.ddaHeadwindHeartrate?.isClickable = true

                binding?.ddaHeadwindSpeed?.isChecked = false
                binding?.ddaHeadwindSpeed?.isClickable = true

                binding?.ddaHeadwindControl?.isChecked = false
                binding?.ddaHeadwindControl?.isClickable = true

                binding?.ddaHeadwindHeartrateLayout?.visibility = View.GONE
                binding?.ddaHeadwindSpeedLayout?.visibility = View.GONE
                binding?.ddaHeadwindControlLayout?.visibility = View.GONE
            }
        }
    }
}
