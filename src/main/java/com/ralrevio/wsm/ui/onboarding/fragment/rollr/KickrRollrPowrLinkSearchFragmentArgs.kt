/*
 * Converts the PowrLink search screen's launch arguments between a Bundle and a typed object.
 * toBundle writes sensorId as an Int and writes productFamily as a Parcelable or a Serializable,
 * depending on which interface ProductFamily implements. fromBundle reads the same keys back. Both
 * methods must use the same key strings, "sensorId" and "productFamily"; renaming only one side
 * would lose the value or make reading throw.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.rollr

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

/**
 * Launch configuration
 */
data class KickrRollrPowrLinkSearchFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily?
) : NavArgs {
    /**
     * The Parcelable check runs first, so a type that implements both interfaces is stored as
     * Parcelable. A null productFamily is still written under its key, which is what lets
     * fromBundle accept it.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable?)
        } else {
            throw UnsupportedOperationException("${ProductFamily::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): KickrRollrPowrLinkSearchFragmentArgs {
            // The class loader is set before any read so the bundle can unmarshal ProductFamily,
            // an app type rather than a platform one.
            bundle.setClassLoader(KickrRollrPowrLinkSearchFragmentArgs::class.java.classLoader)
            val sensorId : Int
            // A missing sensorId falls back to -1, the same default as the constructor, so a
            // bundle holding only productFamily still yields an object.
            if (bundle.containsKey("sensorId")) {
                sensorId = bundle.getInt("sensorId")
            } else {
                sensorId = -1
            }
            // productFamily has no default, so its key must be present, although its stored value
            // may be null.
            if (!bundle.containsKey("productFamily")) {
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            }
            val productFamily : ProductFamily?
            if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) ||
                Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                productFamily = bundle.get("productFamily") as ProductFamily?
            } else {
                throw UnsupportedOperationException("${ProductFamily::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            return KickrRollrPowrLinkSearchFragmentArgs(sensorId, productFamily)
        }
    }
}
