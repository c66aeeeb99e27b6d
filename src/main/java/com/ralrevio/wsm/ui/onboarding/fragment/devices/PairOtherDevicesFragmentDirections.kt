/*
 * Defines the navigation actions that lead away from the pair-other-devices screen, each carrying
 * a sensor id and an optional product family to its destination. A caller gets an action from one
 * of the companion factory functions and hands the returned NavDirections to the navigation
 * controller, which reads getActionId and getArguments. All six action types share the same two
 * fields and build their Bundle the same way, differing only in the destination action id. No
 * state is shared between them, and each argument Bundle is built fresh on request.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated; it only groups the action types
 * and exposes them through the companion object.
 */
class PairOtherDevicesFragmentDirections private constructor() {
  /**
   * Being a data class gives equals and hashCode over sensorId and productFamily, so two actions
   * built with the same values compare equal.
   */
  private data class ActionPairOtherDevicesToDeviceReadyFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    /**
     * This id must match an action declared in the navigation graph, or navigating with this
     * object fails.
     */
    override fun getActionId(): Int = R.id.action_pair_other_devices_to_deviceReadyFragment

    /**
     * The destination reads its arguments under the keys "sensorId" and "productFamily", so these
     * strings must match the argument names it expects.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      // When the caller omits the id, -1 is stored here, so the destination sees -1 rather than a
      // missing key.
      result.putInt("sensorId", this.sensorId)
      // The test is on the ProductFamily type, not on the value, so the same branch is taken on
      // every call, and a null productFamily passes through the cast and is stored as null.
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putParcelable("productFamily", this.productFamily as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        // Java enums implement Serializable, so an enum ProductFamily that is not Parcelable is
        // stored through this branch.
        result.putSerializable("productFamily", this.productFamily as Serializable?)
      } else {
        // The failure surfaces only when the arguments are read, not when the action object is
        // built.
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * Same fields and Bundle layout as the device-ready action, with a different action id.
   */
  private data class ActionPairOtherDevicesToRegistrationSuccessFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_pair_other_devices_to_registrationSuccessFragment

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
   * Same fields and Bundle layout as the device-ready action, with a different action id.
   */
  private data class ActionPairOtherDevicesToKickrEcoSystemFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_pair_other_devices_to_kickrEcoSystemFragment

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
   * Same fields and Bundle layout as the device-ready action, with a different action id.
   */
  private data class ActionPairOtherDevicesToClimbInstructionsFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_pair_other_devices_to_climbInstructionsFragment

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
   * Same fields and Bundle layout as the device-ready action, with a different action id.
   */
  private data class ActionPairOtherDevicesToSearchingOtherDevicesFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_pair_other_devices_to_searchingOtherDevicesFragment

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
   * Same fields and Bundle layout as the device-ready action, with a different action id.
   */
  private data class ActionPairOtherDevicesToKickrRollrWattageCadence(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_pair_other_devices_to_kickrRollrWattageCadence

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
   * Each factory returns the NavDirections interface, so callers never name the private data
   * classes.
   */
  companion object {
    /**
     * Because sensorId has a default but comes first, a caller who leaves it out must pass
     * productFamily by name; for example, productFamily = x yields the Bundle with "sensorId" set
     * to -1 and "productFamily" set to x.
     */
    fun actionPairOtherDevicesToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPairOtherDevicesToDeviceReadyFragment(sensorId, productFamily)

    fun actionPairOtherDevicesToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPairOtherDevicesToRegistrationSuccessFragment(sensorId, productFamily)

    fun actionPairOtherDevicesToKickrEcoSystemFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPairOtherDevicesToKickrEcoSystemFragment(sensorId, productFamily)

    fun actionPairOtherDevicesToClimbInstructionsFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPairOtherDevicesToClimbInstructionsFragment(sensorId, productFamily)

    fun actionPairOtherDevicesToSearchingOtherDevicesFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPairOtherDevicesToSearchingOtherDevicesFragment(sensorId, productFamily)

    /**
     * As with the other factories, productFamily may be null.
     */
    fun actionPairOtherDevicesToKickrRollrWattageCadence(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPairOtherDevicesToKickrRollrWattageCadence(sensorId, productFamily)
  }
}
