/*
 * Builds the navigation requests that leave the crank length step of power pedal setup, either to
 * the device ready screen or to the registration success screen. Callers use the two companion
 * factories. Each factory returns a private data class whose action id picks the destination and
 * whose Bundle carries sensorId and productFamily. Both destinations get the same two arguments
 * under the same keys, so the receiving screens can read them the same way.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * With the constructor private, the companion factories are the only way to get a direction, and
 * no instance of this class is ever needed.
 */
class CrankLengthFragmentDirections private constructor() {
  private data class ActionPowerPedalsCrankLengthToDeviceReadyFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_power_pedals_crank_length_to_deviceReadyFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The storage call depends on a run-time check of what ProductFamily implements, with
        // Parcelable tried before Serializable. A type with neither makes every call throw, even
        // when productFamily is null.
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

  private data class ActionPowerPedalsCrankLengthToRegistrationSuccessFragment(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_power_pedals_crank_length_to_registrationSuccessFragment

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

  companion object {
    /**
     * sensorId falls back to -1 when left out; productFamily has no default and must be passed,
     * though null is accepted.
     */
    public fun actionPowerPedalsCrankLengthToDeviceReadyFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPowerPedalsCrankLengthToDeviceReadyFragment(sensorId, productFamily)

    public fun actionPowerPedalsCrankLengthToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionPowerPedalsCrankLengthToRegistrationSuccessFragment(sensorId, productFamily)
  }
}
