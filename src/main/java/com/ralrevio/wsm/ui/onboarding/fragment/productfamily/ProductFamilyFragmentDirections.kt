/*
 * Builds the navigation actions that leave the product family screen, each carrying one nullable
 * ProductFamily under the key "productFamily". The companion factories return private
 * NavDirections objects: getActionId picks the destination, and getArguments packs the family into
 * a Bundle. The family is stored as Parcelable when the type allows, otherwise as Serializable.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only way to get these actions.
 */
class ProductFamilyFragmentDirections private constructor() {
  companion object {
    fun actionProductFamilyToProductFamilyDescriptionFragment(productFamily: ProductFamily?):
        NavDirections = ActionProductFamilyToProductFamilyDescriptionFragment(productFamily)

    fun actionProductFamilyToSubProductFamilyFragment(productFamily: ProductFamily?):
        NavDirections = ActionProductFamilyToSubProductFamilyFragment(productFamily)
  }

  /**
   * As a data class, two instances holding equal families compare equal.
   */
  private data class ActionProductFamilyToProductFamilyDescriptionFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_product_family_to_productFamilyDescriptionFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a type that implements both interfaces is always written
        // with putParcelable; the key matches the one SubProductFamilyFragmentArgs.fromBundle
        // reads.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
          // Thrown on every call, whether the family is null or not, when ProductFamily implements
          // neither interface.
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionProductFamilyToSubProductFamilyFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_product_family_to_subProductFamilyFragment

    /**
     * Packs the argument the same way as the description action; only the action id differs.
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
}
