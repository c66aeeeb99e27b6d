/*
 * Runs a power-pedals zero-offset calibration screen. Tapping the main button asks the sensor's
 * manual-zero processor to start, and the view then reacts to its completion or failure callbacks.
 * A second listener on the powrlink processor only records the latest pedal offset status code in
 * lastCalibrationStatus. When a paired right pedal was found, the completion callbacks read that
 * code to choose between the plain success/fail view and a left/right per-side view. Listeners and
 * the sensor request run from onStart to onStop. A successful run stores a timestamp per sensor
 * id, which the polled label shows as a relative "last completed" time.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor
import com.ralrevio.support.stdprocessors.StdPowrlinkProcessor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.PowerPedalsCalibrationFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

/**
 * Open so that a subclass can override getCrankLengthAction and onClosePedalsCalibration to send
 * the user somewhere other than the crank-length screen once calibration is finished.
 */
open class PowerPedalsCalibrationFragment : BaseOnboardingFragment() {
    override fun TAG(): String = TAG

    companion object {
        private const val TAG = "PowerPedalsCalibrationFragment"
        /**
         * Name of the Prefs store that holds the timestamps for all sensors; a new Prefs over this
         * name is built on every read or write.
         */
        private const val KEY_CP_BASE_PREFS_NAME = "PowerPedals_Calibration"
        /**
         * Key prefix, not a full key: the sensor id is appended after a dash, so sensor 12 is
         * stored under "PowerPedals-12".
         */
        private const val KEY_LAST_CP_CALIBRATED_TIME = "PowerPedals"

        /**
         * Returns -1 when this sensor has no stored time; updateLastCalibrationTime shows the
         * "never" text for exactly that value.
         */
        fun getLastCalibrationTime(context: Context, sensorId: Int): Long {
            val prefs = getCalibrationPrefs(context)
            return prefs.getLong("$KEY_LAST_CP_CALIBRATED_TIME-$sensorId", -1)
        }

        /**
         * Stores the current wall-clock time in milliseconds, overwriting any earlier value, and
         * passes on the Boolean that Prefs.putLong returns.
         */
        fun putLastCalibrationTime(context: Context, sensorId: Int): Boolean {
            val prefs = getCalibrationPrefs(context)
            return prefs.putLong("$KEY_LAST_CP_CALIBRATED_TIME-$sensorId", TimeInstant.nowMs())
        }

        private fun getCalibrationPrefs(context: Context): Prefs {
            return Prefs(context, KEY_CP_BASE_PREFS_NAME)
        }
    }

    private val args: PowerPedalsCalibrationFragmentArgs by navArgs()
    /**
     * onCalibrate clears this and nothing shown sets it back, so after the first tap the
     * last-calibration label stays hidden for the life of this fragment instance, even on later
     * polls.
     */
    private var showLastUpdateTime: Boolean = true
    /**
     * True only when the right-pedal remote sensor found in onViewCreated reports itself as
     * paired; it is the switch that allows the per-side result view.
     */
    private var isDualMode = false
    // Last pedal offset calibration status reported by the powrlink processor
    private var lastCalibrationStatus: Int? = null
    private var isCompletedSuccess = false

    /**
     * Set in onCreateView and nulled in onDestroyView; every access uses ?. so that processor
     * callbacks or polls arriving without a view change nothing.
     */
    private var binding: PowerPedalsCalibrationFragmentBinding? = null

    private val mManualZeroProcessorListener: StdManualZeroProcessor.Listener =
        object : StdManualZeroProcessor.Listener() {

            // For a per-side result, the powrlink status must already have arrived when this
            // fires. With a null or 0 status, or outside dual mode, the plain success view is
            // used. Example: in dual mode with status 3 this shows the per-side view, while status
            // 0 or null shows refreshViewSuccess.
            override fun onManualZeroComplete(
                sensorId: Int, ticks: Int, degC: Int, torqueOffset: Int
            ) {
                if (isDualMode && lastCalibrationStatus != null
                    && lastCalibrationStatus != 0
                ) {
                    refreshViewLastCalibStatus()
                } else {
                    refreshViewSuccess()
                    isCompletedSuccess = true
                }
            }

            // Same test as on completion. In dual mode with a non-zero status, the per-side view
            // is shown instead of the generic failure, and it lists that status's failure text.
            override fun onManualZeroFailed(sensorId: Int) {
                if (isDualMode && lastCalibrationStatus != null
                    && lastCalibrationStatus != 0
                ) {
                    refreshViewLastCalibStatus()
                } else {
                    refreshViewFail()
                }
            }
        }

    private val mPowrlinkProcessorListener: StdPowrlinkProcessor.Listener =
        object : StdPowrlinkProcessor.Listener() {

            // Only the newest code is kept, since each report overwrites the last. onCalibrate
            // resets it to null so that a code from an earlier run cannot steer the next result.
            override fun onPedalOffsetCalibrationStatus(sensorId: Int, calibStatus: Int) {
                lastCalibrationStatus = calibStatus
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = PowerPedalsCalibrationFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getSensorId() comes from the navigation arguments; the !! here and elsewhere throws if
        // the argument is null.
        val std = StdSensorManager.get().getSensor(getSensorId()!!)
        if (std == null) {
            Log.e(TAG, "onViewCreated std sensor is null")
            return
        }
        val sensors = std.getRemoteOnlySensors(false)
        // If several remote sensors have the right-pedal product type, the last one in the list
        // decides isDualMode; if none match, it keeps its false default.
        for (sensor in sensors) {
            if (sensor.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                isDualMode = sensor.isPaired
            }
        }
        // These are the initial handlers. The refresh methods later replace ppcfButton's listener
        // with either onCalibrate or onClosePedalsCalibration, depending on the outcome.
        binding?.ppcfButton?.setOnClickListener { onCalibrate() }
        binding?.ppcfButtonFail?.setOnClickListener { onClosePedalsCalibration() }
        // Fills the label once at view creation; onPoll keeps it current afterwards.
        updateLastCalibrationTime()
    }

    override fun onStart() {
        super.onStart()
        val activity = activity
        // Without an attached activity the listeners are not started, so no calibration callbacks
        // reach this screen until a later onStart.
        if (activity != null) {
            mManualZeroProcessorListener.start(activity)
            mPowrlinkProcessorListener.start(activity)
        }
        val std = StdSensorManager.get().getSensor(getSensorId()!!)
        // The request is tagged with TAG and balanced by release(TAG) in onStop, so the two must
        // stay paired across the same lifecycle span.
        std?.request(TAG)
    }

    override fun onStop() {
        super.onStop()
        // Stopping the listeners here means a calibration that ends while the fragment is stopped
        // produces no view change and stores no timestamp.
        mManualZeroProcessorListener.stop()
        mPowrlinkProcessorListener.stop()
        val std = StdSensorManager.get().getSensor(getSensorId()!!)
        std?.release(TAG)
    }

    override fun onResume() {
        super.onResume()
        // Prefers the configured display name and falls back to the live sensor's name. If both
        // are missing, the title becomes an empty string.
        var title = StdCfgManager.get().getSensorDisplayName(null, getSensorId()!!)
        if (title.isEmpty()) {
            val sensor = StdSensorManager.get().getSensor(getSensorId()!!)
            title = sensor?.displayName ?: ""
        }
        activity?.title = title
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Re-runs the label logic on each poll, which usePoller opts into, so the relative "ago" text
     * keeps advancing while the screen stays open.
     */
    override fun onPoll() {
        super.onPoll()
        updateLastCalibrationTime()
    }

    override fun getSensorId(): Int? {
        return args.sensorId
    }

    override fun getProductFamily(): ProductFamily? {
        return args.productFamily
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The exit menu appears only when the host is OnboardingActivity; elsewhere this fragment
        // adds no options menu.
        setHasOptionsMenu(activity is OnboardingActivity)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        // Clearing first drops any items already added, so only the sensor menu's entries are
        // shown.
        menu.clear()
        menuInflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item leaves sensor setup for this sensor id; any other item goes to the default
        // handling.
        if (item.itemId == R.id.sm_exit) return exitSensorSetup(getSensorId()!!)
        return super.onOptionsItemSelected(item)
    }

    /**
     * Carries the same sensor id and product family forward, so the next screen works on the same
     * sensor.
     */
    open fun getCrankLengthAction(): NavDirections {
        return PowerPedalsCalibrationFragmentDirections.actionPowerPedalsCalibrationToPowerPedalsCrankLengthFragment(
            args.sensorId, args.productFamily
        )
    }

    /**
     * If the sensor or its manual-zero processor is missing, the method logs and returns without
     * changing any view or state.
     */
    private fun onCalibrate() {
        val std = StdSensorManager.get().getSensor(getSensorId()!!)
        if (std == null) {
            Log.e(TAG, "onClick CALIBRATE std sensor is null")
            return
        }
        val processor = std.getProcessor(StdManualZeroProcessor::class.java)
        if (processor == null) {
            Log.e(TAG, "onClick CALIBRATE manual zero processor is null")
            return
        }
        showLastUpdateTime = false
        // Cleared before the zero starts so that only a status reported during this run can send
        // the result to the per-side view.
        lastCalibrationStatus = null
        processor.startManualZero()
        // The button stays disabled from here until one of the listener callbacks re-enables it.
        refreshViewCalibrate()
    }

    protected open fun onClosePedalsCalibration() {
        val action = getCrankLengthAction()
        // Navigation is done through the bound root view, so nothing happens if the view has
        // already been destroyed.
        binding?.root?.findNavController()?.navigate(action)
    }

    private fun updateLastCalibrationTime() {
        val activity = activity
        if (activity == null) {
            Log.e(TAG, "updateLastCalibrationTime activity is null")
            return
        }
        val std = StdSensorManager.get().getSensor(getSensorId()!!)
        if (std == null) {
            Log.e(TAG, "updateLastCalibrationTime std sensor is null")
            return
        }
        // After a calibration has been started, this check hides the label on every later call,
        // including polls.
        if (!showLastUpdateTime) {
            binding?.ppcfLastCalibrationTime?.visibility = View.GONE
            return
        }
        // Inside OnboardingActivity the label is always hidden, because showLastCalibrateTime is
        // false there.
        if (this.showLastCalibrateTime()) {
            binding?.ppcfLastCalibrationTime?.visibility = View.VISIBLE
            val lastCalibrationTime = getLastCalibrationTime(activity, std.sensorId)
            val lastCalibrationTimeString: String
            if (lastCalibrationTime == -1L) {
                lastCalibrationTimeString = resources.getString(
                    R.string.PowerPedals_calibration_lastcompleted,
                    resources.getString(R.string.Spindown_last_spindown_never),
                )
            } else {
                // Each step uses truncating integer division. For example, 150,000 ms gives 2
                // minutes; 90,000,000 ms gives 1,500 minutes, 25 hours and 1 day.
                val diff = TimeInstant.nowMs() - lastCalibrationTime
                val diffMinutes = (diff / (60 * 1000)).toInt()
                val diffHours = diffMinutes / 60
                val diffDays = diffHours / 24
                // Less than one full minute counts as "a moment ago". A negative difference, such
                // as a stored time ahead of the clock, also lands here because every unit is then
                // ≤ 0.
                if (diffDays <= 0 && diffHours <= 0 && diffMinutes <= 0) {
                    lastCalibrationTimeString = resources.getString(
                        R.string.PowerPedals_calibration_lastcompleted,
                        resources.getString(R.string.Spindown_last_spindown_moment_ago),
                    )
                } else {
                    var diffString: String
                    // Only the largest non-zero unit is shown, so 25 hours is reported as 1 day,
                    // with the plural form picked from the count.
                    diffString = if (diffDays > 0) {
                        resources.getQuantityString(
                            R.plurals.activity_download_synced_days_ago, diffDays, diffDays
                        )
                    } else if (diffHours > 0) {
                        resources.getQuantityString(
                            R.plurals.activity_download_synced_hours_ago, diffHours, diffHours
                        )
                    } else {
                        resources.getQuantityString(
                            R.plurals.activity_download_synced_mins_ago, diffMinutes, diffMinutes
                        )
                    }
                    lastCalibrationTimeString = resources.getString(
                        R.string.PowerPedals_calibration_lastcompleted, diffString
                    )
                }
            }
            binding?.ppcfLastCalibrationTime?.text = lastCalibrationTimeString
        } else {
            binding?.ppcfLastCalibrationTime?.visibility = View.GONE
        }
    }

    /**
     * Shows the in-progress state: every description, image and result line is hidden, only the
     * status text remains, and the button is disabled while it is relabelled.
     */
    private fun refreshViewCalibrate() {
        val activity = activity
        if (activity == null) {
            Log.e(TAG, "refreshViewCalibrate activity is null")
            return
        }
        binding?.ppcfCalibrationDesc?.visibility = View.GONE
        binding?.ppcfCalibrationDesc2?.visibility = View.GONE
        binding?.ppcfCalibrationDesc3?.visibility = View.GONE
        binding?.ppcfButton?.isEnabled = false
        binding?.ppcfLastCalibrationTime?.visibility = View.GONE
        binding?.ppcfCalibrationSuccessImg?.visibility = View.GONE
        binding?.ppcfButtonFail?.visibility = View.GONE
        binding?.ppcfCalibrationFailImg?.visibility = View.GONE
        binding?.ppcfCalibrationRightStatus?.visibility = View.GONE
        binding?.ppcfCalibrationRightImg?.visibility = View.GONE
        binding?.ppcfFailureDesc?.visibility = View.GONE
        binding?.ppcfButton?.setText(R.string.DONE)
        binding?.ppcfCalibrationStatus?.setText(R.string.rnnr_manzero_Calibrating_3dot)
        binding?.ppcfCalibrationStatus?.visibility = View.VISIBLE
    }

    /**
     * Reached from onManualZeroFailed outside dual mode, or in dual mode when no non-zero status
     * has arrived. The button is re-armed to retry calibration.
     */
    private fun refreshViewFail() {
        if (activity == null) {
            Log.e(TAG, "refreshViewFail activity is null")
            return
        }
        binding?.ppcfCalibrationDesc?.visibility = View.GONE
        binding?.ppcfCalibrationDesc2?.visibility = View.GONE
        binding?.ppcfCalibrationDesc3?.visibility = View.GONE
        binding?.ppcfLastCalibrationTime?.visibility = View.GONE
        binding?.ppcfCalibrationSuccessImg?.visibility = View.GONE
        binding?.ppcfCalibrationRightStatus?.visibility = View.GONE
        binding?.ppcfCalibrationRightImg?.visibility = View.GONE
        binding?.ppcfFailureDesc?.visibility = View.GONE
        binding?.ppcfCalibrationStatus?.visibility = View.VISIBLE
        binding?.ppcfButton?.isEnabled = true
        binding?.ppcfButtonFail?.visibility = View.VISIBLE
        binding?.ppcfCalibrationFailImg?.visibility = View.VISIBLE
        binding?.ppcfCalibrationStatus?.setText(R.string.PowerPedals_calibration_failed)
        binding?.ppcfButton?.setText(R.string.str_spindown_tryagain)
        binding?.ppcfButton?.setOnClickListener(View.OnClickListener { onCalibrate() })

        // Only a non-zero status adds an explanation line. Codes 5, 3/4 and 6 each pick their own
        // failure text. Codes 7, 1 and 2, and any code outside 1–7, leave the description hidden.
        if (lastCalibrationStatus != null && lastCalibrationStatus != 0) // Failed
        {
            when (lastCalibrationStatus) {
                7, 1, 2 -> {
                    binding?.ppcfFailureDesc?.visibility = View.GONE
                    Log.e(
                        TAG,
                        "refreshViewFail last status is calib still running",
                    )
                }
                5 -> {
                    binding?.ppcfFailureDesc?.visibility = View.VISIBLE
                    binding?.ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_CannotPerform)
                }
                3, 4 -> {
                    binding?.ppcfFailureDesc?.visibility = View.VISIBLE
                    binding?.ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_ExceedsTorque)
                }
                6 -> {
                    binding?.ppcfFailureDesc?.visibility = View.VISIBLE
                    binding?.ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_SamplingError)
                }
            }
        }
    }

    /**
     * The timestamp is saved before any view is touched, so it is recorded even if the binding is
     * already null. If the sensor or activity is missing, nothing is saved and the view is left
     * unchanged.
     */
    private fun refreshViewSuccess() {
        val std = StdSensorManager.get().getSensor(getSensorId()!!)
        if (std == null) {
            Log.e(TAG, "refreshViewSuccess std sensor is null")
            return
        }
        val activity = activity
        if (activity == null) {
            Log.e(TAG, "refreshViewSuccess activity is null")
            return
        }
        putLastCalibrationTime(activity, std.sensorId)
        binding?.ppcfCalibrationDesc?.visibility = View.GONE
        binding?.ppcfCalibrationDesc2?.visibility = View.GONE
        binding?.ppcfCalibrationDesc3?.visibility = View.GONE
        binding?.ppcfLastCalibrationTime?.visibility = View.GONE
        binding?.ppcfButtonFail?.visibility = View.GONE
        binding?.ppcfCalibrationFailImg?.visibility = View.GONE
        binding?.ppcfCalibrationRightStatus?.visibility = View.GONE
        binding?.ppcfCalibrationRightImg?.visibility = View.GONE
        binding?.ppcfFailureDesc?.visibility = View.GONE
        binding?.ppcfCalibrationStatus?.visibility = View.VISIBLE
        binding?.ppcfButton?.isEnabled = true
        binding?.ppcfCalibrationSuccessImg?.visibility = View.VISIBLE
        binding?.ppcfCalibrationStatus?.setText(R.string.PowerPedals_calibration_success)
        binding?.ppcfButton?.setText(R.string.str_spindown_done)
        // The button now finishes the flow instead of recalibrating, replacing the onCalibrate
        // handler set earlier.
        binding?.ppcfButton?.setOnClickListener(View.OnClickListener { onClosePedalsCalibration() })
    }

    /**
     * Per-side result view, used only in dual mode with a non-zero status. The main status line
     * and fail image are reused for the left side, and the two "Right" views for the right side.
     */
    private fun refreshViewLastCalibStatus() {
        val std = StdSensorManager.get().getSensor(getSensorId()!!)
        if (std == null) {
            Log.e(TAG, "refreshViewLastCalibStatus std sensor is null")
            return
        }
        val activity = activity
        if (activity == null) {
            Log.e(TAG, "refreshViewLastCalibStatus activity is null")
            return
        }
        val calibStatus = lastCalibrationStatus
        if (calibStatus == null) {
            Log.e(TAG, "refreshViewLastCalibStatus last calib status is null")
            return
        }

        // Only code 7 saves the calibration time and turns the button into the finish action.
        // Every other code offers retry and shows the failure description.
        if (calibStatus == 7) {
            putLastCalibrationTime(requireContext(), getSensorId()!!)
            binding?.ppcfButton?.isEnabled = true
            binding?.ppcfButton?.setText(R.string.str_spindown_done)
            binding?.ppcfButton?.setOnClickListener(View.OnClickListener { onClosePedalsCalibration() })
            binding?.ppcfFailureDesc?.visibility = View.GONE
        } else {
            binding?.ppcfButton?.isEnabled = true
            binding?.ppcfButtonFail?.visibility = View.VISIBLE
            binding?.ppcfButton?.setText(R.string.str_spindown_tryagain)
            binding?.ppcfButton?.setOnClickListener(View.OnClickListener { onCalibrate() })
            binding?.ppcfFailureDesc?.visibility = View.VISIBLE
        }
        binding?.ppcfCalibrationDesc?.visibility = View.GONE
        binding?.ppcfCalibrationDesc2?.visibility = View.GONE
        binding?.ppcfCalibrationDesc3?.visibility = View.GONE
        binding?.ppcfLastCalibrationTime?.visibility = View.GONE
        binding?.ppcfCalibrationSuccessImg?.visibility = View.GONE
        val calibrationStatus = binding?.ppcfCalibrationStatus
        val calibrationFailImg = binding?.ppcfCalibrationFailImg
        val calibrationRightStatus = binding?.ppcfCalibrationRightStatus
        val ppcfCalibrationRightImg = binding?.ppcfCalibrationRightImg
        val ppcfFailureDesc = binding?.ppcfFailureDesc
        // Both rows are made visible before the when block sets their text and icons. A code with
        // no branch, such as 0, leaves whatever these views showed before.
        calibrationStatus?.visibility = View.VISIBLE
        calibrationFailImg?.visibility = View.VISIBLE
        calibrationRightStatus?.visibility = View.VISIBLE
        ppcfCalibrationRightImg?.visibility = View.VISIBLE
        // Mapping from the texts chosen below. Codes 1 and 2 show left success with right failure,
        // and code 3 the reverse. Codes 4, 5 and 6 show both sides failed, and code 7 both
        // succeeded. The failure text differs by code: CannotPerform for 1 and 5, ExceedsTorque
        // for 2, 3 and 4, and SamplingError for 6.
        when (calibStatus) {
            1 -> {
                calibrationStatus?.setText(R.string.PowerPedals_calibration_success_left)
                calibrationFailImg?.setImageResource(R.drawable.ic_blue_checkbox_on)
                calibrationRightStatus?.setText(R.string.PowerPedals_calibration_failed_right)
                ppcfCalibrationRightImg?.setImageResource(R.drawable.ic_error_alert)
                ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_CannotPerform)
            }
            2 -> {
                calibrationStatus?.setText(R.string.PowerPedals_calibration_success_left)
                calibrationFailImg?.setImageResource(R.drawable.ic_blue_checkbox_on)
                calibrationRightStatus?.setText(R.string.PowerPedals_calibration_failed_right)
                ppcfCalibrationRightImg?.setImageResource(R.drawable.ic_error_alert)
                ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_ExceedsTorque)
            }
            3 -> {
                calibrationStatus?.setText(R.string.PowerPedals_calibration_failed_left)
                calibrationFailImg?.setImageResource(R.drawable.ic_error_alert)
                calibrationRightStatus?.setText(R.string.PowerPedals_calibration_success_right)
                ppcfCalibrationRightImg?.setImageResource(R.drawable.ic_blue_checkbox_on)
                ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_ExceedsTorque)
            }
            4 -> {
                calibrationStatus?.setText(R.string.PowerPedals_calibration_failed_left)
                calibrationFailImg?.setImageResource(R.drawable.ic_error_alert)
                calibrationRightStatus?.setText(R.string.PowerPedals_calibration_failed_right)
                ppcfCalibrationRightImg?.setImageResource(R.drawable.ic_error_alert)
                ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_ExceedsTorque)
            }
            // The listener callbacks never send code 0 here, because they route it to the plain
            // views. This branch only logs.
            0 -> {
                Log.e(
                    TAG,
                    "refreshViewLastCalibStatus last status is calib still running",
                )
            }
            5 -> {
                calibrationStatus?.setText(R.string.PowerPedals_calibration_failed_left)
                calibrationFailImg?.setImageResource(R.drawable.ic_error_alert)
                calibrationRightStatus?.setText(R.string.PowerPedals_calibration_failed_right)
                ppcfCalibrationRightImg?.setImageResource(R.drawable.ic_error_alert)
                ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_CannotPerform)
            }
            7 -> {
                calibrationStatus?.setText(R.string.PowerPedals_calibration_success_left)
                calibrationFailImg?.setImageResource(R.drawable.ic_blue_checkbox_on)
                calibrationRightStatus?.setText(R.string.PowerPedals_calibration_success_right)
                ppcfCalibrationRightImg?.setImageResource(R.drawable.ic_blue_checkbox_on)
            }
            6 -> {
                calibrationStatus?.setText(R.string.PowerPedals_calibration_failed_left)
                calibrationFailImg?.setImageResource(R.drawable.ic_error_alert)
                calibrationRightStatus?.setText(R.string.PowerPedals_calibration_failed_right)
                ppcfCalibrationRightImg?.setImageResource(R.drawable.ic_error_alert)
                ppcfFailureDesc?.setText(R.string.PowerPedals_calibration_result_SamplingError)
            }
        }
    }

    /**
     * True whenever the host is not OnboardingActivity, including when no activity is attached.
     */
    protected fun showLastCalibrateTime(): Boolean {
        return this.activity !is OnboardingActivity
    }

    /**
     * Opts this fragment into the base class's polling, which drives onPoll.
     */
    override fun usePoller(): Boolean {
        return true
    }
}
