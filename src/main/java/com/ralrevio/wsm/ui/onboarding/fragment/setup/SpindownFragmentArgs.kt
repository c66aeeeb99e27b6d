/*
 * Moves the spindown screen's two navigation arguments between a Kotlin object and an Android
 * Bundle, under the keys "sensorId" and "productFamily". toBundle writes both values, and
 * fromBundle rebuilds the object from a Bundle. The keys and defaults in the two methods must stay
 * in step, or values written by one are lost or rejected by the other.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

/**
 * sensorId falls back to -1 when it is not given, while productFamily has no default and must
 * always be passed, even as null.
 */
data class SpindownFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putInt("sensorId", this.sensorId)
        // Parcelable is checked first, then Serializable; a Java enum is Serializable, so an enum
        // ProductFamily takes the second branch.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            __result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            __result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException(ProductFamily::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return __result
    }

    companion object {
        @JvmStatic
        @Suppress("CAST_NEVER_SUCCEEDS")
        fun fromBundle(bundle: Bundle): SpindownFragmentArgs {
            // The Bundle uses this class loader to rebuild a stored Parcelable or Serializable
            // value with the app's own classes.
            bundle.classLoader = SpindownFragmentArgs::class.java.classLoader
            val __sensorId : Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                // A missing key gives -1, the same value as the constructor default.
                __sensorId = -1
            }
            val __productFamily : ProductFamily?
            if (bundle.containsKey("productFamily")) {
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                        Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    // Whichever form was used to store the value, a plain get reads it back, and a
                    // stored null gives a null productFamily.
                    __productFamily = bundle.get("productFamily") as ProductFamily?
                } else {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // Only a missing key is rejected here; a key that is present with a null value is
                // accepted.
                throw IllegalArgumentException("Required argument \"productFamily\" is missing " +
                        "and does not have an android:defaultValue")
            }
            return SpindownFragmentArgs(__sensorId, __productFamily)
        }
    }
}
