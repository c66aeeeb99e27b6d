/*
 * Holds the one argument of the sub-family screen and converts it to and from a Bundle under the
 * key "productFamily". toBundle always writes the key, even for a null family, so its output is
 * always accepted by fromBundle.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.productfamily

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class SubProductFamilyFragmentArgs(
  val productFamily: ProductFamily?
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SubProductFamilyFragmentArgs {
      // The class loader is set before reading so the Bundle can rebuild the stored ProductFamily
      // object.
      bundle.setClassLoader(SubProductFamilyFragmentArgs::class.java.classLoader)
      val __productFamily : ProductFamily?
      if (bundle.containsKey("productFamily")) {
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
            Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // A key present with a null value yields null here; only a missing key raises the
          // exception below.
          __productFamily = bundle.get("productFamily") as ProductFamily?
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      return SubProductFamilyFragmentArgs(__productFamily)
    }
  }
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is preferred over Serializable, matching the packing in
    // ProductFamilyFragmentDirections.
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
