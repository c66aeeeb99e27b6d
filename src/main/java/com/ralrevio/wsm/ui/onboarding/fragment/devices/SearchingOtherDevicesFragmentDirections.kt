/*
 * Builds the navigation actions that lead from the searching-other-devices screen to one of five
 * destinations, each carrying a sensor id and a nullable product family. Callers use the companion
 * factory functions, which return a private data class instance exposed only as NavDirections. The
 * navigation controller then reads getActionId to pick the destination and getArguments for a
 * freshly built Bundle. All five action classes write the same two keys, "sensorId" and
 * "productFamily", so receiving screens can read them the same way whichever route was taken.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor leaves no way to create this class itself, so the companion functions
 * are the only entry points.
 */
class SearchingOtherDevicesFragmentDirections private constructor() {
  /**
   * Being a data class, two actions with equal sensorId and productFamily compare equal and share
   * a hash code. sensorId falls back to -1 when the caller omits it.
   */
  private data class ActionSearchingOtherDevicesToDeviceReadyFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_searching_other_devices_to_deviceReadyFragment

    /**
     * Each call returns a new Bundle, so a caller editing one result does not affect later calls.
     * Example: sensorId 7 with a null productFamily gives a Bundle holding 7 under "sensorId" and
     * null under "productFamily".
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The test looks at the ProductFamily class, not at the value, so every call takes the
        // same branch whether productFamily is null or not. Parcelable is checked first, so a type
        // implementing both interfaces is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // This is reached only when ProductFamily implements neither interface, and then
          // getArguments throws on every call.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * This uses the same keys and defaults as the device-ready action; only the action id differs.
   */
  private data class
      ActionSearchingOtherDevicesToRegistrationSuccessFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_searching_other_devices_to_registrationSuccessFragment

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

  /**
   * This uses the same argument layout as the other actions, with its own action id.
   */
  private data class ActionSearchingOtherDevicesToKickrEcoSystemFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_searching_other_devices_to_kickrEcoSystemFragment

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

  /**
   * This uses the same argument layout as the other actions, with its own action id.
   */
  private data class ActionSearchingOtherDevicesToClimbInstructionsFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_searching_other_devices_to_climbInstructionsFragment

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

  /**
   * This uses the same argument layout as the other actions, with its own action id.
   */
  private data class ActionSearchingOtherDevicesToKickrRollrWattageCadence(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_searching_other_devices_to_kickrRollrWattageCadence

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
    /**
     * productFamily has no default and comes after sensorId, so a caller who wants the -1 default
     * must pass productFamily by name.
     */
    public fun actionSearchingOtherDevicesToDeviceReadyFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections = ActionSearchingOtherDevicesToDeviceReadyFragment(sensorId, productFamily)

    /**
     * Each of these returns a new instance and keeps no state between calls.
     */
    public fun
        actionSearchingOtherDevicesToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionSearchingOtherDevicesToRegistrationSuccessFragment(sensorId, productFamily)

    public fun actionSearchingOtherDevicesToKickrEcoSystemFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionSearchingOtherDevicesToKickrEcoSystemFragment(sensorId, productFamily)

    public fun actionSearchingOtherDevicesToClimbInstructionsFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionSearchingOtherDevicesToClimbInstructionsFragment(sensorId, productFamily)

    public fun actionSearchingOtherDevicesToKickrRollrWattageCadence(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionSearchingOtherDevicesToKickrRollrWattageCadence(sensorId, productFamily)
  }
}
