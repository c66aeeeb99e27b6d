/*
 * Builds the navigation directions for the three destinations that the sub product family screen
 * can reach. Callers get them only through the companion factory methods. The Kickr Bike action
 * carries no arguments. The other two wrap a nullable ProductFamily in a private data class, and
 * its getArguments packs that value into a Bundle under the "productFamily" key, which the
 * destination must read by the same key.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated; callers use only its companion.
 */
class SubProductFamilyFragmentDirections private constructor() {
  private data class ActionSubProductFamilyToProductFamilyDescriptionFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_sub_product_family_to_productFamilyDescriptionFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Picks the Bundle method at runtime from the type of ProductFamily. Parcelable is checked
        // first, so a type that is both is stored as Parcelable. A type that is neither throws
        // when the arguments are requested, not when the directions are built. A null
        // productFamily is stored as a null value under the key.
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

  private data class ActionSubProductFamilyToKickrRollrAssemblyFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_sub_product_family_to_kickrRollrAssemblyFragment

    /**
     * This does the same packing as the description action; only the action id differs.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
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
     * No argument is passed, so the destination receives an empty argument Bundle.
     */
    fun actionSubProductFamilyToKickrBikeHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_sub_product_family_to_kickrBikeHomeFragment)

    fun actionSubProductFamilyToProductFamilyDescriptionFragment(productFamily: ProductFamily?):
        NavDirections = ActionSubProductFamilyToProductFamilyDescriptionFragment(productFamily)

    fun actionSubProductFamilyToKickrRollrAssemblyFragment(productFamily: ProductFamily?):
        NavDirections = ActionSubProductFamilyToKickrRollrAssemblyFragment(productFamily)
  }
}
