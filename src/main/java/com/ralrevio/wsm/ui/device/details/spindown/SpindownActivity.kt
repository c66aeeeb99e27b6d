/*
 * Drives a spin-down run on one sensor, picked by an integer id in the launching intent, and shows
 * its progress and outcome. onCreate resolves the sensor, wires the buttons and draws once. After
 * that, refreshView redraws from onPoll and from each processor callback; the listener is
 * registered only between onStart and onStop. refreshView reads the processor's state and sets the
 * visibility of a fixed set of views for that state. Once a failed or complete state has been
 * drawn, the spindownCompleted latch freezes the screen until Retry clears it. The time of the
 * last completed run is stored per connection id and shown as a relative "ago" string.
 */
package com.ralrevio.wsm.ui.device.details.spindown

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.ralrevio.common.android.Prefs
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.SpinDown.ErrorCode
import com.ralrevio.connector.capabilities.SpinDown.SpinDownResult
import com.ralrevio.connector.conn.connections.params.ConnectionParams
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor.State
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SpindownActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.fragment.SpindownInfoSheetFragment
import com.ralrevio.wsm.ui.view.UIAppBarLayout
import java.text.DecimalFormat

class SpindownActivity : BaseActivity() {

    companion object {
        private const val TAG = "SpindownActivity"

        /**
         * Shared one-decimal formatter. DecimalFormat is not thread-safe, so every use in this
         * class is wrapped in synchronized(DF1).
         */
        private val DF1 = DecimalFormat("0.0")

        /**
         * Fallback used only for the SPINUP description text when the processor has no target
         * speed. The progress percentage never uses it.
         */
        private val DEFAULT_TARGET_SPEED = Speed.fromKilometersPerHour(37.0)

        /**
         * Both the getter and the putter below go through this same named store, keyed by the
         * connection params id.
         */
        private fun getSpinDownPrefs(context: Context): Prefs {
            return Prefs(context, "SpinDownFragment-SpinDownDataStore")
        }

        // For Last SpinDown time

        fun getLastSpinDownTime(context: Context, cp: ConnectionParams): Long {
            // -1 means no run has been recorded. updateLastSpindownTime tests for exactly -1L.
            return getSpinDownPrefs(context).getLong(cp.id, -1)
        }

        fun putLastSpinDownTime(context: Context, cp: ConnectionParams): Boolean {
            // Stores the current wall-clock milliseconds. It is called only from
            // onSpinDownComplete, after the sensor id has matched.
            return getSpinDownPrefs(context).putLong(cp.id, TimeInstant.nowMs())
        }

        // Quick launcher
        fun launch(activity: Activity?, sensorId: Int) {
            activity ?: return
            val bundle = Intent(activity, SpindownActivity::class.java)
            // The "sensorId" extra key must match the one onCreate reads with getIntExtra.
            bundle.putExtra("sensorId", sensorId)
            activity?.startActivity(bundle)
            activity?.overridePendingTransition(
                R.anim.slide_right_to_left_in,
                R.anim.slide_left_to_right_out
            )
        }
    }

    /**
     * Set once in onCreate from the user's config. It chooses kph or mph for the units label, the
     * description and getSpeedString.
     */
    private var isMetric = false
    /**
     * Latch: while true, refreshView only updates the last-run label and returns. The FAILED and
     * COMPLETE branches and the failed and complete callbacks set it; only Retry clears it.
     */
    private var spindownCompleted = false

    /**
     * Assigned in onCreate only after the null check. Code that reads it relies on onCreate having
     * passed that check.
     */
    private lateinit var stdSensor: StdSensor

    private lateinit var binding: SpindownActivityBinding

    override fun TAG() = TAG

    override fun getNavigationDirection() = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SpindownActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.saToolbar.initializeToolbar(this, homeAsUpEnabled = true)

        // A missing extra yields -1, which is passed to the lookup like any other id.
        val sensorId = intent.getIntExtra("sensorId", -1)
        val sensor = StdSensorManager.get().getSensor(sensorId)

        // Without a sensor the screen closes before stdSensor is assigned or anything is drawn.
        if (sensor == null) {
            Log.e(TAG, "onCreate sensor null")
            finish()
            return
        }

        binding.saToolbar.overrideTitle(this, getString(R.string.Spindown_title))

        this.stdSensor = sensor
        isMetric = StdCfgManager.get().isUserMetric_SpeedDistance

        // Cancel stops the processor and then closes the screen; Done only closes it.
        binding.saSpindownLayout.sfCancel.setOnClickListener { onCancelSpindown() }
        binding.saSpindownLayout.sfDone.setOnClickListener { finish() }
        binding.saSpindownLayout.sfRetry.setOnClickListener {
            // Retry restarts the run and clears the latch so refreshView draws again. If the
            // sensor has no processor, nothing happens and the latch stays set.
            sensor.getProcessor(StdSpinDownProcessor::class.java)?.let { processor ->
                processor.startSpinDown()
                spindownCompleted = false
            }
        }

        if (isMetric) {
            binding.saSpindownLayout.sfSpinupSpeedUnits.setText(R.string.kph)
        } else {
            binding.saSpindownLayout.sfSpinupSpeedUnits.setText(R.string.mph)
        }

        // Initial draw. If a processor exists and no run is in progress, this call also starts
        // one.
        refreshView()
        updateLastSpindownTime()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.spindown_fragment_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Only the info item and the home button are handled below.
        menu?.findItem(R.id.sfm_exit)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.sfm_info -> {
                onInfoClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only while the screen is started; onPoll still redraws from the
        // processor's current state.
        mProcessorListener.start(this)
    }

    override fun onStop() {
        super.onStop()
        mProcessorListener.stop()
    }

    /**
     * Redraws from the processor's current state, which also refreshes the live speed gauge
     * between processor events.
     */
    override fun onPoll() {
        refreshView()
    }

    /**
     * Handle clicks on the Cancel button.
     */
    private fun onCancelSpindown() {
        // If the sensor has no processor, the screen just closes.
        stdSensor.getProcessor(StdSpinDownProcessor::class.java)?.stopSpinDown()
        finish()
    }

    /**
     * Handle clicks on the Info button.
     */
    private fun onInfoClicked() {
        val spindownInfo = SpindownInfoSheetFragment()
        spindownInfo.show(supportFragmentManager, "SpindownInfoSheetFragment")
    }

    /**
     * Handlers for the Spindown processor events
     */
    private val mProcessorListener = object : StdSpinDownProcessor.Listener() {

        // Only onSpinDownComplete checks the sensor id; this callback and the next two redraw for
        // any id.
        override fun onSpinDownStarted(sensorId: Int) {
            refreshView()
        }

        override fun onSpinDownSpeedReached(sensorId: Int) {
            refreshView()
        }

        override fun onSpinDownFailed(sensorId: Int) {
            refreshView()
            // The latch is set after the redraw, so the failure screen is drawn first; the FAILED
            // branch of refreshView sets it too.
            spindownCompleted = true
        }

        override fun onSpinDownComplete(sensorId: Int, spinDownResult: SpinDownResult) {
            // Completions for other sensors are ignored, so nothing is stored or redrawn for them.
            if (stdSensor.sensorId != sensorId) return

            // The time is stored before the redraw, so updateLastSpindownTime at the top of
            // refreshView already shows the new run as just completed.
            putLastSpinDownTime(this@SpindownActivity, stdSensor.preferredConnectionParams)
            refreshView()
            spindownCompleted = true
        }
    }

    /**
     * Update the various areas of the Spindown screen.
     */
    private fun refreshView() {

        // The last-run label is refreshed even when the latch stops the rest of the redraw.
        updateLastSpindownTime()

        if (spindownCompleted) {
            Log.d(TAG, "spindown already completed, view will not be refreshed")
            return
        }

        val processor = stdSensor.getProcessor(StdSpinDownProcessor::class.java)

        // Starts true so that the no-processor case and READY keep the speed gauge visible.
        var spindownInProgress = true

        // With no processor, only an initializing message and Cancel are shown.
        if (processor == null) { // No Spindown support

            binding.saSpindownLayout.sfSpindownDesc.visibility = View.VISIBLE
            binding.saSpindownLayout.sfCancel.visibility = View.VISIBLE
            binding.saSpindownLayout.sfSpindownOverlay.visibility = View.GONE
            binding.saSpindownLayout.sfSpindownProgressIcon.visibility = View.GONE
            binding.saSpindownLayout.sfCompleteText.visibility = View.GONE
            binding.saSpindownLayout.sfCompleteIcon.visibility = View.GONE
            binding.saSpindownLayout.sfCompleteDetails.visibility = View.GONE
            binding.saSpindownLayout.sfDone.visibility = View.GONE
            binding.saSpindownLayout.sfRetry.visibility = View.GONE

            binding.saSpindownLayout.sfSpindownDesc.setText(R.string.Initializing_elipsis)
        } else {
            // Ensure there is an active Spindown
            if (!processor.isSpindownInProgress) processor.startSpinDown()

            // The state is read after the possible start, so it reflects a run that was just
            // begun.
            val state: State = processor.state

            when (state) {
                State.READY -> {
                    // The latch was checked above and is false here, so this always yields true.
                    // The other views keep whatever they last showed.
                    spindownInProgress = !spindownCompleted
                }
                State.SPINUP -> {
                    spindownInProgress = true

                    binding.saSpindownLayout.sfSpindownDesc.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfCancel.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfSpindownOverlay.visibility = View.GONE
                    binding.saSpindownLayout.sfSpindownProgressIcon.visibility = View.GONE
                    binding.saSpindownLayout.sfCompleteText.visibility = View.GONE
                    binding.saSpindownLayout.sfCompleteIcon.visibility = View.GONE
                    binding.saSpindownLayout.sfCompleteDetails.visibility = View.GONE
                    binding.saSpindownLayout.sfDone.visibility = View.GONE
                    binding.saSpindownLayout.sfRetry.visibility = View.GONE

                    val targetUnits =
                        resources.getString(if (isMetric) R.string.kph else R.string.mph)
                    // The description falls back to the default target, but the gauge below shows
                    // 0% when targetSpeed is null.
                    val targetSpeed = processor.targetSpeed ?: DEFAULT_TARGET_SPEED
                    val targetSpeedStr = getSpeedString(targetSpeed)
                    binding.saSpindownLayout.sfSpindownDesc.text =
                        getString(R.string.Spindown_process_desc, targetSpeedStr, targetUnits)
                }
                // SPINDN shows the overlay and the stop-pedaling texts. The gauge block below then
                // hides all but its outer ring and background.
                State.SPINDN -> {
                    spindownInProgress = true

                    binding.saSpindownLayout.sfSpindownDesc.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfCancel.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfSpindownOverlay.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfSpindownProgressIcon.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfCompleteText.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfCompleteIcon.visibility = View.GONE
                    binding.saSpindownLayout.sfCompleteDetails.visibility = View.GONE
                    binding.saSpindownLayout.sfDone.visibility = View.GONE
                    binding.saSpindownLayout.sfRetry.visibility = View.GONE

                    binding.saSpindownLayout.sfCompleteText.setText(R.string.Spindown_stop_pedaling)
                    binding.saSpindownLayout.sfSpindownDesc.setText(R.string.Spindown_stop_pedaling_desc)
                }
                State.FAILED -> {
                    spindownInProgress = false
                    // Latches the screen on the failure view, where only Retry is offered.
                    spindownCompleted = true

                    binding.saSpindownLayout.sfSpindownDesc.visibility = View.GONE
                    binding.saSpindownLayout.sfCancel.visibility = View.GONE
                    binding.saSpindownLayout.sfSpindownOverlay.visibility = View.GONE
                    binding.saSpindownLayout.sfSpindownProgressIcon.visibility = View.GONE
                    binding.saSpindownLayout.sfCompleteText.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfCompleteIcon.visibility = View.GONE
                    binding.saSpindownLayout.sfCompleteDetails.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfDone.visibility = View.GONE
                    binding.saSpindownLayout.sfRetry.visibility = View.VISIBLE

                    binding.saSpindownLayout.sfCompleteText.setText(R.string.str_spindown_popup_fail)

                    val errorCode = processor.errorCode
                    // A missing error code falls back to the generic failure text.
                    if (errorCode == null) {
                        Log.e(TAG, "refreshView failed case missing error code")
                        binding.saSpindownLayout.sfCompleteDetails.setText(R.string.str_spindown_summary_desc_fail_unexpected)
                    } else {
                        // Only CONTINUED_SPEEDUP_DURING_SPINDOWN has its own text; every other
                        // code shows the generic failure message.
                        when (errorCode) {
                            ErrorCode.CONNECTION_ERROR,
                            ErrorCode.SPIN_UP_TIMEOUT,
                            ErrorCode.SPIN_DOWN_TIMEOUT,
                            ErrorCode.WAIT_TARGET_SPEED_TIMEOUT -> {
                                binding.saSpindownLayout.sfCompleteDetails.setText(R.string.str_spindown_summary_desc_fail_unexpected)
                            }
                            ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN -> {
                                binding.saSpindownLayout.sfCompleteDetails.setText(R.string.str_spindown_summary_desc_fail_spindown)
                            }
                            ErrorCode.BLUETOOTH_CONNECTIVITY_ERROR -> {
                                binding.saSpindownLayout.sfCompleteDetails.setText(R.string.str_spindown_summary_desc_fail_unexpected)
                            }
                        }
                    }
                }
                State.COMPLETE -> {

                    spindownInProgress = false
                    // Latches the screen on the result view, where only Done is offered.
                    spindownCompleted = true

                    binding.saSpindownLayout.sfSpindownDesc.visibility = View.GONE
                    binding.saSpindownLayout.sfCancel.visibility = View.GONE
                    binding.saSpindownLayout.sfSpindownOverlay.visibility = View.GONE
                    binding.saSpindownLayout.sfSpindownProgressIcon.visibility = View.GONE
                    binding.saSpindownLayout.sfCompleteText.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfCompleteIcon.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfCompleteDetails.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfDone.visibility = View.VISIBLE
                    binding.saSpindownLayout.sfRetry.visibility = View.GONE

                    binding.saSpindownLayout.sfCompleteText.setText(R.string.str_spindown_popup_ok)

                    // The result must be present in COMPLETE; if it is null, !! throws.
                    val spindownResult = processor.result!!

                    val result = spindownResult.resultTime
                    val temperature = spindownResult.resultTemp
                    val resultStr: String
                    val temperatureStr: String
                    // Each value is formatted with one decimal, e.g. 12.36 becomes "12.4".
                    synchronized(DF1) {
                        resultStr = DF1.format(result.toDouble())
                        temperatureStr = DF1.format(temperature.toDouble())

                    }

                    val str = getString(
                        R.string.Spindown_results,
                        resultStr,
                        resources.getString(R.string.str_spindown_result_time_units),
                        temperatureStr,
                        resources.getString(R.string.str_spindown_result_temp_units)
                    )
                    binding.saSpindownLayout.sfCompleteDetails.text = str
                }
                else -> {
                    // Any other state hides the speed gauge.
                    spindownInProgress = false
                }
            }
        }

        if (spindownInProgress) {
            binding.saSpindownLayout.sfSpinupProgressBackground.visibility = View.VISIBLE
            binding.saSpindownLayout.sfSpinupProgressOuter.visibility = View.VISIBLE
            binding.saSpindownLayout.sfSpinupProgressInner.visibility = View.VISIBLE
            binding.saSpindownLayout.sfSpinupSpeedBackground.visibility = View.VISIBLE
            binding.saSpindownLayout.sfSpinupSpeedText.visibility = View.VISIBLE
            binding.saSpindownLayout.sfSpinupSpeedUnits.visibility = View.VISIBLE

            // With no speed reading, speedMPS is null, so the text shows "--" and the gauge stays
            // at 0%.
            val speedData = stdSensor.getValue(CruxDefn.SPEED_BIKE)
            val speedMPS = speedData?.value

            var speed: Speed? = null
            var percentage = 0.0
            if (speedMPS != null) {
                speed = Speed.fromMetersPerSecond(speedMPS)
                // Worked example: 18.5 km/h against a 37 km/h target gives 100 * 5.14 / 10.28 =
                // 50. The value is not capped here, so speed above the target exceeds 100.
                processor?.targetSpeed?.let { percentage = 100 * speed.asMps() / it.asMps() }
            }
            binding.saSpindownLayout.sfSpinupSpeedText.text = getSpeedString(speed)
            // toInt truncates, so 49.9% draws as 49.
            binding.saSpindownLayout.sfSpinupProgressOuter.progress = percentage.toInt()
            binding.saSpindownLayout.sfSpinupProgressInner.progress = percentage.toInt()

            // During spin-down only the outer ring and the background stay visible.
            if (processor?.state == StdSpinDownProcessor.State.SPINDN) {
                binding.saSpindownLayout.sfSpinupProgressInner.visibility = View.GONE
                binding.saSpindownLayout.sfSpinupSpeedBackground.visibility = View.GONE
                binding.saSpindownLayout.sfSpinupSpeedText.visibility = View.GONE
                binding.saSpindownLayout.sfSpinupSpeedUnits.visibility = View.GONE
            }
        } else {
            // INVISIBLE keeps the background's layout space while the other gauge views collapse.
            binding.saSpindownLayout.sfSpinupProgressBackground.visibility = View.INVISIBLE
            binding.saSpindownLayout.sfSpinupProgressOuter.visibility = View.GONE
            binding.saSpindownLayout.sfSpinupProgressInner.visibility = View.GONE
            binding.saSpindownLayout.sfSpinupSpeedBackground.visibility = View.GONE
            binding.saSpindownLayout.sfSpinupSpeedText.visibility = View.GONE
            binding.saSpindownLayout.sfSpinupSpeedUnits.visibility = View.GONE
        }
    }

    private fun updateLastSpindownTime() {

        binding.saSpindownLayout.sfLastSpindownTime.visibility = View.VISIBLE

        val lastSyncTemplate = resources.getString(R.string.Spindown_last_spindown_completed)
        val lastSpinDownTime = getLastSpinDownTime(this, stdSensor.preferredConnectionParams)

        // Matches the -1 default returned by getLastSpinDownTime when no run is stored.
        val str = if (lastSpinDownTime == -1L) {
            val lastUploadNever = resources.getString(R.string.Spindown_last_spindown_never)
            String.format(lastSyncTemplate, lastUploadNever)
        } else {
            val timeAgoMs = TimeInstant.nowMs() - lastSpinDownTime
            // Integer division floors each unit. For 95 minutes ago: mins=95, hours=1, days=0,
            // giving the hours text for 1. Anything under a minute, or a negative gap, gives mins
            // 0 and the "moment ago" text.
            val mins: Int = (timeAgoMs / 60000).toInt()
            val hours: Int = mins / 60
            val days: Int = hours / 24
            if (days > 0 || hours > 0 || mins > 0) {
                // Only the largest non-zero unit is shown; getQuantityString picks the plural form
                // from the count passed as quantity.
                val lastSync = if (days > 0) {
                    resources.getQuantityString(
                        R.plurals.activity_download_synced_days_ago,
                        days,
                        days
                    )
                } else if (hours > 0) {
                    resources.getQuantityString(
                        R.plurals.activity_download_synced_hours_ago,
                        hours,
                        hours
                    )
                } else {
                    resources.getQuantityString(
                        R.plurals.activity_download_synced_mins_ago,
                        mins,
                        mins
                    )
                }
                // The chosen phrase is inserted into the "last spindown completed" template.
                String.format(lastSyncTemplate, lastSync)
            } else {
                val lastTimeAWhileAgo =
                    resources.getString(R.string.Spindown_last_spindown_moment_ago)
                String.format(lastSyncTemplate, lastTimeAWhileAgo)
            }
        }
        binding.saSpindownLayout.sfLastSpindownTime.text = str
    }

    private fun getSpeedString(speed: Speed?): String {
        return if (speed == null) {
            "--"
        } else {
            // The value is converted to the unit the user chose.
            var speedValue: Double = if (isMetric) speed.asKph() else speed.asMph()

            // We will convert to an int value for displays with less the 0.05 delta.

            val speedInt = speedValue.toInt()
            // Whole values print without decimals. 20.03 gives "20" and 20.5 gives "20.5", but
            // 20.97 differs from its truncation by 0.97, so DF1 prints "21.0".
            if (speedValue - speedInt < 0.05) {
                (speedInt.toString())
            } else {
                synchronized(DF1) {
                    DF1.format(speedValue)
                }
            }
        }
    }
}
