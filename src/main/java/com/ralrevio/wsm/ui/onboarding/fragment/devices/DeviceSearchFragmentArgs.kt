/*
 * Carries the productFamily navigation argument for the device search screen and converts it to
 * and from a Bundle. toBundle and fromBundle check at runtime whether ProductFamily implements
 * Parcelable or Serializable and use the matching Bundle call. Any other type makes both methods
 * throw.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class DeviceSearchFragmentArgs(
  val productFamily: ProductFamily?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is checked before Serializable, so a type implementing both is stored as a
    // Parcelable.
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
    fun fromBundle(bundle: Bundle): DeviceSearchFragmentArgs {
      // The class loader is set before reading so that a Parcelable value can be rebuilt from this
      // class's loader.
      bundle.classLoader = DeviceSearchFragmentArgs::class.java.classLoader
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
      return DeviceSearchFragmentArgs(__productFamily)
    }
  }
}
