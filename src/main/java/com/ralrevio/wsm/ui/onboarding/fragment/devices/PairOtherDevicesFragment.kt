/*
 * Shows an onboarding step that offers to pair additional sensors with the sensor named in the
 * navigation arguments, or to skip ahead. The pair button opens the sensor search screen, and the
 * skip button runs skipPairOtherSensors, which looks at the sensor's hardware revision, product
 * type, expected capabilities and any paired climb sensors to choose the next screen. onResume
 * sets the activity title to the sensor's name. The view binding exists only between onCreateView
 * and onDestroyView, so every use of it goes through safe calls.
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
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.PairOtherDevicesFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment

class PairOtherDevicesFragment : BaseOnboardingFragment() {

    /**
     * Non-null only while the view exists, so a click or navigation that arrives after
     * onDestroyView does nothing instead of touching a dead view.
     */
    private var binding: PairOtherDevicesFragmentBinding? = null
    private val args: PairOtherDevicesFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu is never called and the exit item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PairOtherDevicesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.podfPairOtherSensors?.setOnClickListener {
            // The search screen gets the same sensorId and productFamily this screen received.
            val directions = PairOtherDevicesFragmentDirections.actionPairOtherDevicesToSearchingOtherDevicesFragment(sensorId = args.sensorId, args.productFamily)
            binding?.root?.findNavController()?.navigate(directions)
        }
        binding?.podfButton?.setOnClickListener {
            skipPairOtherSensors()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops items already added by the host or earlier fragments, so only the
        // sensor_menu items show.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Exit ends setup for this sensor and consumes the event; any other item is left to the
        // superclass.
        if (itemId == R.id.sm_exit) {
            exitSensorSetup(args.sensorId)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        val cfgManager = StdCfgManager.get()
        // The configured name comes first, and the live sensor's name is only the fallback.
        var sensorDisplayName = cfgManager.getSensorDisplayName(null, args.sensorId)

        // If the sensor is also unknown, the title becomes an empty string.
        if (sensorDisplayName.isEmpty()) {
            val sensor = StdSensorManager.get().getSensor(args.sensorId)
            sensorDisplayName = sensor?.displayName ?: ""
        }

        activity?.title = sensorDisplayName
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy so it can be collected while the fragment itself stays
        // alive.
        binding = null
    }

    override fun getSensorId(): Int? = args.sensorId

    override fun getProductFamily(): ProductFamily? = args.productFamily

    /**
     * Both actions pass on the unchanged sensorId and productFamily.
     */
    override fun getDeviceReadyAction(): NavDirections = PairOtherDevicesFragmentDirections.actionPairOtherDevicesToDeviceReadyFragment(args.sensorId, args.productFamily)

    override fun getRegistrationSuccessAction(): NavDirections = PairOtherDevicesFragmentDirections.actionPairOtherDevicesToRegistrationSuccessFragment(args.sensorId, args.productFamily)

    /**
     * The checks run in a fixed order, and the first match wins. A Kickr20 goes to registration
     * success if checkShowRegistrationSuccess returns true, and otherwise to the ecosystem screen.
     * A ROLLR goes to wattage and cadence. A sensor that expects KickrAdvanced, has no available
     * device and has at least one climb sensor goes to climb instructions. Every other case,
     * including an unknown sensor, falls through to the end.
     */
    private fun skipPairOtherSensors() {
        // Check if we've fully registered and if so send them to the registration success screen

        val sensor = StdSensorManager.get().getSensor(args.sensorId)
        if (sensor != null) {
            if (StdHardwareRevisionHelper.isKickr20(sensor)) {
                if (checkShowRegistrationSuccess()) return
                val directions = PairOtherDevicesFragmentDirections.actionPairOtherDevicesToKickrEcoSystemFragment(args.sensorId, args.productFamily)
                binding?.root?.findNavController()?.navigate(directions)
                return
            }
            if (sensor.productType == ProductType.WAHOO_KICKR_ROLLR) {
                val directions = PairOtherDevicesFragmentDirections.actionPairOtherDevicesToKickrRollrWattageCadence(args.sensorId, args.productFamily)
                binding?.root?.findNavController()?.navigate(directions)
                return
            }
            val expectedCaps: MutableSet<Capability.CapabilityType> = HashSet()
            // The call fills the set passed in rather than returning one.
            sensor.getExpectedCapabilityTypes(expectedCaps)

            if (expectedCaps.contains(Capability.CapabilityType.KickrAdvanced)) {
                val kaProcessor: StdKickrAdvancedProcessor? = sensor.getProcessor(
                    StdKickrAdvancedProcessor::class.java)
                // A missing processor counts the same as an unavailable device.
                val isDevicePresent = kaProcessor?.isDeviceAvailable ?: false
                if (!isDevicePresent) {
                    val climbSensorsQuery = StdSensorQuery().allow(
                        ProductType.WAHOO_KICKR_CLIMB)
                    val climbSensors = StdSensorManager.get().getSensors(climbSensorsQuery)
                    // A single climb sensor of any kind is enough to show the climb instructions.
                    if (climbSensors.size > 0) {
                        val directions = PairOtherDevicesFragmentDirections.actionPairOtherDevicesToClimbInstructionsFragment(args.sensorId, args.productFamily)
                        binding?.root?.findNavController()?.navigate(directions)
                        return
                    }
                }
            }
        }

        // Reached for a null sensor and for any sensor that matched none of the cases above.
        if (checkShowRegistrationSuccess()) return

        navigateToDeviceReady()
    }

    override fun TAG() = "PairOtherDevicesFragment"

}
