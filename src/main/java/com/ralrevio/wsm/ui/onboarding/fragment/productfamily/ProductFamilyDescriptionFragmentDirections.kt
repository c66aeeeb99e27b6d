/*
 * Builds the navigation actions that lead away from the product family description screen. The
 * device-search action carries the chosen family in its argument bundle under the key
 * "productFamily". The Dircon setup action carries only an action id and no arguments.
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
 * The private constructor means this class is never instantiated, and only the companion factories
 * are called.
 */
class ProductFamilyDescriptionFragmentDirections private constructor() {
  private data class ActionProductFamilyDescriptionToDeviceSearchFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_product_family_description_to_deviceSearchFragment

    /**
     * A new bundle is built on each call, checking Parcelable before Serializable, the same way
     * ProductFamilyDescriptionFragmentArgs.toBundle does.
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
    fun actionProductFamilyDescriptionToDeviceSearchFragment(productFamily: ProductFamily?):
        NavDirections = ActionProductFamilyDescriptionToDeviceSearchFragment(productFamily)

    fun actionProductFamilyDescriptionToDirconSetupFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_product_family_description_to_dirconSetupFragment)
  }
}
