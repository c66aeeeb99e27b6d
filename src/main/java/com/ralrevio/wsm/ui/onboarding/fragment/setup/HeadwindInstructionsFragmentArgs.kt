/*
 * Holds the two arguments of the Headwind instructions screen and converts them to and from a
 * Bundle under the keys sensorId and productFamily. toBundle writes the values and fromBundle
 * reads them back. The keys and storage rules in the two methods must therefore stay in step.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class HeadwindInstructionsFragmentArgs(
  val sensorId: Int = -1,
  val productFamily: ProductFamily?
) : NavArgs {
  public fun toBundle(): Bundle {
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
    public fun fromBundle(bundle: Bundle): HeadwindInstructionsFragmentArgs {
      // Setting this class's loader lets the Bundle rebuild app-defined Parcelable or Serializable
      // values.
      bundle.setClassLoader(HeadwindInstructionsFragmentArgs::class.java.classLoader)
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        // A missing sensorId is not an error and gives -1, the same as the constructor default.
        __sensorId = -1
      }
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
        // Only an absent key fails here; a key that is present with a null value gives a null
        // productFamily.
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      return HeadwindInstructionsFragmentArgs(__sensorId, __productFamily)
    }
  }
}
