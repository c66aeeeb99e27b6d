/*
 * Holds the single nullable productFamily argument for the assembly screen and converts it to and
 * from a Bundle under the key "productFamily". toBundle checks ProductFamily's class at runtime to
 * choose Parcelable or Serializable storage. fromBundle sets the class loader, requires the key,
 * and casts the stored value back.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

import kotlin.jvm.JvmStatic

data class KickrRollrAssemblyFragmentArgs(
  val productFamily: ProductFamily?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked before Serializable, so a type implementing both is stored as
    // Parcelable; a null productFamily is still written under the key.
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
    fun fromBundle(bundle: Bundle): KickrRollrAssemblyFragmentArgs {
      // The Bundle needs this class loader to resolve the ProductFamily class when it reads back a
      // Parcelable value.
      bundle.classLoader = KickrRollrAssemblyFragmentArgs::class.java.classLoader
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
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      return KickrRollrAssemblyFragmentArgs(__productFamily)
    }
  }
}
