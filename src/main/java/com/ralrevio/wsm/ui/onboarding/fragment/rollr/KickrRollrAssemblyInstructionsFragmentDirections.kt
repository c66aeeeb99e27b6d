/*
 * Builds the navigation action from the assembly instructions screen to the product family
 * description screen, carrying an optional ProductFamily. Callers get a NavDirections from the
 * companion factory, and the navigation framework reads its action id and argument bundle.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

class KickrRollrAssemblyInstructionsFragmentDirections private constructor() {
    companion object {
        fun actionKickrRollrAssemblyInstructionsFragmentToProductFamilyDescriptionFragment(productFamily: ProductFamily?): NavDirections =
            ActionKickrRollrAssemblyInstructionsFragmentToProductFamilyDescriptionFragment(
                productFamily
            )
    }

    private data class ActionKickrRollrAssemblyInstructionsFragmentToProductFamilyDescriptionFragment(
        val productFamily: ProductFamily?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_kickr_rollr_assembly_instructions_fragment_to_productFamilyDescriptionFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // The branch depends on the declared class, not the value, so a null productFamily
                // is still stored as null under "productFamily". Parcelable is checked first when
                // both apply, and a type with neither throws when the bundle is built.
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
}
