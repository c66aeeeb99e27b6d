/*
 * Holds the two navigation arguments of the crank length step and converts them to and from a
 * Bundle. toBundle writes both under fixed keys and fromBundle reads them back under the same
 * keys, so the key strings must stay identical in both methods.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.ralrevio.wsm.model.ProductFamily
import java.io.Serializable

data class CrankLengthFragmentArgs(
    val sensorId: Int = -1,

    val productFamily: ProductFamily?
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // ProductFamily is stored as a Parcelable if its class implements Parcelable, or else as a
        // Serializable; any other type throws.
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

    @Suppress("UNCHECKED_CAST")
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CrankLengthFragmentArgs {
            // Lets the bundle unmarshal a Parcelable ProductFamily using this app's classes.
            bundle.classLoader = CrankLengthFragmentArgs::class.java.classLoader
            val __sensorId : Int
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
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            return CrankLengthFragmentArgs(__sensorId, __productFamily)
        }
    }
}
