/*
 * Holds the two navigation arguments for the pair-other-devices screen and converts them to and
 * from a Bundle. sensorId defaults to -1 when absent. productFamily must be present as a key, but
 * its value may be null. Both directions choose the parcelable or serializable path from the
 * ProductFamily class itself, not from the stored value.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.devices

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class PairOtherDevicesFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The test looks at the class, not the value, so a null productFamily is still written
        // under its key and later passes fromBundle's containsKey check.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException(
                ProductFamily::class.java.name + " must implement Parcelable or Serializable or must"
                        + " be an Enum."
            )
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PairOtherDevicesFragmentArgs {
            // Setting the class loader lets a parcelable ProductFamily be read back with the app's
            // classes.
            bundle.classLoader = PairOtherDevicesFragmentArgs::class.java.classLoader
            val __sensorId: Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                // Keeps the fallback equal to the constructor default.
                __sensorId = -1
            }
            val __productFamily: ProductFamily?
            if (bundle.containsKey("productFamily")) {
                if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)
                    || Serializable::class.java.isAssignableFrom(ProductFamily::class.java)
                ) {
                    __productFamily = bundle.get("productFamily") as ProductFamily?
                } else {
                    throw UnsupportedOperationException(
                        ProductFamily::class.java.name + " must implement Parcelable or"
                                + " Serializable or must be an Enum."
                    )
                }
            } else {
                // productFamily has no fallback, so a Bundle without this key cannot produce
                // arguments at all.
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            return PairOtherDevicesFragmentArgs(__sensorId, __productFamily)
        }
    }
}
