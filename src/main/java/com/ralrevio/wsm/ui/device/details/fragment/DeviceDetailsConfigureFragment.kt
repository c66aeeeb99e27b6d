/*
 * Builds the configuration section of a device-details screen for one sensor. It shows or hides
 * each group of controls based on the sensor's product type, its connection state and which
 * processors it offers. The host calls refreshView with a StdSensor, which hands off to one
 * refresh helper per section. Each helper reads the matching processor, sets view visibility and
 * re-installs click, editor or check listeners that either write settings back through that
 * processor or launch another activity. The view binding is the only state kept between calls: it
 * exists from onCreateView to onDestroyView, and every access is null-safe, so refreshes with no
 * view skip their view updates. The public Headwind and KICKR BIKE methods can also be called on
 * their own for narrower updates.
 */
package com.ralrevio.wsm.ui.device.details.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.StringRes

import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorTypes.SensorType
import com.ralrevio.connector.capabilities.CalibrationStatus
import com.ralrevio.connector.capabilities.KickrCfg.KickrFeature
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.support.kickr.StdKickrBikeManager
import com.ralrevio.support.kickr.StdKickrClimbBikeType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdActivityDownloadProcessor
import com.ralrevio.support.stdprocessors.StdCalibrationStatusProcessor
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor
import com.ralrevio.support.stdprocessors.StdPowrlinkProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceDetailsConfigureFragmentBinding
import com.ralrevio.wsm.ui.BrowserActivity
import com.ralrevio.wsm.ui.device.details.DeviceInfoActivity
import com.ralrevio.wsm.ui.device.details.K20GuidesActivity
import com.ralrevio.wsm.ui.device.details.WheelCircumferenceActivity
import com.ralrevio.wsm.ui.device.details.kickrbike.KickrBikeProfileCfgActivity
import com.ralrevio.wsm.ui.device.details.kickrbike.KickrBikeProfileUIHelper
import com.ralrevio.wsm.ui.device.details.kickrbike.KickrBikeSizeActivity
import com.ralrevio.wsm.ui.device.details.tickr.Tickr2LedTutorialActivity
import com.ralrevio.wsm.ui.device.details.tickr.TickrDeviceFreeWorkoutsActivity
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment.BSOption

/**
 * Shows details of any WSM device.
 */
class DeviceDetailsConfigureFragment : BaseDeviceDetailsFragment() {

    /**
     * Non-null only while the fragment has a view; every reader goes through ?. so calls outside
     * that window leave the UI untouched.
     */
    private var binding: DeviceDetailsConfigureFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        binding = DeviceDetailsConfigureFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment instance can outlive its view, for example on the back stack, so dropping
        // the binding releases the old view tree, and later refresh calls then skip view work
        // until a new view is inflated.
        binding = null
    }

    /**
     * Can run many times for the same view, so each helper sets visibility in both directions and
     * re-attaches its listeners, which capture the stdSensor passed on this call.
     */
    override fun refreshView(stdSensor: StdSensor, refreshCapabilities: Boolean) {
        // Device info
        binding?.ddcfSensorInfo?.setOnClickListener {
            // The listener is replaced on every refresh, so it always launches with the most
            // recently passed sensor id.
            DeviceInfoActivity.launch(activity, stdSensor.sensorId)
        }

        // Bike wheelbase and wheel circ
        refreshBikeWheelbaseAndWheelCircumference(stdSensor)

        // Device Free Workouts
        refreshDeviceFreeWorkouts(stdSensor)

        // ERG mode and power meter settings
        refreshErgAndAntPower(stdSensor)

        // Kickr 2.0 guides and tutorials
        refreshGuides(stdSensor)

        // Show the KICKR BIKE profiles, if appropriate
        refreshKickrBike(stdSensor)
        refreshTickrGuides(stdSensor)
        refreshPowrlinkGuides(stdSensor)
        refreshPowrlinkFeatures(stdSensor)

        // HeadWind
        stdSensor.getProcessor(StdHeadwindProcessor::class.java)?.also { stdHeadwindProcessor ->
            if (stdSensor.isConnected) {
                binding?.ddcfSensorHeadwindContainer?.visibility = View.VISIBLE
                binding?.ddcfSensorHeadwindLayout?.refreshView(stdHeadwindProcessor)
            } else {
                binding?.ddcfSensorHeadwindContainer?.visibility = View.GONE
            }
        } ?: run {
            binding?.ddcfSensorHeadwindContainer?.visibility = View.GONE
        }
    }

    /**
     * Makes two independent decisions: whether to show the bike-size and wheelbase rows, and
     * whether to show the wheel circumference row.
     */
    private fun refreshBikeWheelbaseAndWheelCircumference(stdSensor: StdSensor) {
        val stdKickrAdvancedProcessor: StdKickrAdvancedProcessor? = stdSensor.getProcessor(
            StdKickrAdvancedProcessor::class.java)

        // The bike rows need all four conditions: connected, an advanced processor present, not a
        // KICKR BIKE product and not ProductType.WAHOO_KICKR_ROLLR; failing any one hides both
        // rows in the else branch.
        if (stdSensor.isConnected && stdKickrAdvancedProcessor != null && !stdSensor.productType.isKickrBike && stdSensor.productType != ProductType.WAHOO_KICKR_ROLLR) {
            // bike
            binding?.ddcfSensorBike?.visibility = View.VISIBLE
            binding?.ddcfSensorWheelbaseContainer?.visibility = View.VISIBLE

            val type: StdKickrClimbBikeType? = stdKickrAdvancedProcessor.bikeType
            val integer: Int? = stdKickrAdvancedProcessor.wheelBase

            // A null bike type gives an empty title instead of a resource lookup.
            binding?.ddcfSensorBike?.setTitle(if (type == null) "" else getString(type.nameId))
            binding?.ddcfSensorBike?.setOnClickListener {
                KickrBikeSizeActivity.launch(activity, stdSensor.sensorId)
            }

            // Comparing the string forms first avoids calling setText on every refresh when the
            // shown value already matches the processor's value.
            if (integer.toString() != binding?.ddcfSensorWheelbase?.text.toString()) {
                binding?.ddcfSensorWheelbase?.also { ddcfSensorWheelbase ->
                    if (!ddcfSensorWheelbase.hasFocus()) { // only update if user has NOT selected it for editing
                        ddcfSensorWheelbase.setText(integer.toString())
                    }
                }
            }

            // On DONE the processor is fetched again instead of using the captured one, so the
            // write goes to whatever processor the sensor holds at that moment. Typing "1050"
            // sends 1050, while "" or "10a" sends nothing but still closes the keyboard.
            binding?.ddcfSensorWheelbase?.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    stdSensor.getProcessor(
                        StdKickrAdvancedProcessor::class.java)?.also { stdKAProcessor ->
                        // ignore empty or non-numeric input
                        v.text.toString().toIntOrNull()?.let { wheelbase ->
                            stdKAProcessor.setWheelbase(wheelbase)
                        }
                    }

                    // The keyboard is hidden and focus cleared even when the input was rejected,
                    // so the user always leaves edit mode.
                    val imm: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.hideSoftInputFromWindow(v.windowToken, 0)
                    // Needed because the update above is skipped while the field has focus;
                    // without clearing it, later refreshes would never overwrite the field with
                    // the processor's value.
                    v.clearFocus()

                    // Returning true consumes DONE; any other action returns false so the editor's
                    // default handling still runs.
                    true

                } else {
                    false
                }
            }

        } else {
            // no bike
            binding?.ddcfSensorBike?.visibility = View.GONE
            binding?.ddcfSensorWheelbaseContainer?.visibility = View.GONE
        }

        // Example cases: a sensor whose productType.isWahoo is true and which is WAHOO_RPM_SPEED
        // or WAHOO_BLUESC shows the row. Any other isWahoo product shows it only if its
        // calibration processor supports WHEEL_CIRCUMFERENCE. A non-isWahoo BIKE_SPEED sensor
        // shows it only when a SPEED_BIKE value is available, and any other sensor type never
        // shows it.
        var showWheelCircumference = stdSensor.productType.isWahoo
        if (showWheelCircumference) {
            if (stdSensor.productType == ProductType.WAHOO_RPM_SPEED || stdSensor.productType == ProductType.WAHOO_BLUESC) {
                // RPM and BlueSC always show wheel circ
                showWheelCircumference = true
            } else {
                // Wahoo sensor to support/show wheel circ?
                showWheelCircumference = stdSensor.getProcessor(StdCalibrationStatusProcessor::class.java)
                    ?.isSupported(CalibrationStatus.CalibrationType.WHEEL_CIRCUMFERENCE) == true
            }
        } else {
            // Non-Wahoo, show wheel circ for standard BLE BS/BSC/FE sensors with Speed
            showWheelCircumference = when (stdSensor.sensorType) {
                SensorType.BIKE_SPEED,
                SensorType.BIKE_SPEED_CADENCE,
                SensorType.FITNESS_EQUIP -> {
                    // Only shown when getValue currently returns a SPEED_BIKE value, so the same
                    // sensor type can show or hide the row across refreshes.
                    stdSensor.getValue(CruxDefn.SPEED_BIKE) != null
                }
                else -> {
                    // other non-Wahoo sensors don't get wheel circ
                    false
                }
            }
        }
        // Support alone is not enough; the row is also hidden whenever the sensor is disconnected.
        if (stdSensor.isConnected && showWheelCircumference) {
            binding?.ddcfSensorWheelCircumference?.visibility = View.VISIBLE
            binding?.ddcfSensorWheelCircumference?.setOnClickListener {
                WheelCircumferenceActivity.launch(activity, stdSensor.sensorId)
            }
        } else {
            binding?.ddcfSensorWheelCircumference?.visibility = View.GONE
        }
    }

    /**
     * Visibility follows connection state and the presence of StdActivityDownloadProcessor. The
     * click listener is set in both cases, but a GONE view receives no clicks.
     */
    private fun refreshDeviceFreeWorkouts(stdSensor: StdSensor) {
        val stdActivityDownloadProcessor: StdActivityDownloadProcessor? = stdSensor.getProcessor(StdActivityDownloadProcessor::class.java)
        if (stdSensor.isConnected && stdActivityDownloadProcessor != null) {
            binding?.ddcfSensorTickrDevicefreeworkouts?.visibility = View.VISIBLE
        } else {
            binding?.ddcfSensorTickrDevicefreeworkouts?.visibility = View.GONE
        }
        binding?.ddcfSensorTickrDevicefreeworkouts?.setOnClickListener {
            TickrDeviceFreeWorkoutsActivity.launch(activity, stdSensor.sensorId)
        }
    }

    private fun refreshErgAndAntPower(stdSensor: StdSensor) {
        // This method always hides the control-power-meter row, whatever the sensor.
        binding?.ddcfSensorControlPowerMeter?.visibility = View.GONE

        val stdKickrCfgProcessor = stdSensor.getProcessor(StdKickrCfgProcessor::class.java)
        if (stdSensor.isConnected && stdKickrCfgProcessor != null) {
            // Both reads may return null. A null value triggers sendGetKickrFeatureEnabled and
            // hides that switch, so a later refresh can show it once a value is returned.
            val ergPS = stdKickrCfgProcessor.isKickrFeatureEnabled(KickrFeature.ERG_MODE_POWER_SMOOTHING)
            val ergSim = stdKickrCfgProcessor.isKickrFeatureEnabled(KickrFeature.ERG_MODE_SPEED_SIMULATION)

            if (ergPS != null) {
                binding?.ddcfSensorErgModePowerSmoothing?.visibility = View.VISIBLE
                // The current state is applied before the listener is attached, so this refresh's
                // own state change is not sent back to the trainer.
                binding?.ddcfSensorErgModePowerSmoothing?.setCheckedNoCallback(ergPS)
                binding?.ddcfSensorErgModePowerSmoothing?.setOnCheckedChangeListener { _, isChecked ->
                    if (!stdKickrCfgProcessor.setKickrFeatureEnabled(KickrFeature.ERG_MODE_POWER_SMOOTHING, isChecked)) {
                        Toast.makeText(context, "Failed to send command", Toast.LENGTH_SHORT).show()
                        binding?.ddcfSensorErgModePowerSmoothing?.setCheckedNoCallback(!isChecked)
                    }
                }

            } else {
                // Requests the current state from the trainer; the switch stays hidden until a
                // refresh finds a non-null value.
                stdKickrCfgProcessor.sendGetKickrFeatureEnabled(KickrFeature.ERG_MODE_POWER_SMOOTHING)
                binding?.ddcfSensorErgModePowerSmoothing?.visibility = View.GONE
            }

            // Same show, read and revert pattern as power smoothing, for the speed simulation
            // feature.
            if (ergSim != null) {
                binding?.ddcfSensorErgModeSim?.visibility = View.VISIBLE
                binding?.ddcfSensorErgModeSim?.setCheckedNoCallback(ergSim)
                binding?.ddcfSensorErgModeSim?.setOnCheckedChangeListener { _, isChecked ->
                    if (!stdKickrCfgProcessor.setKickrFeatureEnabled(KickrFeature.ERG_MODE_SPEED_SIMULATION, isChecked)) {
                        Toast.makeText(context, "Failed to send command", Toast.LENGTH_SHORT).show()
                        binding?.ddcfSensorErgModeSim?.setCheckedNoCallback(!isChecked)
                    }
                }

            } else {
                stdKickrCfgProcessor.sendGetKickrFeatureEnabled(KickrFeature.ERG_MODE_SPEED_SIMULATION)
                binding?.ddcfSensorErgModeSim?.visibility = View.GONE
            }

        } else {
            binding?.ddcfSensorErgModePowerSmoothing?.visibility = View.GONE
            binding?.ddcfSensorErgModeSim?.visibility = View.GONE
        }
    }

    private fun refreshGuides(stdSensor: StdSensor) {
        binding?.ddcfKickr20Guides?.setOnClickListener {
            K20GuidesActivity.launch(activity, stdSensor.sensorId)
        }

        // Visibility depends only on StdHardwareRevisionHelper.isKickr20, not on connection state.
        if (StdHardwareRevisionHelper.isKickr20(stdSensor)) {
            binding?.ddcfKickr20Guides?.visibility = View.VISIBLE
        } else {
            binding?.ddcfKickr20Guides?.visibility = View.GONE
        }
    }

    /**
     * Narrower update than refreshView: it returns without a Headwind processor and never changes
     * the container's visibility.
     */
    fun refreshHeadwindView(stdSensor: StdSensor) {
        val stdHeadwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor::class.java) ?: return
        binding?.ddcfSensorHeadwindLayout?.refreshView(stdHeadwindProcessor)
    }

    /**
     * Same early return as refreshHeadwindView, but calls refreshViewDirect with true instead of
     * refreshView.
     */
    fun refreshHeadwindViewDirect(stdSensor: StdSensor) {
        val stdHeadwindProcessor = stdSensor.getProcessor(StdHeadwindProcessor::class.java) ?: return
        binding?.ddcfSensorHeadwindLayout?.refreshViewDirect(stdHeadwindProcessor, true)
    }

    /**
     * The mode value is passed straight to the layout's mode tabs without checks.
     */
    fun refreshHeadwindMode(mode: Int) {
        binding?.ddcfSensorHeadwindLayout?.refreshViewModeTabs(mode)
    }

    /**
     * Picks one of two layouts from the number of profiles held by the StdKickrBikeManager
     * singleton. For example, 2 or more profiles show the list with a create button, while 1 or 0
     * show the single-profile editor. Any other product hides the list and single-profile layouts.
     */
    fun refreshKickrBike(stdSensor: StdSensor) {
        if (stdSensor.productType.isKickrBike) {
            val stdKickrBikeManager: StdKickrBikeManager =
                StdKickrBikeManager.get()
            if (stdKickrBikeManager.profileCfgs.size > 1) {

                // multiple bike profiles
                binding?.ddcfKickrBikeSpacer?.visibility = View.VISIBLE
                binding?.ddcfKickrBikeMultiple?.visibility = View.VISIBLE
                binding?.ddcfKickrBikeProfileCfgLayoutSpacer?.visibility = View.GONE
                binding?.ddcfKickrBikeProfileCfgLayout?.root?.visibility = View.GONE
                binding?.ddcfKickrBikeSingleCreateSpacer?.visibility = View.GONE
                binding?.ddcfKickrBikeSingleCreate?.visibility = View.GONE

                // The adapter is created once per view, and later calls reuse it and only reload
                // its data below. A recreated view starts with a new adapter because the binding
                // is new.
                if (null == binding?.ddcfKickrBikeProfiles?.adapter) {
                    // A null id or an id the manager cannot resolve is logged, and no bottom sheet
                    // is shown.
                    binding?.ddcfKickrBikeProfiles?.adapter = DeviceDetailsConfigureFragmentProfileListAdapter onProfileClicked@{ profileId: String? ->
                        profileId ?: run {
                            Log.e(TAG, "onProfileClicked profileId is null")
                            return@onProfileClicked
                        }
                        val profileCfg =
                            stdKickrBikeManager.getProfileCfg(profileId) ?: run {
                                Log.e(TAG, "onProfileClicked profile is null")
                                return@onProfileClicked
                            }

                        // The last argument of each BSOption is the key that onOptionSelected
                        // switches on: 0 selects, 1 edits and 2 deletes.
                        val options: MutableList<BSOption> =
                            java.util.ArrayList()
                        options.add(
                            BSOption(
                                R.drawable.ic_blue_check,
                                0,
                                getString(R.string.title_workout_profiles_dialog),
                                0
                            )
                        )
                        options.add(
                            BSOption(
                                R.drawable.ic_blue_edit,
                                0,
                                getString(R.string.bike_profiles_view_edit_profile_button),
                                1
                            )
                        )
                        // Counted at click time, so delete is offered only while at least two
                        // profiles exist, and the last remaining profile cannot be deleted from
                        // this sheet.
                        if (stdKickrBikeManager.profileCfgs.size >= 2) {
                            options.add(
                                BSOption(
                                    R.drawable.ic_blue_trash,
                                    0,
                                    getString(R.string.bike_profiles_delete_profile_button),
                                    2
                                )
                            )
                        } else {
                            Log.e(TAG, "onProfileClicked don't allow delete of last profile")
                        }

                        // Falls back to an empty title when the profile has no name.
                        BottomSheetOptionsFragment.show(
                            childFragmentManager,
                            profileCfg.getName(true) ?: "",
                            options,
                            object : BottomSheetOptionsFragment.BSListener {
                                override fun onOptionSelected(key: Int) {
                                    when (key) {
                                        0 -> {
                                            // set selected
                                            stdKickrBikeManager.selectProfile(profileId)
                                            // After selecting, the adapter reloads its data so the
                                            // list shows the new selection; with no context the
                                            // reload is skipped.
                                            context?.also { ctx ->
                                                (binding?.ddcfKickrBikeProfiles?.adapter as DeviceDetailsConfigureFragmentProfileListAdapter).refreshProfileCfgs(
                                                    ctx,
                                                    binding?.ddcfKickrBikeProfiles
                                                )
                                            }
                                        }
                                        1 -> {
                                            // edit profile
                                            KickrBikeProfileCfgActivity.launch(
                                                activity,
                                                profileId,
                                                stdSensor.sensorId,
                                                false
                                            )
                                        }
                                        // Deletion waits for confirmation. The message is the
                                        // formatted title holding the profile name, a blank line,
                                        // then the body text, and each part falls back to an empty
                                        // string when activity or context is null.
                                        2 -> {
                                            // delete profile
                                            context?.let { ctx ->
                                                UserRequest.confirm(
                                                    ctx,
                                                    0,
                                                    null,
                                                    String.format(
                                                        activity?.getString(R.string.bike_profiles_confirm_deletion_titleX_android) ?: "",
                                                        profileCfg.getName(true)
                                                    ) + "\n\n" + (context?.getString(R.string.bike_profiles_confirm_deletion_message) ?: ""),
                                                    object : UserRequest.ConfirmationListener() {
                                                        override fun onConfirmation() {
                                                            // Removal and the list reload happen only when the
                                                            // user confirms; cancelling leaves the profiles
                                                            // unchanged.
                                                            StdKickrBikeManager.get()
                                                                .removeProfileCfg(profileId)
                                                            (binding?.ddcfKickrBikeProfiles?.adapter as DeviceDetailsConfigureFragmentProfileListAdapter).refreshProfileCfgs(
                                                                ctx,
                                                                binding?.ddcfKickrBikeProfiles
                                                            )
                                                        }
                                                    })
                                            }
                                        }
                                    }
                                    // Runs right after any option is handled, so for delete it
                                    // runs before the user answers the confirmation.
                                    refreshKickrBike(stdSensor)
                                }
                            })
                    }
                }

                // Reloads the list on every refresh; the nullable cast keeps this call safe if no
                // adapter is set.
                context?.also { ctx ->
                    (binding?.ddcfKickrBikeProfiles?.adapter as DeviceDetailsConfigureFragmentProfileListAdapter?)?.refreshProfileCfgs(
                        ctx,
                        binding?.ddcfKickrBikeProfiles
                    )
                }

                binding?.ddcfKickrBikeCreate?.setOnClickListener {
                    // create profile
                    KickrBikeProfileCfgActivity.launch(
                        activity,
                        null,
                        stdSensor.sensorId,
                        true
                    )
                }

            } else {
                // single bike profile

                binding?.ddcfKickrBikeMultiple?.visibility = View.GONE
                binding?.ddcfKickrBikeSpacer?.visibility = View.GONE
                binding?.ddcfKickrBikeProfileCfgLayoutSpacer?.visibility = View.VISIBLE
                binding?.ddcfKickrBikeProfileCfgLayout?.root?.visibility = View.VISIBLE
                binding?.ddcfKickrBikeSingleCreateSpacer?.visibility = View.VISIBLE
                binding?.ddcfKickrBikeSingleCreate?.visibility = View.VISIBLE

                binding?.ddcfKickrBikeSingleCreateButton?.setOnClickListener {
                    KickrBikeProfileCfgActivity.launch(
                        activity,
                        null,
                        stdSensor.sensorId,
                        true
                    )
                }

                // With no selected profile id, the method logs and returns after the create button
                // is wired. The single-profile views stay visible but keep their previous content.
                val selectedProfileId = stdKickrBikeManager.selectedProfileId ?: run {
                    Log.e(
                        TAG,
                        "refreshKickrBike selected profile id is null"
                    )
                    return
                }

                // Skipped when the fragment is not attached to an activity.
                activity?.also { activity ->
                    KickrBikeProfileUIHelper.refreshKickrBikeProfileViews(
                        activity,
                        binding?.ddcfKickrBikeProfileCfgLayout,
                        stdSensor,
                        selectedProfileId
                    )
                }
            }

        } else {
            binding?.ddcfKickrBikeMultiple?.visibility = View.GONE
            binding?.ddcfKickrBikeSpacer?.visibility = View.GONE
            binding?.ddcfKickrBikeProfileCfgLayoutSpacer?.visibility = View.GONE
            binding?.ddcfKickrBikeProfileCfgLayout?.root?.visibility = View.GONE
        }
    }

    private fun refreshTickrGuides(stdSensor: StdSensor) {
        val productType = stdSensor.productType

        // enabled covers every isTickr product except WAHOO_TICKR_FIT. It only matters for
        // products other than WAHOO_TICKR_X, which takes the first branch; any other product
        // leaves both guide views unchanged.
        val enabled = productType.isTickr && productType != ProductType.WAHOO_TICKR_FIT
        if (productType == ProductType.WAHOO_TICKR_X) {
            binding?.ddcfSensorTickrGuidesContainer?.visibility = View.VISIBLE

            binding?.ddcfSensorTickrTutorialsRunningsmoothness?.setOnClickListener {
                launchWebpage(
                    Uri.parse("https://help.example/hc/en-us/articles/360011676120"),
                    R.string.workout_page_running_smoothness_name
                )
            }

            // This row is hidden here even though its click listener is still installed below.
            binding?.ddcfSensorTickrTutorialsDevicefreeworkout?.visibility = View.GONE
            binding?.ddcfSensorTickrTutorialsDevicefreeworkout?.setOnClickListener {
                launchWebpage(
                    Uri.parse("https://support.example/hc/en-us/articles/204281454"),
                    R.string.Settings_Device_Free_Workouts
                )
            }

            // Launches the LED tutorial with both the sensor id and its product type.
            binding?.ddcfSensorTickrTutorialsLeds?.setOnClickListener {
                Tickr2LedTutorialActivity.launch(
                    activity,
                    stdSensor.sensorId,
                    stdSensor.productType
                )
            }

            binding?.ddcfSensorTickrTutorialsDoubletap?.setOnClickListener {
                launchWebpage(
                    Uri.parse("https://support.example/hc/en-us/articles/204281484"),
                    R.string.TICKR_Double_Tap
                )
            }

            binding?.ddcfSensorTickrTutorialsTreadmill?.setOnClickListener {
                launchWebpage(
                    Uri.parse("https://training.example/TICKRX-Tread"),
                    R.string.workout_type_running_treadmill
                )
            }

            binding?.ddcfSensorTickrTutorialsIndoorcycling?.setOnClickListener {
                launchWebpage(
                    Uri.parse("https://help.example/hc/en-us/articles/360011782359"),
                    R.string.workout_type_cycling_indoor
                )
            }

        } else if (enabled) {
            // Non-X products that pass the check get only the single LED tutorial row, not the
            // full guides container.
            binding?.ddcfSensorTickrTutorialLeds?.visibility = View.VISIBLE

            binding?.ddcfSensorTickrTutorialLeds?.setOnClickListener {
                Tickr2LedTutorialActivity.launch(
                    activity,
                    stdSensor.sensorId,
                    stdSensor.productType
                )
            }
        }
    }

    /**
     * Only the left power pedal product shows these guides. Each URL is resolved at click time
     * through ProductTypeResources from a string resource, and requireContext is used because
     * clicks only arrive while the view is shown.
     */
    private fun refreshPowrlinkGuides(stdSensor: StdSensor) {
        if (stdSensor.productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            binding?.ddcfSensorPowrlinkGuidesContainer?.visibility = View.VISIBLE

            binding?.ddcfSensorPowrlinkHowtoLeds?.setOnClickListener {
                launchWebpage(
                    Uri.parse(
                        ProductTypeResources.getWebsiteInstructionsUrl(
                            requireContext(),
                            stdSensor.productType,
                            R.string.URL_instructions_POWRLINK_LEDs
                        )
                    ),
                    R.string.pp_sensor_details_guides_led_tutorial
                )

            }

            binding?.ddcfSensorPowrlinkPowerAccuracy?.setOnClickListener {
                launchWebpage(
                    Uri.parse(
                        ProductTypeResources.getWebsiteInstructionsUrl(
                            requireContext(),
                            stdSensor.productType,
                            R.string.URL_instructions_POWRLINK_EnsureHighestPowerAccuracy
                        )
                    ),
                    R.string.pp_sensor_details_guides_power_accuracy_title
                )
            }

            binding?.ddcfSensorPowrlinkCleatAssembly?.setOnClickListener {
                launchWebpage(
                    Uri.parse(
                        ProductTypeResources.getWebsiteInstructionsUrl(
                            requireContext(),
                            stdSensor.productType,
                            R.string.URL_instructions_POWRLINK_CleatAssemblyMaintenance
                        )
                    ),
                    R.string.pp_sensor_details_guides_cleat_assembly
                )
            }

            binding?.ddcfSensorPowrlinkPowerMetrics?.setOnClickListener {
                launchWebpage(
                    Uri.parse(
                        ProductTypeResources.getWebsiteInstructionsUrl(
                            requireContext(),
                            stdSensor.productType,
                            R.string.URL_instructions_POWRLINK_CyclingPowerMetrics
                        )
                    ),
                    R.string.pp_sensor_details_guides_power_metrics
                )
            }
        }
    }

    /**
     * Returns before touching the switch for disconnected sensors or other products, so its
     * visibility is left as it was.
     */
    private fun refreshPowrlinkFeatures(stdSensor: StdSensor) {
        if (!stdSensor.isConnected || stdSensor.productType != ProductType.WAHOO_POWER_PEDALS_LEFT) {
            return
        }

        val stdPowrlinkProcessor = stdSensor.getProcessor(StdPowrlinkProcessor::class.java)

        // feature 0 drives the auto calibration switch
        if (stdPowrlinkProcessor?.isFeatureSupported(0) == true) {
            // If feature 0 is supported but isFeatureEnabled returns null, the switch is left in
            // its previous state instead of being hidden.
            stdPowrlinkProcessor.isFeatureEnabled(0)?.also { isEnabled ->
                binding?.ddcfSensorPowrlinkAutoCalibration?.visibility = View.VISIBLE
                binding?.ddcfSensorPowrlinkAutoCalibration?.setChecked(isEnabled)
                // Each toggle writes the new state straight to the processor, and nothing reverts
                // the switch if the write fails.
                binding?.ddcfSensorPowrlinkAutoCalibration?.setOnCheckedChangeListener { _, isChecked ->
                    stdPowrlinkProcessor.setFeatureEnabled(0, isChecked)
                }
            }
        } else {
            binding?.ddcfSensorPowrlinkAutoCalibration?.visibility = View.GONE
        }
    }

    /**
     * A null uri is only logged, and no browser screen opens.
     */
    private fun launchWebpage(uri: Uri?, @StringRes titleRes: Int) {
        if (uri != null) {
            BrowserActivity.launch(activity, uri.toString(), getString(titleRes))
        } else {
            Log.e(TAG, "launchWebpage uri is null")
        }
    }

    /**
     * Exposes the companion's fixed tag string through the base class's TAG() method.
     */
    override fun TAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "DeviceDetailsKickrBikeFragment"
    }
}
