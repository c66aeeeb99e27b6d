/*
 * Shows the sensors found by discovery during onboarding, split into those already paired to some
 * app profile and those not, and lets the user pair or forget them before moving on. Discovery and
 * the two listeners run between onStart and onStop. Sensor events, the periodic poll and sensor
 * taps all lead to refreshView, which re-queries the sensor manager and hands lists of paired and
 * unpaired IDs to the adapter. Tapping a sensor either offers deletion through a bottom sheet or
 * pairs it to each matching app profile. The continue button runs skipSearchingOtherSensors, which
 * picks the next screen from the main sensor's hardware and capabilities and forwards the
 * navigation args' sensorId and productFamily.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.navigation.fragment.navArgs
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.capabilities.Capability
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterState
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener
import com.ralrevio.crux.track.CruxWorkoutType
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.managers.StdDividerItemDecorator
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.SearchingOtherDevicesFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.fragment.BottomSheetOptionsFragment
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.ui.onboarding.fragment.fwu.OnboardingFwuBottomSheetFragment

/**
 * A fragment displaying sensors found during the Onboarding search process.
 */
class SearchingOtherDevicesFragment : BaseOnboardingFragment() {

    companion object {
        private const val TAG = "SearchingOtherDevicesFragment"

        /**
         * One shared instance is passed to both startDiscovery in onStart and stopDiscovery in
         * onStop; its max age is null and its string form is the fragment tag.
         */
        private val WAKE_LOCK = object : StdDiscoveryWakeLock() {
            override fun getMaxAgeMs(): Long? {
                return null
            }

            override fun toString(): String {
                return TAG
            }
        }
    }

    /**
     * sensorId and productFamily come from the navigation arguments; they are returned by the
     * getters below and forwarded unchanged in every Directions call.
     */
    private val args: SearchingOtherDevicesFragmentArgs by navArgs()

    /**
     * Set true by restartSearch and false when onPoll hides the overlay; the options menu is
     * invalidated at both points.
     */
    private var mIsShowingSearchAnim: Boolean = true

    /**
     * Assigned in onViewCreated; refreshView dereferences it outside the onResume case, so that
     * path needs onViewCreated to have run first.
     */
    private lateinit var adapter: SearchingOtherDevicesAdapter

    /**
     * Stays null when the divider drawable cannot be loaded; every use is null-safe, so the list
     * then simply has no dividers.
     */
    private var itemDecorator: StdDividerItemDecorator? = null

    /**
     * Set in onCreateView and cleared in onDestroyView, which is why every access is null-safe and
     * does nothing once the view is gone.
     */
    private var binding: SearchingOtherDevicesFragmentBinding? = null

    /**
     * Listens to changes in StdSensors for fragment updates.
     */
    private val mStdSensorListener = object : StdSensor.Listener() {
        // Each callback only logs and calls refreshView, which re-queries all sensors rather than
        // updating the one sensor ID it was given.
        override fun onAvailabilityChanged(sensorId: Int, available: Boolean) {
            Log.i(TAG, "<< StdSensor onAvailabilityChanged $sensorId $available")
            refreshView()
        }

        override fun onConnectionStateChanged(
            sensorId: Int,
            state: HardwareConnectorEnums.SensorConnectionState
        ) {
            Log.i(TAG, "<< StdSensor onConnectionStateChanged $sensorId $state")
            refreshView()
        }

        override fun onMerged(sensorId: Int) {
            Log.i(TAG, "<< StdSensor onMerged $sensorId")
            refreshView()
        }

        override fun onRequestedStateChanged(sensorId: Int, requested: Boolean) {
            Log.i(TAG, "<< StdSensor onRequestedStateChanged $sensorId $requested")
            refreshView()
        }
    }

    /**
     * Listens to changes in BluetoothAdapter for updating the empty view.
     */
    private val mBluetoothIntentListener: BluetoothIntentListener = object : BluetoothIntentListener() {
        override fun onBluetoothAdapterStateChanged(state: Int, prevState: Int) {
            Log.v(
                TAG,
                "<< BluetoothIntentListener onBluetoothAdapterStateChanged ${
                    BluetoothAdapterState.toString(
                        prevState
                    )
                } to ${BluetoothAdapterState.toString(state)}",
            )

            // Only the empty-view handler is refreshed here; the sensor list is left as it is.
            refreshEmptyView()
        }
    }

    /**
     * Enables the poller used by onPoll (pollCountSec) and by restartSearch (resetPollCount).
     */
    override fun usePoller(): Boolean = true

    override fun TAG(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment system adds the returned root view itself.
        binding = SearchingOtherDevicesFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The overlay animates as soon as the view exists; onPoll hides it later.
        binding?.sodfSearchingOverlay?.startAnimating()

        // initialize adapter
        adapter = SearchingOtherDevicesAdapter(
            onClick = { onSensorClicked(it) }
        )
        binding?.sodfRecyclerView?.adapter = adapter

        // setting divider item decoration
        ContextCompat.getDrawable(view.context, R.drawable.wf_divider_inset)?.let {
            itemDecorator = StdDividerItemDecorator(
                view.context,
                1,
                it,
                0,
                false,
                true
            ).apply {
                setOnDrawOver(true)
            }
            // Kept in a field so that refreshView can update its item count and end dividers after
            // each adapter refresh.
            itemDecorator?.let {
                binding?.sodfRecyclerView?.addItemDecoration(it)
            }
        }

        // Wires the search-again button at creation; later refreshView calls only toggle the empty
        // container's visibility.
        refreshEmptyView()

        binding?.sodfButton?.setOnClickListener {
            skipSearchingOtherSensors()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the binding so the fragment holds no reference to the destroyed view.
        binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears any items already in the menu so that only sensor_menu's items are shown.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The exit item ends setup for the sensor from the nav args; any other item goes to the
        // default handling.
        return if (item.itemId == R.id.sm_exit) {
            exitSensorSetup(args.sensorId)
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        activity?.title = getString(R.string.PAIR_OTHER_SENSORS)

        // With onResume set, refreshView updates only the empty-view state and leaves the adapter
        // alone; list contents come from listener and poll refreshes.
        refreshView(onResume = true)
    }

    override fun onStart() {
        super.onStart()

        // Discovery runs only while the fragment is started; onStop stops it with the same wake
        // lock.
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)

        // Listeners start only when attached to an activity, but onStop stops them in every case.
        activity?.let {
            mStdSensorListener.start(it)
            mBluetoothIntentListener.start(it)
        }
    }

    override fun onStop() {
        super.onStop()

        StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK)

        mStdSensorListener.stop()
        mBluetoothIntentListener.stop()
    }

    override fun onPoll() {
        // True whenever pollCountSec is a multiple of 5, e.g. 5 or 10; the overlay then stays
        // hidden until restartSearch shows it again, so repeated hides do no harm.
        if (poller.pollCountSec % 5 == 0L) {
            // Hide the searching overlay every 5 seconds
            binding?.sodfSearchingOverlay?.visibility = View.GONE
            mIsShowingSearchAnim = false
            activity?.invalidateOptionsMenu()
        }

        // Every poll also rebuilds the list, whether or not any listener event arrived.
        refreshView()
    }

    /** @return the ID associated with the associated StdSensor, for use with StdSensorManager */
    override fun getSensorId(): Int? {
        return args.sensorId
    }

    /** @return the ProductFamily associated with the StdSensor */
    override fun getProductFamily(): ProductFamily? {
        return args.productFamily
    }

    /** @return the NavDirections use to go onto the DeviceReadyFragment */
    override fun getDeviceReadyAction(): NavDirections {
        // Both direction getters forward the same navigation args unchanged.
        return SearchingOtherDevicesFragmentDirections
            .actionSearchingOtherDevicesToDeviceReadyFragment(
                sensorId = args.sensorId,
                productFamily = args.productFamily
            )
    }

    /** @return the NavDirections use to go onto the RegistrationSuccessFragment */
    override fun getRegistrationSuccessAction(): NavDirections {
        return SearchingOtherDevicesFragmentDirections
            .actionSearchingOtherDevicesToRegistrationSuccessFragment(
                sensorId = args.sensorId,
                productFamily = args.productFamily
            )
    }

    /**
     * Starts a new search for other Wahoo sensors.
     */
    private fun restartSearch() {
        mIsShowingSearchAnim = true
        // Resetting the count keeps the overlay up until the count next reaches a multiple of 5;
        // discovery itself keeps running from onStart and is not restarted here.
        poller.resetPollCount()
        activity?.invalidateOptionsMenu()
        binding?.sodfSearchingOverlay?.visibility = View.VISIBLE
    }

    /**
     * Called when a new sensor is found in the list of sensors. Toggles showing the sensor as part
     * of this Profile.
     *
     * @param sensorId a Wahoo sensor ID
     */
    private fun onSensorClicked(sensorId: Int) {
        // The ID comes from the adapter's click; a sensor that is no longer known is logged and
        // ignored, with no refresh.
        val stdSensor = StdSensorManager.get().getSensor(sensorId)
        if (stdSensor == null) {
            Log.e(TAG, "onSensorClicked stdSensor is null")
            return
        }

        // A sensor paired to any app profile is offered for deletion; any other sensor is paired
        // instead.
        val isMemberOfAppProfile: Boolean = StdSensorProfileManager.get().isPairedToAny(stdSensor)
        if (isMemberOfAppProfile) {
            // Display bottom sheet to allow sensor to be forgotten
            val options = ArrayList<BottomSheetOptionsFragment.BSOption>()
            // The sheet has this single option, and its listener ignores the key, so any selection
            // unpairs the sensor.
            options.add(
                BottomSheetOptionsFragment.BSOption(
                    R.drawable.ic_blue_trash,
                    0,
                    resources.getString(R.string.Delete_sensor),
                    0
                )
            )

            val cfgManager = StdCfgManager.get()
            // A configured display name wins; an empty one falls back to the sensor's own display
            // name.
            var sensorDisplayName = cfgManager.getSensorDisplayName(null, stdSensor.sensorId)
            if (sensorDisplayName.isEmpty()) {
                sensorDisplayName = stdSensor.displayName
            }

            BottomSheetOptionsFragment.show(
                childFragmentManager,
                sensorDisplayName,
                options,
                object : BottomSheetOptionsFragment.BSListener {
                    override fun onOptionSelected(key: Int) {
                        // Unpairs by the sensor's connection parameter set, then releases the
                        // sensor ID, but only when hosted by OnboardingActivity; the refreshView
                        // at the end of onSensorClicked has already run when the sheet was shown,
                        // before any choice.
                        StdSensorProfileManager.get()
                            .unpair(stdSensor.connectionParamsSet)

                        val activity = activity
                        if (activity is OnboardingActivity) {
                            activity.releaseSensor(stdSensor.sensorId)
                        }
                    }
                }
            )
        } else {
            val cfgManager = StdCfgManager.get()

            // Pairs with each app profile whose workout type is associated with the sensor's type
            // and product type. Example: of three profiles, two match, so the sensor is paired to
            // those two; if none match, it stays unpaired.
            for (appProfileId in cfgManager.getAppProfileIds(null, false, false)) {
                val appWorkoutType = cfgManager.getAppWorkoutType(null, appProfileId)
                if (CruxWorkoutType.isAssociated(
                        appWorkoutType,
                        stdSensor.sensorType,
                        stdSensor.productType
                    )
                ) {
                    StdSensorProfileManager.get()
                        .pair(stdSensor.connectionParamsSet, appProfileId)
                }
            }

            // Only product types with this flag get the OnboardingFwuBottomSheetFragment sheet and
            // a requestSensor call, the latter only when hosted by OnboardingActivity.
            if (stdSensor.productType.isWahoo) {
                OnboardingFwuBottomSheetFragment.show(childFragmentManager, stdSensor.sensorId)

                val activity = activity
                if (activity is OnboardingActivity) {
                    activity.requestSensor(stdSensor.sensorId)
                }
            }
        }

        // Refreshes at once so the tapped sensor can move between the paired and unpaired groups
        // without waiting for the next event or poll.
        refreshView()
    }

    /**
     * Refreshes the view with new data changes.
     */
    private fun refreshView(onResume: Boolean = false) {
        // Query for the sensor types that can be paired here
        val sensorQuery = StdSensorQuery().allow(
            ProductType.WAHOO_RPM_SPEED,
            ProductType.GENERIC_BIKE_SPEED,
            ProductType.GENERIC_BIKE_SPEED_CADENCE,
            ProductType.GENERIC_BIKE_CADENCE,
            ProductType.GENERIC_BIKE_CADENCE,
            ProductType.WAHOO_BLUESC,
            ProductType.WAHOO_TICKR,
            ProductType.WAHOO_TICKR_RUN,
            ProductType.WAHOO_TICKR_FIT,
            ProductType.WAHOO_TICKR_X,
            ProductType.GENERIC_HEARTRATE,
            ProductType.WAHOO_HEADWIND,
            ProductType.WAHOO_POWER_PEDALS_LEFT
        )

        // Only sensors whose product type is allowed by the query above are listed; the rest of
        // what discovery finds is ignored here.
        val paired: MutableList<Int> = ArrayList()
        val unpaired: MutableList<Int> = ArrayList()

        val sensors = StdSensorManager.get().getSensors(sensorQuery)
        for (sensor in sensors) {
            // Each sensor goes into exactly one list, by whether it is paired to any app profile.
            val isMemberOfAppProfile = StdSensorProfileManager.get().isPairedToAny(sensor)
            if (isMemberOfAppProfile) {
                paired.add(sensor.sensorId)
            } else {
                unpaired.add(sensor.sensorId)
            }
        }

        // The empty container shows only when the query found no sensors at all; a single paired
        // sensor is enough to hide it.
        binding?.sodfEmptyViewContainer?.visibility = if (paired.isEmpty() && unpaired.isEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // In the onResume case the adapter and decorator are not touched, and the empty view is
        // refreshed only when nothing was found.
        if (onResume) {
            // only refresh the empty view when no sensors are found
            if (paired.isEmpty() && unpaired.isEmpty()) {
                refreshEmptyView()
            }
        } else {
            // update adapter with changes
            adapter.refreshSensors(paired, unpaired)
            // The decorator gets the new item count after each adapter refresh, with no start
            // divider and with an end divider.
            itemDecorator?.setItemCount(adapter.itemCount)
            itemDecorator?.setShowStartDivider(false)
            itemDecorator?.setShowEndDivider(true)
        }
    }

    /**
     * Refreshes the view when an empty list is present.
     */
    private fun refreshEmptyView() {
        // Returns early, with a log, when there is no view or no activity, because the Bluetooth
        // listener can call this at any time.
        if (view == null) {
            Log.e(TAG, "refreshEmptyView view is null")
            return
        }

        if (activity == null) {
            Log.e(TAG, "refreshEmptyView activity is null")
            return
        }

        // Search again only resets the overlay and the poll count through restartSearch.
        binding?.sodfEmptyView?.dsfEmptySearchAgain?.setOnClickListener {
            restartSearch()
        }
    }

    /**
     * Logic to determine whether to navigate to the DeviceReadyFragment, the KickrEcoSystemFragment,
     * the KICKR ROLLR or the CLIMB instructions screen.
     */
    private fun skipSearchingOtherSensors() {
        // Without the main sensor the hardware checks are skipped: the registration-success check
        // runs first, then the device-ready screen.
        val mainStdSensor = StdSensorManager.get().getSensor(args.sensorId) ?: run {
            if (checkShowRegistrationSuccess()) return
            navigateToDeviceReady()
            return
        }

        // The revision-helper check is tested first; even on this path the registration-success
        // check can stop navigation before the action is used.
        if (StdHardwareRevisionHelper.isKickr20(mainStdSensor)) {
            if (checkShowRegistrationSuccess()) return
            binding?.root?.findNavController()?.navigate(
                SearchingOtherDevicesFragmentDirections
                    .actionSearchingOtherDevicesToKickrEcoSystemFragment(
                        sensorId = args.sensorId,
                        productFamily = args.productFamily
                    )
            )
            return
        } else if (mainStdSensor.productType === ProductType.WAHOO_KICKR_ROLLR) {
            // This product type navigates directly and skips the registration-success check that
            // every other path runs.
            binding?.root?.findNavController()?.navigate(
                SearchingOtherDevicesFragmentDirections
                    .actionSearchingOtherDevicesToKickrRollrWattageCadence(
                        sensorId = args.sensorId,
                        productFamily = args.productFamily
                    )
            )
            return
        } else {
            val expectedCaps = mutableSetOf<Capability.CapabilityType>()
            // Fills the mutable set in place.
            mainStdSensor.getExpectedCapabilityTypes(expectedCaps)

            // Leads to the instructions screen only when the sensor expects this capability, its
            // processor is missing or reports the device unavailable, and at least one sensor of
            // the queried product type is known. Example: with a null processor, availar is false
            // and the query runs; an empty result falls through.
            if (expectedCaps.contains(Capability.CapabilityType.KickrAdvanced)) {
                val availar = mainStdSensor
                    .getProcessor(StdKickrAdvancedProcessor::class.java)
                    ?.isDeviceAvailable ?: false

                if (!availar) {
                    val climbSensor = StdSensorManager.get()
                        .getSensors(StdSensorQuery().allow(ProductType.WAHOO_KICKR_CLIMB))
                    if (climbSensor.size > 0) {
                        binding?.root?.findNavController()?.navigate(
                            SearchingOtherDevicesFragmentDirections
                                .actionSearchingOtherDevicesToClimbInstructionsFragment(
                                    sensorId = args.sensorId,
                                    productFamily = args.productFamily
                                )
                        )
                        return
                    }
                }
            }
        }

        // Fallthrough for all other cases, in the same order as the missing-sensor case: the
        // registration-success check, then the device-ready screen.
        if (checkShowRegistrationSuccess()) return
        navigateToDeviceReady()
    }
}
