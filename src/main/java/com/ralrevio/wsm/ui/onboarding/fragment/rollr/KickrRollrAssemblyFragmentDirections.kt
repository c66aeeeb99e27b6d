/*
 * Builds the navigation actions that leave the assembly screen. Each action pairs a destination
 * action id with a Bundle holding the nullable productFamily. Callers use the two companion
 * factories, which return NavDirections backed by private data classes. A NavController then reads
 * getActionId and getArguments when it navigates. Both actions store the value under the key
 * "productFamily", the key the Args classes' fromBundle reads back.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.ralrevio.wsm.R
import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

/**
 * The constructor is private, so the class is never instantiated and only its companion factories
 * are used.
 */
class KickrRollrAssemblyFragmentDirections private constructor() {
  /**
   * Targets the instructions screen; as a data class, two instances with equal productFamily are
   * equal.
   */
  private data class ActionKickrRollrAssemblyFragmentToKickrRollrAssemblyInstructionsFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_kickr_rollr_assembly_fragment_to_kickrRollrAssemblyInstructionsFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The order matches the Args classes: Parcelable wins over Serializable, and a null value
        // is stored rather than left out, so the receiving fromBundle still finds the key.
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
   * Targets the product family description screen, using the same argument encoding as the
   * instructions action.
   */
  private data class ActionKickrRollrAssemblyFragmentToProductFamilyDescriptionFragment(
    val productFamily: ProductFamily?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_kickr_rollr_assembly_fragment_to_productFamilyDescriptionFragment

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
     * The return type is the NavDirections interface, which keeps the private action classes
     * hidden from callers.
     */
    fun actionKickrRollrAssemblyFragmentToKickrRollrAssemblyInstructionsFragment(productFamily: ProductFamily?): NavDirections =
        ActionKickrRollrAssemblyFragmentToKickrRollrAssemblyInstructionsFragment(productFamily)

    fun actionKickrRollrAssemblyFragmentToProductFamilyDescriptionFragment(productFamily: ProductFamily?):
        NavDirections = ActionKickrRollrAssemblyFragmentToProductFamilyDescriptionFragment(productFamily)
  }
}
