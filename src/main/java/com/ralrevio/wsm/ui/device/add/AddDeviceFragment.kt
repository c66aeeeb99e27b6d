package com.ralrevio.wsm.ui.device.add

import android.os.Bundle
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import com.ralrevio.wsm.ui.device.details.DeviceDetailsActivity
import com.ralrevio.wsm.ui.onboarding.fragment.devices.DeviceSearchFragment
import androidx.navigation.findNavController

/**
 * Allows a user to scan for sensors and connect to one in range.
 */
class AddDeviceFragment : DeviceSearchFragment() {

    companion object {
        private const val TAG = "AddDeviceFragment"
        private const val REQUEST_CODE_DEVICE_DETAILS = 1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen adds no options menu items of its own.
        setHasOptionsMenu(false)
    }

    override fun setTitle() {
        activity?.setTitle(getString(R.string.action_add_device))
    }

    override fun getProductFamily(): ProductFamily? {
        // In Add Device flow we do not filter devices based on family
        return null
    }

    override fun launchLocationPermissions() {
        // If the view is already gone, the navigation is silently skipped. showBluetoothRequest
        // keeps its default of true.
        view?.findNavController()?.navigate(AddDeviceFragmentDirections.actionAddDeviceToLocationPermissionsFragment())
    }

    override fun launchSensorFound(sensorId: Int) {
        // AddDeviceActivity.onActivityResult does not check this code. It finishes the flow on any
        // result.
        DeviceDetailsActivity.launch(activity, sensorId, REQUEST_CODE_DEVICE_DETAILS)
    }

    override fun TAG(): String = TAG
}
