/*
 * Runs a speed-calibration screen for one sensor: the user picks outdoor or indoor mode, can set a
 * treadmill speed for indoor, then starts calibration on the sensor's StdRunCalibrationProcessor
 * and watches progress until a result arrives and the screen moves to the result fragment.
 * Processor listener callbacks append reference, raw and calibrated speeds to three ValueLists.
 * refreshCalibrationViews averages their tails and hands them to refreshAccuracyViews, which turns
 * each error into a bar width and a red-to-green colour. stdSensor is set in onCreate, and the
 * later lifecycle methods check that it was initialised. The listener runs only between onStart
 * and onStop, and in outdoor mode the poller refreshes the live speed.
 */
package com.ralrevio.wsm.ui.device.details.tickr.calibration

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.IntDef
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.RunCalibration
import com.ralrevio.connector.util.ValueList
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.calibration.TreadmillSpeedProvider
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdRunCalibrationProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdworkout.StdFormatter
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.TickrCalibrationFragmentBinding
import com.ralrevio.wsm.ui.fragment.BaseFragment
import kotlin.math.abs

class TickrCalibrationFragment : BaseFragment() {
    /**
     * Values compared against args.calibrationType; the IntDef annotation has source retention
     * only, so it gives lint checking and nothing at runtime.
     */
    object TickrCalibrationType {
        const val OUTDOOR = 0
        const val INDOOR = 1

        @IntDef(OUTDOOR, INDOOR)
        @Retention(AnnotationRetention.SOURCE)
        annotation class TickrCalibrationTypeEnum
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; every access uses a safe call, so listener
     * or poller callbacks that arrive without a view do nothing.
     */
    private var binding: TickrCalibrationFragmentBinding? = null

    private val args: TickrCalibrationFragmentArgs by navArgs()
    /**
     * Left uninitialised when onCreate finds no sensor, which is why onViewCreated, onStart and
     * onPoll check isInitialized first.
     */
    private lateinit var stdSensor: StdSensor

    private var isIndoorSpeedMetric = false
    /**
     * Always kept in metres per second and clamped between the indoor minimum and maximum;
     * switching mph/kph changes only how it is displayed and the step size of the plus/minus
     * buttons.
     */
    private var indoorSpeedMps = Speed.kph_to_mps(INDOOR_SPEED_MIN_KPH)

    /**
     * Last progress reported for this sensor; onCalibrationSent uses it to decide whether the sent
     * event counts as completion.
     */
    private var currProgressPerc = 0
    private val allCalibratedSpeedsMps = ValueList()
    private val allCurrentSpeedsMps = ValueList()
    private val allReferenceSpeedsMps = ValueList()
    /**
     * Denominator for the accuracy bars; it starts at 1.4 m/s and only ever grows when a larger
     * raw error is seen, so earlier bars are never rescaled upward.
     */
    private var maxErrorMps = DEFAULT_MAX_ERROR_MPS

    private val mRunCalibrationProcessorListener: StdRunCalibrationProcessor.Listener =
        object : StdRunCalibrationProcessor.Listener() {
            override fun onCalibrationProgress(
                tag: Int,
                progress_perc: Int,
                velocity_reference: Speed?,
                velocity: Speed?,
                velocity_calibrated: Speed?
            ) {
                super.onCalibrationProgress(
                    tag,
                    progress_perc,
                    velocity_reference,
                    velocity,
                    velocity_calibrated
                )
                // The processor may report for other sensors, so only events tagged with this
                // sensor's id are recorded; null speeds are skipped, so the three lists can differ
                // in length.
                if (tag == stdSensor.sensorId) {
                    if (velocity_reference != null) allReferenceSpeedsMps.add(velocity_reference.asMps())
                    if (velocity != null) allCurrentSpeedsMps.add(velocity.asMps())
                    if (velocity_calibrated != null) allCalibratedSpeedsMps.add(velocity_calibrated.asMps())
                    refreshCalibrationViews(progress_perc)
                    currProgressPerc = progress_perc
                }
            }

            override fun onCalibrationSent(tag: Int) {
                super.onCalibrationSent(tag)
                // A sent event is shown as 100% only if progress had already passed 95; an earlier
                // send leaves the progress display unchanged.
                if (tag == stdSensor.sensorId && currProgressPerc > 95) {
                    refreshCalibrationViews(100)
                }
            }

            override fun onCalibrationStarted(tag: Int) {
                super.onCalibrationStarted(tag)
                if (tag == stdSensor.sensorId) {
                    refreshCalibrationViews(0)
                }
            }

            override fun onCalibrationStopped(
                tag: Int,
                result: RunCalibration.Result
            ) {
                super.onCalibrationStopped(tag, result)
                if (tag == stdSensor.sensorId) {
                    // Navigation to the result screen happens only here, when the processor
                    // reports that calibration stopped.
                    onResultReceived(result)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no sensor for the navigation argument, the hosting activity is finished and
        // onCreate returns early, leaving stdSensor uninitialised.
        stdSensor = StdSensorManager.get().getSensor(args.sensorId)
            ?: run {
                Log.e(TAG, "onCreate no std sensor")
                activity?.finish()
                return
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TickrCalibrationFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a sensor no listeners are attached, so the start screen stays inert.
        if (!::stdSensor.isInitialized) return

        val isOutdoor = args.calibrationType == TickrCalibrationType.OUTDOOR
        binding?.tcfStartDesc?.setText(if (isOutdoor) R.string.calib_outdoor_desc else R.string.calib_indoor_desc)
        val indoorViews = if (isOutdoor) View.GONE else View.VISIBLE
        binding?.tcfStartSpeedMinus?.visibility = indoorViews
        binding?.tcfStartSpeedPlus?.visibility = indoorViews
        binding?.tcfStartSpeedGroup?.visibility = indoorViews

        // The unit toggle starts from the user's speed/distance unit setting but afterwards
        // changes only this screen's display.
        isIndoorSpeedMetric = StdCfgManager.get().isUserMetric_SpeedDistance
        binding?.tcfStartMph?.isChecked = !isIndoorSpeedMetric
        binding?.tcfStartKph?.isChecked = isIndoorSpeedMetric

        if (isOutdoor) {
            refreshOutdoorSpeedViews()
        } else {
            refreshIndoorSpeedViews()
        }

        binding?.tcfStartSpeedGroup?.setOnCheckedChangeListener { _, checkedId: Int ->
            if (checkedId == R.id.tcf_start_mph) {
                isIndoorSpeedMetric = false
            } else if (checkedId == R.id.tcf_start_kph) {
                isIndoorSpeedMetric = true
            }
            refreshIndoorSpeedViews()
        }

        binding?.tcfStartSpeedPlus?.setOnClickListener {
            indoorSpeedMps += if (isIndoorSpeedMetric) INDOOR_SPEED_DELTA_METRIC_MPS else INDOOR_SPEED_DELTA_IMPERIAL_MPS
            // Clamping keeps the value in the 7–20 kph range: at 20 kph, pressing plus adds 0.1
            // and the value is clamped back to 20; at 7 kph, pressing minus stays at 7.
            indoorSpeedMps = indoorSpeedMps.coerceAtLeast(INDOOR_SPEED_MIN_MPS).coerceAtMost(INDOOR_SPEED_MAX_MPS)
            refreshIndoorSpeedViews()
        }

        binding?.tcfStartSpeedMinus?.setOnClickListener {
            indoorSpeedMps -= if (isIndoorSpeedMetric) INDOOR_SPEED_DELTA_METRIC_MPS else INDOOR_SPEED_DELTA_IMPERIAL_MPS
            indoorSpeedMps = indoorSpeedMps.coerceAtLeast(INDOOR_SPEED_MIN_MPS).coerceAtMost(INDOOR_SPEED_MAX_MPS)
            refreshIndoorSpeedViews()
        }

        binding?.tcfStartButton?.setOnClickListener {
            // Hiding the start panel reveals the calibration views, which the listener callbacks
            // then fill.
            binding?.tcfStart?.visibility = View.GONE
            startCalibration()
        }

        if (args.calibrationType == TickrCalibrationType.INDOOR) {
            binding?.tcfCalibText2?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // The listener is started against the activity only while a sensor exists; it is stopped
        // in onStop, so progress events are missed while the fragment is not started.
        if (::stdSensor.isInitialized) activity?.let { mRunCalibrationProcessorListener.start(it) }
    }

    override fun onStop() {
        super.onStop()
        mRunCalibrationProcessorListener.stop()
    }

    override fun usePoller(): Boolean { return true }

    /**
     * Only outdoor mode shows a live measured speed, so only outdoor mode polls.
     */
    override fun onPoll() {
        if (::stdSensor.isInitialized && args.calibrationType == TickrCalibrationType.OUTDOOR) {
            refreshOutdoorSpeedViews()
        }
    }

    private fun refreshAccuracyViews(
        referenceSpeedMps: Double?,
        currentSpeedMps: Double?,
        calibratedSpeedMps: Double?
    ) {
        Log.i("refreshAccuracyViews", referenceSpeedMps, currentSpeedMps, calibratedSpeedMps)

        // Without both a reference speed and a raw speed no error can be computed, so both bars
        // are hidden.
        if (referenceSpeedMps != null && currentSpeedMps != null) {
            val currErrorMps = abs(currentSpeedMps - referenceSpeedMps)
            if (currErrorMps > maxErrorMps) {
                maxErrorMps = currErrorMps.toFloat()
            }

            // Because maxErrorMps was just raised to at least currErrorMps, this ratio is at most
            // 1 without clamping. Example: a raw error of 0.7 against the default 1.4 gives 0.5.
            val percError1 = currErrorMps.toFloat() / maxErrorMps
            binding?.tcfCalibAccuracy1?.setBackgroundColor(getAccuracyColor(percError1))
            scaleX(binding?.tcfCalibAccuracy1, percError1)
            fadeIn(binding?.tcfCalibAccuracy1)
            if (calibratedSpeedMps != null) {
                val calErrorMps = abs(calibratedSpeedMps - referenceSpeedMps).toFloat()
                // The calibrated error is not allowed to raise the maximum, so it is clamped
                // instead: 2.0 m/s against 1.4 gives 1.0, a full-width red bar.
                val percError2 = (calErrorMps / maxErrorMps).coerceAtMost(1f)
                binding?.tcfCalibAccuracy2?.setBackgroundColor(getAccuracyColor(percError2))
                scaleX(binding?.tcfCalibAccuracy2, percError2)
                fadeIn(binding?.tcfCalibAccuracy2)
            }
        } else {
            binding?.tcfCalibAccuracy1?.visibility = View.GONE
            binding?.tcfCalibAccuracy2?.visibility = View.GONE
        }
    }

    private fun refreshCalibrationViews(progressPerc: Int) {
        // Zero progress means the processor has started but reported nothing yet, so the
        // indeterminate spinner is shown in place of the percentage bar.
        if (progressPerc > 0) {
            binding?.tcfCalibPercProgress?.visibility = View.VISIBLE
            binding?.tcfCalibPercProgress?.progress = progressPerc
            binding?.tcfCalibPercProgressIndeterminate?.visibility = View.GONE
            binding?.tcfCalibText2?.setText(R.string.calib_exec_desc)
            binding?.tcfCalibText2?.text = "${progressPerc}%"
        } else {
            binding?.tcfCalibPercProgress?.visibility = View.GONE
            binding?.tcfCalibPercProgressIndeterminate?.visibility = View.VISIBLE
            binding?.tcfCalibText2?.setText(R.string.calib_exec_status_waiting)
        }

        // Each accuracy input is the ValueList.getMeanTail result for its list; a null from any of
        // the three skips the accuracy update and is logged instead.
        val referenceSpeedMps = allReferenceSpeedsMps.getMeanTail(5, 1, 1)
        val currentSpeedMps = allCurrentSpeedsMps.getMeanTail(5, 1, 1)
        val calibratedSpeedMps = allCalibratedSpeedsMps.getMeanTail(5, 1, 1)
        if (referenceSpeedMps == null || currentSpeedMps == null || calibratedSpeedMps == null) {
            Log.e(TAG, "refreshCalibrationViews one or more of the speed values for accuracy are invalid", referenceSpeedMps, currentSpeedMps, calibratedSpeedMps)
        } else {
            refreshAccuracyViews(referenceSpeedMps, currentSpeedMps, calibratedSpeedMps)
            // The done text is applied only when all three averages exist, so a 100% event without
            // speed samples keeps the progress text.
            if (progressPerc == 100) {
                binding?.tcfCalibText2?.setText(R.string.calib_exec_status_done)
                binding?.tcfCalibPercProgressIndeterminate?.visibility = View.VISIBLE
            }
        }
    }

    private fun refreshIndoorSpeedViews() {
        refreshSpeedViews(indoorSpeedMps,
            isIndoorSpeedMetric,
            binding?.tcfStartSpeed,
            binding?.tcfStartSpeedUnits,
            binding?.tcfStartPace)
    }

    private fun refreshOutdoorSpeedViews() {
        // Outdoor speed is shown only when the sensor has a calibration processor; otherwise the
        // views keep their previous text.
        val processor = stdSensor.getProcessor(StdRunCalibrationProcessor::class.java)
        if (processor == null) {
            Log.e(TAG, "refreshOutdoorSpeedViews processor is null")
            return
        }
        val v = StdApp.getValue(CruxDefn.instant(CruxDataType.SPEED, 30))
        val value = v.value
        // A speed reading that is unknown, stale or null is shown as 0 rather than as an old
        // value.
        val speedMps = if (!v.isKnown || !v.isFresh || value == null) 0.0 else value
        val userMetric = StdCfgManager.get().isUserMetric_SpeedDistance
        // During calibration only the pace line under the calibration views is updated; before it
        // starts, the start panel's speed fields are filled and its pace line is hidden.
        if (processor.isCalibrating()) {
            refreshSpeedViews(speedMps,
                userMetric,
                null,
                null,
                binding?.tcfCalibPace)
        } else {
            val formatter = StdFormatter.get()
            binding?.tcfStartSpeed?.text = formatter.format(CruxDataType.SPEED,
                speedMps,
                if (userMetric) 31 else 32,
                "[v]")
            binding?.tcfStartSpeedUnits?.text = formatter.format(CruxDataType.SPEED,
                speedMps,
                if (userMetric) 31 else 32,
                "[u]")
            binding?.tcfStartPace?.visibility = View.GONE
        }
    }

    /**
     * Any of the three text views may be null, and a null view is simply not updated, so callers
     * pass null for fields they do not want changed.
     */
    private fun refreshSpeedViews(
        speedMps: Double,
        isMetric: Boolean,
        speedText: TextView?,
        speedUnitsText: TextView?,
        paceText: TextView?
    ) {
        val formatter = StdFormatter.get()
        speedText?.text = formatter.format(CruxDataType.SPEED,
            speedMps,
            if (isMetric) 13 else 14,
            "[v]")
        speedUnitsText?.setText(if (isMetric) R.string.kph else R.string.mph)
        paceText?.text = formatter.format(CruxDataType.SPEED,
            speedMps,
            if (isMetric) 31 else 32,
            "[v] [u]")
    }

    private fun startCalibration(): Boolean {
        val processor = stdSensor.getProcessor(StdRunCalibrationProcessor::class.java) ?: run {
            Log.e(TAG, "startCalibration no processor")
            return false
        }
        // A calibration that is already running is stopped before a new one starts, so at most one
        // runs on this processor.
        if (processor.isCalibrating) {
            Log.e(TAG, "startCalibration already started, stopping")
            processor.stopAutoCalibration()
        }
        // Indoor mode passes the chosen treadmill speed as the reference speed provider; outdoor
        // mode passes null.
        return processor.startAutoCalibration(if (args.calibrationType == TickrCalibrationType.INDOOR) TreadmillSpeedProvider(Speed.fromMps(
            indoorSpeedMps)) else null)
    }

    /**
     * Visibility is set to VISIBLE before the alpha animation because refreshAccuracyViews may
     * earlier have set the same views to GONE.
     */
    private fun fadeIn(vararg views: View?) {
        val animators = views.map { view ->
            view?.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(view, "alpha", 1f)
        }
        val set = AnimatorSet()
        set.playTogether(*animators.toTypedArray())
        set.start()
    }

    /**
     * Maps an error ratio to a colour from green (0) to red (1): 0.5 gives red 127 and green 128.
     * Values above 1 are clamped to 1; the value is not clamped below 0.
     */
    @ColorInt
    private fun getAccuracyColor(@FloatRange(from = 0.0, to = 1.0) acc: Float): Int {
        val redChannel: Int = (MAX_COLOR * acc.coerceAtMost(1f)).toInt()
        val greenChannel: Int = MAX_COLOR - redChannel
        return Color.rgb(redChannel, greenChannel, 0)
    }

    /**
     * Animates the bar width from its current scale to the target, so a later call that starts
     * before this one finishes runs alongside it.
     */
    private fun scaleX(v: View?, targetScale: Float) {
        ObjectAnimator.ofFloat(v,
            "scaleX",
            targetScale)?.start()
    }

    /**
     * The result is passed as its enum ordinal, so the declaration order of RunCalibration.Result
     * becomes part of what the result fragment receives.
     */
    private fun onResultReceived(result: RunCalibration.Result) {
        val nav =
            TickrCalibrationFragmentDirections.actionTickrCalibrationToTickrCalibrationResultFragment(args.sensorId,
                result.ordinal)
        binding?.root?.findNavController()?.navigate(nav)
    }

    public override fun TAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "TickrCalibrationFragment"

        /**
         * Starting error scale for the accuracy bars, in metres per second.
         */
        private const val DEFAULT_MAX_ERROR_MPS = 1.4f
        private const val MAX_COLOR = 255
        private const val INDOOR_SPEED_MAX_KPH = 20.0
        private val INDOOR_SPEED_MAX_MPS = Speed.kph_to_mps(INDOOR_SPEED_MAX_KPH)
        private const val INDOOR_SPEED_MIN_KPH = 7.0
        private val INDOOR_SPEED_MIN_MPS = Speed.kph_to_mps(INDOOR_SPEED_MIN_KPH)
        /**
         * Step sizes for the plus/minus buttons: 0.1 in the currently displayed unit, converted to
         * metres per second.
         */
        private val INDOOR_SPEED_DELTA_IMPERIAL_MPS = Speed.mph_to_mps(0.1)
        private val INDOOR_SPEED_DELTA_METRIC_MPS = Speed.kph_to_mps(0.1)
    }
}
