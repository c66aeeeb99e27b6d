/*
 * Holds the two arguments of the power pedal assembly screen and converts them to and from a
 * Bundle under the keys sensorId and productFamily. fromBundle reads back what toBundle writes,
 * including a null productFamily.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class PowerPedalsAssemblyFragmentArgs(
  val sensorId: Int = -1,
  val productFamily: ProductFamily?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("sensorId", this.sensorId)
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
    fun fromBundle(bundle: Bundle): PowerPedalsAssemblyFragmentArgs {
      // Lets a Parcelable productFamily be unmarshalled with this class's loader instead of the
      // bundle's default.
      bundle.classLoader = PowerPedalsAssemblyFragmentArgs::class.java.classLoader
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        __sensorId = -1
      }
      // The key must exist, though its value may be null; a missing sensorId instead falls back to
      // -1.
      if (!bundle.containsKey("productFamily")) {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      val __productFamily : ProductFamily?
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
          Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        // This is a plain cast, so a value of another type stored under this key fails here with a
        // ClassCastException.
        __productFamily = bundle.get("productFamily") as ProductFamily?
      } else {
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return PowerPedalsAssemblyFragmentArgs(__sensorId, __productFamily)
    }
  }
}
