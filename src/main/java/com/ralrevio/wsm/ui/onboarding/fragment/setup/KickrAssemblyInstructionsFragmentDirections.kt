/*
 * Builds the navigation requests that leave the Kickr assembly instructions screen: one goes to
 * the firmware update screen, and one returns to the same instructions screen with a page number.
 * Callers use the companion factory functions, which hide the private data classes behind the
 * NavDirections interface. When navigation runs, each request supplies its action id. It also
 * packs sensorId, productFamily and, for the page action, assemblyPage into a Bundle under the
 * same string keys the destination reads back.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class KickrAssemblyInstructionsFragmentDirections private constructor() {
  companion object {
    fun actionKickrAssemblyInstructionsToOnboardingFwuFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?,
    ): NavDirections =
        ActionKickrAssemblyInstructionsToOnboardingFwuFragment(sensorId = sensorId,
            productFamily = productFamily)

    /**
     * Navigating to the same screen with a different assemblyPage lets one screen step through its
     * pages; sensorId -1 and page 1 apply when the caller omits them.
     */
    fun actionKickrAssemblyInstructionsToKickrAssemblyInstructionsFragment(
      sensorId: Int = -1,
      productFamily: ProductFamily?,
      assemblyPage: Int = 1,
    ): NavDirections =
        ActionKickrAssemblyInstructionsToKickrAssemblyInstructionsFragment(sensorId = sensorId,
            productFamily = productFamily, assemblyPage = assemblyPage)
  }

  private data class ActionKickrAssemblyInstructionsToOnboardingFwuFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?,
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_kickr_assembly_instructions_to_onboardingFwuFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putInt("sensorId", this.sensorId)
      // The type checks run on the ProductFamily class, not on the value, each time arguments are
      // built. A Java enum takes the Serializable branch, and a null productFamily is stored as a
      // null entry rather than skipped.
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

  private data class ActionKickrAssemblyInstructionsToKickrAssemblyInstructionsFragment(
    public val sensorId: Int = -1,
    public val productFamily: ProductFamily?,
    public val assemblyPage: Int = 1,
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_kickr_assembly_instructions_to_kickrAssemblyInstructionsFragment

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
      result.putInt("assemblyPage", this.assemblyPage)
      return result
    }
  }
}
