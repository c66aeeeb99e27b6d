/*
 * Carries the three navigation arguments of the PowrLink firmware-update screen and converts them
 * to and from a Bundle. toBundle writes sensorId and powrLinkSensorId as ints. It stores
 * productFamily as a Parcelable or a Serializable, depending on which interface the ProductFamily
 * type implements. fromBundle reads the same keys back, so both methods must keep identical key
 * strings. The two ids fall back to -1 when absent, while productFamily has no default and is
 * required.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * Both ids default to -1, the same value fromBundle uses for a missing key, so an omitted
 * constructor argument and an absent key read back alike.
 */
data class KickrRollrPowrLinkFwuFragmentArgs(
    val sensorId: Int = -1,
    val powrLinkSensorId: Int = -1,
    val productFamily: ProductFamily
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
        // The check is on the declared ProductFamily class, not on the instance, so every value
        // takes the same branch. Parcelable is tried first, so a type implementing both is stored
        // as a Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable)
        } else {
            throw UnsupportedOperationException(ProductFamily::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KickrRollrPowrLinkFwuFragmentArgs {
            // Sets the class loader so that Parcelable or Serializable values of this app's
            // classes can be unmarshalled when productFamily is read.
            bundle.classLoader = KickrRollrPowrLinkFwuFragmentArgs::class.java.classLoader
            val sensorId: Int
            if (bundle.containsKey("sensorId")) {
                sensorId = bundle.getInt("sensorId")
            } else {
                sensorId = -1
            }
            val powrLinkSensorId: Int
            if (bundle.containsKey("powrLinkSensorId")) {
                powrLinkSensorId = bundle.getInt("powrLinkSensorId")
            } else {
                powrLinkSensorId = -1
            }
            // A missing productFamily throws instead of defaulting, because the constructor needs
            // a non-null value.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException(
                        "Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) &&
                    !Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                } else {
                    // bundle.get returns whichever form toBundle stored. The cast throws
                    // ClassCastException if the key holds some other type.
                    val productFamily = bundle.get("productFamily") as ProductFamily
                    return KickrRollrPowrLinkFwuFragmentArgs(sensorId, powrLinkSensorId,
                            productFamily)
                }
            }
        }
    }
}
