/*
 * Carries the three navigation arguments of the assembly-instructions screen and converts them to
 * and from a Bundle. toBundle writes productFamily as Parcelable or Serializable, depending on
 * which interface the ProductFamily class implements, and fromBundle reads it back with a cast.
 * sensorId and assemblyPage fall back to -1 and 1 when their keys are absent, while a missing
 * productFamily key throws.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class KickrAssemblyInstructionsFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?,
    val assemblyPage: Int = 1
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The interface check is made on the class rather than the value, so a null productFamily
        // is still written under its key.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException(ProductFamily::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putInt("assemblyPage", this.assemblyPage)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KickrAssemblyInstructionsFragmentArgs {
            // Setting the class loader lets the bundle unmarshal Parcelable classes that are
            // defined by the app.
            bundle.classLoader = KickrAssemblyInstructionsFragmentArgs::class.java.classLoader
            val __sensorId : Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                __sensorId = -1
            }
            // Only the key has to be present, and a stored null value is accepted. For example, a
            // bundle holding just productFamily yields a sensorId of -1 and an assemblyPage of 1.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            val __productFamily : ProductFamily?
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                    Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                // Bundle.get returns the stored object whichever way it was written, so one cast
                // covers both the Parcelable and the Serializable case.
                __productFamily = bundle.get("productFamily") as ProductFamily?
            } else {
                throw UnsupportedOperationException(ProductFamily::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            val __assemblyPage : Int
            if (bundle.containsKey("assemblyPage")) {
                __assemblyPage = bundle.getInt("assemblyPage")
            } else {
                __assemblyPage = 1
            }
            return KickrAssemblyInstructionsFragmentArgs(__sensorId, __productFamily, __assemblyPage)
        }
    }
}
