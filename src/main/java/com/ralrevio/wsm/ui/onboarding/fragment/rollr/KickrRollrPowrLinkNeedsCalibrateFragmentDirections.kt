/*
 * Builds navigation requests that leave the calibration-needed onboarding screen for one of four
 * destinations. A caller gets a NavDirections from one of the companion factories and hands it to
 * a navigation controller. The controller then reads the action id and the argument Bundle that
 * each private data class builds on demand. No state is shared: each object only carries the ids
 * and product family passed to its factory. The private constructor leaves the factories as the
 * only way in.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class KickrRollrPowrLinkNeedsCalibrateFragmentDirections private constructor() {
  /**
   * Argument holder for the device-ready destination; being a data class, two instances with equal
   * sensorId and productFamily compare equal.
   */
  private data class ActionKickrRollrPowrLinkNeedsCalibrateToDeviceReadyFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_powr_link_needs_calibrate_to_deviceReadyFragment

    /**
     * The keys "sensorId" and "productFamily" must match the argument names the destination reads;
     * sensorId is written as an int even when it is the default -1.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The test is made on the declared ProductFamily class, not on the instance, so every call
        // takes the same branch, and a null productFamily is stored as a null value under its key
        // rather than left out.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // Reached only when ProductFamily implements neither interface, and then every call
          // fails, whatever the field values.
          throw UnsupportedOperationException("${ProductFamily::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Same argument shape and keys as the device-ready action; only the action id differs.
   */
  private data class ActionKickrRollrPowrLinkNeedsCalibrateToRegistrationSuccessFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_powr_link_needs_calibrate_to_registrationSuccessFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          throw UnsupportedOperationException("${ProductFamily::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Adds powrLinkSensorId as a second id beside sensorId; both default to -1 when the caller
   * leaves them out.
   */
  private data class ActionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCalibrationFragment(
    public val sensorId: Int = -1,
    public val powrLinkSensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_powr_link_needs_calibrate_to_kickrRollrPowrLinkCalibrationFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Both ids are always written, so the destination cannot tell an omitted id from an
        // explicit -1.
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          throw UnsupportedOperationException("${ProductFamily::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Carries the same three values as the calibration action; only getActionId differs.
   */
  private data class ActionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCrankLengthFragment(
    public val sensorId: Int = -1,
    public val powrLinkSensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_powr_link_needs_calibrate_to_kickrRollrPowrLinkCrankLengthFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          throw UnsupportedOperationException("${ProductFamily::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Each factory passes its parameters unchanged to the matching private class and returns it
   * typed as NavDirections, so the concrete classes stay hidden.
   */
  public companion object {
    public fun actionKickrRollrPowrLinkNeedsCalibrateToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrPowrLinkNeedsCalibrateToDeviceReadyFragment(sensorId, productFamily)

    public
        fun actionKickrRollrPowrLinkNeedsCalibrateToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrPowrLinkNeedsCalibrateToRegistrationSuccessFragment(sensorId, productFamily)

    public
        /**
         * productFamily has no default and comes after defaulted ids, so a Kotlin caller that
         * skips the ids must name it: (productFamily = f) gives sensorId -1 and powrLinkSensorId
         * -1.
         */
        fun actionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCalibrationFragment(sensorId: Int
        = -1, powrLinkSensorId: Int = -1, productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCalibrationFragment(sensorId,
        powrLinkSensorId, productFamily)

    public
        fun actionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCrankLengthFragment(sensorId: Int
        = -1, powrLinkSensorId: Int = -1, productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrPowrLinkNeedsCalibrateToKickrRollrPowrLinkCrankLengthFragment(sensorId,
        powrLinkSensorId, productFamily)
  }
}
