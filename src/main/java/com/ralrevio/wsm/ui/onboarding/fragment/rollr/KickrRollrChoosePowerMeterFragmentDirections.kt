/*
 * Builds the navigation actions that lead from the power-meter choice screen to five destinations,
 * each carrying the same two arguments. Callers get a NavDirections from a companion factory;
 * navigation then reads getActionId to pick the route and getArguments to fill the destination's
 * Bundle. Every action writes an Int under "sensorId" and a ProductFamily under "productFamily",
 * choosing Parcelable or Serializable storage by checking the ProductFamily class at run time.
 * Actions share no state; each object holds only its own two values.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means the outer class is never instantiated; it only groups the nested
 * actions and the companion factories.
 */
class KickrRollrChoosePowerMeterFragmentDirections private constructor() {
  /**
   * As a data class, two instances with equal sensorId and productFamily are equal and hash alike.
   * sensorId is -1 when the caller supplies none.
   */
  private data class ActionKickrRollrChoosePowerMeterToDeviceReadyFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    /**
     * This id must match an action declared in the navigation graph for the current destination,
     * or navigating with it fails.
     */
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_choose_power_meter_to_deviceReadyFragment

    @SuppressWarnings("CheckResult")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // sensorId is always written, so the destination finds -1 rather than a missing key when
        // the default was used.
        result.putInt("sensorId", this.sensorId)
        // The check tests the declared class, not the value, so the same branch runs whether
        // productFamily is null or not; the nullable casts let null through without a
        // ClassCastException.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // Every Kotlin enum is Serializable through java.lang.Enum, so an enum ProductFamily
          // that does not also implement Parcelable lands here.
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // Reached only if ProductFamily is neither Parcelable nor Serializable; the exception is
          // thrown when the arguments are built, not when the action is created.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Same arguments and Bundle layout as the device-ready action; only the action id differs, so
   * any change to an argument key must be made in all five classes alike.
   */
  private data class ActionKickrRollrChoosePowerMeterToRegistrationSuccessFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_choose_power_meter_to_registrationSuccessFragment

    @SuppressWarnings("CheckResult")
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

  private data class ActionKickrRollrChoosePowerMeterToKickrRollrPowrLinkDescriptionFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_choose_power_meter_to_kickrRollrPowrLinkDescriptionFragment

    @SuppressWarnings("CheckResult")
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

  private data class ActionKickrRollrChoosePowerMeterToKickrRollrPurchasePowrlink(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_choose_power_meter_to_kickrRollrPurchasePowrlink

    @SuppressWarnings("CheckResult")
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

  private data class ActionKickrRollrChoosePowerMeterToKickrRollrPowerPairingExplained(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_kickr_rollr_choose_power_meter_to_kickrRollrPowerPairingExplained

    @SuppressWarnings("CheckResult")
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
   * Each factory returns the NavDirections interface, so callers never see the private action
   * classes.
   */
  public companion object {
    /**
     * productFamily has no default and follows the defaulted sensorId, so omitting sensorId needs
     * a named argument, e.g. actionKickrRollrChoosePowerMeterToDeviceReadyFragment(productFamily =
     * family), which yields sensorId -1 and a Bundle holding -1 under "sensorId".
     */
    public fun actionKickrRollrChoosePowerMeterToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?):
        NavDirections = ActionKickrRollrChoosePowerMeterToDeviceReadyFragment(sensorId,
        productFamily)

    public fun actionKickrRollrChoosePowerMeterToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?):
        NavDirections = ActionKickrRollrChoosePowerMeterToRegistrationSuccessFragment(sensorId,
        productFamily)

    public fun actionKickrRollrChoosePowerMeterToKickrRollrPowrLinkDescriptionFragment(
      sensorId: Int = -1, productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrChoosePowerMeterToKickrRollrPowrLinkDescriptionFragment(sensorId,
        productFamily)

    public fun actionKickrRollrChoosePowerMeterToKickrRollrPurchasePowrlink(sensorId: Int = -1,
        productFamily: ProductFamily?):
        NavDirections = ActionKickrRollrChoosePowerMeterToKickrRollrPurchasePowrlink(sensorId,
        productFamily)

    /**
     * Like the other four factories, this only wraps its arguments; no Bundle is built until
     * getArguments is called.
     */
    public fun actionKickrRollrChoosePowerMeterToKickrRollrPowerPairingExplained(sensorId: Int =
        -1, productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrChoosePowerMeterToKickrRollrPowerPairingExplained(sensorId, productFamily)
  }
}
