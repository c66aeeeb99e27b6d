/*
 * Holds the arguments of the PowrLink found screen and converts them to and from a Bundle, using
 * the same keys in both directions. sensorId and powrLinkSensorId each default to -1 when their
 * key is missing. productFamily must be present as a key, though its value may be null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class KickrRollrPowrLinkFoundFragmentArgs(
        val sensorId: Int = -1,
        val powrLinkSensorId: Int = -1,
        val productFamily: ProductFamily?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KickrRollrPowrLinkFoundFragmentArgs {
            // Set before reading so that a Parcelable product family can be rebuilt with this
            // app's classes.
            bundle.classLoader = KickrRollrPowrLinkFoundFragmentArgs::class.java.classLoader
            val sensorId: Int =
                if (bundle.containsKey("sensorId")) {
                    bundle.getInt("sensorId")
                } else {
                    -1
                }
            val powrLinkSensorId: Int =
                if (bundle.containsKey("powrLinkSensorId")) {
                    bundle.getInt("powrLinkSensorId")
                } else {
                    -1
                }
            // Checks presence only, so a key stored with a null value passes and gives a null
            // productFamily.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) &&
                !Serializable::class.java.isAssignableFrom(ProductFamily::class.java)
            ) {
                throw UnsupportedOperationException(
                    ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
            }
            // Throws ClassCastException if the stored value is of some other type.
            val productFamily = bundle.get("productFamily") as ProductFamily?
            return KickrRollrPowrLinkFoundFragmentArgs(sensorId, powrLinkSensorId, productFamily)
        }
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Both ids are always written, so fromBundle(toBundle()) gives equal args; for example, a
        // sensorId of 5 with the default powrLinkSensorId comes back as 5 and -1.
        result.putInt("powrLinkSensorId", this.powrLinkSensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException(
                    ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
}
