/*
 * Holds this screen's navigation arguments and converts them to and from a Bundle under the keys
 * sensorId and productFamily. toBundle and fromBundle use the same keys and the same
 * Parcelable-then-Serializable check, so a round trip yields an equal instance.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

public data class ClimbInstructionsFragmentArgs(
  public val sensorId: Int = -1,
  public val productFamily: ProductFamily?
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("sensorId", this.sensorId)
    // Parcelable is checked before Serializable; an enum ProductFamily passes the Serializable
    // check because every Java enum is Serializable.
    if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
      result.putParcelable("productFamily", this.productFamily as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
      result.putSerializable("productFamily", this.productFamily as Serializable?)
    } else {
      throw UnsupportedOperationException(ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ClimbInstructionsFragmentArgs {
      // Set before reading so that a Parcelable productFamily can be unmarshalled with this app's
      // class loader.
      bundle.setClassLoader(ClimbInstructionsFragmentArgs::class.java.classLoader)
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        // A missing sensorId becomes -1, matching the constructor default.
        __sensorId = -1
      }
      val __productFamily : ProductFamily?
      if (bundle.containsKey("productFamily")) {
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
            Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          __productFamily = bundle.get("productFamily") as ProductFamily?
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // The key is required although its value may be null. A bundle holding productFamily =
        // null yields null, while a bundle without the key throws.
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      return ClimbInstructionsFragmentArgs(__sensorId, __productFamily)
    }
  }
}
