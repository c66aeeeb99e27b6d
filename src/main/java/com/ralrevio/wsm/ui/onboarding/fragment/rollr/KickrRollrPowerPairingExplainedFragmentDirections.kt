/*
 * Supplies the NavDirections for the three actions that leave the KickrRollr
 * power-pairing-explained screen, and each action carries the same two arguments. Callers can only
 * use the companion factory functions, because the constructor and the action classes are private.
 * Each factory wraps its arguments in a data class. That class's getActionId names the navigation
 * action, and its getArguments packs the values into a Bundle under the keys sensorId and
 * productFamily. The receiving screen must read those same keys, and sensorId falls back to -1
 * when the caller leaves it out.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

/**
 * The private constructor leaves the companion object as the only entry point, and the class
 * itself holds no state.
 */
class KickrRollrPowerPairingExplainedFragmentDirections private constructor() {
  /**
   * As a data class, two instances with equal sensorId and productFamily compare equal and share a
   * hash code.
   */
  private data class ActionKickrRollrPowerPairingExplainedToDeviceReadyFragment(
      val sensorId: Int = -1,
      val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_kickr_rollr_power_pairing_explained_to_deviceReadyFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("sensorId", this.sensorId)
      // The branch depends on the declared type ProductFamily, not on the runtime value, so a null
      // productFamily takes the same branch and is stored as a null entry under its key.
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putParcelable("productFamily", this.productFamily as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putSerializable("productFamily", this.productFamily as Serializable?)
      } else {
        // This is reached only if ProductFamily implements neither interface, and the check runs
        // on every call, so such a type fails when the arguments are read rather than when the
        // object is built.
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionKickrRollrPowerPairingExplainedToRegistrationSuccessFragment(
      val sensorId: Int = -1,
      val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_kickr_rollr_power_pairing_explained_to_registrationSuccessFragment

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

  private data class ActionKickrRollrPowerPairingExplainedToPairOtherDevicesFragment(
      val sensorId: Int = -1,
      val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_kickr_rollr_power_pairing_explained_to_pairOtherDevicesFragment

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
     * productFamily has no default and must always be passed, though null is accepted; only
     * sensorId may be left out.
     */
    fun actionKickrRollrPowerPairingExplainedToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrPowerPairingExplainedToDeviceReadyFragment(sensorId, productFamily)

    fun actionKickrRollrPowerPairingExplainedToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrPowerPairingExplainedToRegistrationSuccessFragment(sensorId, productFamily)

    fun actionKickrRollrPowerPairingExplainedToPairOtherDevicesFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrPowerPairingExplainedToPairOtherDevicesFragment(sensorId, productFamily)
  }
}
