/*
 * Holds this screen's navigation arguments and converts them to and from a Bundle under the keys
 * "sensorId" and "productFamily". sensorId is optional and falls back to -1. productFamily must be
 * present as a key, but its value may be null. ProductFamily is written as Parcelable or as
 * Serializable, depending on which interface its class implements, and reading accepts either one.
 * Any other type makes both directions throw UnsupportedOperationException.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrRollrPowerPairingExplainedFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Parcelable is checked first, so a type that implements both interfaces is stored as a
        // Parcelable.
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
        fun fromBundle(bundle: Bundle): KickrRollrPowerPairingExplainedFragmentArgs {
            // Setting the class loader lets the bundle unparcel ProductFamily values whose class
            // belongs to the app.
            bundle.classLoader = KickrRollrPowerPairingExplainedFragmentArgs::class.java.classLoader
            val __sensorId: Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                // For example, a bundle holding only "productFamily" produces sensorId -1.
                __sensorId = -1
            }
            // Only the key is checked, not its value, so a key mapped to null passes and yields a
            // null productFamily.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            val __productFamily: ProductFamily?
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                Serializable::class.java.isAssignableFrom(ProductFamily::class.java)
            ) {
                // If the stored value is a different type, this cast throws ClassCastException.
                __productFamily = bundle.get("productFamily") as ProductFamily?
            } else {
                throw UnsupportedOperationException(
                    ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            return KickrRollrPowerPairingExplainedFragmentArgs(__sensorId, __productFamily)
        }
    }

}
