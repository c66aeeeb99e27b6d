/*
 * Holds the two values passed to the Kickr assembly screen and converts them to and from a Bundle
 * under the keys "sensorId" and "productFamily". toBundle writes both values. fromBundle reads
 * them back, filling in -1 for a missing sensorId but throwing when the productFamily key is
 * absent.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrAssemblyFragmentArgs(
  val sensorId: Int = -1,
  val productFamily: ProductFamily?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("sensorId", this.sensorId)
    // Uses the same Parcelable-then-Serializable check that fromBundle accepts, so whatever is
    // stored here can be read back.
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
    fun fromBundle(bundle: Bundle): KickrAssemblyFragmentArgs {
      // The class loader is set so that a Parcelable productFamily can be unmarshalled with the
      // app's classes.
      bundle.setClassLoader(KickrAssemblyFragmentArgs::class.java.classLoader)
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        __sensorId = -1
      }
      // The key must be present even though its value may be null. A Bundle mapping
      // "productFamily" to null gives a null field, while a Bundle without the key throws.
      val __productFamily : ProductFamily?
      if (bundle.containsKey("productFamily")) {
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
            Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // The stored object is cast unchecked, so a different type under this key fails with
          // ClassCastException.
          __productFamily = bundle.get("productFamily") as ProductFamily?
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      return KickrAssemblyFragmentArgs(__sensorId, __productFamily)
    }
  }
}
