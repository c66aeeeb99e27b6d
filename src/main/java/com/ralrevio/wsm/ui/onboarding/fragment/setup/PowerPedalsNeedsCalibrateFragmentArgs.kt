/*
 * Holds the two navigation arguments of the calibrate prompt and converts them to and from a
 * Bundle under the keys "sensorId" and "productFamily". toBundle chooses putParcelable or
 * putSerializable by checking at runtime which interface ProductFamily implements, and throws if
 * it implements neither. fromBundle reads the values back under the same keys. sensorId is
 * optional and defaults to -1, while the productFamily key must be present even though its value
 * may be null.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class PowerPedalsNeedsCalibrateFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Parcelable is checked first, so a type implementing both interfaces is stored as a
        // Parcelable.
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
        fun fromBundle(bundle: Bundle): PowerPedalsNeedsCalibrateFragmentArgs {
            // Set so that Parcelable values of app classes can be unmarshalled with the app's
            // class loader.
            bundle.classLoader = PowerPedalsNeedsCalibrateFragmentArgs::class.java.classLoader
            val __sensorId : Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                // A bundle without "sensorId" gives -1, the same default the constructor uses.
                __sensorId = -1
            }
            // Only the key's presence is required: a bundle mapping "productFamily" to null yields
            // args with a null family.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException(
                    "Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            val __productFamily : ProductFamily?
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                // The cast to ProductFamily? lets a stored null through, and a value of another
                // type fails here with a ClassCastException.
                __productFamily = bundle.get("productFamily") as ProductFamily?
            } else {
                throw UnsupportedOperationException(ProductFamily::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return PowerPedalsNeedsCalibrateFragmentArgs(__sensorId, __productFamily)
        }
    }
}
