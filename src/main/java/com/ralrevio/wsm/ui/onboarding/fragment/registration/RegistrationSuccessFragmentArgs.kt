/*
 * Carries the sensorId and productFamily arguments for the registration success screen and
 * converts them to and from a Bundle under the keys "sensorId" and "productFamily". toBundle and
 * fromBundle must keep the same keys and storage types, so that a round trip gives an equal
 * object.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * sensorId defaults to -1 when absent; productFamily has no default and may be null.
 */
data class RegistrationSuccessFragmentArgs(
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
    fun fromBundle(bundle: Bundle): RegistrationSuccessFragmentArgs {
      // Sets the class loader so that the stored ProductFamily can be unmarshalled from the
      // bundle.
      bundle.classLoader = RegistrationSuccessFragmentArgs::class.java.classLoader
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        // A missing sensorId is not an error; it becomes the -1 default.
        __sensorId = -1
      }
      if (bundle.containsKey("productFamily")) {
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
            Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // Reads the value by key, however toBundle stored it, and casts it back. A stored null
          // gives null.
          val __productFamily = bundle.get("productFamily") as ProductFamily?
          return RegistrationSuccessFragmentArgs(__sensorId, __productFamily)
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // Unlike sensorId, a missing productFamily key throws, although a null value stored under
        // the key is accepted.
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
    }
  }
}
