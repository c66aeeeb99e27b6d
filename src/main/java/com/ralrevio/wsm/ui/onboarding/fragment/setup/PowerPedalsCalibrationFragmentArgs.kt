/*
 * Holds the arguments of the power pedals calibration screen and converts them to and from a
 * Bundle with the keys "sensorId" and "productFamily". toBundle writes them the same way the
 * direction classes do. fromBundle reads them back, using -1 when sensorId is missing but refusing
 * a bundle that lacks productFamily.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class PowerPedalsCalibrationFragmentArgs(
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
    fun fromBundle(bundle: Bundle): PowerPedalsCalibrationFragmentArgs {
      // The class loader is set before any read so that a Parcelable ProductFamily can be
      // unmarshalled with the app's classes.
      bundle.classLoader = PowerPedalsCalibrationFragmentArgs::class.java.classLoader
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        __sensorId = -1
      }
      // Only the key's presence is checked. A key stored with a null value yields a null
      // productFamily, while a missing key throws below.
      if (bundle.containsKey("productFamily")) {
        val productFamily : ProductFamily?
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
            Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
          // If a value of another type is stored under this key, the cast throws
          // ClassCastException.
          productFamily = bundle.get("productFamily") as ProductFamily?
        } else {
          throw UnsupportedOperationException(ProductFamily::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return PowerPedalsCalibrationFragmentArgs(__sensorId, productFamily)
      } else {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
    }
  }
}
