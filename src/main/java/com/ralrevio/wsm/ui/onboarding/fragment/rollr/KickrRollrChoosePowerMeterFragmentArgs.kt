/*
 * Converts this screen's navigation arguments to and from a Bundle under the keys "sensorId" and
 * "productFamily". If sensorId is absent it falls back to -1. productFamily must be present, but
 * its value may be null. ProductFamily is stored as Parcelable if its class implements that
 * interface, otherwise as Serializable. If it implements neither, both directions throw
 * UnsupportedOperationException.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrRollrChoosePowerMeterFragmentArgs(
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
    fun fromBundle(bundle: Bundle): KickrRollrChoosePowerMeterFragmentArgs {
      // This loader lets the bundle unparcel a Parcelable ProductFamily using the app's classes.
      bundle.classLoader = KickrRollrChoosePowerMeterFragmentArgs::class.java.classLoader
      val __sensorId : Int
      if (bundle.containsKey("sensorId")) {
        __sensorId = bundle.getInt("sensorId")
      } else {
        __sensorId = -1
      }
      if (!bundle.containsKey("productFamily")) {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      if (!Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) &&
          !Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // A present key holding null is accepted because the field is nullable. A value of any other
      // type fails this cast with ClassCastException.
      val __productFamily = bundle.get("productFamily") as ProductFamily?
      return KickrRollrChoosePowerMeterFragmentArgs(__sensorId, __productFamily)
    }
  }
}
