/*
 * Holds the navigation arguments for the PowrLink description screen. fromBundle rebuilds them
 * from a Bundle and toBundle writes them back under the same keys, so the two round-trip. sensorId
 * is optional and falls back to -1. productFamily must be present as a key, but its value may be
 * null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable
import kotlin.jvm.JvmStatic

data class KickrRollrPowrLinkDescriptionFragmentArgs(val sensorId: Int = -1, val productFamily: ProductFamily?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KickrRollrPowrLinkDescriptionFragmentArgs {
            // The class loader is set before any read so that a Parcelable product family can be
            // unmarshalled with this app's classes.
            bundle.classLoader = KickrRollrPowrLinkDescriptionFragmentArgs::class.java.classLoader
            val sensorId: Int = if (bundle.containsKey("sensorId")) {
                bundle.getInt("sensorId")
            } else {
                -1
            }
            // Only the key's presence is checked, so a key mapped to null passes and yields a null
            // productFamily.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) && !Serializable::class.java.isAssignableFrom(
                    ProductFamily::class.java)) {
                throw UnsupportedOperationException(ProductFamily::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A stored value of any other type fails this cast with ClassCastException rather than
            // becoming null.
            val productFamily = bundle.get("productFamily") as ProductFamily?
            return KickrRollrPowrLinkDescriptionFragmentArgs(sensorId, productFamily)
        }
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException(ProductFamily::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }
}
