/*
 * Runs the spin-down calibration screen for the one sensor named in the navigation arguments,
 * drawing each stage from the state of that sensor's StdSpinDownProcessor. refreshView is the
 * single renderer: processor listener callbacks, the base class poller through onPoll and view
 * creation all call it, and it starts a spin-down whenever none is in progress. The
 * spindownCompleted latch freezes the screen once a COMPLETE or FAILED result has been drawn,
 * until Retry clears it. On completion the current time is saved in Prefs under the sensor's
 * preferred connection id, and that time is shown as "last spin-down" only when the host activity
 * is not OnboardingActivity. The listener only runs between onStart and onStop.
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
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.datatypes.TimeInstant
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.SpinDown
import com.ralrevio.connector.conn.connections.params.ConnectionParams
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SpindownFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.fragment.SpindownInfoSheetFragment
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import java.text.DecimalFormat

class SpindownFragment : BaseOnboardingFragment() {
    
    /**
     * Every callback redraws the screen, and the two terminal callbacks also set the
     * spindownCompleted latch. Only onSpinDownComplete compares sensorId with this screen's
     * sensor; onSpinDownFailed sets the latch for any sensorId it gets.
     */
    private val mProcessorListener: StdSpinDownProcessor.Listener = object : StdSpinDownProcessor.Listener() {
        override fun onSpinDownStarted(sensorId: Int) {
            refreshView()
        }
        
        override fun onSpinDownSpeedReached(sensorId: Int) {
            refreshView()
        }
        
        override fun onSpinDownComplete(sensorId: Int, spinDownResult: SpinDown.SpinDownResult) {
            // Ends here if the sensor is no longer known or the completion belongs to another
            // sensor, so no timestamp is saved for a sensor this screen is not showing.
            val sensor: StdSensor = StdSensorManager.get().getSensor(args.sensorId) ?: return
            if (sensor.sensorId != sensorId) return
            
            val activity = getActivity()
            if (activity == null) {
                Log.e(TAG, " << onSpinDownComplete activity is null")
                return
            }
            // The timestamp is stored before refreshView, because refreshView calls
            // updateLastSpindownTime, which then shows the new time as "a moment ago".
            putLastSpinDownTime(activity, sensor.preferredConnectionParams)
            refreshView()
            // The latch is set after the redraw. Set earlier, refreshView would return right after
            // updating the time and would not draw the COMPLETE result.
            spindownCompleted = true
        }
        
        override fun onSpinDownFailed(sensorId: Int) {
            refreshView()
            spindownCompleted = true
        }
    }
    
    /**
     * Read once in onViewCreated. Speed values and unit labels use it, and a settings change made
     * while the view exists is not picked up.
     */
    private var isMetric = false
    /**
     * Non-null only between onCreateView and onDestroyView. Every use goes through ?., so a
     * callback or poll after the view is destroyed changes no views.
     */
    private var binding: SpindownFragmentBinding? = null
    /**
     * When true, refreshView only updates the last-spin-down line and returns, so the drawn result
     * stays on screen. COMPLETE, FAILED and the listener's terminal callbacks set it, and only
     * Retry clears it.
     */
    private var spindownCompleted = false
    
    private val args: SpindownFragmentArgs by navArgs()
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SpindownFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        isMetric = StdCfgManager.get().isUserMetric_SpeedDistance
        
        binding?.sfCancel?.setOnClickListener { onCancelSpindown() }
        binding?.sfDone?.setOnClickListener { onCloseSpindown() }
        // Retry restarts the processor and clears the latch so that polls draw the new run.
        // Without a processor nothing happens and the latch stays set.
        binding?.sfRetry?.setOnClickListener {
            val sensor = StdSensorManager.get().getSensor(args.sensorId) ?: return@setOnClickListener
            sensor.getProcessor(StdSpinDownProcessor::class.java)?.let {
                it.startSpinDown()
                spindownCompleted = false
            }
        }
        
        
        // The units label is set only here, so it follows isMetric as read above.
        if (isMetric) binding?.sfSpinupSpeedUnits?.setText(R.string.kph) else binding?.sfSpinupSpeedUnits?.setText(R.string.mph)
        
        refreshView()
        updateLastSpindownTime()
    }
    
    override fun getProductFamily(): ProductFamily? = args.productFamily
    override fun getDeviceReadyAction(): NavDirections? = SpindownFragmentDirections.actionSpindownToDeviceReadyFragment(args.sensorId, args.productFamily)
    override fun getRegistrationSuccessAction(): NavDirections? = SpindownFragmentDirections.actionSpindownToRegistrationSuccessFragment(args.sensorId, args.productFamily)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The exit and info menu is offered only when the host is OnboardingActivity.
        setHasOptionsMenu(activity is OnboardingActivity)
    }
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears items added by the activity or other fragments, so only this screen's menu shows.
        menu.clear()
        inflater.inflate(R.menu.spindown_fragment_menu, menu)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.sfm_exit) {
            exitSensorSetup(args.sensorId)
            return true
        } else if (item.itemId == R.id.sfm_info) {
            onInfoClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    
    override fun onStart() {
        super.onStart()
        val activity = getActivity()
        // Tying the listener to onStart and onStop means processor callbacks only arrive while the
        // fragment is started.
        if (activity != null) mProcessorListener.start(activity)
    }
    
    override fun onStop() {
        super.onStop()
        mProcessorListener.stop()
    }
    
    override fun onResume() {
        super.onResume()
        val cfgMgr = StdCfgManager.get()
        // The title is the configured display name, falling back to the sensor's displayName, and
        // then to an empty title if the sensor is unknown.
        var name = cfgMgr.getSensorDisplayName(null, args.sensorId)
        if (name.isEmpty()) {
            name = StdSensorManager.get().getSensor(args.sensorId)?.displayName ?: ""
        }
        activity?.title = name
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    
    /**
     * Turns on the base class poller, whose onPoll calls refreshView, so live speed updates arrive
     * without any processor callback.
     */
    override fun usePoller(): Boolean {
        return true
    }
    
    override fun getSensorId(): Int? = args.sensorId
    
    override fun onPoll() {
        refreshView()
    }
    
    override fun TAG(): String {
        return "SpindownFragment"
    }
    
    /**
     * Drops the decimal when the fraction is under 0.05, or else formats to one decimal. For
     * example, 36.02 gives "36" and 36.5 gives "36.5", while 36.97 goes through DF1 and gives
     * "37.0". A null speed gives "--".
     */
    private fun getSpeedString(speed: Speed?): String {
        if (speed == null) return "--"
        val value = if (isMetric) speed.asKph() else speed.asMph()
        val valueInt = value.toInt()
        // DF1 is shared through the companion, and DecimalFormat is not thread-safe, so every use
        // locks on it.
        return if (value - valueInt < 0.05) "$valueInt" else synchronized(DF1) { DF1.format(value) }
    }
    
    /**
     * Stops the processor if the sensor and processor exist, then leaves the same way Done does.
     */
    private fun onCancelSpindown() {
        val sensor = StdSensorManager.get().getSensor(args.sensorId)
        if (sensor != null) {
            val processor = sensor.getProcessor(StdSpinDownProcessor::class.java)
            if (processor != null) {
                processor.stopSpinDown()
            }
        }
        
        onCloseSpindown()
    }
    
    private fun onCloseSpindown() {
        // Done and Cancel both go to the device-ready screen with the same sensor id and product
        // family. Nothing happens if the view is already gone.
        val action = SpindownFragmentDirections.actionSpindownToDeviceReadyFragment(args.sensorId, args.productFamily)
        binding?.root?.let {
            it.findNavController().navigate(action)
        }
        
    }
    
    private fun onInfoClicked() {
        val bsf = SpindownInfoSheetFragment()
        bsf.show(childFragmentManager, "SpindownInfoSheetFragment")
    }
    
    /**
     * Checks run in this order: the sensor must exist, then the activity must be attached. Only
     * then is the last-spin-down line updated, and only then does the latch stop the redraw.
     */
    private fun refreshView() {
        val sensor = StdSensorManager.get().getSensor(args.sensorId)
        if (sensor == null) {
            Log.e(TAG, "refreshView std sensor is null")
            return
        }
        val activity = getActivity()
        if (activity == null || isDetached) {
            Log.e(TAG, "activity is null or fragment detached")
            return
        }
        updateLastSpindownTime()
        
        if (spindownCompleted) {
            Log.d(TAG, "spindown already completed, view will not be refreshed")
            return
        }
        
        val processor: StdSpinDownProcessor? = sensor.getProcessor(StdSpinDownProcessor::class.java)
        // Whether the spin-up progress/speed views are shown
        var refresh = true
        // No processor attached yet: only the description with "Initializing…" and Cancel are
        // shown, and refresh stays true, so the speed gauge still draws the live speed at 0%
        // progress.
        if (processor == null) {
            binding?.sfSpindownDesc?.visibility = View.VISIBLE
            binding?.sfCancel?.visibility = View.VISIBLE
            binding?.sfSpindownOverlay?.visibility = View.GONE
            binding?.sfSpindownProgressIcon?.visibility = View.GONE
            binding?.sfCompleteText?.visibility = View.GONE
            binding?.sfCompleteIcon?.visibility = View.GONE
            binding?.sfCompleteDetails?.visibility = View.GONE
            binding?.sfDone?.visibility = View.GONE
            binding?.sfRetry?.visibility = View.GONE
            
            binding?.sfSpindownDesc?.setText(R.string.Initializing_elipsis)
        } else {
            // Runs on every redraw, so a spin-down starts on its own as soon as a processor
            // exists. The latch check above keeps this from restarting a finished run.
            if (!processor.isSpindownInProgress) {
                processor.startSpinDown()
            }
            
            when (processor.state) {
                StdSpinDownProcessor.State.READY -> {
                    // spindownCompleted is always false here, because the latch returned earlier,
                    // so refresh stays true. READY changes no text and shows only the gauges.
                    refresh = !spindownCompleted
                }
                
                StdSpinDownProcessor.State.SPINUP -> {
                    binding?.sfSpindownDesc?.visibility = View.VISIBLE
                    binding?.sfCancel?.visibility = View.VISIBLE
                    binding?.sfSpindownOverlay?.visibility = View.GONE
                    binding?.sfSpindownProgressIcon?.visibility = View.GONE
                    binding?.sfCompleteText?.visibility = View.GONE
                    binding?.sfCompleteIcon?.visibility = View.GONE
                    binding?.sfCompleteDetails?.visibility = View.GONE
                    binding?.sfDone?.visibility = View.GONE
                    binding?.sfRetry?.visibility = View.GONE
                    val units = resources.getString(if (isMetric) R.string.kph else R.string.mph)
                    val targetSpeed = processor.targetSpeed
                    
                    // Falls back to 37 km/h when the processor gives no target. In metric that
                    // shows "37". In imperial it is about 22.99 mph, whose fraction is over 0.05,
                    // so it shows "23.0".
                    var replaceSpeedString = getSpeedString(targetSpeed ?: DEFAULT_TARGET_SPEED)
                    
                    binding?.sfSpindownDesc?.text = getString(
                        R.string.Spindown_process_desc,
                        replaceSpeedString,
                        units
                    )
                }
                
                StdSpinDownProcessor.State.SPINDN -> {
                    binding?.sfSpindownDesc?.visibility = View.VISIBLE
                    binding?.sfCancel?.visibility = View.VISIBLE
                    binding?.sfSpindownOverlay?.visibility = View.VISIBLE
                    binding?.sfSpindownProgressIcon?.visibility = View.VISIBLE
                    binding?.sfCompleteText?.visibility = View.VISIBLE
                    binding?.sfCompleteIcon?.visibility = View.GONE
                    binding?.sfCompleteDetails?.visibility = View.GONE
                    binding?.sfDone?.visibility = View.GONE
                    binding?.sfRetry?.visibility = View.GONE
                    
                    binding?.sfCompleteText?.setText(R.string.Spindown_stop_pedaling)
                    binding?.sfSpindownDesc?.setText(R.string.Spindown_stop_pedaling_desc)
                }
                
                StdSpinDownProcessor.State.COMPLETE -> {
                    binding?.sfSpindownDesc?.visibility = View.GONE
                    binding?.sfCancel?.visibility = View.GONE
                    binding?.sfSpindownOverlay?.visibility = View.GONE
                    binding?.sfSpindownProgressIcon?.visibility = View.GONE
                    binding?.sfCompleteText?.visibility = View.VISIBLE
                    binding?.sfCompleteIcon?.visibility = View.VISIBLE
                    binding?.sfCompleteDetails?.visibility = View.VISIBLE
                    binding?.sfDone?.visibility = View.VISIBLE
                    binding?.sfRetry?.visibility = View.GONE
                    binding?.sfCompleteText?.setText(R.string.str_spindown_popup_ok)
                    
                    val result = processor.result!!
                    
                    // Time and temperature are each formatted to one decimal through the shared
                    // DF1. For example, a time of 12.34 shows as "12.3".
                    val timeSeconds = result.resultTime.toDouble()
                    val tempCelsius = result.resultTemp.toDouble()
                    val resultTime = synchronized(DF1) { DF1.format(timeSeconds) }
                    val resultTemp = synchronized(DF1) { DF1.format(tempCelsius) }
                    
                    val timeString = resources.getString(R.string.str_spindown_result_time_units)
                    val temperatureString = resources.getString(R.string.str_spindown_result_temp_units)
                    
                    val finalText = getString(R.string.Spindown_results, resultTime, timeString, resultTemp, temperatureString)
                    
                    binding?.sfCompleteDetails?.text = finalText
                    
                    // Latching here keeps the result on screen through later polls, and refresh =
                    // false hides the gauges below.
                    spindownCompleted = true
                    refresh = false
                }
                
                StdSpinDownProcessor.State.FAILED -> {
                    binding?.sfSpindownDesc?.visibility = View.GONE
                    binding?.sfCancel?.visibility = View.GONE
                    binding?.sfSpindownOverlay?.visibility = View.GONE
                    binding?.sfSpindownProgressIcon?.visibility = View.GONE
                    binding?.sfCompleteText?.visibility = View.VISIBLE
                    binding?.sfCompleteIcon?.visibility = View.GONE
                    binding?.sfCompleteDetails?.visibility = View.VISIBLE
                    binding?.sfDone?.visibility = View.GONE
                    binding?.sfRetry?.visibility = View.VISIBLE
                    binding?.sfCompleteText?.setText(R.string.str_spindown_popup_fail)
                    
                    val errorCode = processor.errorCode
                    // A FAILED state without an error code gets the generic failure text.
                    if (errorCode == null) {
                        Log.e(TAG, "refreshView failed case missing error code")
                        binding?.sfCompleteDetails?.setText(R.string.str_spindown_summary_desc_fail_unexpected)
                    } else {
                        // Only the listed codes set the details text. Any other code leaves
                        // sfCompleteDetails with whatever text it already held.
                        when (errorCode) {
                            SpinDown.ErrorCode.CONTINUED_SPEEDUP_DURING_SPINDOWN -> binding?.sfCompleteDetails?.setText(R.string.str_spindown_summary_desc_fail_spindown)
                            
                            SpinDown.ErrorCode.SPIN_DOWN_TIMEOUT,
                            SpinDown.ErrorCode.SPIN_UP_TIMEOUT,
                            SpinDown.ErrorCode.WAIT_TARGET_SPEED_TIMEOUT,
                            SpinDown.ErrorCode.BLUETOOTH_CONNECTIVITY_ERROR,
                            SpinDown.ErrorCode.CONNECTION_ERROR -> {
                                binding?.sfCompleteDetails?.setText(R.string.str_spindown_summary_desc_fail_unexpected)
                            }
                            
                            else -> {}
                        }
                    }
                    
                    spindownCompleted = true
                    refresh = false
                }
                
                else -> {
                    // Any other processor state hides the speed gauges and changes nothing else.
                    refresh = false
                }
            }
        }
        
        // Shows all gauge parts first, and the SPINDN check further down then hides everything but
        // the background and outer ring.
        if (refresh) {
            binding?.sfSpinupProgressBackground?.visibility = View.VISIBLE
            binding?.sfSpinupProgressOuter?.visibility = View.VISIBLE
            binding?.sfSpinupProgressInner?.visibility = View.VISIBLE
            binding?.sfSpinupSpeedBackground?.visibility = View.VISIBLE
            binding?.sfSpinupSpeedText?.visibility = View.VISIBLE
            binding?.sfSpinupSpeedUnits?.visibility = View.VISIBLE
            
            var progressPC = 0.0
            val speedCV = sensor.getValue(CruxDefn.SPEED_BIKE)
            var curSpeed: Speed? = null
            val speedMps: Double? = speedCV?.value
            if (speedMps != null) {
                val speed = Speed.fromMetersPerSecond(speedMps)
                curSpeed = speed
                
                val targetSpeed: Speed? = processor?.targetSpeed
                if (targetSpeed != null) {
                    // Progress is the current speed as a percentage of the target, for example
                    // 18.5 km/h against 37 km/h gives 50. It is not clamped here, so 40 km/h gives
                    // 108. With no processor or no target it stays 0.
                    progressPC = (100 * speed.asMps()) / targetSpeed.asMps()
                }
            }
            
            binding?.sfSpinupSpeedText?.text = getSpeedString(curSpeed)
            binding?.sfSpinupProgressOuter?.progress = progressPC.toInt()
            binding?.sfSpinupProgressInner?.progress = progressPC.toInt()
            
            // During spin-down only the gauge background and outer ring stay, so no speed number
            // shows while the rider coasts.
            if (processor?.state == StdSpinDownProcessor.State.SPINDN) {
                binding?.sfSpinupProgressInner?.visibility = View.GONE
                binding?.sfSpinupSpeedBackground?.visibility = View.GONE
                binding?.sfSpinupSpeedText?.visibility = View.GONE
                binding?.sfSpinupSpeedUnits?.visibility = View.GONE
            }
        } else {
            // The background is INVISIBLE rather than GONE, so it keeps its space in the layout
            // while the other gauge parts collapse.
            binding?.sfSpinupProgressBackground?.visibility = View.INVISIBLE
            binding?.sfSpinupProgressOuter?.visibility = View.GONE
            binding?.sfSpinupProgressInner?.visibility = View.GONE
            binding?.sfSpinupSpeedBackground?.visibility = View.GONE
            binding?.sfSpinupSpeedText?.visibility = View.GONE
            binding?.sfSpinupSpeedUnits?.visibility = View.GONE
        }
    }
    
    /**
     * Shows how long ago this sensor's last successful spin-down was, or "never". Callers are
     * onViewCreated and each refreshView that gets past its sensor and activity checks.
     */
    private fun updateLastSpindownTime() {
        val activity = getActivity()
        if (activity == null) {
            Log.e(TAG, "updateLastSpindownTime activity is null")
            return
        }
        // In onboarding the line is always hidden, whatever is stored.
        if (activity is OnboardingActivity) {
            binding?.sfLastSpindownTime?.visibility = View.GONE
            return
        }
        val sensor = StdSensorManager.get().getSensor(args.sensorId)
        if (sensor == null) {
            Log.e(TAG, "updateLastSpindownTime std sensor is null")
            return
        }
        binding?.sfLastSpindownTime?.visibility = View.VISIBLE
        val lastSpindownText = resources.getString(R.string.Spindown_last_spindown_completed)
        val lastSpindownTime = getLastSpinDownTime(activity, sensor.preferredConnectionParams)
        
        var lastDate: String?
        if (lastSpindownTime == -1L) {
            lastDate = resources.getString(R.string.Spindown_last_spindown_never)
            // lastSpindownText is a format string, and the phrase chosen here is put into it.
            lastDate = String.format(lastSpindownText, lastDate)
        } else {
            // Integer division truncates each unit. For example, 90 minutes gives hoursSince 1 and
            // daysSince 0, so it shows the hours plural with 1. Three days and five hours shows
            // the days plural with 3.
            val ms: Long = TimeInstant.nowMs() - lastSpindownTime
            val minutesSince = (ms / (1000 * 60)).toInt()
            val hoursSince = minutesSince / 60
            val daysSince = hoursSince / 24
            // True for under one minute, and also when the stored time is in the future, because
            // negative ms gives non-positive values in all three units.
            if (daysSince <= 0 && hoursSince <= 0 && minutesSince <= 0) {
                lastDate = resources.getString(R.string.Spindown_last_spindown_moment_ago)
                lastDate = String.format(lastSpindownText, lastDate)
            } else {
                lastDate = if (daysSince > 0) {
                    resources.getQuantityString(R.plurals.activity_download_synced_days_ago, daysSince, daysSince)
                } else if (hoursSince > 0) {
                    resources.getQuantityString(R.plurals.activity_download_synced_hours_ago, hoursSince, hoursSince)
                } else {
                    resources.getQuantityString(R.plurals.activity_download_synced_mins_ago, minutesSince, minutesSince)
                }
                
                lastDate = String.format(lastSpindownText, lastDate)
            }
        }
        
        binding?.sfLastSpindownTime?.text = lastDate
    }
    
    companion object {
        private const val TAG = "SpindownFragment"
        /**
         * One-decimal formatter shared by all instances, and every use locks on it.
         */
        private val DF1 = DecimalFormat("0.0")
        /**
         * Target shown in the spin-up text when the processor gives none.
         */
        private val DEFAULT_TARGET_SPEED: Speed = Speed.fromKilometersPerHour(37.00)
        /**
         * Returns the epoch-millisecond time stored under the connection params id, or -1 if none
         * is stored.
         */
        fun getLastSpinDownTime(context: Context, cp: ConnectionParams): Long {
            return getSpinDownPrefs(context).getLong(cp.id, -1L)
        }
        
        /**
         * Stores the current time under the connection params id, replacing any earlier value. It
         * returns the result of Prefs.putLong.
         */
        fun putLastSpinDownTime(context: Context, cp: ConnectionParams): Boolean {
            val id = cp.id
            return getSpinDownPrefs(context).putLong(id, TimeInstant.nowMs())
        }
        
        private fun getSpinDownPrefs(context: Context): Prefs {
            // Reads and writes both open this one named store, so a time saved by
            // putLastSpinDownTime is what getLastSpinDownTime returns.
            return Prefs(context, "SpinDownFragment-SpinDownDataStore")
        }
    }
}
