/*
 * Carries the one navigation argument, showBluetoothRequest, for LocationPermissionsFragment and
 * converts it to and from a Bundle under that same key. Both the constructor default and
 * fromBundle fall back to true, so a caller that passes nothing gets the Bluetooth step.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.permissions

import android.os.Bundle
import androidx.navigation.NavArgs

data class LocationPermissionsFragmentArgs(
  val showBluetoothRequest: Boolean = true
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("showBluetoothRequest", this.showBluetoothRequest)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LocationPermissionsFragmentArgs {
      bundle.classLoader = LocationPermissionsFragmentArgs::class.java.classLoader
      val __showBluetoothRequest : Boolean
      // The key check is needed because getBoolean yields false for a missing key, which would
      // override the true default.
      if (bundle.containsKey("showBluetoothRequest")) {
        __showBluetoothRequest = bundle.getBoolean("showBluetoothRequest")
      } else {
        __showBluetoothRequest = true
      }
      return LocationPermissionsFragmentArgs(__showBluetoothRequest)
    }
  }
}
