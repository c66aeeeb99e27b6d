/*
 * Builds the NavDirections that leave the climb instructions screen for device ready or
 * registration success. The outer class cannot be instantiated, so callers use the two companion
 * factories. These return private data classes that pair an action id with an argument bundle.
 * Both bundles use the same keys and encoding as ClimbInstructionsFragmentArgs.toBundle, so they
 * can be read back with ClimbInstructionsFragmentArgs.fromBundle.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

public class ClimbInstructionsFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same sensor id and product family compare equal.
   */
  private data class ActionClimbInstructionsToDeviceReadyFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_climb_instructions_to_deviceReadyFragment

    @SuppressWarnings("CheckResult")
    public override fun getArguments(): Bundle {
        // A fresh Bundle is built on each call, and sensorId is always written, so -1 is stored
        // when the default was used.
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Same argument layout as the device-ready action; only the action id differs.
   */
  private data class ActionClimbInstructionsToRegistrationSuccessFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_climb_instructions_to_registrationSuccessFragment

    @SuppressWarnings("CheckResult")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    /**
     * Returning the NavDirections interface keeps the concrete action classes private. Omitting
     * sensorId passes -1, but productFamily must always be given, even if null.
     */
    public fun actionClimbInstructionsToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections = ActionClimbInstructionsToDeviceReadyFragment(sensorId, productFamily)

    public fun actionClimbInstructionsToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionClimbInstructionsToRegistrationSuccessFragment(sensorId, productFamily)
  }
}
