/*
 * Builds the two navigation requests that leave the Headwind instructions screen, one to the
 * device-ready screen and one to the registration-success screen. Callers use only the companion
 * factories, which hide the private request classes behind the NavDirections interface. Each
 * request carries the same pair of values, sensorId and productFamily. When the navigation
 * component asks a request for its arguments, it writes them into a Bundle under those exact keys,
 * so the receiving screens must read the same key names.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means the class is never created; it only groups its nested requests and
 * factories.
 */
class HeadwindInstructionsFragmentDirections private constructor() {
  /**
   * As a data class, two requests with equal sensorId and productFamily compare equal.
   */
  private data class ActionHeadwindInstructionsToDeviceReadyFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_headwind_instructions_to_deviceReadyFragment

    /**
     * A new Bundle is built on every call, so editing one returned Bundle does not change later
     * ones.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The storage form is chosen by checking ProductFamily's class at run time, trying
        // Parcelable first and then Serializable. A null productFamily takes the same branch,
        // since a null cast to a nullable type succeeds.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // This is reached only if ProductFamily implements neither interface, and then every
          // call fails whatever the values are.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionHeadwindInstructionsToRegistrationSuccessFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_headwind_instructions_to_registrationSuccessFragment

    /**
     * The keys and storage rules are the same as in the device-ready request; only the action id
     * differs.
     */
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
    public
        /**
         * sensorId falls back to -1 when omitted, but productFamily has no default and must always
         * be passed, even as null.
         */
        fun actionHeadwindInstructionsToDeviceReadyFragment(sensorId: Int = -1, productFamily: ProductFamily?):
        NavDirections =
        ActionHeadwindInstructionsToDeviceReadyFragment(sensorId, productFamily)

    public
        fun actionHeadwindInstructionsToRegistrationSuccessFragment(sensorId: Int = -1,
        productFamily: ProductFamily?): NavDirections =
        ActionHeadwindInstructionsToRegistrationSuccessFragment(sensorId, productFamily)
  }
}
