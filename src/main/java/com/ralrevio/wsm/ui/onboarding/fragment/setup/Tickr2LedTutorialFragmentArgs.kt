/*
 * Carries this screen's two navigation arguments, sensorId and productFamily, to and from a Bundle
 * under those key names. toBundle and fromBundle share the same keys and the same
 * Parcelable-then-Serializable choice, so a bundle written by one reads back in the other.
 */
package com.ralrevio.wsm.ui.onboarding.fragment.setup

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.ralrevio.wsm.model.ProductFamily

import java.io.Serializable

data class Tickr2LedTutorialFragmentArgs(
    val sensorId: Int = -1,
    val productFamily: ProductFamily
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("sensorId", this.sensorId)
        // The branch depends on the ProductFamily class, not on the value, so every call takes the
        // same one; Parcelable wins if the class implements both.
        if (Parcelable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putParcelable("productFamily", this.productFamily as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
            result.putSerializable("productFamily", this.productFamily as Serializable)
        } else {
            throw UnsupportedOperationException(ProductFamily::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): Tickr2LedTutorialFragmentArgs {
            // Set so that a Parcelable or Serializable productFamily is unpacked with this app's
            // classes.
            bundle.classLoader = Tickr2LedTutorialFragmentArgs::class.java.classLoader
            val __sensorId : Int
            if (bundle.containsKey("sensorId")) {
                __sensorId = bundle.getInt("sensorId")
            } else {
                // A missing sensorId becomes -1, the same default as the constructor.
                __sensorId = -1
            }
            if (!bundle.containsKey("productFamily")) {
                // productFamily has no default, so a bundle without it cannot produce args.
                throw IllegalArgumentException("Required argument \"productFamily\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(ProductFamily::class.java) &&
                        !Serializable::class.java.isAssignableFrom(ProductFamily::class.java)) {
                    throw UnsupportedOperationException(ProductFamily::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                } else {
                    val __productFamily = bundle.get("productFamily") as ProductFamily
                    return Tickr2LedTutorialFragmentArgs(__sensorId, __productFamily)
                }
            }
        }
    }
}
