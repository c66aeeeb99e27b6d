/*
 * Builds the navigation direction from the add-device screen to the location-permissions
 * destination, carrying one boolean argument. The companion factory wraps the flag, which defaults
 * to true, in a private data class. That class's getArguments packs the flag into a fresh Bundle
 * under the key showBluetoothRequest.
 */
package com.ralrevio.wsm.ui.device.add

import android.os.Bundle
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R

class AddDeviceFragmentDirections private constructor() {
    private data class ActionAddDeviceToLocationPermissionsFragment(val showBluetoothRequest: Boolean = true) : NavDirections {
        override fun getActionId(): Int = R.id.action_add_device_to_locationPermissionsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("showBluetoothRequest", this.showBluetoothRequest)
            return result
        }
    }

    companion object {
        fun actionAddDeviceToLocationPermissionsFragment(showBluetoothRequest: Boolean = true): NavDirections =
            ActionAddDeviceToLocationPermissionsFragment(showBluetoothRequest)
    }
}
