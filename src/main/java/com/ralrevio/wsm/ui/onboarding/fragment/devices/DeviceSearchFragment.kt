/*
 * Lists discovered sensors that match the onboarding product family and moves on to the
 * device-found screen once a sensor is picked or found automatically. Discovery and both listeners
 * run from onStart to onStop. Sensor callbacks and the poller's onPoll all lead to refreshView,
 * which builds a StdSensorQuery from the product family, splits the matching sensors into paired
 * and unpaired ids, and then either navigates straight to the found screen or fills the adapter.
 * onResume first checks location permission and Bluetooth, sends the user once to the permissions
 * screen, and goes back up if they are still missing on a later resume.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevio.common.log.Log
import com.ralrevio.connector.HardwareConnectorEnums
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterState
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothIntentListener
import com.ralrevio.support.managers.StdDividerItemDecorator
import com.ralrevio.support.managers.StdFwuManager
import com.ralrevio.support.stdsensors.StdDiscoveryManager
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock
import com.ralrevio.support.stdsensors.StdSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.stdsensors.StdSensorQuery
import com.ralrevio.support.view.UserRequest
import com.ralrevio.wsm.R
import com.ralrevio.wsm.databinding.DeviceSearchFragmentBinding
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.onboarding.activity.OnboardingActivity
import com.ralrevio.wsm.ui.onboarding.fragment.base.BaseOnboardingFragment
import com.ralrevio.wsm.util.PermissionHelper
import com.ralrevio.wsm.util.WFSnackBar

/**
 * Open so a subclass can change the title and the navigation targets; launchSensorFound and
 * launchLocationPermissions build their routes through the overridable action getters.
 */
open class DeviceSearchFragment : BaseOnboardingFragment() {

    private val args by navArgs<DeviceSearchFragmentArgs>()

    override fun TAG(): String = TAG

    /**
     * Non-null only between onCreateView and onDestroyView, so every view access goes through safe
     * calls and does nothing when the view is gone.
     */
    private var binding: DeviceSearchFragmentBinding? = null
    override fun getProductFamily(): ProductFamily? = args.productFamily

    /**
     * Set in onViewCreated and read by refreshView, so refreshView must not run before the view
     * exists; onStart, where the listeners begin, comes after onViewCreated in the fragment
     * lifecycle.
     */
    private lateinit var adapter: DeviceSearchAdapter
    private var itemDecorator: StdDividerItemDecorator? = null
    /**
     * Set after navigating to the permissions screen, so a later onResume with permission or
     * Bluetooth still missing navigates up instead of relaunching that screen in a loop.
     */
    private var hasLaunchedPermissionsScreen: Boolean = false

    private var mIsShowingSearchAnim = true

    /**
     * Every callback, whatever the sensor id, rebuilds the whole list; the listener is started in
     * onStart and stopped in onStop.
     */
    private val mStdSensorListener = object : StdSensor.Listener() {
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
     * An adapter state change only rewires the empty view; the sensor list itself is rebuilt by
     * the sensor listener and the poll.
     */
    private val mBluetoothIntentListener: BluetoothIntentListener =
        object : BluetoothIntentListener() {
            override fun onBluetoothAdapterStateChanged(state: Int, prevState: Int) {
                Log.v(
                    TAG, "<< BluetoothIntentListener onBluetoothAdapterStateChanged ${BluetoothAdapterState.toString(prevState)} " +
                            "to ${BluetoothAdapterState.toString(state)}"
                )
                refreshEmptyView()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DeviceSearchFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The overlay animates on each new view until onPoll hides it.
        binding?.dsfSearchingOverlay?.startAnimating()

        // Tapping a row passes that row's sensor id to launchSensorFound, the same path the
        // automatic launch in refreshView uses.
        adapter = DeviceSearchAdapter(
            onClick = ::launchSensorFound
        )
        binding?.dsfRecyclerView?.adapter = adapter

        val dividerDrawable = ContextCompat.getDrawable(view.context, R.drawable.wf_divider_inset)
        // If the drawable does not resolve, itemDecorator stays null and the divider updates at
        // the end of refreshView do nothing.
        if (dividerDrawable != null) {
            itemDecorator = StdDividerItemDecorator(
                view.context,
                LinearLayoutManager.VERTICAL,
                dividerDrawable,
                0,
                false,
                true
            ).apply { setOnDrawOver(true) }
            itemDecorator?.let { binding?.dsfRecyclerView?.addItemDecoration(it) }
        }

        // Wires the search-again button when the view is first created.
        refreshEmptyView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears any items already in the menu so only the sensor_menu entries are shown.
        menu.clear()
        inflater.inflate(R.menu.sensor_menu, menu)
    }

    /**
     * Handle the tapping of MenuItems
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.sm_exit -> {
                // Finishes the whole hosting activity, not just this screen.
                activity?.finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        val hasLocationPermission = PermissionHelper.hasAccessFineLocation(context)
        val bluetoothAdapterEnabled: Boolean = BluetoothAdapterFactory.getDefaultAdapter().isEnabled
        // Example: on the first resume, permission is denied, so the permissions screen opens and
        // the flag is set; if the user returns still denied, this resume navigates up and skips
        // the refresh.
        if (!hasLocationPermission || !bluetoothAdapterEnabled) {
            if (hasLaunchedPermissionsScreen) {
                binding?.root?.findNavController()?.navigateUp()
                return
            } else {
                launchLocationPermissions()
                hasLaunchedPermissionsScreen = true
            }
        }

        // The first launch does not return, so the title is still set and the list still refreshed
        // before the navigation takes effect.
        setTitle()

        // The resume refresh only updates the empty state; it never auto-launches or refills the
        // adapter.
        refreshView(onResume = true)
    }

    override fun onStart() {
        super.onStart()
        // The same WAKE_LOCK object is passed to stopDiscovery in onStop so the start and stop
        // calls pair up.
        StdDiscoveryManager.get().startDiscovery(WAKE_LOCK)
        // The listeners are started only when an activity is attached, but onStop stops them in
        // every case.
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

    override fun usePoller() = true

    /**
     * Hides the searching overlay every fifth poll second and refreshes the sensor list.
     */
    override fun onPoll() {
        // The overlay is hidden when the count is a multiple of 5, such as 5 or 10; after that,
        // later hits change nothing until restartSearch shows it again.
        if (poller.pollCountSec % 5 == 0L) {
            binding?.dsfSearchingOverlay?.visibility = View.GONE
            mIsShowingSearchAnim = false
            activity?.invalidateOptionsMenu()
        }
        // The list is rebuilt on every poll, not only on the fifth.
        refreshView()
    }

    open fun setTitle() {
        activity?.let {
            it.title = getString(getProductFamily()?.title ?: 0)
        }
    }

    /**
     * Resetting the poll count keeps the overlay visible until the count next reaches a multiple
     * of 5 in onPoll.
     */
    private fun restartSearch() {
        mIsShowingSearchAnim = true
        poller.resetPollCount()
        activity?.invalidateOptionsMenu()
        binding?.dsfSearchingOverlay?.visibility = View.VISIBLE
    }

    private fun enableLocationServices() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.data = Uri.parse("package:" + activity?.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        activity?.startActivity(intent)
    }

    private fun enableBluetooth() {
        activity?.let {
            UserRequest.confirm(
                it,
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
        }
    }

    private fun installAntService(view: View, serviceURL: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(serviceURL)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context?.let {
                val failedToLaunchBrowser =
                    resources.getString(R.string.Failed_to_launch_browser)
                WFSnackBar.show(it, view, failedToLaunchBrowser, null, null)
            }

            Log.e(TAG, "installAntService click Failed to launch browser for serviceURL: $serviceURL")
            e.printStackTrace()
        }
    }

    /**
     * Passes the chosen sensor id and the current product family on to the device-found screen.
     */
    open fun getDeviceFoundAction(sensorId: Int): NavDirections =
        DeviceSearchFragmentDirections.actionDeviceSearchToDeviceFoundFragment(
            sensorId = sensorId,
            productFamily = getProductFamily()
        )

    open fun getLocationPermissionsAction(): NavDirections =
        DeviceSearchFragmentDirections.actionDeviceSearchToLocationPermissionsFragment()

    open fun launchLocationPermissions() {
        val action = getLocationPermissionsAction()
        binding?.root?.findNavController()?.navigate(action)
    }

    open fun launchSensorFound(sensorId: Int) {
        // Taps and automatic launches are ignored while StdFwuManager reports isFwuInProgress.
        if (StdFwuManager.get().isFwuInProgress) return
        // requestSensor is called only when hosted by OnboardingActivity, but navigation happens
        // in any host.
        if (activity is OnboardingActivity) {
            val onboardingActivity = (activity as OnboardingActivity)
            onboardingActivity.requestSensor(sensorId)
        }
        val action = getDeviceFoundAction(sensorId)
        binding?.root?.findNavController()?.navigate(action)
    }

    /**
     * Called from the listeners, from onPoll and from onResume, so it must cope with a view that
     * may already be gone; all binding access is null-safe.
     */
    private fun refreshView(onResume: Boolean = false) {

        val productFamily = getProductFamily()
        val query = StdSensorQuery()

        // The first matching branch wins. A null family, or one where isElemnt or isRival is true,
        // adds no allow list.
        when {
            productFamily?.isElemnt() == true || productFamily?.isRival() == true -> {}
            productFamily?.isKickr() == true -> {
                query.allow(
                    ProductType.WAHOO_KICKR,
                    ProductType.WAHOO_KICKR_SNAP,
                    ProductType.WAHOO_KICKR_CORE
                )
            }
            productFamily?.isKickrRollr() == true -> {
                query.allow(ProductType.WAHOO_KICKR_ROLLR)
            }
            productFamily?.isHeadwind() == true -> {
                query.allow(ProductType.WAHOO_HEADWIND)
            }
            productFamily?.isOther() == true -> {
                query.allow(
                    ProductType.WAHOO_RPM_SPEED,
                    ProductType.GENERIC_BIKE_SPEED,
                    ProductType.GENERIC_BIKE_SPEED_CADENCE,
                    ProductType.GENERIC_BIKE_CADENCE,
                    ProductType.GENERIC_BIKE_CADENCE,
                    ProductType.WAHOO_BLUESC,
                    ProductType.WAHOO_RPM
                )
            }
            productFamily?.isTickr() == true -> {
                query.allow(
                    ProductType.WAHOO_TICKR,
                    ProductType.WAHOO_TICKR_RUN,
                    ProductType.WAHOO_TICKR_FIT,
                    ProductType.WAHOO_TICKR_X,
                    ProductType.GENERIC_HEARTRATE
                )
            }
            productFamily?.isKickrBike() == true -> {
                query.allow(
                    ProductType.WAHOO_KICKR_BIKE,
                    ProductType.WAHOO_KICKR_BIKE_JR
                )
            }
            productFamily?.isPowrLink() == true -> {
                query.allow(ProductType.WAHOO_POWER_PEDALS_LEFT)
            }
        }

        // The deny list is applied for every family, including those with no allow list.
        query.deny(ProductType.WAHOO_POWER_PEDALS_RIGHT, ProductType.WAHOO_KICKR_CLIMB)

        val sensorIdsPaired = mutableListOf<Int>()
        val sensorIdsUnpaired = mutableListOf<Int>()

        for (sensor in StdSensorManager.get().getSensors(query)) {

            // Each matching sensor goes into exactly one of the two lists, depending on
            // isPairedToAny.
            if (StdSensorProfileManager.get().isPairedToAny(sensor)) {
                sensorIdsPaired.add(sensor.sensorId)
            } else {
                sensorIdsUnpaired.add(sensor.sensorId)
            }
        }

        // The empty-state container is shown only when both lists are empty.
        binding?.dsfEmptyViewContainer?.visibility =
            if (sensorIdsPaired.isNotEmpty() || sensorIdsUnpaired.isNotEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

        // Returns before the auto-launch and adapter steps, so the adapter keeps its previous rows
        // until the next callback or poll.
        if (onResume) {
            if (sensorIdsPaired.isEmpty() && sensorIdsUnpaired.isEmpty()) {
                refreshEmptyView()
            }
            return
        }

        // A host that is not OnboardingActivity counts as already launched, so the automatic
        // navigation never happens there.
        val hasLaunchedDeviceFound = if (activity is OnboardingActivity) {
            val onboardingActivity = (activity as OnboardingActivity)
            onboardingActivity.hasLaunchedDeviceFound()
        } else {
            true
        }

        // Example: paired is empty and unpaired is [42], with no launch yet, so the found screen
        // opens for 42; with two unpaired ids, or any paired id, the list is shown instead.
        if (sensorIdsPaired.size == 0
            && sensorIdsUnpaired.size == 1
            && hasLaunchedDeviceFound == false
        ) {
            launchSensorFound(sensorIdsUnpaired[0])
        } else {
            adapter.refreshSensors(sensorIdsPaired, sensorIdsUnpaired)
        }

        // Runs after both branches; in the auto-launch case the adapter was not refreshed, so its
        // count is the earlier one.
        itemDecorator?.itemCount = adapter.itemCount
        itemDecorator?.showStartDivider = false
        itemDecorator?.showEndDivider = true
    }

    private fun refreshEmptyView() {
        // Listener callbacks can arrive after the view is destroyed or before the fragment is
        // attached; this method then logs and returns.
        if (view == null) {
            Log.e(TAG, "refreshEmptyView view is null")
            return
        }

        if (activity == null) {
            Log.e(TAG, "refreshEmptyView activity is null")
            return
        }

        // Sets up the search-again button in the empty view to call restartSearch.
        binding?.dsfEmptyView?.dsfEmptySearchAgain?.setOnClickListener { restartSearch() }
    }

    companion object {
        private const val TAG = "DeviceSearchFragment"

        /**
         * A single companion instance shared by all instances of this fragment, passed to both
         * startDiscovery and stopDiscovery; its toString returns TAG.
         */
        private val WAKE_LOCK: StdDiscoveryWakeLock = object : StdDiscoveryWakeLock() {
            override fun toString(): String = TAG

            override fun getMaxAgeMs(): Long? {
                return null
            }
        }
    }
}
