/*
 * Navigation arguments for the wattage and cadence screen, written to a Bundle by toBundle and
 * read back by fromBundle under the keys "sensorId" and "productFamily". A missing sensorId
 * becomes -1. A missing productFamily key throws, though a null value under the key is accepted.
 * At runtime, reflection checks that ProductFamily is Parcelable or Serializable and chooses how
 * it is stored.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrRollrWattageCadenceFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Parcelable is tested first, so a type that is both Parcelable and Serializable is stored
        // as Parcelable. An enum is Serializable and takes the second branch.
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
        fun fromBundle(bundle: Bundle): KickrRollrWattageCadenceFragmentArgs {
            // The bundle needs this class loader to rebuild a stored Parcelable.
            bundle.classLoader = KickrRollrWattageCadenceFragmentArgs::class.java.classLoader
            val __sensorId : Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                // Uses the same -1 as the constructor default, so an absent key and a
                // default-built object match.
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
                // A stored null passes the containsKey check, but an absent key always fails here.
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            return KickrRollrWattageCadenceFragmentArgs(__sensorId, __productFamily)
        }
    }
}
