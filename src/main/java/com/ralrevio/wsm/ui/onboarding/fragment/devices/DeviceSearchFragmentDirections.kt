/*
 * Builds the two navigation actions that leave the device search screen, one to the location
 * permissions screen and one to the device found screen. Each action is a private data class
 * reached only through a companion factory returning NavDirections. Each class pairs an action id
 * with a Bundle of its arguments.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class DeviceSearchFragmentDirections private constructor() {
  /**
   * showBluetoothRequest defaults to true and is always written to the Bundle.
   */
  private data class ActionDeviceSearchToLocationPermissionsFragment(
    val showBluetoothRequest: Boolean = true
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_device_search_to_locationPermissionsFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putBoolean("showBluetoothRequest", this.showBluetoothRequest)
      return result
    }
  }

  /**
   * sensorId defaults to -1. productFamily has no default, so callers must pass it, though it may
   * be null.
   */
  private data class ActionDeviceSearchToDeviceFoundFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_device_search_to_deviceFoundFragment

    /**
     * As in DeviceSearchFragmentArgs, productFamily is stored as a Parcelable if possible,
     * otherwise as a Serializable, and any other type throws.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("sensorId", this.sensorId)
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putParcelable("productFamily", this.productFamily as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putSerializable("productFamily", this.productFamily as Serializable?)
      } else {
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionDeviceSearchToLocationPermissionsFragment(showBluetoothRequest: Boolean = true):
        NavDirections = ActionDeviceSearchToLocationPermissionsFragment(showBluetoothRequest)

    fun actionDeviceSearchToDeviceFoundFragment(sensorId: Int = -1, productFamily: ProductFamily?):
        NavDirections = ActionDeviceSearchToDeviceFoundFragment(sensorId, productFamily)
  }
}
