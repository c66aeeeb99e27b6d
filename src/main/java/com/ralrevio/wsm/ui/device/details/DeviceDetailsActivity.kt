/*
 * Shows the details screen for one sensor, found through a connection-params-set id passed in the
 * launching intent. onCreate registers each connection param of that set, looks the sensor up by
 * the whole set and requests it under TAG; onDestroy releases it, but only when the lookup
 * succeeded. The layout's fragments are redrawn from onResume, onPoll and the listener callbacks,
 * with capabilities re-read only on resume, connection-state changes and capability detection. The
 * listeners and sensor discovery run only between onStart and onStop. The companion launch
 * functions build the intent and pick the matching transition animation.
 */
package com.ralrevio.wsm.ui.device.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdSensorCfgType
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdprocessors.StdCalibrationStatusProcessor
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceDetailsActivityBinding
import com.ralrevio.wsm.ui.BaseActivity
import com.ralrevio.wsm.ui.device.details.fragment.DeviceDetailsBottomActionsFragment
import com.ralrevio.wsm.ui.device.details.fragment.DeviceDetailsConfigureFragment
import com.ralrevio.wsm.ui.device.details.fragment.DeviceDetailsInfoFragment
import com.ralrevio.wsm.ui.device.details.fragment.DeviceDetailsProfilesFragment
import com.ralrevio.wsm.ui.device.details.fragment.DeviceDetailsRemoteDevicesFragment
import com.ralrevio.wsm.ui.device.details.fragment.DeviceDetailsStatusFragment

/**
 * Sensor details activity
 *
 */
class DeviceDetailsActivity : BaseActivity() {
    /**
     * View binding inflated in onCreate; the toolbar and fragment lookups all go through it.
     */
    private lateinit var binding: DeviceDetailsActivityBinding
    /**
     * Set in onCreate and read by every lifecycle method and listener; onDestroy checks
     * isInitialized because an early finish leaves it unset.
     */
    private lateinit var stdSensor: StdSensor

    /**
     * Ends the activity without a sensor when the id extra is missing or either lookup fails;
     * finishing here skips onStart and onResume, so those methods can read stdSensor directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceDetailsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The animateUD extra defaults to false here, while every launch function defaults it to
        // true.
        binding.ddaToolbar.initializeToolbar(this, true, intent.getBooleanExtra(EXTRA_ANIMATE_UD, false))

        // The sensorId launch variants store a null id when the sensor is unknown, so that case
        // ends here.
        val cpSetId = intent.getStringExtra(EXTRA_CONNECTION_PARAMS_SET_ID)
        if (cpSetId == null) {
            finish()
            return
        }

        val stdSensorProfileManager = StdSensorProfileManager.get()
        val cpSet = stdSensorProfileManager.getCpSet(cpSetId)
        if (cpSet == null) {
            finish()
            return
        }

        // Every connection param of the set is registered before the lookup below; the sensor
        // returned by the last registration is replaced by that lookup's result.
        for (cp in cpSet.connectionParams) {
            Log.i(TAG, "onCreate registering", cp)
            stdSensor = StdSensorManager.get().registerCp(cp)
        }

        // Lookup by the whole set; a null result also finishes the activity.
        val nullableStdSensor = StdSensorManager.get().getSensor(cpSet)
        if (nullableStdSensor == null) {
            Log.e(TAG, "onCreate sensor null")
            finish()
            return
        } else {
            // The request made here is matched by the single release in onDestroy.
            stdSensor = nullableStdSensor
            stdSensor.request(TAG)
        }
    }

    override fun onResume() {
        super.onResume()
        // The configured display name wins; the sensor's own name is used only when the configured
        // one is empty.
        var sensorDisplayName = StdCfgManager.get().getSensorDisplayName(null, stdSensor.sensorId)
        if (sensorDisplayName.isEmpty())
            sensorDisplayName = stdSensor.displayName
        binding.ddaToolbar.overrideTitle(this, sensorDisplayName)
        // A resume redraws everything, including capabilities, since events may have been missed
        // while stopped.
        refreshView(true)
        // The request is repeated on every resume, and the status requests below only send when
        // the sensor is connected.
        stdSensor.request(TAG)
        requestAllSensorStatus()
        requestCalibrationStatus()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The climb override is started before the listeners here and stopped after them in onStop.
     */
    override fun onStart() {
        super.onStart()
        // Uses the sensor's stored HAS_CLIMB configuration, the same value onStop checks.
        if (StdCfgManager.get().isSensorHasClimb(null, stdSensor.sensorId)) {
            StdKickrAdvancedProcessor.startPassiveModeOverride()
        }
        mStdSensorListener.start(this)
        mStdSensorProfileManagerListener.start(this)
        mStdHeadwindProcessorListener.start(this)
        // The same companion WAKE_LOCK object is passed to stopDiscovery in onStop.
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
        mStdKickrBikeManagerListener.start(this)
        mCfgManagerListener.start(this)
        mFwuManagerListener.start(this)
        mSpindownAdvProcessorListener.start(this)
    }

    override fun onStop() {
        super.onStop()
        mStdSensorListener.stop()
        mStdSensorProfileManagerListener.stop()
        mStdHeadwindProcessorListener.stop()
        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)
        mStdKickrBikeManagerListener.stop()
        mCfgManagerListener.stop()
        mFwuManagerListener.stop()
        mSpindownAdvProcessorListener.stop()
        // The configuration is read again rather than remembered, so the stop call follows
        // whatever HAS_CLIMB holds at this moment.
        if (StdCfgManager.get().isSensorHasClimb(null, stdSensor.sensorId)) {
            StdKickrAdvancedProcessor.stopPassiveModeOverride()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sensor is missing when onCreate finished early
        if (::stdSensor.isInitialized) stdSensor.release(TAG)
    }

    /**
     * Periodic refresh redraws values without re-reading capabilities.
     */
    override fun onPoll() {
        super.onPoll()
        refreshView(false)
    }

    /**
     * Returns 0 when the activity was launched with animateUD true, otherwise 1; a missing extra
     * counts as false.
     */
    override fun getNavigationDirection() : Int {
        return if (intent.getBooleanExtra(EXTRA_ANIMATE_UD, false))
            0
        else
            1
    }

    /*
     * Refresh
     */
    private fun refreshView(refreshCapabilities: Boolean) {
        // Device Info
        val deviceDetailsInfoFragment = supportFragmentManager.findFragmentById(R.id.dda_device_info_fragment)
                as DeviceDetailsInfoFragment?
        deviceDetailsInfoFragment?.refreshView(stdSensor, refreshCapabilities)

         // Device Status
        val deviceDetailsStatusFragment = supportFragmentManager.findFragmentById(R.id.dda_device_status_fragment)
                as DeviceDetailsStatusFragment?
        deviceDetailsStatusFragment?.refreshView(stdSensor, refreshCapabilities)

        // Configure
        val deviceDetailsConfigureFragment = supportFragmentManager.findFragmentById(R.id.dda_device_configure_fragment)
                as DeviceDetailsConfigureFragment?
        deviceDetailsConfigureFragment?.refreshView(stdSensor, refreshCapabilities)

        // Remote Devices
        val deviceDetailsRemoteDevicesFragment = supportFragmentManager.findFragmentById(R.id.dda_device_remote_devices_fragment)
                as DeviceDetailsRemoteDevicesFragment?
        deviceDetailsRemoteDevicesFragment?.refreshView(stdSensor, refreshCapabilities)

        // Profiles Fragment
        val deviceDetailsProfilesFragment = supportFragmentManager.findFragmentById(R.id.dda_device_profiles_fragment)
                as DeviceDetailsProfilesFragment?
        deviceDetailsProfilesFragment?.refreshView(stdSensor, refreshCapabilities)

        // Bottom Actions Fragment
        val deviceDetailsBottomActionsFragment = supportFragmentManager.findFragmentById(R.id.dda_device_bottom_actions_fragment)
                as DeviceDetailsBottomActionsFragment?
        deviceDetailsBottomActionsFragment?.refreshView(stdSensor, refreshCapabilities)
    }

    /*
     * Call the fragment to refresh the headwind view
     */
    fun refreshHeadwindView() {
        // Returns silently when the configure fragment is not in the layout.
        val deviceDetailsConfigureFragment = supportFragmentManager.findFragmentById(
                R.id.dda_device_configure_fragment) as DeviceDetailsConfigureFragment? ?: return
        deviceDetailsConfigureFragment.refreshHeadwindView(stdSensor)
    }

    /*
     * Direct Refresh of headwind view
     */
    fun refreshHeadwindViewDirect() {
        // Used for fan speed updates, unlike the configuration-failure path, which calls
        // refreshHeadwindView.
        val deviceDetailsConfigureFragment = supportFragmentManager.findFragmentById(
                R.id.dda_device_configure_fragment) as DeviceDetailsConfigureFragment? ?: return
        deviceDetailsConfigureFragment.refreshHeadwindViewDirect(stdSensor)
    }

    /*
     * Headwind mode changed, call the fragment to refresh the headwind view
     * @param mode - current headwind mode
     */
    fun refreshHeadwindMode(mode : Int) {
        // Passes the mode through without checking its value.
        val deviceDetailsConfigureFragment = supportFragmentManager.findFragmentById(
                R.id.dda_device_configure_fragment) as DeviceDetailsConfigureFragment? ?: return
        deviceDetailsConfigureFragment.refreshHeadwindMode(mode)
    }

    /**
     * Triggered by any bike profile change, whatever its profile id.
     */
    private fun refreshKickrBike() {
        val deviceDetailsConfigureFragment = supportFragmentManager.findFragmentById(
                R.id.dda_device_configure_fragment) as DeviceDetailsConfigureFragment? ?: return
        deviceDetailsConfigureFragment.refreshKickrBike(stdSensor)
    }

    /**
     * Called on a HAS_CLIMB configuration change for any sensor id.
     */
    private fun refreshKickrClimb() {
        val deviceDetailsRemoteDevicesFragment = supportFragmentManager.findFragmentById(
                R.id.dda_device_remote_devices_fragment) as DeviceDetailsRemoteDevicesFragment? ?: return
        deviceDetailsRemoteDevicesFragment.refreshKickrClimb(stdSensor)
    }

    /**
     * Called on a HAS_DIRCON configuration change for any sensor id.
     */
    private fun refreshKickrDircon() {
        val deviceDetailsRemoteDevicesFragment = supportFragmentManager.findFragmentById(
                R.id.dda_device_remote_devices_fragment) as DeviceDetailsRemoteDevicesFragment? ?: return
        deviceDetailsRemoteDevicesFragment.refreshKickrDircon(stdSensor)
    }


    /*
     * Listeners
     */
    private val mStdSensorProfileManagerListener = object : StdSensorProfileManager.Listener() {
        // Profile-manager events are not filtered by sensor, so pairing any sensor redraws this
        // screen.
        override fun onChanged() {
            refreshView(false)
        }

        // A light refresh is enough, so capabilities are not re-read.
        override fun onSensorPaired(sensorId: Int, intentTag: String?) {
            refreshView(false)
        }

        // Same light refresh as pairing.
        override fun onSensorUnpaired(sensorId: Int, intentTag: String?) {
            refreshView(false)
        }
    }

    private val mStdSensorListener = object : StdSensor.Listener() {
        // No sensorId check here, so any sensor's connection change triggers a full refresh with
        // capabilities.
        override fun onConnectionStateChanged(sensorId: Int, state: HardwareConnectorEnums.SensorConnectionState) {
            refreshView(true)
        }

        // Only capabilities found on the shown sensor re-read the capability views.
        override fun onCapabilityDetected(sensorId: Int, capabilityType: Capability.CapabilityType) {
            if (sensorId != stdSensor.sensorId) return
            refreshView(true)
        }
    }

    private val mStdHeadwindProcessorListener = object:StdHeadwindProcessor.Listener() {
        // A successful configuration returns at once; only a failure redraws the headwind view.
        override fun onConfiguration(sensorId: Int, success: Boolean) {
                Log.d(TAG, "StdHeadwindProcessor onConfiguration success = $success")
                if (success) return

                // Redraws only when the shown sensor has a headwind processor and the event is for
                // it.
                val mStdHeadwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor::class.java)
                if ((mStdHeadwindProcessor != null) && stdSensor.sensorId == sensorId) {
                    refreshHeadwindView()
                }
        }

        // The mode is passed to the configure fragment only when the event is for the shown
        // sensor.
        override fun onModeChanged(sensorId: Int, mode: Int) {
            if (stdSensor.sensorId == sensorId) {
                refreshHeadwindMode(mode)
            }
        }

        // The fan speed value itself is unused; the fragment reads the sensor directly.
        override fun onFanSpeedChanged(sensorId: Int, fanSpeed: Double) {
            val mStdHeadwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor::class.java)
            if ((mStdHeadwindProcessor != null) && stdSensor.sensorId == sensorId) {
                refreshHeadwindViewDirect()
            }
        }
    }

    private val mStdKickrBikeManagerListener = object : StdKickrBikeManager.Listener() {
        // The profile id and selection flag are not used; any change redraws the bike section.
        override fun onBikeProfileChanged(profileId: String, isSelected: Boolean) {
            Log.v(TAG, "<< StdKickrBikeManager onBikeProfileChanged")
            refreshKickrBike()
        }
    }

    private val mCfgManagerListener = object : StdCfgManager.Listener() {
        // Both checks run on each event, and other configuration types are ignored.
        override fun onSensorCfgChanged(appToken: String?, sensorId: Int, sensorCfgType: StdSensorCfgType,
                                        intentTag: String?) {
            if (sensorCfgType == StdSensorCfgType.HAS_CLIMB) {
                refreshKickrClimb()
            }
            if (sensorCfgType == StdSensorCfgType.HAS_DIRCON) {
                refreshKickrDircon()
            }
        }
    }

    /**
     * A firmware update that succeeds and one that fails both ask for fresh status.
     */
    private val mFwuManagerListener = object : StdFwuManager.Listener() {
        override fun onFwuSuccess(sensorId: Int, productType: ProductType, firmwareVersion: String?, numberUpdates: Int, originalId: Any?, originalAppToken: String?) {
            requestAllSensorStatus()
        }

        // The result code and update count do not change the reaction.
        override fun onFwuFailed(sensorId: Int, productType: ProductType, result: Int, numberUpdates: Int, originalId: Any?, originalAppToken: String?) {
            requestAllSensorStatus()
        }
    }

    /*
     * Request the calibration status once the brake factor has been calculated
     */
    private val mSpindownAdvProcessorListener : StdSpinDownAdvancedProcessor.Listener =
        object : StdSpinDownAdvancedProcessor.Listener() {
        // The calibration status request is skipped when the sensor lacks a calibration processor.
        override fun onBrakeFactorCalculated(sensorId: Int, brakeFactor: Double) {
            if (sensorId == stdSensor.sensorId) {
                stdSensor.getProcessor(StdCalibrationStatusProcessor::class.java)?.sendGetCalibrationStatus()
            }
        }
    }

    /**
     * Request all the Sensor's status update
     */
    private fun requestAllSensorStatus() {
        // Sends nothing while disconnected or when the sensor has no remote-sensor processor.
        if (stdSensor.connectionState.isConnected) {
            stdSensor.getProcessor(StdRemoteSensorProcessor::class.java)?.sendGetAllSensorStatus()
        }
    }

    /**
     * Request the Sensor's calibration status
     */
    private fun requestCalibrationStatus() {
        // Same guard as requestAllSensorStatus, for the calibration processor.
        if (stdSensor.connectionState.isConnected) {
            stdSensor.getProcessor(StdCalibrationStatusProcessor::class.java)?.sendGetCalibrationStatus()
        }
    }

    /**
     * Exposes the log tag to BaseActivity.
     */
    override fun TAG(): String {
        return TAG
    }

    companion object {
        /**
         * Intent key written by every launch function and read in onCreate.
         */
        private const val EXTRA_CONNECTION_PARAMS_SET_ID = "cpSetId"
        /**
         * Selects both the opening transition and the value getNavigationDirection returns.
         */
        private const val EXTRA_ANIMATE_UD = "animateUD"
        private const val TAG = "DeviceDetailsActivity"

        /**
         * One object shared by every instance of this activity, so each start and stop pair passes
         * the same wake lock; a null max age is returned.
         */
        private val WAKE_LOCK: StdDiscoveryWakeLock = object : StdDiscoveryWakeLock() {
            override fun getMaxAgeMs(): Long? {
                return null
            }

            override fun toString(): String {
                return "WFSensorDetailsFragment"
            }
        }

        /*
         * Device details for this cpSet
         */
        fun launch(activity: Activity?, cpSet: ConnectionParamsSet,
                   requestCode: Int, animateUD : Boolean = true)
        {
            // A null activity launches nothing.
            activity ?: return
            val intent = Intent(activity, DeviceDetailsActivity::class.java)
            // The set's id is what onCreate resolves back through StdSensorProfileManager.
            intent.putExtra(EXTRA_CONNECTION_PARAMS_SET_ID, cpSet.id)
            intent.putExtra(EXTRA_ANIMATE_UD, animateUD)
            activity?.startActivityForResult(intent, requestCode)
            // True slides the screen in from the bottom; false slides it in horizontally.
            if (animateUD) {
                activity?.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            } else {
                activity?.overridePendingTransition(R.anim.slide_right_to_left_in,R.anim.slide_left_to_right_out)
            }
        }

         /*
         * Device details for this sensorId
         */
        fun launch(activity: Activity?, sensorId: Int,
                   requestCode: Int, animateUD : Boolean = true)
        {
            // A null activity launches nothing, as in the other result-returning variant.
            activity ?: return
            // An unknown sensorId gives a null sensor, so a null id is stored and the started
            // activity finishes in onCreate.
            val sensor = StdSensorManager.get().getSensor(sensorId)
            val intent = Intent(activity, DeviceDetailsActivity::class.java)
            intent.putExtra(EXTRA_CONNECTION_PARAMS_SET_ID, sensor?.connectionParamsSet?.id)
            intent.putExtra(EXTRA_ANIMATE_UD, animateUD)
            activity?.startActivityForResult(intent, requestCode)
            if (animateUD) {
                activity?.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            } else {
                activity?.overridePendingTransition(R.anim.slide_right_to_left_in,R.anim.slide_left_to_right_out)
            }
        }

        /*
         * Device details for this sensorId, no result code
         */
        fun launch(activity: Activity, sensorId: Int,
                   animateUD : Boolean = true)
        {
            // This variant takes a non-null activity and uses startActivity, so no result is
            // delivered back.
            val sensor = StdSensorManager.get().getSensor(sensorId)
            val intent = Intent(activity, DeviceDetailsActivity::class.java)
            intent.putExtra(EXTRA_CONNECTION_PARAMS_SET_ID, sensor?.connectionParamsSet?.id)
            intent.putExtra(EXTRA_ANIMATE_UD, animateUD)
            activity.startActivity(intent)
            if (animateUD) {
                activity.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out)
            } else {
                activity.overridePendingTransition(R.anim.slide_right_to_left_in,R.anim.slide_left_to_right_out)
            }
        }
    }
}
