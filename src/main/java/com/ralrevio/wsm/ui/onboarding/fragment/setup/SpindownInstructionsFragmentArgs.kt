/*
 * Holds the navigation arguments for the spindown instructions screen and converts them to and
 * from a Bundle under the keys "sensorId" and "productFamily". sensorId is optional and defaults
 * to -1. The productFamily key must be present, but its value may be null. The value is stored as
 * Parcelable or Serializable, depending on which interface ProductFamily is found to implement at
 * run time; if it implements neither, both directions throw UnsupportedOperationException.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

data class SpindownInstructionsFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // Parcelable is checked first, so a type implementing both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException(ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SpindownInstructionsFragmentArgs {
            // Sets the app's class loader so a parcelled ProductFamily can be rebuilt from the
            // bundle.
            bundle.classLoader = SpindownInstructionsFragmentArgs::class.java.classLoader
            val sensorId =
                if (bundle.containsKey("sensorId")) bundle.getInt("sensorId") else -1
            // Only the key's presence is checked; a stored null passes and yields a null
            // productFamily.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            } else if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) || Serializable::class.java.isAssignableFrom(
                    ProductFamily::class.java
                )
            ) {
                val productFamily = bundle.get("productFamily") as ProductFamily?
                return SpindownInstructionsFragmentArgs(sensorId, productFamily)
            } else {
                throw UnsupportedOperationException(ProductFamily::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
        }
    }
}
