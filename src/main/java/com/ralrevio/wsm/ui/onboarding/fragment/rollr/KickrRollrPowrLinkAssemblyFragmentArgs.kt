/*
 * Holds the three arguments passed into KickrRollrPowrLinkAssemblyFragment and converts them to
 * and from a Bundle. toBundle writes them under the keys sensorId, powrLinkSensorId and
 * productFamily, and fromBundle reads the same keys back, so the two methods must stay in step.
 * Both ids are optional and fall back to -1. productFamily has no default: its key must be
 * present, but the value stored under it may be null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

data class KickrRollrPowrLinkAssemblyFragmentArgs(
  val sensorId: Int = -1,
  val powrLinkSensorId: Int = -1,
  val productFamily: ProductFamily?
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("sensorId", this.sensorId)
    result.putInt("powrLinkSensorId", this.powrLinkSensorId)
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
    fun fromBundle(bundle: Bundle): KickrRollrPowrLinkAssemblyFragmentArgs {
      // Setting the class loader before any read lets Parcelable or Serializable values be
      // resolved with this class's loader when the Bundle is unparcelled.
      bundle.classLoader = KickrRollrPowrLinkAssemblyFragmentArgs::class.java.classLoader
      val __sensorId : Int
      // For example, a Bundle that holds only productFamily yields sensorId -1 and
      // powrLinkSensorId -1.
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        __sensorId = -1
      }
      val __powrLinkSensorId : Int
      if (bundle.containsKey("powrLinkSensorId")) {
        __powrLinkSensorId = bundle.getInt("powrLinkSensorId")
      } else {
        __powrLinkSensorId = -1
      }
      // This checks the key, not the value, so a Bundle built by toBundle with a null
      // productFamily passes and gives back null.
      if (!bundle.containsKey("productFamily")) {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      val __productFamily : ProductFamily?
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
          Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        // The cast throws a ClassCastException if the value stored under the key is of some other
        // type.
        __productFamily = bundle.get("productFamily") as ProductFamily?
      } else {
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return KickrRollrPowrLinkAssemblyFragmentArgs(__sensorId, __powrLinkSensorId, __productFamily)
    }
  }
}
