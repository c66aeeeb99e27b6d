/*
 * Shows a sensor's detail page and handles the actions its views start: photo, description,
 * editable name, crank length, a firmware-update entry and a save-to-profile button. refreshView
 * is the entry point. It rebuilds the photo and description, then runs the firmware, name,
 * crank-length and profile refreshers in that order, and each one re-attaches its listeners for
 * the sensor passed in. Left power pedals get extra handling: the right pedal is looked up among
 * the sensor's remote-only sensors, and whether it is paired and connected changes the photo, the
 * update check and the launch arguments. A hidden menu opens after repeated taps and leads to
 * manual firmware selection or an advanced spindown screen. Views are reached only through the
 * nullable binding, so calls made after the view is destroyed change no views.
 */
package com.ralrevio.wsm.ui.device.details.fragment

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.ralrevio.common.datatypes.Distance
import com.ralrevio.common.log.Log
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.BTLEDevice
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.connector.conn.devices.tnp.WFTNPDevice
import com.ralrevio.connector.firmware.FirmwareChecker2
import com.ralrevio.crux.track.CruxWorkoutType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceDetailsInfoFragmentBinding
import com.ralrevio.wsm.ui.FwuActivity
import com.ralrevio.wsm.ui.SelectFirmwareActivity
import com.ralrevio.wsm.ui.device.details.spindown.SpindownAdvancedActivity
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment.BSListener
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment.BSOption
import com.ralrevio.wsm.util.UINumberPickerDialog
import com.ralrevio.wsm.util.WFProductTypeResources
import com.ralrevio.wsm.util.WFSnackBar
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Detail tab for one sensor. The base class calls refreshView with the current StdSensor, and
 * every listener set here captures that sensor until the next refresh replaces the listener.
 */
class DeviceDetailsInfoFragment : BaseDeviceDetailsFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. All other code reads it with safe calls,
     * so any view update after destruction does nothing.
     */
    private var binding: DeviceDetailsInfoFragmentBinding? = null
    /**
     * Counts taps on the description icon and on the pedal photo together. It is an instance
     * field, so the count carries across refreshView calls but starts again at zero in a new
     * fragment instance.
     */
    private var secretMenuClickCount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        this.binding = DeviceDetailsInfoFragmentBinding.inflate(
            inflater,
            container,
            false
        )
        return binding!!.root
    }

    /**
     * Dropping the binding here stops the fragment from keeping the destroyed view hierarchy
     * alive.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * refreshCapabilities is not read here. Every call re-sets listeners, so repeated refreshes
     * replace the handlers instead of adding more.
     */
    override fun refreshView(stdSensor: StdSensor, refreshCapabilities: Boolean) {
        binding?.ddifSensorDesc?.refreshView(stdSensor)
        binding?.ddifSensorDesc?.setOnIconClickListener { showSecretMenu(stdSensor) }

        val sensorImg: Int
        // For a left pedal, the photo is always shown and can also open the hidden menu. For other
        // types, only the description icon does that.
        if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            binding?.ddifSensorImg?.visibility = View.VISIBLE
            binding?.ddifSensorImg?.setOnClickListener { showSecretMenu(stdSensor) }

            // The first remote sensor with the right-pedal type is taken. A missing right pedal
            // passes null to the photo lookup.
            val remotePedal = stdSensor.getRemoteOnlySensors(false).firstOrNull {
                it.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT
            }

            sensorImg = WFProductTypeResources.getSensorDetailsPhotoRes(
                stdSensor.productType,
                remotePedal?.isPaired
            )
            binding?.ddifSensorImg?.setImageResource(sensorImg)

            // The remote description appears only for a paired right pedal. For other product
            // types its visibility is left as the layout or an earlier refresh set it.
            if (remotePedal != null && remotePedal.isPaired) {
                // Device is paired
                this.binding?.ddifRemoteDesc?.visibility = View.VISIBLE
                this.binding?.ddifRemoteDesc?.refreshView(stdSensor, remotePedal)
            } else {
                this.binding?.ddifRemoteDesc?.visibility = View.GONE
            }
        } else {
            sensorImg = WFProductTypeResources.getSensorDetailsPhotoRes(stdSensor.productType)
            // A resource id of 0 means there is no photo for this product type, so the image is
            // hidden rather than left empty.
            if (sensorImg == 0) {
                binding?.ddifSensorImg?.visibility = View.GONE
            } else {
                binding?.ddifSensorImg?.visibility = View.VISIBLE
                binding?.ddifSensorImg?.setImageResource(sensorImg)
            }
        }

        refreshFirmwareUpdate(stdSensor)
        refreshName(stdSensor)
        refreshCrankLength(stdSensor)
        refreshProfilePairingViews(stdSensor)
    }

    /**
     * Decides whether the update entry is shown. By default, the sensor must be connected and its
     * firmware-version processor must report that an upgrade is required. A missing processor
     * counts as no upgrade.
     */
    private fun refreshFirmwareUpdate(stdSensor: StdSensor) {
        val processor = stdSensor.getProcessor(StdFirmwareVersionProcessor::class.java)
        var updateRequired =
            stdSensor.isConnected && processor?.isFirmwareUpgradeRequired == true
        // Left-pedal cases: no right pedal means the entry is hidden. If the right pedal is paired
        // but not connected, it is hidden. If the right pedal is paired and connected, it is shown
        // when either pedal needs an upgrade. If the right pedal is unpaired, only the left
        // pedal's own state counts.
        if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            val rPedal = stdSensor.getRemoteOnlySensors(false).firstOrNull {
                it.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT
            }

            if (rPedal != null) {
                updateRequired =
                    stdSensor.isConnected && processor?.isFirmwareUpgradeRequired == true
                if (rPedal.isPaired) {
                    updateRequired = if (rPedal.connectionState.isConnected) {
                        updateRequired || rPedal.isFirmwareUpgradeRequired
                    } else {
                        false
                    }
                }
            } else {
                updateRequired = false
            }
        }

        if (updateRequired) {
            binding?.ddifSensorUpdateFirmwareContainer?.visibility = View.VISIBLE
            // The click listener is attached only while the entry is visible, and it captures this
            // refresh's sensor.
            binding?.ddifSensorUpdateFirmware?.setOnClickListener { onFirmwareUpdateClicked(stdSensor) }
        } else {
            binding?.ddifSensorUpdateFirmwareContainer?.visibility = View.GONE
        }
    }

    /**
     * The name stored in the config manager wins. An empty stored name falls back to the sensor's
     * own display name.
     */
    private fun refreshName(stdSensor: StdSensor) {
        val sensorDisplayName =
            StdCfgManager.get().getSensorDisplayName(null, stdSensor.sensorId).ifEmpty {
                stdSensor.displayName
            }

        // A refresh does not overwrite the field while it has focus, so text the user is still
        // typing is kept. The new name shows once focus is gone and the next refresh comes.
        if (sensorDisplayName != this.binding?.ddifSensorName?.text.toString()) {
            if (this.binding?.ddifSensorName?.hasFocus() != true) {
                binding?.ddifSensorName?.setText(sensorDisplayName)
            }
        }

        // Only the Done action saves the name. It then hides the keyboard and clears focus, and
        // returning true consumes the event. Other actions return false and keep their default
        // handling.
        this.binding?.ddifSensorName?.setOnEditorActionListener { view: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                StdCfgManager.get()
                    .setSensorDisplayName(null, stdSensor.sensorId, view.text.toString())
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
                view.clearFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Acts only on left pedals. For any other type, the row's visibility is not touched here.
     */
    private fun refreshCrankLength(stdSensor: StdSensor) {
        if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            if (stdSensor.isConnected) {
                this.binding?.ddifCrankLength?.visibility = View.VISIBLE
                this.binding?.ddifCrankLength?.setOnClickListener {
                    onConfigureCrankLengthSelected(stdSensor)
                }

                // Example: 172.5 mm gives iLength 173 because of the 0.1 nudge. The gap of 0.5 is
                // over 0.3, so "172.5" is shown. 175 mm gives 175 with no gap, so "175" is shown.
                // 170.2 mm gives 170 with a 0.2 gap, so "170" is shown.
                val length =
                    StdCfgManager.get().getSensorCrankLength(null, stdSensor.sensorId).asMm()
                val iLength = (length + 0.1).roundToInt()
                val deg =
                    if (abs(iLength - length) > 0.3) DF1.format(length) else iLength.toString()

                val detail =
                    String.format(getString(R.string.pp_sensor_details_crank_length), deg)
                this.binding?.ddifCrankLength?.setDetail(detail)
            } else {
                this.binding?.ddifCrankLength?.visibility = View.GONE
            }
        }
    }

    /**
     * The save button is offered only while the sensor is paired to no profile at all.
     */
    private fun refreshProfilePairingViews(stdSensor: StdSensor) {
        val pairedToAny = StdSensorProfileManager.get().isPairedToAny(stdSensor)

        if (!pairedToAny) {
            this.binding?.ddifSensorSaveToProfile?.visibility = View.VISIBLE

            // if not paired to any profile then allow saving this sensor to its matching profiles
            this.binding?.ddifSensorSaveToProfile?.setOnClickListener {
                val stdCfgManager = StdCfgManager.get()
                val productType: ProductType = stdSensor.productType

                for (appProfileId in stdCfgManager.getAppProfileIds(null, false, false)) {
                    val cruxWorkoutType = stdCfgManager.getAppWorkoutType(null, appProfileId)

                    if (CruxWorkoutType.isAssociated(
                            cruxWorkoutType,
                            stdSensor.sensorType,
                            productType
                        )
                    ) {
                        val cps: ConnectionParamsSet = stdSensor.connectionParamsSet
                        StdSensorProfileManager.get().pair(cps, appProfileId)
                    }
                }
            }
        } else {
            this.binding?.ddifSensorSaveToProfile?.visibility = View.GONE
        }
    }

    /**
     * Opens a picker of crank lengths and stores the chosen one. The picker starts on the entry
     * nearest the stored length.
     */
    private fun onConfigureCrankLengthSelected(stdSensor: StdSensor) {
        val stdCfgManager = StdCfgManager.get()
        val length = stdCfgManager.getSensorCrankLength(null, stdSensor.sensorId).asMm()
        // crankLabels and crankLevels are parallel arrays of 29 entries, from 140 to 210 mm in 2.5
        // mm steps. A picker index selects both the label and the value.
        val crankLabels = arrayOf(
            "140mm",
            "142.5mm",
            "145mm",
            "147.5mm",
            "150mm",
            "152.5mm",
            "155mm",
            "157.5mm",
            "160mm",
            "162.5mm",
            "165mm",
            "167.5mm",
            "170mm",
            "172.5mm",
            "175mm",
            "177.5mm",
            "180mm",
            "182.5mm",
            "185mm",
            "187.5mm",
            "190mm",
            "192.5mm",
            "195mm",
            "197.5mm",
            "200mm",
            "202.5mm",
            "205mm",
            "207.5mm",
            "210mm"
        )
        val crankLevels = arrayOf(
            140f,
            142.5f,
            145f,
            147.5f,
            150f,
            152.5f,
            155f,
            157.5f,
            160f,
            162.5f,
            165f,
            167.5f,
            170f,
            172.5f,
            175f,
            177.5f,
            180f,
            182.5f,
            185f,
            187.5f,
            190f,
            192.5f,
            195f,
            197.5f,
            200f,
            202.5f,
            205f,
            207.5f,
            210f
        )

        // maxVal is the last index of both arrays and the picker's upper bound.
        val maxVal = 28
        var currentVal = 0

        // Lengths outside the table clamp to the first or last entry.
        if (length < crankLevels[0]) {
            currentVal = 0
        } else if (length > crankLevels[maxVal]) {
            currentVal = maxVal
        } else {
            // Falls through to the last entry when no lower entry matches
            var i = 0
            while (i != maxVal) {
                // The stored length is rounded like the display: 172.4 becomes 173, which is
                // neither equal to 172.5 nor 175 but lies between them, so the loop stops at index
                // 13 (172.5). 175 becomes 175, which equals crankLevels[14].
                val rounded = (length + 0.1).roundToInt().toFloat()
                if (rounded == crankLevels[i] || rounded > crankLevels[i] && rounded < crankLevels[i + 1]) {
                    break
                }
                i++
            }
            currentVal = i
        }

        UINumberPickerDialog.show(
            requireContext(),
            R.string.fragment_settings_sensors_crank_length,
            0,
            maxVal,
            currentVal,
            crankLabels,
            object : UINumberPickerDialog.Listener {
                // The index comes from the picker's 0..maxVal range, so it always lies inside
                // crankLevels. The value is saved in millimetres through Distance.fromMm.
                override fun onNumberSelected(index: Int) {
                    val crankLength = crankLevels[index]
                    Log.d(TAG, "onConfigureCrankLengthSelected()", "SET TO mm = $crankLength")
                    stdCfgManager.setSensorCrankLength(
                        null,
                        stdSensor.sensorId,
                        Distance.fromMm(crankLength)
                    )
                }
            }
        )
    }

    /**
     * Checks run in this order, and each failure ends the click without starting an update: the
     * health-check state, then whether Bluetooth is on, then, for a left pedal, whether a right
     * pedal exists.
     */
    private fun onFirmwareUpdateClicked(stdSensor: StdSensor) {
        // A healthCheckState of 4 shows the battery-level error string and blocks the update.
        if (stdSensor.healthCheckState == 4) {
            WFSnackBar.show(
                context ?: return,
                binding?.root ?: return,
                resources.getString(R.string.ff_error_battery_level_less_than_20),
                null,
                null,
            )
            return
        }

        val bluetoothAdapter = BluetoothAdapterFactory.getDefaultAdapter()
        if (!bluetoothAdapter.isEnabled) {
            // When Bluetooth is off, the user is only asked to enable it. The update does not
            // start here, so the user has to tap again after enabling.
            UserRequest.confirm(
                context ?: return,
                0,
                null,
                R.string.Onboarding_enable_bluetooth_request,
                R.string.ALLOW,
                R.string.CANCEL,
                object : UserRequest.ConfirmationListener() {
                    override fun onConfirmation() {
                        BluetoothAdapterFactory.getDefaultAdapter().enable()
                    }
                }
            )
            return
        }

        if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            val rPedal = stdSensor.getRemoteOnlySensors(false).firstOrNull {
                it.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT
            }

            if (rPedal == null) {
                Log.e(TAG, "onClick UpdateFirmware shouldn't be allowed to update without knowing mode")
                return
            } else if (rPedal.isPaired) {
                FwuActivity.launch(activity, stdSensor.sensorId, rPedal.remoteSensorId, true, REQUEST_CODE_FWU)
                return
            }
        }
        FwuActivity.launch(activity, stdSensor.sensorId, REQUEST_CODE_FWU)
    }

    /**
     * The menu opens on the tenth tap, and the counter then resets, so the next opening needs ten
     * more taps.
     */
    private fun showSecretMenu(stdSensor: StdSensor) {
        secretMenuClickCount++
        if (secretMenuClickCount > 9) {
            secretMenuClickCount = 0
            if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
                showSecretMenuPowerPedals(stdSensor)
            } else {
                // Option tags: 0 is firmware upgrade and 1 is factory spindown. The spindown
                // option is offered only when the sensor has a StdSpinDownAdvancedProcessor.
                val options: MutableList<UserRequest.Option> = ArrayList<UserRequest.Option>()
                options.add(UserRequest.Option(0, "Firmware Upgrade", 0))
                if (stdSensor.getProcessor(StdSpinDownAdvancedProcessor::class.java) != null) {
                    options.add(UserRequest.Option(0, "Factory Spindown", 1))
                }
                // With only the firmware option, the chooser is skipped and firmware selection
                // opens directly.
                if (options.size == 1) {
                    showSecretMenuFirmwareUpgrade(stdSensor)
                    return
                }
                UserRequest.requestOptions(
                    context ?: return,
                    0,
                    "Select Option", options
                ) { tag ->
                    when (options[tag].tag as Int) {
                        0 -> showSecretMenuFirmwareUpgrade(stdSensor)
                        1 -> SpindownAdvancedActivity.launch(
                            activity,
                            stdSensor.sensorId
                        )
                        else -> Log.e(TAG, "showEasterEggMenu option invalid")
                    }
                }
            }
        }
    }

    /**
     * Builds a bottom sheet for a pedal pair. Tag 0 updates the left pedal, tag 1 updates the
     * right pedal through the left, and tag 2 runs the dual update. Without a right pedal, nothing
     * is shown.
     */
    private fun showSecretMenuPowerPedals(leftPedal: StdSensor) {
        if (activity == null) {
            Log.e(TAG, "onSecretMenuClick activity is null")
            return
        }

        val rightPedal = leftPedal.getRemoteOnlySensors(false).firstOrNull {
            it.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT
        } ?: return

        val options: MutableList<BSOption> = ArrayList()

        // A missing processor or version gives an empty string, and then no left-pedal option is
        // added.
        val leftFwVersion =
            leftPedal.getProcessor(StdFirmwareVersionProcessor::class.java)?.firmwareVersion ?: ""
        if (leftFwVersion.isNotEmpty()) {
            options.add(
                BSOption(
                    ProductTypeResources.getIcon(leftPedal.productType),
                    0,
                    String.format(getString(R.string.Remote_FWU_firmware_version_v), leftFwVersion),
                    0
                )
            )
        }

        val rightFwVersion = rightPedal.firmwareVersion
        if (rightFwVersion.isNotEmpty()) {
            options.add(
                BSOption(
                    ProductTypeResources.getIcon(rightPedal.productType),
                    0,
                    String.format(
                        getString(R.string.Remote_FWU_firmware_version_v),
                        rightFwVersion
                    ),
                    1
                )
            )
        }

        // Dual update is offered only while the right pedal is connected. The sheet can still open
        // with no options if neither version is known and the right pedal is offline.
        if (rightPedal.connectionState.isConnected) {
            options.add(
                BSOption(
                    ProductTypeResources.getIcon(ProductType.WAHOO_POWER_PEDALS_LEFT, true),
                    0,
                    "Dual FWU", 2
                )
            )
        }

        BottomSheetOptionsFragment.show(
            requireActivity().supportFragmentManager,
            leftPedal.getDisplayName(false),
            options,
            object : BSListener {
                override fun onOptionSelected(tag: Int) {
                    when (tag) {
                        0 -> showSecretMenuFirmwareUpgrade(leftPedal)
                        1 -> showSecretMenuFirmwareUpgrade(
                            rightPedal,
                            leftPedal,
                            false
                        )
                        2 -> showSecretMenuFirmwareUpgrade(
                            rightPedal,
                            leftPedal,
                            true
                        )
                    }
                }
            })
    }

    /**
     * Reads the firmware checker from the sensor's device connection. Only BTLE and TNP devices
     * have one, and any other device type just logs an error.
     */
    private fun showSecretMenuFirmwareUpgrade(stdSensor: StdSensor) {
        val sensorConnection = stdSensor.sensorConnection

        if (sensorConnection == null) {
            Log.e(
                TAG,
                "showEasterEggMenuFirmwareUpgrade sensor connection is null"
            )
            return
        }

        val deviceConnection = sensorConnection.device

        val firmwareChecker: FirmwareChecker2? = when (deviceConnection) {
            is BTLEDevice -> {
                deviceConnection.firmwareChecker
            }
            is WFTNPDevice -> {
                deviceConnection.firmwareChecker
            }
            else -> {
                Log.e(TAG, "showEasterEggMenuFirmwareUpgrade not a btle or tnp device")
                return
            }
        }

        // A null checker is reported as firmware checking still in progress. An empty version list
        // shows the no-versions error. Only a checker with versions opens SelectFirmwareActivity.
        if (firmwareChecker == null) {
            WFSnackBar.show(
                context ?: return,
                binding?.root ?: return,
                resources.getString(R.string.firmware_upgrade_checking),
                null,
                null
            )
            return
        }

        if (firmwareChecker.availableVersions.isEmpty()) {
            WFSnackBar.show(
                context ?: return,
                binding?.root ?: return,
                resources.getString(R.string.ff_error_no_versions_found),
                null,
                null
            )
            return
        }
        SelectFirmwareActivity.launch(activity, stdSensor.sensorId)
    }

    /**
     * For a right pedal reached through the left one. When updateProxy is true, the checker comes
     * from the left pedal's device connection. Otherwise it comes from the remote sensor itself.
     */
    private fun showSecretMenuFirmwareUpgrade(
        remoteSensor: StdRemoteSensor,
        proxySensor: StdSensor,
        updateProxy: Boolean
    ) {
        val firmwareChecker: FirmwareChecker2?
        if (updateProxy) {
            val sensorConnection = proxySensor.sensorConnection

            if (sensorConnection == null) {
                Log.e(
                    TAG,
                    "showEasterEggMenuFirmwareUpgrade sensor connection is null"
                )
                return
            }

            val deviceConnection = sensorConnection.device

            firmwareChecker = when (deviceConnection) {
                is BTLEDevice -> {
                    deviceConnection.firmwareChecker
                }
                is WFTNPDevice -> {
                    deviceConnection.firmwareChecker
                }
                else -> {
                    Log.e(
                        TAG,
                        "showEasterEggMenuFirmwareUpgrade not a btle or tnp device"
                    )
                    return
                }
            }
        } else {
            firmwareChecker = remoteSensor.firmwareChecker
        }

        if (firmwareChecker == null) {
            WFSnackBar.show(
                context ?: return,
                binding?.root ?: return,
                resources.getString(R.string.firmware_upgrade_checking),
                null,
                null
            )
            return
        }

        if (firmwareChecker.availableVersions.isEmpty()) {
            WFSnackBar.show(
                context ?: return,
                binding?.root ?: return,
                resources.getString(R.string.ff_error_no_versions_found),
                null,
                null
            )
            return
        }
        // Both ids and the flag are passed on, so the selection screen knows which sensor to
        // update and whether the proxy is included.
        SelectFirmwareActivity.launch(
            activity,
            remoteSensor.remoteSensorId,
            proxySensor.sensorId,
            updateProxy
        )
    }

    override fun TAG(): String = TAG

    companion object {
        /**
         * Passed to every FwuActivity launch from this fragment.
         */
        private const val REQUEST_CODE_FWU = 2001
        private const val TAG = "DeviceDetailsInfoFragment"

        /**
         * Formats crank lengths to one decimal. DecimalFormat uses the default locale's symbols,
         * so the decimal separator can differ between devices.
         */
        private val DF1 = DecimalFormat("0.0")
    }
}
