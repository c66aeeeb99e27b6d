/*
 * Holds two navigation arguments, an Int sensorId and a nullable ProductFamily, and moves them in
 * and out of a Bundle under the keys "sensorId" and "productFamily".
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

/**
 * sensorId defaults to -1, while productFamily has no default and must be supplied, although it
 * may be null.
 */
data class SearchingOtherDevicesFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The storage form is chosen from ProductFamily's runtime class, and an enum reaches the
        // Serializable branch because Java enums implement Serializable.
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
        fun fromBundle(bundle: Bundle): SearchingOtherDevicesFragmentArgs {
            // Setting the class loader lets the Bundle unmarshal the app's ProductFamily class
            // when it is read.
            bundle.classLoader = SearchingOtherDevicesFragmentArgs::class.java.classLoader
            // A missing sensorId falls back to the same -1 that the constructor uses.
            val __sensorId: Int = if (bundle.containsKey("sensorId")) {
                bundle.getInt("sensorId")
            } else {
                -1
            }
            // The key must be present, but a stored null is accepted and gives a null
            // productFamily.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            } else {
                // This repeats the type check from toBundle, so an unsupported type fails with the
                // same message before any cast.
                if (!Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) &&
                    !Serializable::class.java.isAssignableFrom(ProductFamily::class.java)
                ) {
                    throw UnsupportedOperationException(
                        ProductFamily::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // The cast throws ClassCastException if the key holds a value of some other type.
                val __productFamily = bundle.get("productFamily") as ProductFamily?
                return SearchingOtherDevicesFragmentArgs(__sensorId, __productFamily)
            }
        }
    }
}
