/*
 * Builds the navigation requests that leave the power pedals assembly screen, each pairing one
 * action id with a bundle holding sensorId and productFamily. Callers get a NavDirections from one
 * of the companion functions and hand it to a navigation controller, which reads getActionId and
 * getArguments. The three action classes differ only in their action id. The bundle keys
 * "sensorId" and "productFamily" must match what the receiving screen reads, as
 * PowerPedalsCalibrationFragmentArgs.fromBundle does.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor allows no instances, so the companion functions are the only way in.
 */
class PowerPedalsAssemblyFragmentDirections private constructor() {
  companion object {
    /**
     * Because sensorId has a default and comes before productFamily, a caller who wants the -1
     * default must name the second argument, e.g.
     * actionPowerPedalsAssemblyToDeviceReadyFragment(productFamily = family). productFamily has no
     * default but may be null.
     */
    fun actionPowerPedalsAssemblyToPowerPedalsNeedsCalibrateFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPowerPedalsAssemblyToPowerPedalsNeedsCalibrateFragment(sensorId, productFamily)

    fun actionPowerPedalsAssemblyToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPowerPedalsAssemblyToDeviceReadyFragment(sensorId, productFamily)

    fun actionPowerPedalsAssemblyToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPowerPedalsAssemblyToRegistrationSuccessFragment(sensorId, productFamily)
  }

  /**
   * As a data class it compares by both arguments, so two requests with the same sensor id and
   * product family are equal.
   */
  private data class ActionPowerPedalsAssemblyToPowerPedalsNeedsCalibrateFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_power_pedals_assembly_to_powerPedalsNeedsCalibrateFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("sensorId", this.sensorId)
      // The check depends only on ProductFamily's type, so every call takes the same branch. An
      // enum lands in the Serializable branch, since Java enums are Serializable. A null
      // productFamily is still written under its key, so the receiving side finds the key present.
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putParcelable("productFamily", this.productFamily as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        result.putSerializable("productFamily", this.productFamily as Serializable?)
      } else {
        // If ProductFamily implements neither interface, this throws on every call, even when
        // productFamily is null.
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * Same bundle layout as the calibrate action; only the action id differs.
   */
  private data class ActionPowerPedalsAssemblyToDeviceReadyFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_power_pedals_assembly_to_deviceReadyFragment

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
   * Same bundle layout as the other two actions; only the action id differs.
   */
  private data class ActionPowerPedalsAssemblyToRegistrationSuccessFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_power_pedals_assembly_to_registrationSuccessFragment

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
}
