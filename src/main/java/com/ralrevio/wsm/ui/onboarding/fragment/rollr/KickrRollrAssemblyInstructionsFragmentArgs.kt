/*
 * Holds the nullable productFamily argument for the instructions screen and converts it to and
 * from a Bundle under the key "productFamily". toBundle checks ProductFamily's class at runtime to
 * choose Parcelable or Serializable storage. fromBundle sets the class loader, requires the key,
 * and casts the value back. The instructions fragment's navArgs delegate reads its arguments
 * through fromBundle.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class KickrRollrAssemblyInstructionsFragmentArgs(
  val productFamily: ProductFamily?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable takes precedence over Serializable; a null value is still written, so the key is
    // always present in the result.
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
    fun fromBundle(bundle: Bundle): KickrRollrAssemblyInstructionsFragmentArgs {
      // The class loader lets the Bundle resolve the ProductFamily class when it unparcels the
      // stored value.
      bundle.classLoader = KickrRollrAssemblyInstructionsFragmentArgs::class.java.classLoader
      val __productFamily : ProductFamily?
      if (bundle.containsKey("productFamily")) {
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
            Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          __productFamily = bundle.get("productFamily") as ProductFamily?
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // This is reached only when the caller never put the key in the Bundle.
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      return KickrRollrAssemblyInstructionsFragmentArgs(__productFamily)
    }
  }
}
