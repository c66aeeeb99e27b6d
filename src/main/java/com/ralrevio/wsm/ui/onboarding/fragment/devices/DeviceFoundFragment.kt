/*
 * Shows a sensor found during onboarding: its product photo, live readings chosen by product type,
 * and a pair button that pairs it to matching app profiles and then moves on. onViewCreated looks
 * the sensor up by the navigation argument's id and fills the view once. refreshView then runs
 * again on every poll, updating the reading slots, the photo and the button state. A pair click
 * either calls onSensorPaired or turns the button into a finish-activity button. onSensorPaired
 * picks Kickr assembly or firmware update, or calls closeSensorFwu, which routes by product type
 * and otherwise falls back to the base class's registration-success or device-ready step. The
 * sensor field is shared by all these paths; binding is nulled when the view goes, so every view
 * access uses safe calls.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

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
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.datatypes.Speed
import com.ralrevio.common.log.Log
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.crux.track.CruxWorkoutType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdCruxCapabilityProcessor
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdworkout.StdValue
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceFoundFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.util.WFProductTypeResources
import java.text.DecimalFormat

/**
 * Open so subclasses can override onSensorPaired, getFwuAction and getPowerPedalsAssemblyAction to
 * send the flow to other destinations.
 */
open class DeviceFoundFragment : BaseOnboardingFragment() {

    /**
     * Holds sensorId and productFamily; getSensorId and getProductFamily read them, and every
     * navigation action built here passes both on unchanged.
     */
    private val args: DeviceFoundFragmentArgs by navArgs()

    /**
     * Non-null only between onCreateView and onDestroyView (it is also cleared in onDestroy);
     * poller or click work after that finds null and skips all view updates.
     */
    private var binding: DeviceFoundFragmentBinding? = null

    /**
     * Looked up once in onViewCreated; if the manager has no sensor for the id it stays null,
     * refreshView logs and returns, and pair clicks do nothing.
     */
    private var sensor: StdSensor? = null

    /*
     * Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected, so the exit item would not appear.
        setHasOptionsMenu(true)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DeviceFoundFragmentBinding.inflate(inflater, container, false)

        // The !! cannot fail here because binding was assigned on the previous line.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if the navigation argument carries no sensor id.
        sensor = StdSensorManager.get().getSensor(getSensorId()!!)

        if (sensor != null) {
            val onboardingSensor = sensor
            // Stays null unless a remote-only sensor is a right power pedal; the pair state or
            // null is passed with the product type to choose the photo.
            var isRightPaired: Boolean? = null
            val remoteSensors = onboardingSensor!!.getRemoteOnlySensors(false)
            for (remSensor in remoteSensors) {
                if (remSensor.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                    isRightPaired = remSensor.isPaired
                    break
                }
            }

            // The same lookup repeats in refreshView on every poll, so the photo follows later
            // changes in the right pedal's pair state.
            binding?.dffSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(onboardingSensor!!.productType, isRightPaired))
        }

        // The handler reads the sensor field at click time, not at registration time, so a click
        // before the lookup succeeded does nothing.
        binding?.dffPair?.setOnClickListener {
            if (sensor != null) {
                val sensor = this.sensor

                val productType = sensor!!.productType



                val cfgManager = StdCfgManager.get()
                // Every app profile is checked; only profiles whose workout type is associated
                // with this sensor's sensor type and product type get the sensor's connection
                // params paired. If none match, nothing is paired but the flow below still runs.
                val profileIds = cfgManager.getAppProfileIds(null, false, false)

                for (profileId in profileIds) {
                    val workoutType = cfgManager.getAppWorkoutType(null, profileId)
                    if (CruxWorkoutType.isAssociated(workoutType, sensor.sensorType, sensor.productType)) {
                        val profileManager = StdSensorProfileManager.get()
                        profileManager.pair(sensor.connectionParamsSet, profileId)
                    }
                }

                val ctx = context
                // A detached fragment has no context and is treated as having no network.
                val networkAvailable = ctx != null && NetworkChecker.isNetworkAvailable(ctx)

                // True only for these three product types; every other Wahoo product may continue
                // without a network.
                val canUpdateFwu =
                    (productType == ProductType.WAHOO_RPM_SPEED
                            || productType == ProductType.WAHOO_RPM
                            || productType == ProductType.WAHOO_BLUESC)

                // Example: a WAHOO_RPM offline gets the finish button, but a Wahoo Kickr offline
                // still continues to onSensorPaired. Any product whose isWahoo is false always
                // gets the finish button, whatever the network state.
                if (productType.isWahoo && (networkAvailable || !canUpdateFwu)) {
                    onSensorPaired()
                } else {
                    binding?.dffPair?.setText(R.string.Finish_Setup)
                    // Replaces the pair listener, so a second tap finishes the activity instead of
                    // pairing again.
                    binding?.dffPair?.setOnClickListener { activity?.finish() }
                }
            }
        }

        // First fill of the view, before any poll runs.
        refreshView()
    }

    override fun onResume() {
        super.onResume()

        val activity = activity
        if (activity != null) {
            // Falls back to an empty title when no sensor was found.
            val title = sensor?.name ?: ""
            activity.setTitle(title)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /*
     * Menu
     */

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops items added earlier by the activity or other fragments, so only the
        // sensor_menu items show.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return if (itemId == R.id.sm_exit) {
            // Only sm_exit is handled here; its result comes from the base class's
            // exitSensorSetup.
            exitSensorSetup(getSensorId()!!)
        } else super.onOptionsItemSelected(item)
    }

    /*
     * Poller
     */

    override fun onPoll() {
        // Called repeatedly because usePoller returns true; each call re-reads the sensor's
        // current values.
        refreshView()
    }

    /*
     * BaseOnboardingFragment
     */

    override fun getSensorId(): Int? = args.sensorId

    override fun getProductFamily(): ProductFamily? = args.productFamily

    /**
     * Used by the base class; like every action here, the !! throws if the sensor id argument is
     * missing.
     */
    override fun getDeviceReadyAction(): NavDirections =
        DeviceFoundFragmentDirections.actionDeviceFoundToDeviceReadyFragment(getSensorId()!!, getProductFamily())

    override fun getRegistrationSuccessAction(): NavDirections =
        DeviceFoundFragmentDirections.actionDeviceFoundToRegistrationSuccessFragment(getSensorId()!!, getProductFamily())


    /*
     * Implementation
     */

    private fun closeSensorFwu() {
        // Looks the sensor up again by id instead of using the sensor field. Each branch below
        // navigates and returns, so the first match wins. The KICKR BIKE types are tested before
        // isKickr(false), so they never reach the Kickr branches even if isKickr includes them.
        val onboardingSensor = StdSensorManager.get().getSensor(getSensorId()!!)

        if (onboardingSensor != null) {

            val productType = onboardingSensor.productType

            // Two back presses: one leaves this screen and the second leaves the screen before it.
            if (productType == ProductType.WAHOO_KICKR_BIKE || productType == ProductType.WAHOO_KICKR_BIKE_JR) {
                // close back to the parent - remove device found
                activity?.onBackPressed()
                // remove this view from the graph
                activity?.onBackPressed()
                return
            }
            if (productType == ProductType.WAHOO_HEADWIND) {
                val checkHeadwind = DeviceFoundFragmentDirections.actionDeviceFoundToHeadwindInstructionsFragment(getSensorId()!!, getProductFamily())
                binding?.root?.findNavController()?.navigate(checkHeadwind)
                return
            }
            if (productType.isKickr(false)) {
                // A Kickr for which isKickr20 is true goes to pairing other devices; every other
                // Kickr goes to spindown instructions.
                if (StdHardwareRevisionHelper.isKickr20(onboardingSensor)) {
                    val kickrCoreAssemblyAction = DeviceFoundFragmentDirections.actionDeviceFoundToPairOtherDevicesFragment(getSensorId()!!, getProductFamily())
                    binding?.root?.findNavController()?.navigate(kickrCoreAssemblyAction)
                    return
                }

                val kickrSpindownInstructions =
                    DeviceFoundFragmentDirections.actionDeviceFoundToSpindownInstructionsFragment(getSensorId()!!, getProductFamily())
                binding?.root?.findNavController()?.navigate(kickrSpindownInstructions)
                return
            }

            // TICKR FIT is excluded from the LED tutorial and falls through to the registration or
            // device-ready step.
            if (productType.isTickr && productType != ProductType.WAHOO_TICKR_FIT) {
                val tickr2Tutorial = DeviceFoundFragmentDirections.actionDeviceFoundToTickr2LedTutorialFragment(getSensorId()!!, getProductFamily())
                binding?.root?.findNavController()?.navigate(tickr2Tutorial)
                return
            }

            // For enum constants === behaves the same as ==.
            if (productType === ProductType.WAHOO_POWER_PEDALS_LEFT) {
                val powerPedalsAssemblyAction = getPowerPedalsAssemblyAction()
                binding?.root?.findNavController()?.navigate(powerPedalsAssemblyAction)
                return
            }

        }
        // Reached when the sensor is missing or no branch matched; if checkShowRegistrationSuccess
        // returns true nothing more happens here, otherwise the flow goes to device ready.
        if (checkShowRegistrationSuccess()) {
            return
        }


        navigateToDeviceReady()
    }

    /**
     * A Kickr 20 goes to assembly before any network check. Otherwise the network is checked
     * again: offline goes through closeSensorFwu, online to getFwuAction's destination. With no
     * activity attached nothing happens.
     */
    protected open fun onSensorPaired() {
        if (sensor != null && StdHardwareRevisionHelper.isKickr20(sensor!!)) {
            val kickr20Action = DeviceFoundFragmentDirections.actionDeviceFoundToKickrAssemblyFragment(sensor!!.sensorId, getProductFamily())
            binding?.root?.findNavController()?.navigate(kickr20Action)
            return
        }

        val activity = activity
        if (activity != null) {
            if (!NetworkChecker.isNetworkAvailable(activity)) {
                closeSensorFwu()
            } else {
                val fwuAction = getFwuAction()
                binding?.root?.findNavController()?.navigate(fwuAction)
            }
        }
    }

    /**
     * Open so a subclass can send the firmware update step elsewhere; closeSensorFwu is skipped on
     * this path.
     */
    open fun getFwuAction(): NavDirections {
        return DeviceFoundFragmentDirections.actionDeviceFoundToOnboardingFwuFragment(getSensorId()!!, getProductFamily())
    }

    /**
     * Used by closeSensorFwu for the left power pedal; open for subclass destinations.
     */
    open fun getPowerPedalsAssemblyAction(): NavDirections {
        return DeviceFoundFragmentDirections.actionDeviceFoundToPowerPedalsAssemblyFragment(getSensorId()!!, getProductFamily())
    }


    /**
     * Fills up to three reading slots (dffCap1 to dffCap3) by product type, hides the fetching
     * indicator once any reading is known, and sets whether the pair button is enabled. It runs
     * from onViewCreated and every poll, so each slot is rewritten each time.
     */
    private fun refreshView() {

        if (sensor == null) {
            Log.e(TAG, "refreshView no sensor")
            return
        }

        // Used only for the pair button state at the end.
        val cruxCapable = sensor!!.getProcessor(StdCruxCapabilityProcessor::class.java) != null

        // Specific accommodations for certain device types to assign data types to views
        var value: StdValue?
        var power: Double?
        var speed: Double?
        var cadence: Double?
        var hr: Double?

        var hasData = false

        when (sensor!!.productType) {

            // Kickr trainers use slot 1 for speed, slot 2 for power and slot 3 for cadence. Slot 3
            // becomes visible whenever a cadence value object exists, even if it is not known and
            // shows n/a.
            ProductType.WAHOO_KICKR, ProductType.WAHOO_KICKR_SNAP, ProductType.WAHOO_KICKR_CORE, ProductType.WAHOO_KICKR_BIKE, ProductType.WAHOO_KICKR_BIKE_JR -> {
                value = sensor!!.getValue(CruxDefn.POWER_BIKE)
                // A reading counts only when the value exists and isKnown is true; hasData needs
                // at least one such reading.
                val powerBike = value != null && value.isKnown
                val powerValue = value

                value = sensor!!.getValue(CruxDefn.SPEED_BIKE)
                val speedBike = value != null && value.isKnown
                val speedValue = value

                value = sensor!!.getValue(CruxDefn.CADENCE_BIKE)
                val cadenceBike = value != null && value.isKnown
                val cadenceValue = value

                hasData = powerBike || speedBike || cadenceBike

                if (hasData) {
                    binding?.dffCap1?.visibility = View.VISIBLE
                    binding?.dffCap2?.visibility = View.VISIBLE
                    if (cadenceValue != null) {
                        binding?.dffCap3?.visibility = View.VISIBLE
                    }

                    binding?.dffCap2Title?.setText(R.string.Power)
                    binding?.dffCap2Units?.setText(R.string.unit_pwr_watts)
                    binding?.dffCap1Title?.setText(R.string.Speed)
                    binding?.dffCap3Title?.setText(R.string.Cadence)
                    binding?.dffCap3Units?.setText(R.string.unit_rpm)

                    val metric = StdCfgManager.get().isUserMetric_SpeedDistance
                    binding?.dffCap1Units?.setText(if (metric) R.string.kph else R.string.mph)

                    power = if (powerBike) powerValue?.value else null
                    if (power != null) {
                        // toInt truncates: 245.8 watts shows as 245.
                        binding?.dffCap2Value?.text = power.toInt().toString()
                    } else {
                        binding?.dffCap2Value?.setText(R.string.n_a)
                    }

                    // The power variable is reused to hold the speed reading.
                    power = if (speedBike) speedValue?.value else null
                    if (power != null) {
                        // The reading is converted for display in kph or mph by the user's metric
                        // setting; formatDF1 keeps one decimal, so 28.84 shows as 28.8.
                        power = if (metric) Speed.mps_to_kph(power) else Speed.mps_to_mph(power)
                        binding?.dffCap1Value?.text = formatDF1(power)
                    } else {
                        binding?.dffCap1Value?.setText(R.string.n_a)
                    }

                    power = if (cadenceBike) cadenceValue?.value else null
                    if (power != null) {
                        // The stored cadence times 60 is shown under rpm, then truncated: 1.5
                        // shows as 90.
                        binding?.dffCap3Value?.text = (power * 60).toInt().toString()
                    } else {
                        binding?.dffCap3Value?.setText(R.string.n_a)
                    }
                }
            }

            ProductType.WAHOO_HEADWIND -> {
                val headwind = sensor!!.getProcessor(StdHeadwindProcessor::class.java)
                var fanSpeedPercent: Double? = null

                // Here hasData means only that the Headwind processor exists; no known-value check
                // is made.
                hasData = headwind != null
                if (hasData) {
                    if (headwind != null) {
                        fanSpeedPercent = headwind.fanSpeedPercent

                    }
                    binding?.dffCap3?.visibility = View.VISIBLE

                    binding?.dffCap3Title?.setText(R.string.Speed)
                    binding?.dffCap3Units?.setText(R.string.unit_percent)

                    if (fanSpeedPercent != null) {
                        // The fan speed percent is truncated: 37.9 shows as 37.
                        binding?.dffCap3Value?.text = fanSpeedPercent.toInt().toString()
                    } else {
                        binding?.dffCap3Value?.setText(R.string.n_a)
                    }
                }
            }

            // Heart rate sensors use slot 3 only; like cadence, the value times 60 is shown under
            // bpm, so 2.0 shows as 120.
            ProductType.WAHOO_TICKR, ProductType.WAHOO_TICKR_RUN, ProductType.WAHOO_TICKR_FIT, ProductType.WAHOO_TICKR_X, ProductType.GENERIC_HEARTRATE -> {
                value = sensor!!.getValue(CruxDefn.HEARTRATE)
                hasData = value != null && value.isKnown
                if (hasData) {
                    hr = value?.value

                    binding?.dffCap3?.visibility = View.VISIBLE

                    binding?.dffCap3Title?.setText(R.string.HR)
                    binding?.dffCap3Units?.setText(R.string.unit_bpm)
                    if (hr != null) {
                        binding?.dffCap3Value?.text = (hr * 60).toInt().toString()
                    } else {
                        binding?.dffCap3Value?.setText(R.string.n_a)
                    }
                }
            }

            // Speed-only products use slot 3 with the same unit choice and one-decimal format as
            // the trainer branch.
            ProductType.WAHOO_KICKR_ROLLR, ProductType.WAHOO_RPM_SPEED, ProductType.GENERIC_BIKE_SPEED -> {
                value = sensor!!.getValue(CruxDefn.SPEED_BIKE)
                hasData = value != null && value.isKnown
                if (hasData) {
                    speed = value?.value

                    binding?.dffCap3?.visibility = View.VISIBLE

                    binding?.dffCap3Title?.setText(R.string.Speed)
                    val metric = StdCfgManager.get().isUserMetric_SpeedDistance

                    binding?.dffCap3Units?.setText(if (metric) R.string.kph else R.string.mph)
                    if (speed != null) {
                        val display = if (metric) Speed.mps_to_kph(speed) else Speed.mps_to_mph(speed)
                        binding?.dffCap3Value?.text = formatDF1(display)
                    } else {
                        binding?.dffCap3Value?.setText(R.string.n_a)
                    }
                }
            }

            // Speed and cadence sensors use slot 1 for speed and slot 2 for cadence; slot 3 is
            // left untouched.
            ProductType.WAHOO_BLUESC, ProductType.GENERIC_BIKE_SPEED_CADENCE -> {
                value = sensor!!.getValue(CruxDefn.SPEED_BIKE)
                val speedBike = value != null && value.isKnown
                val speedValue = value

                value = sensor!!.getValue(CruxDefn.CADENCE_BIKE)
                val cadenceBike = value != null && value.isKnown
                val cadenceValue = value

                hasData = speedBike || cadenceBike
                if (hasData) {
                    binding?.dffCap1?.visibility = View.VISIBLE
                    binding?.dffCap2?.visibility = View.VISIBLE

                    binding?.dffCap2Title?.setText(R.string.Cadence)
                    binding?.dffCap2Units?.setText(R.string.unit_rpm)
                    binding?.dffCap1Title?.setText(R.string.Speed)

                    val metric = StdCfgManager.get().isUserMetric_SpeedDistance
                    binding?.dffCap1Units?.setText(if (metric) R.string.kph else R.string.mph)

                    speed = if (speedBike) speedValue?.value else null
                    if (speed != null) {
                        val mph = if (metric) Speed.mps_to_kph(speed) else Speed.mps_to_mph(speed)
                        binding?.dffCap1Value?.text = formatDF1(mph)
                    } else {
                        binding?.dffCap1Value?.setText(R.string.n_a)
                    }

                    cadence = if (cadenceBike) cadenceValue?.value else null
                    if (cadence != null) {
                        binding?.dffCap2Value?.text = (cadence * 60).toInt().toString()
                    } else {
                        binding?.dffCap2Value?.setText(R.string.n_a)
                    }
                }
            }

            // Cadence-only products use slot 3, with the same times-60 display.
            ProductType.WAHOO_RPM, ProductType.GENERIC_BIKE_CADENCE -> {
                value = sensor!!.getValue(CruxDefn.CADENCE_BIKE)
                hasData = value != null && value.isKnown
                if (hasData) {
                    cadence = value?.value

                    binding?.dffCap3?.visibility = View.VISIBLE

                    binding?.dffCap3Title?.setText(R.string.Cadence)

                    binding?.dffCap3Units?.setText(R.string.unit_rpm)
                    if (cadence != null) {
                        binding?.dffCap3Value?.text = (cadence * 60).toInt().toString()
                    } else {
                        binding?.dffCap3Value?.setText(R.string.n_a)
                    }
                }
            }

            // The left pedal uses slot 1 for power and slot 2 for cadence. Product types with no
            // branch show no readings and leave hasData false.
            ProductType.WAHOO_POWER_PEDALS_LEFT -> {
                value = sensor!!.getValue(CruxDefn.POWER_BIKE)
                val powerBike = value != null && value.isKnown
                val powerValue = value
                value = sensor!!.getValue(CruxDefn.CADENCE_BIKE)
                val cadenceBike = value != null && value.isKnown
                val cadenceValue = value

                hasData = powerBike || cadenceBike
                if (hasData) {
                    binding?.dffCap1?.visibility = View.VISIBLE
                    binding?.dffCap2?.visibility = View.VISIBLE

                    binding?.dffCap1Title?.setText(R.string.Power)
                    binding?.dffCap1Units?.setText(R.string.unit_pwr_watts)

                    binding?.dffCap2Title?.setText(R.string.Cadence)
                    binding?.dffCap2Units?.setText(R.string.unit_rpm)

                    power = if (powerBike) powerValue?.value else null
                    if (power != null) {
                        binding?.dffCap1Value?.text = power.toInt().toString()
                    } else {
                        binding?.dffCap1Value?.setText(R.string.n_a)
                    }

                    cadence = if (cadenceBike) cadenceValue?.value else null
                    if (cadence != null) {
                        binding?.dffCap2Value?.text = (cadence * 60).toInt().toString()
                    } else {
                        binding?.dffCap2Value?.setText(R.string.n_a)
                    }
                }
            }

            else -> {
            }
        }

        var isRightPaired: Boolean? = null
        val remoteSensors = sensor!!.getRemoteOnlySensors(false)
        for (remSensor in remoteSensors) {
            if (remSensor.productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                isRightPaired = remSensor.isPaired
                break
            }
        }

        // Refreshes the photo every poll with the right pedal's current pair state.
        binding?.dffSensorImage?.setImageResource(WFProductTypeResources.getProductPhotoRes(sensor!!.productType, isRightPaired))

        // The fetching indicators are only ever hidden here, never shown again, so they stay
        // hidden if readings later stop.
        if (hasData) {
            binding?.dffFetchingText?.visibility = View.INVISIBLE
            binding?.dffFetchingProgress?.visibility = View.INVISIBLE
        }

        // A left pedal needs capability plus a connected remote-only right pedal; any other
        // product needs capability or at least one reading.
        if (sensor!!.productType === ProductType.WAHOO_POWER_PEDALS_LEFT) {
            val otherSensor = ArrayList(sensor!!.getRemoteOnlySensors(false))
                    .firstOrNull { sensor -> sensor.productType === ProductType.WAHOO_POWER_PEDALS_RIGHT }
            binding?.dffPair?.isEnabled = cruxCapable && (otherSensor != null) && otherSensor.connectionState.isConnected
        } else {
            binding?.dffPair?.isEnabled = cruxCapable || hasData
        }

        // Overrides the rules above: once the sensor is paired to any profile, or in a debug
        // build, the button is enabled and labelled NEXT.
        if (StdSensorProfileManager.get().isPairedToAny(sensor!!) || AppEnv.isDebug(requireContext())) {
            binding?.dffPair?.isEnabled = true
            binding?.dffPair?.setText(R.string.NEXT)
        }
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * Returning true enables the poller that drives onPoll.
     */
    override fun usePoller(): Boolean {
        return true
    }

    companion object {

        private const val TAG = "DeviceFoundFragment"

        /**
         * One DecimalFormat shared by all instances; DecimalFormat is not thread-safe, so
         * formatDF1 synchronizes on it.
         */
        private val DF1 = DecimalFormat("0.0")

        /**
         * Formats any value, here speeds, with exactly one decimal place.
         */
        private fun formatDF1(tilt: Double): String {
            synchronized(DF1) {
                return DF1.format(tilt)
            }
        }
    }
}
