/*
 * Shows or hides the bottom action buttons of a sensor's details screen (forget, help, firmware
 * version, calibrate, spindown) and wires each one to a confirmation dialog, a web page or an
 * activity. The choice depends on the sensor's state and on which processors it exposes.
 * refreshView is the entry point: it calls refreshCalibrate and refreshSpindown, then handles the
 * forget, help and version rows. The view binding is the only state; it exists between
 * onCreateView and onDestroyView, and every access goes through a safe call, so a refresh outside
 * that window changes no views. onSpindownClicked runs only on a tap and may send a request to the
 * device and return without launching anything.
 */
package com.ralrevio.wsm.ui.device.details.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.ralrevio.common.log.Log
import com.ralrevio.connector.capabilities.CalibrationStatus
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.connector.capabilities.KickrCfg
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.support.spindown.SpinDownFragment
import com.ralrevio.support.stdprocessors.StdCalibrationStatusProcessor
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdprocessors.StdRunCalibrationProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceDetailsBottomActionsFragmentBinding
import com.ralrevio.wsm.manager.WFCfgManager
import com.ralrevio.wsm.ui.BrowserActivity
import com.ralrevio.wsm.ui.device.details.PowerPedalsCalibrationActivity
import com.ralrevio.wsm.ui.device.details.spindown.SpindownActivity
import com.ralrevio.wsm.ui.device.details.spindown.SpindownAdvancedActivity
import com.ralrevio.wsm.ui.device.details.tickr.calibration.TickrCalibrationActivity

class DeviceDetailsBottomActionsFragment : BaseDeviceDetailsFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; cleared so the fragment does not keep
     * the destroyed view hierarchy alive.
     */
    private var binding: DeviceDetailsBottomActionsFragmentBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DeviceDetailsBottomActionsFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Each section sets both the shown and the hidden case, so calling this again after the sensor
     * changes also hides buttons that no longer apply.
     */
    override fun refreshView(stdSensor: StdSensor, refreshCapabilities: Boolean) {
        refreshCalibrate(stdSensor)
        refreshSpindown(stdSensor)


        // Unpair
        if (StdSensorProfileManager.get().isPairedToAny(stdSensor)) {

            // A sensor that is not paired to any profile has nothing to forget, so the button is
            // hidden in the else branch.
            binding?.ddbafSensorForget?.visibility = View.VISIBLE
            binding?.ddbafSensorForget?.setOnClickListener { onForgetSensorClicked(stdSensor) }
        } else {
            binding?.ddbafSensorForget?.visibility = View.GONE
        }

        // Help FAQ
        binding?.ddbafSensorHelpFaq?.setOnClickListener {
            launchWebpage(Uri.parse("https://support.vendor.example/hc/en-us"), R.string.Help_FAQ)
        }

        // Firmware version
        val firmwareVersionProcessor = stdSensor.getProcessor(StdFirmwareVersionProcessor::class.java)

        // Old firmware is reported only for a connected sensor; a disconnected one with a known
        // version is labelled with the latest string.
        val hasOldFirmware =
            stdSensor.isConnected && firmwareVersionProcessor != null && firmwareVersionProcessor.isFirmwareUpgradeRequired

        if (firmwareVersionProcessor != null) {
            val firmwareVersion = firmwareVersionProcessor.firmwareVersion
            if (firmwareVersion != null && firmwareVersion.isNotEmpty()) {
                binding?.ddbafSensorVersion?.visibility = View.VISIBLE
                val oldOrLatest = getString(if (hasOldFirmware) R.string.Settings_Old else R.string.Settings_Latest)
                // For a version of 1.2.3 that needs an upgrade, this reads v1.2.3 followed by the
                // localized old label.
                binding?.ddbafSensorVersion?.text = "v$firmwareVersion $oldOrLatest"
            } else {
                binding?.ddbafSensorVersion?.visibility = View.GONE
            }
        } else {
            binding?.ddbafSensorVersion?.visibility = View.GONE
        }
    }

    /**
     * A null uri is logged and ignored; otherwise BrowserActivity opens the uri's string form
     * under the resolved title.
     */
    private fun launchWebpage(uri: Uri?, @StringRes titleStrResId: Int) {
        if (uri == null) {
            Log.e(TAG, "launchWebpage uri is null")
            return
        }
        val url = uri.toString()
        val title = getString(titleStrResId)
        BrowserActivity.launch(activity, url, title)
    }

    private fun onForgetSensorClicked(sensor: StdSensor) {
        // A detached fragment has no context for the dialog, so the tap is ignored.
        val context = context ?: return
        UserRequest.confirm(
            context,
            0,
            R.string.action_device_forget,
            "Are you sure you want to forget this device?",
            R.string.prompt_saved_devices_forget_device,
            R.string.cancel,
            object : UserRequest.ConfirmationListener() {
                override fun onConfirmation() {
                    // Unpairs the sensor, then finishes the hosting activity so the details screen
                    // for it is left.
                    StdSensorProfileManager.get().unpair(sensor, null)
                    activity?.finish()
                }
            })
    }

    /**
     * If KICKR 1.4 then wait to receive "Power From Strain Gauge" enabled
     * boolean and determine which screen to launch based on its value.
     * <br></br>
     * Otherwise, if we know calibration status then check if spindown required.
     * <br></br>
     * Otherwise, if brake strength factor is known then check for 1.0.
     * <br></br>
     * Otherwise, request the brake strength factor and launch the standard spindown.
     */
    private fun onSpindownClicked(sensor: StdSensor) {

        val kickrCfgProc = sensor.getProcessor(StdKickrCfgProcessor::class.java)
        val calStatusProc = sensor.getProcessor(StdCalibrationStatusProcessor::class.java)
        val spindownAdvancedProcessor = sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java)

        // The two flags pick one of three outcomes: the type chooser, the advanced spindown, or
        // the standard spindown when neither flag is set.
        var launchSpindownType = false
        var launchSpindownAdvanced = false

        // The strain gauge query applies only when both processors exist and the hardware revision
        // helper's check passes.
        if (spindownAdvancedProcessor != null && StdHardwareRevisionHelper.isKickr14(sensor) && kickrCfgProc != null) {


            val powerFromStrainGauge = kickrCfgProc.isKickrFeatureEnabled(KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE)

            // True opens the chooser. Null, together with a present calibration status processor
            // whose status is also unknown, sends a query for the feature flag and returns, so
            // nothing launches on this tap. False, or null with a known status, falls through.
            if (powerFromStrainGauge == true) {
                launchSpindownType = true
            } else if (powerFromStrainGauge == null && calStatusProc != null
                && calStatusProc.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN) == null
            ) {
                kickrCfgProc.sendGetKickrFeatureEnabled(KickrCfg.KickrFeature.POWER_FROM_STRAIN_GAUGE)
                return
            }
        }

        if (!launchSpindownType) {
            // When calibration status exists it decides on its own: only a definite true selects
            // the advanced spindown, and false or null keeps the standard one.
            if (calStatusProc != null) {
                val spindownRequired = calStatusProc.isRequired(CalibrationStatus.CalibrationType.BRAKE_STRENGTH_SPINDOWN)
                if (spindownRequired == true) {
                    launchSpindownAdvanced = true
                }
            } else {
                // Without a status, a factor of exactly 1.0 selects the advanced spindown. Null or
                // 0.0 counts as unknown and is requested, yet this tap still launches the standard
                // spindown, as does any other value such as 0.8.
                if (spindownAdvancedProcessor != null && kickrCfgProc != null) {
                    val brakeStrengthFactor = kickrCfgProc.brakeStrengthFactor
                    if (brakeStrengthFactor == null || brakeStrengthFactor == 0.0) {
                        kickrCfgProc.sendGetBrakeStrengthFactor()
                    } else if (brakeStrengthFactor == 1.0) {
                        launchSpindownAdvanced = true
                    }
                }
            }
        }

        if (launchSpindownType) {
            // The chooser and the confirmation both need a context, so a detached fragment does
            // nothing.
            val context = context ?: return

            // The first callback starts the standard spindown directly; the second asks for
            // confirmation with the strain gauge warning before starting the advanced one.
            SpinDownFragment.requestSelectSpindownType(
                context,
                {
                    SpindownActivity.launch(activity, sensor.sensorId)
                }, {
                    UserRequest.confirm(
                        context,
                        0,
                        R.string.str_spindown_advanced_fragment_title,
                        getString(R.string.advanced_spindown_warning_straingauge),
                        R.string.Yes,
                        R.string.Cancel,
                        object : UserRequest.ConfirmationListener() {
                            override fun onConfirmation() {
                                SpindownAdvancedActivity.launch(activity, sensor.sensorId)
                            }
                        })
                })
        } else if (launchSpindownAdvanced) {
            SpindownAdvancedActivity.launch(activity, sensor.sensorId)
        } else {
            SpindownActivity.launch(activity, sensor.sensorId)
        }
    }

    /**
     * Pedal sets follow their own path; every other sensor needs a connection and a run
     * calibration processor to show the calibrate button.
     */
    private fun refreshCalibrate(sensor: StdSensor) {
        if (sensor.productType === ProductType.WAHOO_POWER_PEDALS_LEFT) {
            var rightPedal: StdRemoteSensor? = null

            // Searches the remote-only sensors for the right pedal; the first match wins.
            for (remoteSensor in sensor.getRemoteOnlySensors(false)) {
                if (remoteSensor.productType === ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                    rightPedal = remoteSensor
                    break
                }
            }

            // With no right pedal found, single or dual mode is still unknown, so the button stays
            // hidden.
            if (rightPedal == null) {
                Log.v(TAG, "showCalibrate not sure if single or dual mode yet")
                binding?.ddbafSensorCalibrate?.visibility = View.GONE
            } else if (rightPedal.isPaired && !rightPedal.connectionState.isConnected) {
                // pedal in dual sensor mode
                Log.v(TAG, "showCalibrate pedal in dual mode but right not connected")
                // In dual mode the button stays hidden until the paired right pedal is connected.
                binding?.ddbafSensorCalibrate?.visibility = View.GONE
            } else {
                val manualZeroProc = sensor.getProcessor(StdManualZeroProcessor::class.java)
                // Reached when the right pedal is unpaired or connected; the button is shown only
                // if manual zero is supported.
                if (manualZeroProc != null && manualZeroProc.isSupportsManualZero) {
                    binding?.ddbafSensorCalibrate?.visibility = View.VISIBLE
                    binding?.ddbafSensorCalibrate?.setOnClickListener {
                        PowerPedalsCalibrationActivity.launch(
                            activity,
                            sensor.sensorId
                        )
                    }
                } else {
                    binding?.ddbafSensorCalibrate?.visibility = View.GONE
                }
            }


        } else {
            // One product type is offered calibration only under a dev user profile; every other
            // type passes this check.
            val isSupportedSensor = sensor.productType !== ProductType.WAHOO_TICKR_X
                    || CruxAppProfileType.isDev(WFCfgManager.get().userProfile)

            // Hidden when the sensor is disconnected, lacks a run calibration processor, or fails
            // the check above.
            if (!sensor.isConnected
                || sensor.getProcessor(StdRunCalibrationProcessor::class.java) == null || !isSupportedSensor
            ) {
                binding?.ddbafSensorCalibrate?.visibility = View.GONE
            } else {
                binding?.ddbafSensorCalibrate?.visibility = View.VISIBLE
                binding?.ddbafSensorCalibrate?.setOnClickListener {
                    TickrCalibrationActivity.launch(
                        activity,
                        sensor.sensorId
                    )
                }
            }
        }
    }

    private fun refreshSpindown(sensor: StdSensor) {
        // These product types never show the spindown button, whatever processors they have.
        if (sensor.productType.isKickrBike || sensor.productType === ProductType.WAHOO_KICKR_ROLLR) {
            binding?.ddbafSensorPerformSpindown?.visibility = View.GONE
            return
        }

        val hasSpinDownProc = sensor.getProcessor(StdSpinDownProcessor::class.java) != null
        val hasSpinDownAdvProc = sensor.getProcessor(StdSpinDownAdvancedProcessor::class.java) != null

        // Precedence gives !connected || (!hasSpinDownProc && !hasSpinDownAdvProc), so the button
        // needs a connection and at least one spindown processor.
        if (!sensor.isConnected || !hasSpinDownProc && !hasSpinDownAdvProc) {
            binding?.ddbafSensorPerformSpindown?.visibility = View.GONE
        } else {
            binding?.ddbafSensorPerformSpindown?.visibility = View.VISIBLE
            binding?.ddbafSensorPerformSpindown?.setOnClickListener {
                onSpindownClicked(sensor)
            }

            // Enable button only after the hardware revision is received
            if (sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION) == null) {
                // The button is disabled rather than hidden, so a later refresh after the revision
                // arrives can enable it.
                binding?.ddbafSensorPerformSpindown?.isEnabled = false
            } else {
                binding?.ddbafSensorPerformSpindown?.isEnabled = true

                // For this revision the listener set above is replaced, so the button opens a help
                // article instead of starting a spindown.
                if (StdHardwareRevisionHelper.isKickr20(sensor)) {
                    binding?.ddbafSensorPerformSpindown?.setOnClickListener {
                        launchWebpage(
                            Uri.parse("https://support.vendor.example/hc/en-us/articles/360015740780"),
                            R.string.Auto_calibration
                        )
                    }
                }
            }
        }
    }

    override fun TAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "DeviceDetailsStatusFragment"
    }
}
