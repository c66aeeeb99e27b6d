/*
 * Runs a trainer spin-down calibration on screen: an optional warm-up, then a spin-up and
 * coast-down with the brake off, then the same with the brake on, ending in a brake factor. The
 * activity finds a StdSensor by the id that launch passes in, holds it between onStart and onStop,
 * and registers a listener with that sensor's StdSpinDownAdvancedProcessor. The processor
 * callbacks store results or an error in fields and then call refreshView, which onPoll also
 * drives. refreshView reads the processor state and sets which panels are shown, and it starts a
 * run by itself the first time the processor is READY with nothing recorded. Back and home both go
 * through a confirm dialog, and pausing aborts a run that is in progress.
 */
package com.ralrevio.wsm.ui.device.details.spindown

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.datatypes.TimePeriod
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.SpinDownAdvanced
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.view.AnimationHelper
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SpindownAdvancedActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import java.text.DecimalFormat
import kotlin.math.roundToInt

class SpindownAdvancedActivity : BaseActivity() {

    companion object {

        /**
         * Returned by the TAG() override and passed as the key to both stdSensor.request and
         * stdSensor.release, so the hold taken in onStart is released with the same key in onStop.
         */
        private const val TAG = "SpinDownAdvancedActivity"

        /**
         * Intent extra key shared by launch and onCreate. If the extra is missing, onCreate reads
         * -1.
         */
        private const val EXTRA_SENSOR_ID = "sensorId"

        /**
         * Converted to mph once and used as the max of both the spin-up and spin-down bars. Bar
         * progress is always computed in mph, so the user's unit setting changes only the sfSpeed
         * text and never the bar scale.
         */
        private val SPINUP_TARGET_SPEED_MPH = SpinDownAdvanced.SPINUP_TARGET_SPEED.asMph()

        /**
         * DF1 gives one decimal for the times and temperatures in the summary (12.36 shows as
         * "12.4"). DF2 gives two decimals for the brake factor (1.5 shows as "1.50"). These
         * companion instances are shared by every instance of the activity.
         */
        private val DF1 = DecimalFormat("0.0")
        private val DF2 = DecimalFormat("0.00")

        /**
         * Does nothing when activity is null. Otherwise it puts the sensor id in the intent,
         * starts this screen, and applies the slide animation to that transition.
         */
        fun launch(activity: Activity?, sensorId: Int) {
            activity ?: return
            val intent = Intent(activity, SpindownAdvancedActivity::class.java).apply {
                putExtra(EXTRA_SENSOR_ID, sensorId)
            }
            activity?.startActivity(intent)
            activity?.overridePendingTransition(R.anim.slide_right_to_left_in, R.anim.slide_left_to_right_out)
        }
    }

    /**
     * Started in onStart and stopped in onStop, so processor callbacks reach these fields only
     * while the activity is started. Each callback ends in refreshView, which moves itself onto
     * the main thread when it is called from another looper thread.
     */
    private val mSpinDownAdvancedListener: StdSpinDownAdvancedProcessor.Listener =
        object : StdSpinDownAdvancedProcessor.Listener() {

            // A non-null error makes the READY branch of refreshView show the failure panel. It
            // also blocks the automatic start at the top of refreshView until startSpinDown clears
            // it.
            override fun onSpinDownFailed(sensorId: Int, error: SpinDownAdvanced.ErrorCode) {
                Log.e(TAG(), "<< StdSpinDownAdvancedProcessor onSpindownFailed", error)
                mFailedError = error
                refreshView()
            }

            // brakeOnPercent is not used here. The result feeds the summary text and the
            // both-results check in onBrakeFactorCalculated.
            override fun onBrakeOffSpinDownComplete(
                sensorId: Int,
                spinDownResult: SpinDownAdvanced.SpinDownResult,
                brakeOnPercent: Double
            ) {
                Log.i(TAG(), "<< StdSpinDownAdvancedProcessor onBrakeOffSpinDownComplete", spinDownResult)
                mBrakeOffResult = spinDownResult
                refreshView()
            }

            // Like the brake-off callback, but it fills the second-phase result. The READY summary
            // needs both results to be non-null.
            override fun onBrakeOnSpinDownComplete(
                sensorId: Int,
                spinDownResult: SpinDownAdvanced.SpinDownResult,
                brakeOnPercent: Double
            ) {
                Log.i(TAG(), "<< StdSpinDownAdvancedProcessoronBrakeOnSpinDownComplete", spinDownResult)
                mBrakeOnResult = spinDownResult
                refreshView()
            }

            // mBrakeFactor is assigned before the checks below, so it keeps the new value even
            // when an early return skips saving the timestamp and refreshing the view.
            override fun onBrakeFactorCalculated(sensorId: Int, brakeFactor: Double) {
                Log.i(TAG(), "<< StdSpinDownAdvancedProcessor onBrakeFactorCalculated", brakeFactor)
                mBrakeFactor = brakeFactor

                val sensorConnection = stdSensor.sensorConnection
                if (sensorConnection == null) {
                    Log.e(TAG(), "onBrakeFactorCalculated SensorConnection is null")
                    return
                }

                // The completion time is recorded only when both phases produced results during
                // this activity's lifetime.
                if (mBrakeOnResult == null || mBrakeOffResult == null) {
                    Log.e(TAG(), "onBrakeFactorCalculated spindown result(s) are null", mBrakeOffResult, mBrakeOnResult)
                    return
                }

                // Remember when this sensor last completed a spindown
                val spinDownAdvancedPrefs = getSpinDownAdvancedPrefs()
                // The connection id is the key, and the same key is written into two separate
                // Prefs stores. The two nowMs calls run one after the other, so the stored values
                // can differ slightly.
                val deviceName = sensorConnection.connectionParams.id
                spinDownAdvancedPrefs.putLong(deviceName, TimeInstant.nowMs())
                getSpinDownPrefs().putLong(deviceName, TimeInstant.nowMs())
                refreshView()
            }

            // The new state is not stored, because refreshView reads the current state directly
            // from the processor.
            override fun onSpinDownStateChanged(sensorId: Int, state: SpinDownAdvanced.State) {
                Log.i(TAG(), "<< StdSpinDownAdvancedProcessor onSpinDownStateChanged")
                refreshView()
            }
        }

    private lateinit var binding: SpindownAdvancedActivityBinding

    override fun TAG(): String = TAG

    /**
     * The last reported failure, or null when none. startSpinDown resets it.
     */
    private var mFailedError: SpinDownAdvanced.ErrorCode? = null
    /**
     * Stays 0.0 until onBrakeFactorCalculated runs, and startSpinDown does not reset it. It is
     * shown only when both phase results are present.
     */
    private var mBrakeFactor: Double = 0.0
    private var mBrakeOnResult: SpinDownAdvanced.SpinDownResult? = null
    private var mBrakeOffResult: SpinDownAdvanced.SpinDownResult? = null

    /**
     * Assigned in onCreate after the sensor lookup succeeds. When the lookup fails, onCreate calls
     * finish(), and Android then goes straight to onDestroy, so the lifecycle methods that use
     * this field are not reached.
     */
    private lateinit var stdSensor: StdSensor

    /**
     * The argument the try-again button passes to startSpinDown. The READY failure branch sets it
     * to true for errors at or before the warm-up start and false for later errors, so a retry
     * after a late failure skips the warm-up. Errors not listed there leave it unchanged.
     */
    private var mWarmingup = true

    override fun getNavigationDirection(): Int = 1

    /**
     * The toolbar up arrow asks for confirmation instead of navigating straight away, the same as
     * the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            confirmSpindownExit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SpindownAdvancedActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Keeps the display on while this window is showing.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding.saaToolbar.initializeToolbar(this, true)

        // A missing extra gives -1. If no sensor matches the id, the activity ends before
        // stdSensor is assigned.
        val sensorId = intent.getIntExtra(EXTRA_SENSOR_ID, -1)
        val stdSensor = StdSensorManager.get().getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG(), "onCreate sensor null")
            finish()
            return
        }

        binding.saaToolbar.overrideTitle(this, getString(R.string.title_activity_spin_down))

        this.stdSensor = stdSensor

        // Sets the initial units label. refreshView reads the setting again on every pass, so a
        // later change to the setting shows up on the next refresh.
        val metric = StdCfgManager.get().isUserMetric_SpeedDistance
        binding.sfSpeed.setUnits( if(metric) "kph" else "mph")

        // The speed bars count whole mph up to the target, and the warm-up bar counts whole
        // seconds of WARM_UP_DURATION.
        binding.sfSpinupBar.max = SPINUP_TARGET_SPEED_MPH.toInt()
        binding.sfSpindownBar.max = SPINUP_TARGET_SPEED_MPH.toInt()
        binding.sfSpinupText.text = ""
        binding.sfSpindownText.text = ""
        binding.sfWarmupBar.max = SpinDownAdvanced.WARM_UP_DURATION.asSeconds().toInt()

        // These panels start hidden and refreshView shows them according to the processor state.
        binding.sfStopPedalling.visibility = View.GONE
        binding.sfSuccessLayout.visibility = View.GONE
        binding.sfSpindnupLayout.visibility = View.GONE

        // The retry choice follows mWarmingup as the last failure display set it.
        binding.sfFailedTryagain.setOnClickListener { startSpinDown(mWarmingup) }
        binding.sfSuccessClose.setOnClickListener {finish() }

        // Only hides the help panel. Nothing else in this class shows it again.
        binding.sfGotit.setOnClickListener{binding.sfWhatsthis.visibility = View.GONE}
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen cancels any run. The listener stays registered until onStop, so a
        // callback that arrives in between still updates the fields.
        stdSensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)?.abortSpindown()
    }

    override fun onStart() {
        super.onStart()
        stdSensor.request(TAG())
        mSpinDownAdvancedListener.start(this)
    }

    override fun onStop() {
        super.onStop()
        stdSensor.release(TAG())
        mSpinDownAdvancedListener.stop()
    }

    override fun onBackPressed() { confirmSpindownExit() }

    /**
     * Each poll from the base class rebuilds the view from the processor state.
     */
    override fun onPoll() {
        refreshView()
    }

    fun refreshView() {
        // A thread without a Looper cannot be identified as the main thread, so the refresh is
        // skipped with only a log entry.
        val l = Looper.myLooper()
        if (l == null) {
            Log.e(TAG(), "refreshView Looper.myLooper() returned null")
            return
        }

        // The call is reposted with runOnUiThread and returns. The reposted call passes this check
        // on the main thread and does the work there.
        if (l != Looper.getMainLooper()) {
            runOnUiThread { refreshView() }
            return
        }

        val stdSpinDownAdvancedProcessor = stdSensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)
        if (stdSpinDownAdvancedProcessor == null) {
            Log.e(TAG(), "refreshView stdSpinDownAdvancedProcessor is null")
            return
        }

        val state: SpinDownAdvanced.State? = stdSpinDownAdvancedProcessor.state

        // Starts a run only when the processor is idle and no result or error is recorded, which
        // is the first refresh after the screen opens. After success the results are set, and
        // after a failure mFailedError is set, so neither case restarts a run on its own.
        if (state == SpinDownAdvanced.State.READY && mBrakeOffResult == null && mBrakeOnResult == null && mFailedError == null) {
            Log.i(TAG(), "refreshView starting spindown")
            startSpinDown(warmup = true)
            return
        }

        var currentBikeSpeed = stdSpinDownAdvancedProcessor.currentBikeSpeed
        // A missing speed is treated as zero, for both the readout and the bar math.
        if (currentBikeSpeed == null) {
            Log.w(TAG(), "refreshView getCurrentBikeSpeed() returned null")
            currentBikeSpeed = Speed.ZERO
        }

        val metric = StdCfgManager.get().isUserMetric_SpeedDistance
        binding.sfSpeed.setUnits( if(metric) "kph" else "mph")
        binding.sfSpeed.setValue(currentBikeSpeed.format(if(metric)"[KPH1]" else "[MPH1]"))

        val bikeSpeedMph = currentBikeSpeed.asMph()

        // The layout is rebuilt from the state on each call instead of tracking transitions. Each
        // branch sets the visibility of the panels it depends on, and states not listed leave the
        // view unchanged.
        when (state) {
            SpinDownAdvanced.State.WARMING_UP -> {
                binding.sfSpeed.visibility = View.VISIBLE
                binding.sfWorking.visibility = View.VISIBLE
                binding.sfWarmupLayout.visibility = View.VISIBLE
                binding.sfSpindnupLayout.visibility = View.GONE
                binding.sfFailedTryagain.visibility = View.GONE
                binding.sfSuccessLayout.visibility = View.GONE
                binding.sfPhase.visibility = View.VISIBLE
                binding.sfSpindownDescription.visibility = View.VISIBLE
                binding.sfPhase.setText(getString(R.string.str_spindown_advanced_phase_warmup))
                binding.sfSpindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_warmup))
                binding.sfStopPedalling.setText(R.string.str_spindown_popup_stop_pedalling)
                binding.sfStopPedalling.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red1))

                var wtr = stdSpinDownAdvancedProcessor.warmupTimeRemaining
                // A missing remaining time counts as zero, which fills the warm-up bar.
                if (wtr == null) {
                    wtr = TimePeriod.ZERO
                }

                // Elapsed time is the duration minus the time remaining. If the duration were 300
                // s with 120 s left, the bar would show 180.
                val timeElapsedS =SpinDownAdvanced.WARM_UP_DURATION.asSeconds() - wtr.asSeconds()
                binding.sfWarmupBar.progress = timeElapsedS.toInt()
                binding.sfWarmupText.text = wtr.format(null, null, null, "[m]:[ss]", "[m]:[ss]")
            }


            // During spin-up the first bar follows the current speed rounded to whole mph, and the
            // coast-down bar is reset to 0.
            SpinDownAdvanced.State.BRAKE_OFF_SPINUP -> {
                binding.sfSpeed.visibility = View.VISIBLE
                binding.sfWorking.visibility = View.VISIBLE
                binding.sfWarmupLayout.visibility = View.GONE
                binding.sfSpindnupLayout.visibility = View.VISIBLE
                binding.sfFailedTryagain.visibility = View.GONE
                binding.sfSuccessLayout.visibility = View.GONE
                binding.sfPhase.visibility = View.VISIBLE
                binding.sfSpindownDescription.visibility = View.VISIBLE
                binding.sfStopPedalling.visibility = View.GONE
                binding.sfPhase.setText(getString(R.string.str_spindown_advanced_phase_spindown_one))
                binding.sfSpindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_spinup))
                binding.sfSpinupBar.progress = bikeSpeedMph.roundToInt()
                binding.sfSpinupText.text = getString(R.string.str_spindown_waiting_for_speed)
                binding.sfSpindownBar.progress = 0
                binding.sfSpindownText.text = getString(R.string.str_spindown_waiting_for_speed)
                binding.sfStopPedalling.setText(R.string.str_spindown_popup_stop_pedalling)
                binding.sfStopPedalling.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red1))
            }

            SpinDownAdvanced.State.BRAKE_OFF_SPINDOWN -> {
                // The bounce animation runs only when the banner is not already visible. Because
                // the banner is set to VISIBLE further down, later refreshes in this state do not
                // replay the animation.
                if (binding.sfStopPedalling.visibility != View.VISIBLE) {
                    binding.sfStopPedalling.scaleX = 0f
                    binding.sfStopPedalling.scaleY = 0f
                    AnimationHelper.scaleInBounce(true, binding.sfStopPedalling)
                }
                binding.sfSpeed.visibility = View.GONE
                binding.sfWorking.visibility = View.VISIBLE
                binding.sfWarmupLayout.visibility = View.GONE
                binding.sfSpindnupLayout.visibility = View.VISIBLE
                binding.sfFailedTryagain.visibility = View.GONE
                binding.sfSuccessLayout.visibility = View.GONE
                binding.sfPhase.visibility = View.VISIBLE
                binding.sfSpindownDescription.visibility = View.VISIBLE
                binding.sfPhase.setText(getString(R.string.str_spindown_advanced_phase_spindown_one))
                binding.sfSpindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_spindown))
                binding.sfStopPedalling.visibility = View.VISIBLE
                binding.sfSpinupBar.progress = SPINUP_TARGET_SPEED_MPH.toInt()
                binding.sfSpinupText.text = getString(R.string.str_spindown_done)
                // This bar rises as the wheel slows down. If the target converted to 20 mph and
                // the speed were 12.6 mph, it would show 20 - 12.6 = 7.4, rounded to 7. A speed
                // above the target gives a negative value, which ProgressBar clamps to 0.
                binding.sfSpindownBar.progress = (SPINUP_TARGET_SPEED_MPH - bikeSpeedMph).roundToInt()
                binding.sfSpindownText.text = getString(R.string.str_spindown_coasting_down)
                binding.sfStopPedalling.setText(R.string.str_spindown_popup_stop_pedalling)
                binding.sfStopPedalling.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red1))
            }

            // Uses the same layout as the brake-off spin-up, labelled as phase two.
            SpinDownAdvanced.State.BRAKE_ON_SPINUP -> {
                binding.sfSpeed.visibility = View.VISIBLE
                binding.sfWorking.visibility = View.VISIBLE
                binding.sfWarmupLayout.visibility = View.GONE
                binding.sfSpindnupLayout.visibility = View.VISIBLE
                binding.sfFailedTryagain.visibility = View.GONE
                binding.sfSuccessLayout.visibility = View.GONE
                binding.sfPhase.visibility = View.VISIBLE
                binding.sfSpindownDescription.visibility = View.VISIBLE
                binding.sfStopPedalling.visibility = View.GONE
                binding.sfPhase.setText(getString(R.string.str_spindown_advanced_phase_spindown_two))
                binding.sfSpindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_spinup))
                binding.sfSpinupBar.progress = bikeSpeedMph.roundToInt()
                binding.sfSpinupText.text = getString(R.string.str_spindown_waiting_for_speed)
                binding.sfSpindownBar.progress = 0
                binding.sfSpindownText.text = getString(R.string.str_spindown_waiting_for_speed)
                binding.sfStopPedalling.setText(R.string.str_spindown_popup_stop_pedalling)
                binding.sfStopPedalling.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red1))
            }
            // Uses the same layout and bar math as the brake-off coast-down, labelled as phase
            // two.
            SpinDownAdvanced.State.BRAKE_ON_SPINDOWN -> {
                if (binding.sfStopPedalling.visibility != View.VISIBLE) {
                    binding.sfStopPedalling.scaleX = 0f
                    binding.sfStopPedalling.scaleY = 0f
                    AnimationHelper.scaleInBounce(true, binding.sfStopPedalling)
                }
                binding.sfSpeed.visibility = View.GONE
                binding.sfWorking.visibility = View.VISIBLE
                binding.sfWarmupLayout.visibility = View.GONE
                binding.sfSpindnupLayout.visibility = View.VISIBLE
                binding.sfSuccessLayout.visibility = View.GONE
                binding.sfPhase.visibility = View.VISIBLE
                binding.sfSpindownDescription.visibility = View.VISIBLE
                binding.sfPhase.setText(getString(R.string.str_spindown_advanced_phase_spindown_two))
                binding.sfSpindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_spindown))
                binding.sfStopPedalling.visibility = View.VISIBLE
                binding.sfSpinupBar.progress = SPINUP_TARGET_SPEED_MPH.toInt()
                binding.sfSpinupText.text = getString(R.string.str_spindown_done)
                binding.sfSpindownBar.progress = (SPINUP_TARGET_SPEED_MPH - bikeSpeedMph).roundToInt()
                binding.sfSpindownText.text = getString(R.string.str_spindown_coasting_down)
                binding.sfFailedTryagain.visibility = View.GONE
                binding.sfStopPedalling.setText(R.string.str_spindown_popup_stop_pedalling)
                binding.sfStopPedalling.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red1))
            }

            // Hides both progress panels and the banner, and keeps the working indicator, phase
            // label and description visible.
            SpinDownAdvanced.State.FINALIZING -> {
                binding.sfSpeed.visibility = View.GONE
                binding.sfWorking.visibility = View.VISIBLE
                binding.sfWarmupLayout.visibility = View.GONE
                binding.sfSpindnupLayout.visibility = View.GONE
                binding.sfSuccessLayout.visibility = View.GONE
                binding.sfPhase.visibility = View.VISIBLE
                binding.sfSpindownDescription.visibility = View.VISIBLE
                binding.sfStopPedalling.setText(R.string.str_spindown_popup_stop_pedalling)
                binding.sfPhase.setText(getString(R.string.str_spindown_advanced_phase_finalizing))
                binding.sfSpindownDescription.setText(getString(R.string.str_spindown_advanced_fragment_desc_finalizing))
                binding.sfStopPedalling.visibility = View.GONE
                binding.sfFailedTryagain.visibility = View.GONE

            }

            // An error is checked first, so it is shown even if results are also recorded. The
            // case with no error and no results returned at the top of this method, so the final
            // else is reached only when exactly one phase result is present.
            SpinDownAdvanced.State.READY -> {
                if (mFailedError != null) {
                    binding.sfWorking.visibility = View.INVISIBLE
                    binding.sfSpeed.visibility = View.GONE

                    binding.sfPhase.visibility = View.GONE
                    binding.sfSpindownDescription.visibility = View.GONE

                    binding.sfSpindnupLayout.visibility = View.GONE
                    // Fills both bars to their max, although the bar panel itself is hidden here.
                    binding.sfSpinupBar.progress = SPINUP_TARGET_SPEED_MPH.toInt()
                    binding.sfSpinupText.text = getString(R.string.str_spindown_done)
                    binding.sfSpindownBar.progress = SPINUP_TARGET_SPEED_MPH.toInt()
                    binding.sfSpindownText.text = getString(R.string.str_spindown_done)
                    binding.sfSuccessLayout.visibility = View.VISIBLE
                    binding.sfSpindownResultsSummary.setText(R.string.str_spindown_summary_desc_fail)

                    binding.sfSpindownResultsDetailsSd1.visibility = View.GONE
                    binding.sfSpindownResultsDetailsBf.visibility = View.GONE

                    // Only the banner text and colour change here. Its visibility stays as the
                    // previous state left it.
                    binding.sfStopPedalling.setText(R.string.str_spindown_popup_fail)
                    binding.sfStopPedalling.setBackgroundColor(ContextCompat.getColor(this,R.color.color_red1))

                    // Warm-up start errors are retried with a warm-up. Brake request and response
                    // failures are retried without a warm-up and leave the error text as it was.
                    // Timeouts, continued speed-up and aborts each set their own message and are
                    // retried without a warm-up.
                    when (mFailedError) {
                        SpinDownAdvanced.ErrorCode.KICKR_NOT_PROVIDING_DATA,
                        SpinDownAdvanced.ErrorCode.START_WARMUP_REQUEST_FAILED,
                        SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_TIMEOUT,
                        SpinDownAdvanced.ErrorCode.START_WARMUP_RSP_FAILED -> {
                            mWarmingup = true
                            binding.sfSpindownResultsError.setText(R.string.str_spindown_summary_desc_fail_unexpected)
                        }

                        SpinDownAdvanced.ErrorCode.START_BRAKE_OFF_REQUEST_FAILED,
                        SpinDownAdvanced.ErrorCode.START_BRAKE_ON_REQUEST_FAILED,
                        SpinDownAdvanced.ErrorCode.SET_BRAKE_STRENGTH_REQUEST_FAILED,
                        SpinDownAdvanced.ErrorCode.START_BRAKE_OFF_RSP_FAILED,
                        SpinDownAdvanced.ErrorCode.START_BRAKE_ON_RSP_FAILED,
                        SpinDownAdvanced.ErrorCode.SET_BRAKE_STRENGTH_RSP_FAILED,
                        SpinDownAdvanced.ErrorCode.READ_BRAKE_MODEL_STRENGTH_REQUEST_FAILED,
                        SpinDownAdvanced.ErrorCode.READ_BRAKE_MODEL_STRENGTH_RSP_FAILED -> {
                            // No message is set for this group, so sfSpindownResultsError keeps
                            // whatever text it already had.
                            mWarmingup = false
                        }

                        SpinDownAdvanced.ErrorCode.START_BRAKE_OFF_RSP_TIMEOUT,
                        SpinDownAdvanced.ErrorCode.START_BRAKE_ON_RSP_TIMEOUT,
                        SpinDownAdvanced.ErrorCode.SET_BRAKE_STRENGTH_RSP_TIMEOUT,
                        SpinDownAdvanced.ErrorCode.BRAKE_OFF_SPINUP_TIMEOUT,
                        SpinDownAdvanced.ErrorCode.BRAKE_ON_SPINUP_TIMEOUT,
                        SpinDownAdvanced.ErrorCode.BRAKE_OFF_SPINDOWN_TIMEOUT,
                        SpinDownAdvanced.ErrorCode.BRAKE_ON_SPINDOWN_TIMEOUT -> {
                            mWarmingup = false
                            binding.sfSpindownResultsError.setText(R.string.str_spindown_summary_desc_fail_timeout)
                        }

                        SpinDownAdvanced.ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN -> {
                            mWarmingup = false
                            binding.sfSpindownResultsError.setText(R.string.str_spindown_summary_desc_fail_spindown)
                        }

                        SpinDownAdvanced.ErrorCode.ABORTED -> {
                            mWarmingup = false
                            binding.sfSpindownResultsError.setText(R.string.str_spindown_summary_desc_fail_aborted)
                        }
                        else -> {}
                    }
                    // The try-again button is shown only on this failure path. The success path
                    // hides it.
                    binding.sfFailedTryagain.visibility = View.VISIBLE
                }
                else if (mBrakeOffResult != null && mBrakeOnResult != null)
                {
                    binding.sfWarmupLayout.visibility = View.GONE
                    binding.sfSpindnupLayout.visibility = View.GONE
                    binding.sfPhase.visibility = View.GONE
                    binding.sfSpindownDescription.visibility = View.GONE
                    binding.sfWorking.visibility = View.INVISIBLE
                    binding.sfSpeed.visibility = View.GONE
                    binding.sfSpinupBar.progress = SPINUP_TARGET_SPEED_MPH.toInt()
                    binding.sfSpinupText.text = getString(R.string.str_spindown_done)
                    binding.sfSpindownBar.progress = SPINUP_TARGET_SPEED_MPH.toInt()
                    binding.sfSpindownText.text = getString(R.string.str_spindown_done)
                    binding.sfSuccessLayout.visibility = View.VISIBLE
                    // On success the banner switches to the OK text and the primary colour.
                    binding.sfStopPedalling.setText(R.string.str_spindown_popup_ok)
                    binding.sfStopPedalling.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary))

                    // Builds three lines for the summary: the phase label, the time and the
                    // temperature. A null time or temperature prints as 0.0, and a time of 12.36
                    // prints as "12.4".
                    val brakeOffResults =
                        getString(R.string.str_spindown_advanced_phase_spindown_one) + '\n' +
                                getString(R.string.str_spindown_result_time) + ": " + formatDF1(
                            mBrakeOffResult?.resultTime?.toDouble() ?: 0.0
                        ) + ' ' + getString(R.string.str_spindown_result_time_units) + '\n' +
                                getString(R.string.str_spindown_result_temp) + ": " + formatDF1(
                            mBrakeOffResult?.resultTemp?.toDouble() ?: 0.0
                        ) + ' ' + getString(R.string.str_spindown_result_temp_units)

                    val brakeOnResults =
                        getString(R.string.str_spindown_advanced_phase_spindown_two) + '\n' +
                                getString(R.string.str_spindown_result_time) + ": " + formatDF1(
                            mBrakeOnResult?.resultTime?.toDouble() ?: 0.0
                        ) + ' ' + getString(R.string.str_spindown_result_time_units) + '\n' +
                                getString(R.string.str_spindown_result_temp) + ": " + formatDF1(
                            mBrakeOnResult?.resultTemp?.toDouble() ?: 0.0
                        ) + ' ' + getString(com.ralrevio.support.R.string.str_spindown_result_temp_units)

                    // The brake factor is printed with two decimals, so 1.5 appears as "1.50".
                    val brakeFactor =
                        getString(R.string.str_spindown_advanced_bf) + ": " + formatDF2(mBrakeFactor)

                    binding.sfSpindownResultsSummary.setText(R.string.str_spindown_summary_desc_ok)
                    binding.sfSpindownResultsDetailsSd1.text = brakeOffResults
                    binding.sfSpindownResultsDetailsSd2.text = brakeOnResults
                    binding.sfSpindownResultsDetailsBf.text = brakeFactor
                    binding.sfSpindownResultsDetailsSd1.visibility = View.VISIBLE
                    binding.sfSpindownResultsDetailsSd2.visibility = View.VISIBLE
                    binding.sfSpindownResultsDetailsBf.visibility = View.VISIBLE

                    binding.sfFailedTryagain.visibility = View.GONE
                }
                else
                {
                    // Reached when READY comes with only one phase result recorded and no error.
                    Log.e(TAG(), "refreshView unexpected missing results in READY")
                }
            }
            else -> {}
        }
    }

    /**
     * Clears the error and both results before asking the processor to start, so refreshView never
     * shows the previous outcome once a retry begins. mBrakeFactor is not cleared here. If the
     * processor is missing or refuses to start, the activity finishes.
     */
    private fun startSpinDown(warmup: Boolean) {
        val stdSpinDownAdvancedProcessor = stdSensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)
        if (stdSpinDownAdvancedProcessor != null) {
            mFailedError = null
            mBrakeOffResult = null
            mBrakeOnResult = null
            if (stdSpinDownAdvancedProcessor.startSpinDown(warmup)) {
                Log.i(TAG(), "startSpindown startSpindown OK")
            } else {
                Log.e(TAG(), "startSpindown startSpindown FAILED")
                finish()
            }
        } else {
            Log.e(TAG(), "startSpindown spinDownAdvancedProcessor() returned null")
            finish()
        }
    }

    /**
     * Yes closes the activity. Cancel, the back key or a tap outside the dialog only dismisses it,
     * because the dialog is cancelable.
     */
    fun confirmSpindownExit() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.dlg_spindown_confirm_exit_title))
        builder.setMessage(resources.getString(R.string.dlg_spindown_confirm_exit_desc))
        builder.setPositiveButton(getString(R.string.str_spindown_yes)) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.setCancelable(true)
        builder.setNegativeButton(getString(R.string.str_spindown_cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        val dlg = builder.create()
        dlg.show()
    }

    /**
     * Creates a new Prefs handle on each call for this fixed store name. onBrakeFactorCalculated
     * writes the completion time here under the connection id.
     */
    private fun getSpinDownAdvancedPrefs(): Prefs {
        return Prefs(this, "SpinDownAdvancedFragment" + "-" + "SpinDownAdvancedDataStore" )
    }

    /**
     * A second fixed-name store that receives the same connection-id key and timestamp.
     */
    private fun getSpinDownPrefs(): Prefs {
        return Prefs(this, "SpinDownFragment" + "-" + "SpinDownDataStore" )
    }

    /**
     * Locks the shared formatter because DecimalFormat is not synchronized and the instance is
     * shared through the companion object.
     */
    private fun formatDF1(number: Double): String {
        synchronized(DF1) {
            return DF1.format(number)
        }
    }

    /**
     * Uses the same lock-and-format pattern as formatDF1, with the two-decimal formatter.
     */
    private fun formatDF2(number: Double): String {
        synchronized(DF2) { return DF2.format(number) }
    }
}
