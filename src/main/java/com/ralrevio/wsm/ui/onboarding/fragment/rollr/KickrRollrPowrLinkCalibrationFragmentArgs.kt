/*
 * Carries the calibration screen's arguments and converts them to and from a Bundle. toBundle
 * writes each field under a fixed key, and fromBundle reads them back. A missing integer key falls
 * back to -1, but a missing productFamily key is rejected.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrRollrPowrLinkCalibrationFragmentArgs(
  public val sensorId: Int = -1,
  public val powrLinkSensorId: Int = -1,
  public val productFamily: ProductFamily?
) : NavArgs {
  /**
   * productFamily is always written, even when it is null, so the key is present afterwards. For
   * example, Args(5, 7, null).toBundle() passed to fromBundle yields Args(5, 7, null) rather than
   * an exception.
   */
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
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

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): KickrRollrPowrLinkCalibrationFragmentArgs {
      // The class loader is set before any read so that a Parcelable ProductFamily can be
      // unmarshalled with this app's classes.
      bundle.setClassLoader(KickrRollrPowrLinkCalibrationFragmentArgs::class.java.getClassLoader())
      val __sensorId : Int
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
      // Only the key's presence is required here; a key holding null passes and produces a null
      // productFamily.
      if (!bundle.containsKey("productFamily")) {
        throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
      }
      val __productFamily : ProductFamily?
      if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
          Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
        // bundle.get returns the stored value untyped. Any non-null value of a type other than
        // ProductFamily would fail this cast with ClassCastException.
        __productFamily = bundle.get("productFamily") as ProductFamily?
      } else {
        throw UnsupportedOperationException(ProductFamily::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return KickrRollrPowrLinkCalibrationFragmentArgs(__sensorId, __powrLinkSensorId,
          __productFamily)
    }
  }
}
