/*
 * Builds the three navigation actions that lead away from the Kickr Rollr POWR LINK assembly
 * screen: to the device ready screen, to the registration success screen, and to the
 * needs-calibrate screen. Callers obtain them only through the companion factory functions, which
 * return the plain NavDirections interface. A NavController then reads getActionId for the route
 * and getArguments for the payload. Each payload writes its values under fixed string keys
 * ("sensorId", "powrLinkSensorId", "productFamily"), and these must match the keys the receiving
 * screen's argument reader looks up.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor leaves the class as a namespace only; it is never instantiated.
 */
class KickrRollrPowrLinkAssemblyFragmentDirections private constructor() {
  /**
   * Being a data class gives value equality, so two actions built from the same sensorId and
   * productFamily compare equal. The value -1 is simply what sensorId holds when the caller omits
   * it.
   */
  private data class ActionKickrRollrPowrLinkAssemblyToDeviceReadyFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_kickr_rollr_powr_link_assembly_to_deviceReadyFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The check is made on the declared class, not on the value. A null productFamily
        // therefore still takes a branch and is stored under the key as null. If ProductFamily
        // implemented both interfaces, the Parcelable branch would win.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // If ProductFamily implements neither interface, this fires on every getArguments call.
          // Kotlin enums are Serializable on the JVM, so an enum takes the branch above instead.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionKickrRollrPowrLinkAssemblyToRegistrationSuccessFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_kickr_rollr_powr_link_assembly_to_registrationSuccessFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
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
   * This is the only action that also carries powrLinkSensorId. It is stored under its own key
   * next to sensorId, and both default to -1 independently.
   */
  private data class ActionKickrRollrPowrLinkAssemblyToKickrRollrPowrLinkNeedsCalibrateFragment(
    public val sensorId: Int = -1,
    public val powrLinkSensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_kickr_rollr_powr_link_assembly_to_kickrRollrPowrLinkNeedsCalibrateFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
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
   * productFamily has no default and must always be passed, though it may be null. For example,
   * actionKickrRollrPowrLinkAssemblyToDeviceReadyFragment(productFamily = x) produces a bundle
   * with sensorId -1 and productFamily x.
   */
  public companion object {
    public fun actionKickrRollrPowrLinkAssemblyToDeviceReadyFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections = ActionKickrRollrPowrLinkAssemblyToDeviceReadyFragment(sensorId,
        productFamily)

    public fun actionKickrRollrPowrLinkAssemblyToRegistrationSuccessFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections = ActionKickrRollrPowrLinkAssemblyToRegistrationSuccessFragment(sensorId,
        productFamily)

    public fun actionKickrRollrPowrLinkAssemblyToKickrRollrPowrLinkNeedsCalibrateFragment(
      sensorId: Int = -1,
      powrLinkSensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections =
        ActionKickrRollrPowrLinkAssemblyToKickrRollrPowrLinkNeedsCalibrateFragment(sensorId,
        powrLinkSensorId, productFamily)
  }
}
