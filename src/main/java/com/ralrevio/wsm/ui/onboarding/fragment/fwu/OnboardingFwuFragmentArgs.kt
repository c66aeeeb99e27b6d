/*
 * Holds the firmware-update onboarding screen's arguments. toBundle writes sensorId and
 * productFamily into a Bundle, and fromBundle reads them back under the same keys. The two methods
 * must agree on key names and on how ProductFamily is stored, or a round trip loses the value.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.fwu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class OnboardingFwuFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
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
        fun fromBundle(bundle: Bundle): OnboardingFwuFragmentArgs {
            // Set before any read so that Parcelable or Serializable values unpack with this app's
            // class loader.
            bundle.classLoader = OnboardingFwuFragmentArgs::class.java.classLoader
            val __sensorId : Int
            // A missing sensorId falls back to -1, matching the constructor default.
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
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
                // productFamily has no default, so the key must be present. A Bundle that holds
                // null under that key still passes and yields a null productFamily.
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            return OnboardingFwuFragmentArgs(__sensorId, __productFamily)
        }
    }
}
