/*
 * Builds the navigation actions that leave the Kickr assembly screen, one towards the assembly
 * instructions and one towards the onboarding FWU fragment. Callers use the companion factories,
 * which return private data classes implementing NavDirections. Each action supplies its
 * destination id and, when getArguments is called, writes its values into a new Bundle under fixed
 * string keys. How productFamily is stored is chosen at runtime from ProductFamily's class.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class KickrAssemblyFragmentDirections private constructor() {
    /**
     * Omitted values default to sensorId -1 and assemblyPage 1, so a call passing only
     * productFamily produces the Bundle sensorId=-1, assemblyPage=1.
     */
    private data class ActionKickrAssemblyToKickrAssemblyInstructionsFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?,
        val assemblyPage: Int = 1
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_assembly_to_kickrAssemblyInstructionsFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("sensorId", this.sensorId)
            // Parcelable is checked before Serializable, so a type implementing both is stored as
            // a Parcelable. An enum reaches the Serializable branch because Java enums implement
            // Serializable. A null productFamily passes both nullable casts and is stored as null.
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putParcelable("productFamily", this.productFamily as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                result.putSerializable("productFamily", this.productFamily as Serializable?)
            } else {
                // This branch throws on every getArguments call, not when the action is built.
                throw UnsupportedOperationException(ProductFamily::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putInt("assemblyPage", this.assemblyPage)
            return result
        }
    }

    /**
     * This action has no assemblyPage, so its Bundle holds only sensorId and productFamily.
     */
    private data class ActionKickrAssemblyToOnboardingFwuFragment(
        val sensorId: Int = -1,
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_assembly_to_onboardingFwuFragment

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
         * The return type is NavDirections, so the private classes never leak to callers.
         */
        fun actionKickrAssemblyToKickrAssemblyInstructionsFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily?,
            assemblyPage: Int = 1
        ): NavDirections = ActionKickrAssemblyToKickrAssemblyInstructionsFragment(sensorId,
                productFamily, assemblyPage)

        fun actionKickrAssemblyToOnboardingFwuFragment(
            sensorId: Int = -1,
            productFamily: ProductFamily?
        ): NavDirections = ActionKickrAssemblyToOnboardingFwuFragment(sensorId, productFamily)
    }
}
