/*
 * Builds the navigation directions for the four screens reachable from the POWRLINK found step:
 * firmware update, assembly, registration success and device ready. Each private data class pairs
 * one fixed action id with the arguments it packs into a Bundle. The companion factories are the
 * only way to create them, and they return plain NavDirections for a NavController to follow.
 * Omitted ids default to -1, while productFamily has no default and must always be passed, even as
 * null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The constructor is private, so this class is never instantiated; callers use only the companion
 * factories.
 */
class KickrRollrPowrLinkFoundFragmentDirections private constructor() {
  /**
   * Being a data class gives equality over all three fields, so two directions built with the same
   * values compare equal.
   */
  private data class ActionKickrRollrPowrLinkFoundToKickrRollrPowrLinkFwuFragment(
    public val sensorId: Int = -1,
    public val powrLinkSensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_powr_link_found_to_kickrRollrPowrLinkFwuFragment

    /**
     * The cast to Parcelable cannot be proven by the compiler, so the warning is suppressed and
     * the runtime check below guards the cast instead.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
        // The branch is chosen from the declared type, not the value. If ProductFamily is
        // Parcelable it is stored with putParcelable; otherwise, if it is Serializable, as a
        // Kotlin enum would be, it goes through putSerializable. A null productFamily passes
        // either nullable cast and is stored as null under the key.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // Because the test looks only at the class, this would throw on every call, even with a
          // null productFamily, whenever the type is neither Parcelable nor Serializable.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * It uses the same fields and bundle layout as the firmware-update action and differs only in
   * the action id.
   */
  private data class ActionKickrRollrPowrLinkFoundToKickrRollrPowrLinkAssemblyFragment(
    public val sensorId: Int = -1,
    public val powrLinkSensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_powr_link_found_to_kickrRollrPowrLinkAssemblyFragment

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
   * This destination takes no powrLinkSensorId, so its bundle holds only sensorId and
   * productFamily.
   */
  private data class ActionKickrRollrPowrLinkFoundToRegistrationSuccessFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_powr_link_found_to_registrationSuccessFragment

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
   * It has the same two arguments as the registration-success action but a different action id.
   */
  private data class ActionKickrRollrPowrLinkFoundToDeviceReadyFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_kickr_rollr_powr_link_found_to_deviceReadyFragment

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

  public companion object {
    /**
     * For example, calling this with only productFamily = f yields a bundle with sensorId -1,
     * powrLinkSensorId -1 and productFamily f.
     */
    public fun actionKickrRollrPowrLinkFoundToKickrRollrPowrLinkFwuFragment(
      sensorId: Int = -1,
      powrLinkSensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections =
        ActionKickrRollrPowrLinkFoundToKickrRollrPowrLinkFwuFragment(sensorId, powrLinkSensorId,
        productFamily)

    public fun actionKickrRollrPowrLinkFoundToKickrRollrPowrLinkAssemblyFragment(
      sensorId: Int = -1,
      powrLinkSensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections =
        ActionKickrRollrPowrLinkFoundToKickrRollrPowrLinkAssemblyFragment(sensorId, powrLinkSensorId,
        productFamily)

    public fun actionKickrRollrPowrLinkFoundToRegistrationSuccessFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections =
        ActionKickrRollrPowrLinkFoundToRegistrationSuccessFragment(sensorId, productFamily)

    /**
     * It passes sensorId and productFamily straight into the matching private class.
     */
    public fun actionKickrRollrPowrLinkFoundToDeviceReadyFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections = ActionKickrRollrPowrLinkFoundToDeviceReadyFragment(sensorId, productFamily)
  }
}
