/*
 * Shows the remote accessories attached to a trainer (a climb unit, a network bridge and a roller
 * power meter) as rows on a device details screen. refreshView runs one refresh per row, and each
 * refresh reads the sensor, its processors, its remote sensors and stored config. It then shows or
 * hides the row, sets its text and sets or clears its click listeners. All view access goes
 * through the nullable binding, so a refresh that arrives after the view is destroyed changes
 * nothing. Firmware updates launch FwuActivity with this fragment's request code.
 */
package com.ralrevio.wsm.ui.device.details.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceDetailsRemoteDevicesFragmentBinding
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.ui.FwuActivity
import com.ralrevio.wsm.ui.device.details.KickrClimbInfoActivity
import com.ralrevio.wsm.ui.device.details.KickrDirconInfoActivity
import com.ralrevio.wsm.ui.device.details.KickrRollrSelectPmActivity
import com.ralrevio.wsm.ui.view.KickrRemoteItem
import com.ralrevio.wsm.ui.view.KickrRollrPmItem

class DeviceDetailsRemoteDevicesFragment : BaseDeviceDetailsFragment() {


    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists; every use goes through ?. for that reason.
     */
    private var binding: DeviceDetailsRemoteDevicesFragmentBinding? = null

    companion object {
        private const val TAG = "DeviceDetailsRemoteDevicesFragment"
        /**
         * Passed to FwuActivity.launch by both the climb and the bridge firmware-update actions.
         */
        private const val REQUEST_CODE_FWU = 2001
    }

    override fun TAG(): String {
        return TAG
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DeviceDetailsRemoteDevicesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    //region refresh view

    override fun refreshView(stdSensor: StdSensor, refreshCapabilities: Boolean) {
        // Each row refresh is independent. The power meter refresh is the only one that can return
        // early without touching its row, which happens when there is no activity.
        refreshKickrClimb(stdSensor)
        refreshKickrDircon(stdSensor)
        refreshKickrPowerMeter(stdSensor)
    }

    /**
     * Every path either hides the container or sets detail text and listeners, so a repeated
     * refresh overwrites what an earlier one set.
     */
    fun refreshKickrClimb(stdSensor: StdSensor) {
        if (stdSensor.productType.isKickrBike) {
            binding?.ddrdfSensorKickrClimbContainer?.visibility = View.GONE
            return
        }

        // The row is shown only when stored config says this sensor has a climb, whatever remote
        // sensors are present.
        val climb = StdCfgManager.get().isSensorHasClimb(null, stdSensor.sensorId)
        val kickrAdvancedProcessor = stdSensor.getProcessor(StdKickrAdvancedProcessor::class.java)

        if (climb) {
            binding?.ddrdfSensorKickrClimb?.setIconSizeDp(20)
            binding?.ddrdfSensorKickrClimbContainer?.visibility = View.VISIBLE

            if (kickrAdvancedProcessor != null) {
                // isDeviceAvailable is compared with true, so a null value shows the same
                // not-available text as false or a missing processor.
                if (kickrAdvancedProcessor.isDeviceAvailable == true) {
                    binding?.ddrdfSensorKickrClimb?.setDetail(R.string.Connected)
                } else {
                    binding?.ddrdfSensorKickrClimb?.setDetail(R.string.device_details_item_not_avail)
                }
            } else {
                binding?.ddrdfSensorKickrClimb?.setDetail(R.string.device_details_item_not_avail)
            }

            var needFwu = false
            var climbRemoteSensor: StdRemoteSensor? = null
            val remoteSensors = stdSensor.getAllRemoteSensors(false)
            // There is no break, so if several climb remote sensors are listed, the last one
            // decides both the firmware flag and which sensor is updated.
            for (remoteSensor in remoteSensors) {
                if (remoteSensor.productType == ProductType.WAHOO_KICKR_CLIMB) {
                    climbRemoteSensor = remoteSensor
                    needFwu = remoteSensor.isFirmwareUpgradeRequired
                }
            }

            // The listener is cleared when no update is needed, so an update action from an
            // earlier refresh does not stay on the row.
            if (needFwu) {
                binding?.ddrdfSensorKickrClimb?.setFirmwareUpdateClickListener(object :
                    KickrRemoteItem.OnFirmwareUpdateClickListener {
                    override fun onFirmwareUpdateClicked() {
                        // The activity is read at click time, because the fragment may have been
                        // detached since the listener was set; the click is then only logged.
                        val activity = activity
                        if (activity == null) {
                            Log.e(TAG, " << onFirmwareUpdateClicked CLIMB activity is null")
                            return
                        }
                        climbRemoteSensor?.let { sensor ->
                            FwuActivity.launch(
                                activity,
                                stdSensor.sensorId,
                                sensor.remoteSensorId,
                                REQUEST_CODE_FWU
                            )

                        }
                    }
                })
            } else {
                binding?.ddrdfSensorKickrClimb?.setFirmwareUpdateClickListener(null)
            }

            binding?.ddrdfSensorKickrClimb?.setOnClickListener {
                KickrClimbInfoActivity.launch(activity, stdSensor.sensorId)
            }
        } else {
            binding?.ddrdfSensorKickrClimbContainer?.visibility = View.GONE
        }
    }

    fun refreshKickrDircon(stdSensor: StdSensor) {
        // Stored config can keep the row visible even when no bridge remote sensor is found, in
        // which case it falls to the not-available branch below.
        val hasDirconAscent = StdCfgManager.get().isSensorHasDircon(null, stdSensor.sensorId)

        var remoteDirconSensor: StdRemoteSensor? = null
        // Only the first Ethernet bridge among the remote-only sensors is used, because the loop
        // breaks on it.
        val remoteOnlySensors = stdSensor.getRemoteOnlySensors(false)
        for (remoteOnlySensor in remoteOnlySensors) {
            if (remoteOnlySensor.productType == ProductType.WAHOO_DIRCON_ETHERNET) {
                remoteDirconSensor = remoteOnlySensor
                break
            }
        }

        // The row is hidden only when both sources are missing: there is no bridge remote sensor
        // and config reports no bridge.
        if ((remoteDirconSensor == null) && (!hasDirconAscent)) {
            binding?.ddrdfSensorDirconContainer?.visibility = View.GONE
            return
        }

        binding?.ddrdfSensorDirconContainer?.visibility = View.VISIBLE
        binding?.ddrdfSensorDircon?.setIconSizeDp(20)
        binding?.ddrdfSensorDircon?.setIcon(R.drawable.ic_sensor_dircon)

        // A bridge that is connecting counts the same as a connected one and gets the interactive
        // row; any other state, or no bridge sensor, gets the disabled row.
        if (remoteDirconSensor != null && (remoteDirconSensor.connectionState.isConnecting || remoteDirconSensor.connectionState.isConnected)) {
            binding?.ddrdfSensorDircon?.setOnClickListener {
                KickrDirconInfoActivity.launch(
                    activity,
                    stdSensor.sensorId,
                    remoteDirconSensor.remoteSensorId
                )
            }

            binding?.ddrdfSensorDircon?.isClickable = true
            binding?.ddrdfSensorDircon?.isFocusable = true
            // The empty detail text leaves the second line, set below from the status, to describe
            // the bridge.
            binding?.ddrdfSensorDircon?.setDetail("")

            val userProfileType = WFCfgManager.get().userProfile
            if (CruxAppProfileType.isDev(userProfileType)) {
                // For a dev profile whose preferred network type is TNP, the row offers only the
                // Bluetooth action. That action marks TNP as refused and then removes itself, so
                // it fires once per refresh.
                if (stdSensor.preferredConnectionParams.networkType.isTnp) {
                    binding?.ddrdfSensorDircon?.setConnectToDirconClickListener(null)
                    binding?.ddrdfSensorDircon?.setConnectWithBtleClickListener(object :
                        KickrRemoteItem.OnConnectWithBTLEClickListener {
                        override fun onConnectWithBTLEClicked() {
                            stdSensor.setTnpConnectionRefused(true)
                            binding?.ddrdfSensorDircon?.setConnectWithBtleClickListener(null)
                        }
                    })
                } else {
                    // Both connection actions are cleared first. State 1 below may put the
                    // connect-to-bridge action back.
                    binding?.ddrdfSensorDircon?.setConnectWithBtleClickListener(null)
                    binding?.ddrdfSensorDircon?.setConnectToDirconClickListener(null)

                    if (remoteDirconSensor.isFirmwareUpgradeRequired) {
                        binding?.ddrdfSensorDircon?.setFirmwareUpdateClickListener(object :
                            KickrRemoteItem.OnFirmwareUpdateClickListener {
                            override fun onFirmwareUpdateClicked() {
                                FwuActivity.launch(
                                    activity,
                                    stdSensor.sensorId,
                                    remoteDirconSensor.remoteSensorId,
                                    REQUEST_CODE_FWU
                                )
                            }
                        })
                    } else {
                        binding?.ddrdfSensorDircon?.setFirmwareUpdateClickListener(null)
                    }
                }
            } else {
                binding?.ddrdfSensorDircon?.setConnectWithBtleClickListener(null)
                binding?.ddrdfSensorDircon?.setConnectToDirconClickListener(null)

                if (remoteDirconSensor.isFirmwareUpgradeRequired) {
                    binding?.ddrdfSensorDircon?.setFirmwareUpdateClickListener(object :
                        KickrRemoteItem.OnFirmwareUpdateClickListener {
                        override fun onFirmwareUpdateClicked() {
                            FwuActivity.launch(
                                activity,
                                stdSensor.sensorId,
                                remoteDirconSensor.remoteSensorId,
                                REQUEST_CODE_FWU
                            )
                        }
                    })
                } else {
                    binding?.ddrdfSensorDircon?.setFirmwareUpdateClickListener(null)
                }
            }

            val wftnpStatus = remoteDirconSensor.wftnpStatus
            var line2: String? = null
            var showInfo = false
            // The defaults are no info and a warning. Each state below overrides what it needs,
            // for example state 2 gives (no-network text, info, no warning), while state 4 gives
            // the same text with no info and the warning left on.
            var showWarning = true

            if (wftnpStatus != null) {
                // The indicator is reset on every refresh, so only state 5 leaves it on.
                binding?.ddrdfSensorDircon?.showIndicator(false)
                when (wftnpStatus.wftnpState) {
                    0 -> {
                        line2 = resources.getString(R.string.system_health_check_dircon_connecting_to_network)
                    }
                    1 -> {
                        line2 = resources.getString(R.string.system_health_check_dircon_discoverable_on_network)
                        showInfo = true
                        if (CruxAppProfileType.isDev(userProfileType)) {
                            // This check reads connectionParamsSet, while the Bluetooth action
                            // above and state 3 read preferredConnectionParams. The connect action
                            // clears the refused flag and then removes itself.
                            if (stdSensor.connectionParamsSet.isTnp) {
                                binding?.ddrdfSensorDircon?.setConnectToDirconClickListener(object :
                                    KickrRemoteItem.OnConnectToDirconClickListener {
                                    override fun onConnectToDircon() {
                                        stdSensor.setTnpConnectionRefused(false)
                                        binding?.ddrdfSensorDircon?.setConnectToDirconClickListener(null)
                                    }
                                })
                            } else {
                                binding?.ddrdfSensorDircon?.setConnectToDirconClickListener(null)
                            }
                        } else {
                            binding?.ddrdfSensorDircon?.setConnectWithBtleClickListener(null)
                            binding?.ddrdfSensorDircon?.setConnectToDirconClickListener(null)
                        }
                    }
                    2 -> {
                        line2 =
                            resources.getString(R.string.system_health_check_dircon_no_network_access)
                        showInfo = true
                        showWarning = false
                    }
                    3 -> {
                        // The application text chosen depends on whether the preferred network
                        // type is TNP; both choices show the info icon.
                        line2 = if (stdSensor.preferredConnectionParams.networkType.isTnp) {
                            resources.getString(R.string.system_health_check_dircon_paired_to_application_Wahoo)
                                .also {
                                    showInfo = true
                                }
                        } else {
                            resources.getString(R.string.system_health_check_dircon_paired_to_application)
                                .also {
                                    showInfo = true
                                }
                        }
                    }
                    4 -> {
                        line2 =
                            resources.getString(R.string.system_health_check_dircon_no_network_access)
                    }
                    5 -> {
                        line2 =
                            resources.getString(R.string.system_health_check_dircon_device_error)
                        binding?.ddrdfSensorDircon?.showIndicator(true)
                        showInfo = true
                    }
                    else -> {
                        showWarning = false
                    }
                }
                binding?.ddrdfSensorDircon?.setLine2Text(line2, showInfo, showWarning)
            } else {
                // With no status, the second line is cleared while the row stays clickable.
                binding?.ddrdfSensorDircon?.setLine2Text(null, false, false)
            }
        } else {
            // The click listener from an earlier connected refresh is not removed; clicks are
            // turned off instead, and the firmware action and indicator are reset.
            binding?.ddrdfSensorDircon?.isClickable = false
            binding?.ddrdfSensorDircon?.isFocusable = false
            binding?.ddrdfSensorDircon?.setDetail(R.string.device_details_item_not_avail)
            binding?.ddrdfSensorDircon?.setLine2Text(null, false, false)
            binding?.ddrdfSensorDircon?.setFirmwareUpdateClickListener(null)
            binding?.ddrdfSensorDircon?.showIndicator(false)
        }
    }


    private fun refreshKickrPowerMeter(stdSensor: StdSensor) {
        // Captured once so the listeners below launch from the activity that was present at
        // refresh time, not whatever activity exists when clicked.
        val activity = activity
        // This returns without changing visibility, so the row keeps whatever state it was last
        // given.
        if (activity == null || (isDetached)) {
            Log.e(TAG, "refreshKickrPowerMeter activity is null or fragment detached")
            return
        }

        // Only alpha-plus user profiles see this row; all other profiles hide it.
        if (!CruxAppProfileType.isAlphaPlus(WFCfgManager.get().userProfile)) {
            binding?.ddrdfSensorPowerMeter?.visibility = View.GONE
            return
        }

        if (!stdSensor.isConnected) {
            binding?.ddrdfSensorPowerMeter?.visibility = View.GONE
            return
        }

        val kickrRollrProcessor = stdSensor.getProcessor(StdRemoteSensorProcessor::class.java)

        // The row needs both the roller product type and a remote sensor processor; either one
        // alone hides it.
        if ((stdSensor.productType == ProductType.WAHOO_KICKR_ROLLR) && kickrRollrProcessor != null) {
            binding?.ddrdfSensorPowerMeter?.visibility = View.VISIBLE
            // The sensor is handed to the item before refreshView so the item draws from this
            // sensor.
            binding?.ddrdfKickrPowerMeterItem?.rollrSensor = stdSensor
            binding?.ddrdfKickrPowerMeterItem?.refreshView()
            binding?.ddrdfKickrPowerMeterItem?.rollrPmListener = object :
                KickrRollrPmItem.OnRollrPmClickListener {

                override fun onSelectPowerMeterClick() {
                    KickrRollrSelectPmActivity.launch(activity, stdSensor.sensorId)
                }

                // Switching to manual mode opens the power meter picker. Switching to auto only
                // redraws the item, which also happens after the picker is launched.
                override fun onModeChange(autoMode: Boolean) {
                    if (!autoMode) {
                        KickrRollrSelectPmActivity.launch(activity, stdSensor.sensorId)
                    }
                    binding?.ddrdfKickrPowerMeterItem?.refreshView()
                }
            }

        } else {
            binding?.ddrdfSensorPowerMeter?.visibility = View.GONE
        }
    }

    //endregion
}
