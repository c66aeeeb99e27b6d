/*
 * Builds the navigation actions that leave the POWRLINK calibration step, leading to device ready,
 * registration success or crank length. Each companion factory wraps its arguments in a private
 * data class that implements NavDirections, and the navigation component then reads getActionId
 * and getArguments from that object. Both integer ids default to -1 when left out, while
 * productFamily has no default and must always be passed, though it may be null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated and serves only as a namespace for
 * its companion factories.
 */
class KickrRollrPowrLinkCalibrationFragmentDirections private constructor() {
  companion object {
    /**
     * Only productFamily is required, so a call such as
     * actionKickrRollrPowrLinkCalibrationToDeviceReadyFragment(productFamily = family) yields
     * sensorId -1.
     */
    fun actionKickrRollrPowrLinkCalibrationToDeviceReadyFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections = ActionKickrRollrPowrLinkCalibrationToDeviceReadyFragment(sensorId,
        productFamily)

    fun actionKickrRollrPowrLinkCalibrationToRegistrationSuccessFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections = ActionKickrRollrPowrLinkCalibrationToRegistrationSuccessFragment(sensorId,
        productFamily)

    /**
     * This action carries two ids because the crank-length screen configures the POWRLINK sensor
     * by powrLinkSensorId but forwards sensorId to the actions that follow it.
     */
    fun actionKickrRollrPowrLinkCalibrationToKickrRollrPowrLinkCrankLengthFragment(
      sensorId: Int = -1,
      powrLinkSensorId: Int = -1,
      productFamily: ProductFamily?
    ): NavDirections =
        ActionKickrRollrPowrLinkCalibrationToKickrRollrPowrLinkCrankLengthFragment(sensorId,
        powrLinkSensorId, productFamily)
  }

  /**
   * As a data class, two instances with the same sensorId and productFamily compare equal.
   */
  private data class ActionKickrRollrPowrLinkCalibrationToDeviceReadyFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_kickr_rollr_powr_link_calibration_to_deviceReadyFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The type test runs on the declared ProductFamily class, not on the runtime value, so
        // every call takes the same branch, and a null productFamily is stored as a null entry
        // under the key rather than skipped.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // A Kotlin enum extends java.lang.Enum, which implements Serializable, so an enum
          // ProductFamily lands in this branch.
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // The exception is raised only when getArguments runs, as navigation reads the bundle,
          // and not when the factory builds the action.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionKickrRollrPowrLinkCalibrationToRegistrationSuccessFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_kickr_rollr_powr_link_calibration_to_registrationSuccessFragment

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

  private data class ActionKickrRollrPowrLinkCalibrationToKickrRollrPowrLinkCrankLengthFragment(
    public val sensorId: Int = -1,
    public val powrLinkSensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
      R.id.action_kickr_rollr_powr_link_calibration_to_kickrRollrPowrLinkCrankLengthFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Both ids are written even when left at -1, so the destination always finds both keys in
        // the bundle.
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
}
