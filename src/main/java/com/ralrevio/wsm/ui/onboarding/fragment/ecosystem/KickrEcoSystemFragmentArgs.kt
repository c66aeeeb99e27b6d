/*
 * Holds the two navigation arguments for the ecosystem screen and converts them to and from a
 * Bundle under the keys sensorId and productFamily.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.ecosystem

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrEcoSystemFragmentArgs(
  val sensorId: Int = -1,
  val productFamily: ProductFamily?
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("sensorId", this.sensorId)
    // The storage form is chosen at runtime by reflection on ProductFamily: Parcelable is tried
    // first, then Serializable, which also covers an enum because Java enums are Serializable.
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
    fun fromBundle(bundle: Bundle): KickrEcoSystemFragmentArgs {
      // Setting the class loader lets the bundle unmarshal app classes such as ProductFamily.
      bundle.classLoader = KickrEcoSystemFragmentArgs::class.java.classLoader
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        __sensorId = -1
      }
      // The key itself is required, but a key that is present and holds null still yields a null
      // productFamily.
      if (!bundle.containsKey("productFamily")) {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      val __productFamily : ProductFamily?
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
          Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        __productFamily = bundle.get("productFamily") as ProductFamily?
      } else {
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return KickrEcoSystemFragmentArgs(__sensorId, __productFamily)
    }
  }
}
