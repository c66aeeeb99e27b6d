/*
 * Carries the productFamily navigation argument for the description screen, packing it into a
 * Bundle and reading it back. Both directions check at runtime whether ProductFamily is Parcelable
 * or Serializable. toBundle and fromBundle must use the same "productFamily" key.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

data class ProductFamilyDescriptionFragmentArgs(
  val productFamily: ProductFamily?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked first, so a type that implements both is stored as Parcelable.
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ProductFamilyDescriptionFragmentArgs {
      // The class loader is set before reading so the stored ProductFamily can be restored with
      // this app's classes.
      bundle.setClassLoader(ProductFamilyDescriptionFragmentArgs::class.java.classLoader)
      val __productFamily : ProductFamily?
      if (bundle.containsKey("productFamily")) {
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
            Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // A stored null gives args whose productFamily is null.
          __productFamily = bundle.get("productFamily") as ProductFamily?
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      return ProductFamilyDescriptionFragmentArgs(__productFamily)
    }
  }
}
