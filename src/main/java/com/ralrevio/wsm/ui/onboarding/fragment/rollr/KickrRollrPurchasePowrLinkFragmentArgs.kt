/*
 * Moves two navigation arguments between a Bundle and a typed object: an integer sensorId and a
 * nullable ProductFamily. toBundle writes them under the keys "sensorId" and "productFamily", and
 * fromBundle reads the same keys back, so the key strings in both methods must stay identical.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrRollrPurchasePowrLinkFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // ProductFamily is checked at runtime to pick the storage call, and Parcelable wins if it
        // is both. A null productFamily is still written under the key rather than left out.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException(
                    ProductFamily::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum."
                )
        }
        return result
    }

    companion object {
        @JvmStatic
        @Suppress("NAME_SHADOWING")
        fun fromBundle(bundle: Bundle): KickrRollrPurchasePowrLinkFragmentArgs {
            // The class loader is set before any read so that a Parcelable or Serializable value
            // can be rebuilt with this app's classes.
            bundle.classLoader = KickrRollrPurchasePowrLinkFragmentArgs::class.java.classLoader
            val sensorId : Int
            // A missing sensorId falls back to -1, the same default as the constructor.
            if (bundle.containsKey("sensorId")) {
                sensorId = bundle.getInt("sensorId")
            } else {
                sensorId = -1
            }
            val productFamily : ProductFamily?
            if (bundle.containsKey("productFamily")) {
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                        Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    // The cast allows null, so a key holding null gives a null productFamily,
                    // while a value of another type under this key throws ClassCastException.
                    productFamily = bundle.get("productFamily") as ProductFamily?
                } else {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // productFamily has no default, so a bundle without this key is rejected even
                // though the value itself may be null.
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            return KickrRollrPurchasePowrLinkFragmentArgs(sensorId, productFamily)
        }
    }
}
